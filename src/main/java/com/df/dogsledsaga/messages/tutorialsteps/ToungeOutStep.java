package com.df.dogsledsaga.messages.tutorialsteps;

import com.artemis.World;
import com.artemis.managers.GroupManager;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.c.dogs.DogHead;
import com.df.dogsledsaga.enums.states.DogHeadState;

/**
 * Holds the tutorial for a short delay, then makes one of the first two dogs bark
 * and rest with its tongue out before the player may advance.
 */
public class ToungeOutStep extends BasicTutorialMessageStep {
	private float barkDelay = 1.25f;
	
	public ToungeOutStep(String message) {
		super(message);
	}
	
	@Override
	public void begin(World world) {
		super.begin(world);
		
		// Advancing stays blocked until update makes a dog bark.
		preventAdvance = true;
	}
	
	@Override
	public void update(World world) {
		super.update(world);
		
		// The guard makes the bark fire only once, on the update where barkDelay first reaches
		// zero.
		if (barkDelay > 0) {
			barkDelay -= world.delta;
			if (barkDelay <= 0) {
				// Rand.intRange(2) picks one of the first two entities in "Dogs", so the group
				// must hold at least two.
				DogHead head = world.getSystem(GroupManager.class).getEntities("Dogs").get(Rand.intRange(2)).getComponent(DogHead.class);
				head.barksQueued ++;
				head.restState = DogHeadState.TONGUE;
				preventAdvance = false;
			}
		}
	}
}
