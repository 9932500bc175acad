/*
 * Drives the tagged ScrollParent from UP and DOWN. A press sets a vertical scroll speed and marks
 * a button as held, and the lift clears both. While selectedChildMode is on, both edges are left
 * unhandled, so the input can reach other handlers.
 */
package com.df.dogsledsaga.controllers.actions;

import com.artemis.World;
import com.artemis.managers.TagManager;
import com.df.dogsledsaga.c.ui.ScrollParent;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings.Binding;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings.ButtonInput;
import com.df.dogsledsaga.controllers.abstracts.InputActions;

public class ScrollInputActions extends InputActions {
	private final ScrollParent scrollParent;
	
	public ScrollInputActions(World world){
		// The tagged ScrollParent entity must exist in the world at construction.
		scrollParent = world.getSystem(TagManager.class).getEntity("ScrollParent").getComponent(ScrollParent.class);
	}
	
	private void setScrollDir(int dir){
		// Direction -1 gives speed -2.5, 1 gives 2.5, and 0 stops scrolling.
		scrollParent.vY = dir*2.5f;
	}
	
	private void setButtonDown(boolean b){
		scrollParent.buttonDown = b;
	}
	
	@Override
	protected ButtonInputActionBindings createButtonBindings(){
		ButtonInputActionBindings bindings = new ButtonInputActionBindings();
		
		bindings.bind(ButtonInput.UP, new Binding(){
			@Override
			public boolean press() {
				boolean handled = true;
				if (scrollParent.selectedChildMode) {
					handled = false; // Don't handle when in selected menu mode
				} else {
					setScrollDir(-1);
					setButtonDown(true);
				}
				return handled;
			}
			@Override
			public boolean lift() {
				// Lift starts as unhandled and is claimed only outside selected-child mode,
				// mirroring the press.
				boolean handled = false;
				if (!scrollParent.selectedChildMode) {
					setScrollDir(0);
					setButtonDown(false);
					handled = true;
				}
				return handled;
			}
		});
		// Same as UP, with a positive scroll direction.
		bindings.bind(ButtonInput.DOWN, new Binding(){
			@Override
			public boolean press() {
				boolean handled = true;
				if (scrollParent.selectedChildMode) {
					handled = false; // Don't handle when in selected menu mode
				} else {
					setScrollDir(1);
					setButtonDown(true);
				}
				return handled;
			}
			@Override
			public boolean lift() {
				boolean handled = false;
				if (!scrollParent.selectedChildMode) {
					setScrollDir(0);
					setButtonDown(false);
					handled = true;
				}
				return handled;
			}
		});

		return bindings;
	}
}
