/*
 * Completes when the tagged food bag's count reaches zero, but only after 3 seconds of world time
 * have passed in update, so an already empty bag still keeps the message up briefly.
 */
package com.df.dogsledsaga.messages.tutorialsteps;

import com.artemis.World;
import com.artemis.managers.TagManager;
import com.df.dogsledsaga.c.food.FoodBag;
import com.df.dogsledsaga.factories.messages.MessagesFactory;
import com.df.dogsledsaga.messages.MessageStep;

public class FoodLimitStep extends MessageStep {
	private String message;
	private FoodBag foodBag;
	private float delay;
	public FoodLimitStep(String message) {
		this.message = message;
		delay = 3;
	}
	@Override public void begin(World world) {
		entitiesAdded.add(MessagesFactory.createTutorialMessageBox(world, message, this, false));
		foodBag = world.getSystem(TagManager.class).getEntity("FoodBag").getComponent(FoodBag.class);
	}
	@Override public void update(World world) {
		delay -=world.delta;
		// Both conditions must hold in the same frame, and the delay keeps falling below zero
		// while the bag still has food.
		if (foodBag.count == 0 && delay < 0) {
			complete = true;	
		}
	}
}
