/*
 * Picks a random line position, sets the fullness of the dog there to zero and tags that dog
 * SlowDog. It tags the dog at the previous line position TangleDog, for use by later steps.
 */
package com.df.dogsledsaga.messages.tutorialsteps;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.utils.ImmutableBag;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.c.dogs.Hunger;
import com.df.dogsledsaga.c.dogs.RaceDog;

public class SlackStep extends BasicTutorialMessageStep {
	public SlackStep(String message) {	super(message);}
	@Override
	public void begin(World world) {
		super.begin(world);
		ImmutableBag<Entity> dogs = world.getSystem(GroupManager.class).getEntities("Dogs");
		int slowPos = Rand.intRange(1, 2);
		Entity slowDogEntity = null, tangleDogEntity = null;
		// Both dogs are found by scanning every dog's RaceDog linePos rather than by their index
		// in the group.
		for (int i = 0; i < dogs.size(); i++) {
			Entity dogEntity = dogs.get(i);
			int linePos = dogEntity.getComponent(RaceDog.class).linePos;
			if (linePos == slowPos - 1) {
				tangleDogEntity = dogEntity;
			} else if (linePos == slowPos) {
				slowDogEntity = dogEntity;
			}
		}
		slowDogEntity.getComponent(Hunger.class).fullness = 0;
		world.getSystem(TagManager.class).register("SlowDog", slowDogEntity);
		world.getSystem(TagManager.class).register("TangleDog", tangleDogEntity);
		// a hungry slow dog at a random line position, and the dog just ahead of it to tangle
	}
}
