/*
 * Shows a tutorial box and completes once the food system reports more caught foods than it did at
 * begin, so only catches made during this step count.
 */
package com.df.dogsledsaga.messages.tutorialsteps;

import com.artemis.World;
import com.df.dogsledsaga.factories.messages.MessagesFactory;
import com.df.dogsledsaga.systems.race.FoodSystem;

public class CatchStep extends BasicTutorialMessageStep {
	private int initialCatches;
	public CatchStep(String message) { super(message);}
	@Override
	public void begin(World world) {
		// Unlike the parent's begin, this adds the box even for an empty message and passes false
		// as the last flag.
		entitiesAdded.add(MessagesFactory.createTutorialMessageBox(world, message, this, false));
		initialCatches = world.getSystem(FoodSystem.class).getFoodsCaught();
	}
	@Override
	public void update(World world) {
		if (world.getSystem(FoodSystem.class).getFoodsCaught() > initialCatches) complete = true;
	}
}
