/*
 * Picks a random dog, tags it TiredDog for later steps, and sets its hunger rate just above the
 * mid cutoff. In the last second of the inherited delay, it sets the rate just above the high
 * cutoff.
 */
package com.df.dogsledsaga.messages.tutorialsteps;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.utils.ImmutableBag;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.dogs.Hunger;

public class PantingStep extends DelayAdvanceStep {
	private Hunger hunger;
	public PantingStep(String message) { super(message);	}
	@Override public void begin(World world) { super.begin(world);
		ImmutableBag<Entity> dogEntites = world.getSystem(GroupManager.class).getEntities("Dogs");
		Entity dog = dogEntites.get(Rand.intRange(dogEntites.size() - 1));
		world.getSystem(TagManager.class).register("TiredDog", dog);
		hunger = dog.getComponent(Hunger.class);
		hunger.rate = Range.toRange(hunger.rateCutoffMid, hunger.rateMin, hunger.rateMax) + .001f;
	}
	@Override public void update(World world) { super.update(world);
		// This runs on every frame while delay is under 1, rewriting the rate each time.
		if (delay < 1) 		hunger.rate = Range.toRange(hunger.rateCutoffHi, hunger.rateMin, hunger.rateMax) + .001f;
	}
}
