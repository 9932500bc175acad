/*
 * Prepares two dogs, picked in shuffled order, to need attention. One gets a hunger rate just
 * above the mid cutoff and the other gets fullness just below the mid fullness cutoff. The step
 * completes only when no tracked dog is past either limit.
 */
package com.df.dogsledsaga.messages.tutorialsteps;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.managers.GroupManager;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.utils.ShuffleBag;
import com.df.dogsledsaga.c.dogs.Hunger;
import com.df.dogsledsaga.factories.messages.MessagesFactory;

public class ReadyStep extends BasicTutorialMessageStep {
	
	public ReadyStep(String message) {
		super(message);
	}
	// check for dogs without enough fullness or too much fullRate;
	private Array<Hunger> hungers = new Array<Hunger>();
	@Override
	public void begin(World world) {
		entitiesAdded.add(MessagesFactory.createTutorialMessageBox(world, message, this, false));
		ImmutableBag<Entity> dogs = world.getSystem(GroupManager.class).getEntities("Dogs");
		ShuffleBag bag = new ShuffleBag(dogs.size());
		for (int i = 0; i < dogs.size(); i++) {
			Entity dog = dogs.get(bag.grab());
			Hunger hunger = dog.getComponent(Hunger.class);
			if (i == 0) {
				hunger.rate =Hunger.rateCutoffMid + .001f;
			} else if (i == 1) {
				hunger.fullness= Hunger.fullnessCutoffMid - .001f;
			}
			// Every dog's Hunger is tracked, not only the two that were altered.
			hungers.add(hunger);
		}
	}

	@Override
	public void update(World world) {
		// complete is recomputed on every frame, so it flips back to false if any dog crosses a
		// limit again.
		boolean dogTired = false;
		for (int i = 0; i < hungers.size; i++) {
			Hunger hunger = hungers.get(i);
			if (hunger.rate > Hunger.rateCutoffMid|| hunger.fullness < Hunger.fullnessCutoffMid)
				dogTired = true;
		}
		complete = !dogTired;
	}
}
