/*
 * Shows the step's message and fires one camera flash over the dog entities as soon as the step
 * begins.
 */
package com.df.dogsledsaga.messages.tutorialsteps;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.managers.GroupManager;
import com.artemis.utils.Bag;
import com.df.dogsledsaga.systems.race.CameraFlashSystem;

public class CameraFlashStep extends BasicTutorialMessageStep {

	public CameraFlashStep(String message) {
		super(message);
	}
	
	@Override
	public void begin(World world) {
		super.begin(world);
		// Every entity in the Dogs group at this moment is passed to the flash system in a single
		// call.
		Bag<Entity> dogEntities = (Bag<Entity>) world.getSystem(GroupManager.class).getEntities("Dogs");
		world.getSystem(CameraFlashSystem.class).triggerFlash(1, dogEntities);
	}

}
