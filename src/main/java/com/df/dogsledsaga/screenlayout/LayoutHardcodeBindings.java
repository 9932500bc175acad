/*
 * Queues bindings that change layout element entities once both the data entity and the element
 * for a label exist, and re-arms them on reset. Callers register bindings per label with
 * addAction. Each process call looks up every pending label through DataToElementLayoutSystem,
 * first to a data entity ID and then to an element ID. It then moves a binding from the to-do map
 * to the done map once its act returns true; a binding returning false stays queued for the next
 * call. reset puts every done binding back in the to-do map, so the whole set runs again on fresh
 * entities.
 */
package com.df.dogsledsaga.screenlayout;

import com.artemis.World;
import com.artemis.managers.TagManager;
import com.artemis.utils.IntBag;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.c.ui.EdgePinUI;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.IButtonDisplay;
import com.df.dogsledsaga.screenlayout.supportpack.EmployeeHireSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.DataToElementLayoutSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;

public class LayoutHardcodeBindings {

	/**
	 * Bindings not yet finished, keyed by label; each label has at most one entry because
	 * addAction merges repeats into one multi binding.
	 */
	ObjectMap<String, ElementHardcodeBinding> toDoActionsMap = new ObjectMap<String, ElementHardcodeBinding>();
	ObjectMap<String, ElementHardcodeBinding> doneActionsMap = new ObjectMap<String, ElementHardcodeBinding>();

	public void addAction(IElementLabel label, ElementHardcodeBinding action) {
		// Underscores in the label's toString become hyphens before keying, so a label printing as
		// MAIN_TITLE is stored under MAIN-TITLE.
		addAction(label.toString().replace('_', '-'), action);
	}

	public void addAction(String label, ElementHardcodeBinding action) {
		// A second binding for a label already pending is folded into a
		// MultiElementHardcodeBinding so both run; a third is appended to that same multi binding
		// rather than nesting another one.
		if (toDoActionsMap.containsKey(label)) {
			ElementHardcodeBinding oldAction = toDoActionsMap.remove(label);
			MultiElementHardcodeBinding multiAction;
			if (oldAction instanceof MultiElementHardcodeBinding) {
				multiAction = (MultiElementHardcodeBinding) oldAction;
			} else {
				multiAction = new MultiElementHardcodeBinding();
				multiAction.add(oldAction);
			}
			multiAction.add(action);
			action = multiAction;
		}
		toDoActionsMap.put(label, action);
	}

	/**
	 * Labels whose data entity or element lookup returns -1 are skipped and stay pending, so
	 * bindings can be registered before their elements are built.
	 */
	public void process(World world, DataToElementLayoutSystem dataToElementLayoutSystem, IntBag entities) {
		// A copy of the keys: removing from libGDX 1.9.12's ObjectMap while iterating it shifts
		// later keys back past the iterator, which would skip their bindings for a frame.
		for (String key : toDoActionsMap.keys().toArray()) {
			int dataEntityID = dataToElementLayoutSystem.findDataIDByElementLabel(key, entities);
			if (dataEntityID == -1) continue;

			int elementID = dataToElementLayoutSystem.getElementIDByDataEntityID(dataEntityID);
			if (elementID == -1) continue;

			// A binding returning false is left in place and retried on every later process call
			// until it reports completion.
			ElementHardcodeBinding action = toDoActionsMap.get(key);
			if (action.act(world, dataEntityID, elementID)) {
				// remove returns the binding just fetched, so it is moved into the done map rather
				// than duplicated.
				doneActionsMap.put(key, toDoActionsMap.remove(key));
			}
		}
	}

	/**
	 * Pending multi bindings are reset too, so parts that already finished while others waited
	 * will run again alongside them.
	 */
	public void reset() {
		for (ElementHardcodeBinding pending : toDoActionsMap.values()) {
			if (pending instanceof MultiElementHardcodeBinding) {
				((MultiElementHardcodeBinding) pending).reset();
			}
		}
		// Each done binding returns to the to-do map under its own key; a multi binding first
		// moves its finished parts back into its active list so every part runs again.
		for (String key : doneActionsMap.keys()) {
			ElementHardcodeBinding action = doneActionsMap.get(key);
			if (action instanceof MultiElementHardcodeBinding) {
				((MultiElementHardcodeBinding) action).reset();
			}
			toDoActionsMap.put(key, action);
		}
		// Cleared only after the loop so the iteration over doneActionsMap keys is not disturbed.
		doneActionsMap.clear();
	}

	/**
	 * Holds several bindings for one label; act runs each part still active and reports done only
	 * when all of them have returned true.
	 */
	private class MultiElementHardcodeBinding extends ElementHardcodeBinding {

		/**
		 * Parts still to run; parts that finish move to doneActions, which reset uses to restore
		 * them.
		 */
		Array<ElementHardcodeBinding> actions = new Array<ElementHardcodeBinding>();
		Array<ElementHardcodeBinding> doneActions = new Array<ElementHardcodeBinding>();

		@Override
		public boolean act(World world, int dataEntityID, int elementID) {
			for (int i = 0; i < actions.size; i++) {
				ElementHardcodeBinding action = actions.get(i);
				if (action.act(world, dataEntityID, elementID)) {
					// removeIndex shifts later parts down one slot, so i steps back to run the
					// part now at this index; with parts [a, b] where a finishes, b moves to index
					// 0 and runs next.
					doneActions.add(actions.removeIndex(i));
					i--;
				}
			}
			// An empty multi binding also reports done straight away.
			return actions.size == 0;
		}

		public void add(ElementHardcodeBinding action) {
			actions.add(action);
		}

		/**
		 * Finished parts are appended after any still active, so the run order after reset can
		 * differ from the order they were added in.
		 */
		public void reset() {
			for (int i = 0; i < doneActions.size; i++) {
				actions.add(doneActions.get(i));
			}
			doneActions.clear();
		}
	}

	/**
	 * Base type for every binding; act returns true when its work is finished and false to be
	 * tried again on a later process call.
	 */
	public static abstract class ElementHardcodeBinding {

		public abstract boolean act(World world, int dataEntityID, int elementID);
	}

	/**
	 * Writes a computed string into the element's Text and finishes on its first run; subclasses
	 * supply getDisplayString, which also receives that Text.
	 */
	public static abstract class SetBasicTextHardcodeBinding extends ElementHardcodeBinding {

		@Override
		public boolean act(World world, int dataEntityID, int elementID) {
			Text text = LayoutSupportPack.getComponent(world,
					TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, elementID).text;
			text.setString(getDisplayString(world, dataEntityID, elementID, text));
			return true;
		}

		protected abstract String getDisplayString(World world, int dataEntityID, int elementID, Text text);
	}

	/**
	 * Swaps the element's button action for one that calls doButtonAction, keeping the
	 * IButtonDisplay the old action had.
	 */
	public static abstract class SetButtonActionHardcodeBinding extends ElementHardcodeBinding {

		@Override
		public boolean act(World world, final int dataEntityID, final int elementID) {
			Button button = LayoutSupportPack.getComponent(world, Button.class, elementID);
			// Captured before button.action is reassigned, since the old action is the only
			// reference to the display here.
			IButtonDisplay display = button.action.getDisplay();
			button.action = getButtonAction(world, dataEntityID, elementID);
			// The new action is linked to its button and given the old display in this same call,
			// so the swap is complete when act returns.
			button.action.setButton(button);
			button.action.setDisplay(display);
			return true;
		}

		/**
		 * Overridable so subclasses can return another ButtonAction; the default closes over the
		 * IDs passed to act.
		 */
		protected ButtonAction getButtonAction(final World world, final int dataEntityID, final int elementID) {
			return new ButtonAction() {
				@Override
				public void act() {
					doButtonAction(world, dataEntityID, elementID);
				}
			};
		}

		protected abstract void doButtonAction(World world, int dataEntityID, int elementID);
	}

	/**
	 * Hides the element and disables its button action; the null checks let it run on elements
	 * without a Button or with no action set.
	 */
	public static class HideElementHardcodeBinding extends ElementHardcodeBinding {

		@Override
		public boolean act(World world, int dataEntityID, int elementID) {
			Display display = world.getMapper(Display.class).get(elementID);
			display.visible = false;
			Button button = world.getMapper(Button.class).get(elementID);
			if (button != null) {
				if (button.action != null) {
					button.action.setEnabled(false);
				}
			}
			return true;
		}
	}

	/**
	 * Registers the element under the given tag with TagManager and finishes at once.
	 */
	public static class SetTagHardcodeBinding extends ElementHardcodeBinding {

		private final String tag;

		public SetTagHardcodeBinding(String tag) {
			this.tag = tag;
		}

		@Override
		public boolean act(World world, int dataEntityID, int elementID) {
			world.getSystem(TagManager.class).register(tag, elementID);
			return true;
		}
	}

	/**
	 * Turns an element into the back button: ensures a Button, sets an action calling goBack, adds
	 * a wiggle display, pins it to the left and bottom edges and registers it under TAG.
	 */
	public static class BackButtonHardcodeBinding extends ElementHardcodeBinding {

		public static final String TAG = "LayoutBackButton";

		private LayoutSupportPack layoutSupportPack;

		public BackButtonHardcodeBinding(LayoutSupportPack layoutSupportPack) {
			this.layoutSupportPack = layoutSupportPack;
		}

		@Override
		public boolean act(final World world, final int dataEntityID, final int elementID) {
			Display display = world.getMapper(Display.class).get(elementID);
			Button button = world.getMapper(Button.class).get(elementID);
			// An element without a Button logs an error and gets a new Button sized to its
			// displayable instead of failing.
			if (button == null) {
				Gdx.app.error("BackButtonHardcodeBinding", "back button didnt have Button!");
				button = world.edit(elementID).create(Button.class);
				button.rectangle.setSize(display.displayable.getWidth(), display.displayable.getHeight());
			}
			button.action = new ButtonAction() {
				@Override
				public void act() {
					goBack(world);
				}
			};
			// The sprite colour is copied into a new Color so setting alpha to one third changes
			// only the stencil colour, not the sprite.
			Color stencilColor = new Color(((Sprite) display.displayable).getColor());
			stencilColor.a = 1f / 3;
			button.action.setDisplay(
					new EmployeeHireSupportPack.SimpleSpriteWiggleButtonAction(display, stencilColor, Color.WHITE));
			button.blockButtonInput = true;
			button.action.setButton(button);
			// Offsets of 18 from the left edge and 16 from the bottom edge.
			EdgePinUI ep = world.edit(elementID).create(EdgePinUI.class);
			ep.hLocation = EdgePinUI.HAlign.LEFT;
			ep.xOffset = 18;
			ep.vLocation = EdgePinUI.VAlign.BOTTOM;
			ep.yOffset = 16;
			world.getSystem(TagManager.class).register(TAG, elementID);
			return true;
		}

		public void goBack(World world) {
			layoutSupportPack.goBack(world);
		}
	}

	/**
	 * Makes the element follow another labelled element's position, keeping the gap the two have
	 * when act runs.
	 */
	public static class ParentPositionHardcodeBinding extends ElementHardcodeBinding {

		private final IElementLabel parentElement;

		public ParentPositionHardcodeBinding(IElementLabel parentElement) {
			this.parentElement = parentElement;
		}

		@Override
		public boolean act(World world, int dataEntityID, int elementID) {
			int parent = LayoutSupportPack.getElementIDForElement(world, parentElement);

			Position position = LayoutSupportPack.getComponent(world, Position.class, elementID);
			Position parentPosition = LayoutSupportPack.getComponent(world, Position.class, parent);

			ParentPosition pp = world.edit(elementID).create(ParentPosition.class);
			pp.position = parentPosition;
			// Offsets are the element's position minus the parent's, so an element at (120, 40)
			// with parent at (100, 30) gets offsets (20, 10); pp.position refers to the parent's
			// Position object itself, not a copy.
			pp.xOffset = position.x - parentPosition.x;
			pp.yOffset = position.y - parentPosition.y;
			return true;
		}
	}

	/**
	 * Any object with a toString can label an element, so enum constants can serve as labels as
	 * they are.
	 */
	public static interface IElementLabel {
		public String toString();
	}
}
