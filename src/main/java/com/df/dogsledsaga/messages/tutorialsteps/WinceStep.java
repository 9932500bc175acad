package com.df.dogsledsaga.messages.tutorialsteps;

import com.artemis.World;
import com.artemis.managers.GroupManager;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.c.dogs.DogHead;
import com.df.dogsledsaga.enums.states.DogHeadState;
import com.df.dogsledsaga.systems.DogDisplaySystem;

/**
 * Holds the tutorial for a short delay, then makes one of the first two dogs wince
 * and rest with its ears back before the player may advance.
 */
public class WinceStep extends BasicTutorialMessageStep {
	private float winceDelay = 1.25f;
	
	public WinceStep(String message) {
		super(message);
	}
	
	@Override
	public void begin(World world) {
		super.begin(world);
		
		// Advancing stays blocked until update makes a dog wince.
		preventAdvance = true;
	}
	
	@Override
	public void update(World world) {
		super.update(world);
		
		if (winceDelay > 0) {
			winceDelay -= world.delta;
			// Runs once, when winceDelay first reaches zero. The dog is picked from the first two
			// in "Dogs", so the group needs at least two.
			if (winceDelay <= 0) {
				DogHead head = world.getSystem(GroupManager.class).getEntities("Dogs").get(Rand.intRange(2)).getComponent(DogHead.class);
				DogDisplaySystem.setHeadState(DogHeadState.WINCE, head);
				head.restState = DogHeadState.EARS_BACK;
				preventAdvance = false;
			}
		}
	}
}
