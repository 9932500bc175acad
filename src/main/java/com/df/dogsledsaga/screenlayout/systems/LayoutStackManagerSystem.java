/*
 * Keeps a stack of layout packs in which the top one is the loaded screen. Pushing with
 * clear-and-load clears the current top and loads the new pack. Popping clears the removed pack
 * and loads the one it exposes. processSystem does nothing; all work happens through these calls.
 */
package com.df.dogsledsaga.screenlayout.systems;

import com.artemis.BaseSystem;
import com.artemis.annotations.Wire;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;

@Wire
public class LayoutStackManagerSystem extends BaseSystem {
	@Override protected void processSystem() { /* nothing */ }

	Array<LayoutSupportPack> stack = new Array<>();

	public void push(LayoutSupportPack layoutSupportPack) {
		push(layoutSupportPack, true);
	}

	public void push(LayoutSupportPack layoutSupportPack, boolean clearAndLoad) {
		if ( clearAndLoad) {
			if (stack.size > 0)
				stack.peek().clear(world);
			// The old top is cleared before the new pack loads, and the add comes last so peek
			// still returns the old top.
			layoutSupportPack.load(world);
		}
		stack.add(layoutSupportPack);
	}

	public LayoutSupportPack pop() {
		return pop(true);
	}

	/**
	 * With stack [A,B,C,D] and 2 steps: D and C are removed and cleared without loading; then B is
	 * popped, cleared, and A is loaded; B is returned.
	 */
	public LayoutSupportPack pop(int additionalSteps) {
		for (int i = 0; i < additionalSteps; i++)
			if (stack.size > 0)
				pop(false).clear(world);
		return stack.size > 0 ? pop(true) : null;
	}

	public LayoutSupportPack pop(boolean clearAndLoad) {
		LayoutSupportPack layoutSupportPack;
		if (stack.size == 0) {
			layoutSupportPack = null;
		} else {
			layoutSupportPack = stack.pop();
			if (clearAndLoad) {
				layoutSupportPack.clear(world);
				if (stack.size > 0)
					stack.peek().load(world);
			}
		}
		return layoutSupportPack;
	}

	/**
	 * Removes by equals without clearing or loading anything.
	 */
	public void remove(LayoutSupportPack layoutSupportPack) {
		stack.removeValue(layoutSupportPack, false);
	}
	public void insert(int index, LayoutSupportPack layoutSupportPack) {
		stack.insert(index, layoutSupportPack);
	}

	public int size() {
		return stack.size;
	}

	public LayoutSupportPack peek() {
		// Unlike pop, this throws on an empty stack.
		return stack.peek();
	}

	/**
	 * Every pack is cleared and the stack emptied; nothing is loaded afterwards.
	 */
	public void clearAll() {
		for (LayoutSupportPack l : stack)
			l.clear(world);
		stack.clear();
	}
}
