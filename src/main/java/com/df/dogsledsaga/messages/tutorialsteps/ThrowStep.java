/*
 * Shows a tutorial message and completes once FoodSystem reports more foods thrown than it did at
 * begin, so a single throw during the step is enough. The one-argument constructor also sets the
 * tagged FoodBag's unlimited flag to true, and this class never sets it back.
 */
package com.df.dogsledsaga.messages.tutorialsteps;

import com.artemis.World;
import com.artemis.managers.TagManager;
import com.df.dogsledsaga.c.food.FoodBag;
import com.df.dogsledsaga.factories.messages.MessagesFactory;
import com.df.dogsledsaga.systems.race.FoodSystem;

public class ThrowStep extends BasicTutorialMessageStep {
	private int initialFoodsThrown;
	private boolean unlimited;
	
	public ThrowStep(String message) {
		this(message, true);
	}
	
	public ThrowStep(String message, boolean unlimited) {
		super(message);
		this.unlimited = unlimited;
	}
	
	@Override
	public void begin(World world) {
		entitiesAdded.add(MessagesFactory.createTutorialMessageBox(world, message, this, false));
		// Sets the baseline count, so throws made before this step don't count toward completion.
		initialFoodsThrown = world.getSystem(FoodSystem.class).getFoodsThrown();
		if (unlimited) {
			world.getSystem(TagManager.class).getEntity("FoodBag").getComponent(FoodBag.class).unlimited = true;
		}
	}
	
	@Override
	public void update(World world) {
		if (world.getSystem(FoodSystem.class).getFoodsThrown() > initialFoodsThrown) complete = true;
	}
}
