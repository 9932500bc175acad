/*
 * Turns race input into events queued on the tagged RaceInputOverseer component and keeps its
 * dog-selection and grab fields in step. Buttons and pointer share the same private helpers.
 * Aiming, yelling and grabbing go through the event queue. Selection index and grab flag are
 * written directly.
 */
package com.df.dogsledsaga.controllers.actions;

import com.artemis.World;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.math.Rectangle;
import com.df.dfgdxshared.utils.Collision;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.team.RaceInputOverseer;
import com.df.dogsledsaga.c.team.RaceInputOverseer.Event;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings.Binding;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings.ButtonInput;
import com.df.dogsledsaga.controllers.abstracts.InputActions;
import com.df.dogsledsaga.controllers.abstracts.PointerInputActionBindings;
import com.df.dogsledsaga.managers.RaceTrackManager;
import com.df.dogsledsaga.screens.RaceScreen;
import com.df.dogsledsaga.systems.race.RaceTrackSystem;

public class RaceInputActions extends InputActions {
	private final RaceScreen screen;
	private final RaceInputOverseer overseer;
	private final RaceTrackSystem raceTrackSystem;
	private final int teamSize;
	
	public RaceInputActions(RaceScreen screen){
		this.screen = screen;

		World world = screen.getWorld();
		// The tagged overseer entity must already exist in the screen's world when this is
		// constructed.
		overseer = world.getSystem(TagManager.class).getEntity("RaceInputOverseer").getComponent(RaceInputOverseer.class);
		raceTrackSystem = world.getSystem(RaceTrackSystem.class);
		// Team size of the current track is the modulus for every dog-selection index.
		teamSize = RaceTrackManager.getRaceTrack().teamSize;
	}
	
	private void aim(){
		overseer.eventQueue.add(Event.AIM_START);
	}
	
	private void releaseAim(){
		overseer.eventQueue.add(Event.AIM_RELEASE);
	}
	
	private void cancelAim(){
		overseer.eventQueue.add(Event.AIM_CANCEL);
	}
	
	/**
	 * A grab happens only while the race is active. Otherwise even a press queues RELEASE_DOG, and
	 * isDogGrabbed stays false, so the flag always matches the last queued event.
	 */
	private void actOnDog(boolean on){
		boolean active = on && raceTrackSystem.isRaceActive();
		if (active) {
			overseer.eventQueue.add(Event.ACT_ON_DOG);
		} else {
			overseer.eventQueue.add(Event.RELEASE_DOG);
		}
		overseer.isDogGrabbed = active;
	}
	
	/**
	 * While a dog is grabbed the index stays fixed. LEFT and RIGHT then drag instead of
	 * reselecting. The selector is still shown.
	 */
	private void changeDogSelection(int dir){
		if (!overseer.isDogGrabbed) {
			overseer.dogSelectIdx = Range.mod(overseer.dogSelectIdx+dir, teamSize);
		}
		overseer.showOnscreenSelector = true;
	}
	
	/**
	 * Pointer selection sets the index outright and hides the onscreen selector, unlike button
	 * stepping.
	 */
	private void setDogSelection(int dogSelectIdx){
		if (!overseer.isDogGrabbed) {
			overseer.dogSelectIdx = Range.mod(dogSelectIdx, teamSize);
		} 
		overseer.showOnscreenSelector = false;
	}
	
	/**
	 * The direction is stored before DRAG_DOG is queued, so whoever handles the event can read it.
	 * Without a grabbed dog nothing happens.
	 */
	private void moveGrabbedDog(int dir){
		if (overseer.isDogGrabbed) {
			overseer.dogMoveDir = dir;
			overseer.eventQueue.add(Event.DRAG_DOG);
		}
	}

	private void jumpYell(){
		overseer.eventQueue.add(Event.JUMP_YELL);
	}
	
	private void pause(){
		overseer.eventQueue.add(Event.PAUSE);
	}
	
	@Override
	protected ButtonInputActionBindings createButtonBindings(){
		ButtonInputActionBindings bindings = new ButtonInputActionBindings();
		
		// One press both starts aiming and yells to jump. The lift only releases the aim.
		bindings.bind(ButtonInput.FIRST, new Binding(){
			@Override
			public boolean press() {
				aim();
				jumpYell();
				return true;
			}
			@Override
			public boolean lift() {
				releaseAim();
				return true;
			}
		});
		bindings.bind(ButtonInput.SECOND, new Binding(){
			@Override
			public boolean press() {
				actOnDog(true);
				return true;
			}
			@Override
			public boolean lift() {
				actOnDog(false);
				return true;
			}
		});
		bindings.bind(ButtonInput.THIRD, new Binding(){
			@Override
			public boolean press() {
				cancelAim();
				return true;
			}
		});
		// moveGrabbedDog runs first. With a dog grabbed it queues a drag and the selection is left
		// alone. Without one the move is skipped and the selection steps.
		bindings.bind(ButtonInput.LEFT, new Binding(){
			@Override
			public boolean press() {
				moveGrabbedDog(-1);
				changeDogSelection(-1);
				return true;
			}
		});
		bindings.bind(ButtonInput.RIGHT, new Binding(){
			@Override
			public boolean press() {
				moveGrabbedDog(1);
				changeDogSelection(1);
				return true;
			}
		});
		// START and BACK share this single pause binding.
		Binding pauseBinding = new Binding(){
			@Override
			public boolean press() {
				pause();
				return true;
			}
		};
		bindings.bind(ButtonInput.START, pauseBinding);
		bindings.bind(ButtonInput.BACK, pauseBinding);
		
		return bindings;
	}
	
	@Override
	protected PointerInputActionBindings createPointerBindings(){
		PointerInputActionBindings bindings = new PointerInputActionBindings(){
			// Press position kept so lift can measure a horizontal swipe.
			int pressStartX, pressStartY;
			@Override
			public boolean press(int x, int y) {
				boolean handled = true;
				pressStartX = x;
				pressStartY = y;
				// While paused, presses are reported as unhandled so other handlers can take them.
				if (!screen.isPausedGame()) {
					// A touch inside a dog's hitbox selects and grabs that dog and returns early,
					// skipping aim and yell. A miss, or bypassed hitboxes, falls through to
					// aiming.
					if (overseer.dogHitboxes != null && !overseer.bypassDogHitboxes) {
						for (int i = 0; i < overseer.dogHitboxes.size; i++) {
							Rectangle hitbox = overseer.dogHitboxes.get(i);
							if (Collision.checkPointInRect(x, y, hitbox)) {
								setDogSelection(i);
								actOnDog(true);
								return handled;
							}
						}
					}
					aim();
					jumpYell();
				} else {
					handled = false;
				}
				return handled;
			}
			@Override
			public boolean lift(int x, int y) {
				// Lift is handled even while paused and always queues an aim release.
				releaseAim();
				int delta = x-pressStartX;
				// A swipe wider than 4 pixels drags one step its way. Press at x=100 and lift at
				// x=92 gives delta -8 and dir -1. The drag is queued before actOnDog(false) clears
				// the grab flag it depends on.
				if (Math.abs(delta) > 4) {
					int dir = (int)Math.signum(delta);
					moveGrabbedDog(dir);
				}
				actOnDog(false);
				return true;
			}
		};
		return bindings;
	}
}
