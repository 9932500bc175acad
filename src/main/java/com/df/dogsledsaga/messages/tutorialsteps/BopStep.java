/*
 * Shows a tutorial box and completes once the food system reports more bopped foods than it did
 * when the step began, so only bops made during this step count.
 */
package com.df.dogsledsaga.messages.tutorialsteps;

import com.artemis.World;
import com.df.dogsledsaga.factories.messages.MessagesFactory;
import com.df.dogsledsaga.systems.race.FoodSystem;

public class BopStep extends BasicTutorialMessageStep {
	private int initialBopsCount;
	public BopStep(String message) { super(message);	}
	@Override
	public void begin(World world) {
		// Unlike the parent's begin, this adds the box even for an empty message and passes false
		// as the last flag.
		entitiesAdded.add(MessagesFactory.createTutorialMessageBox(world, message, this, false));
		initialBopsCount = world.getSystem(FoodSystem.class).getFoodsBopped();
	}
	@Override
	public void update(World world) {
		if (world.getSystem(FoodSystem.class).getFoodsBopped() > initialBopsCount) complete = true;
		
	}
}
