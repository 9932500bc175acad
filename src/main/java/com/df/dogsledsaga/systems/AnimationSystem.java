/*
 * Each frame, advances the animated sprite of every entity with an Animation unless it is paused,
 * and deletes the entity once a delete-when-done animation is complete.
 */
package com.df.dogsledsaga.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.df.dogsledsaga.c.display.Animation;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;

public class AnimationSystem extends GamePausableProcessingSystem {

	ComponentMapper<Animation> aMapper;
	
	public AnimationSystem(IPausableScreen screen) {
		super(Aspect.all(Animation.class), screen);
	}
	
	public AnimationSystem(){
		this(null);
	}
	
	@Override
	protected void process(int e) {
		Animation a = aMapper.get(e);
		// If not pause, advance animation time
		if (!a.pause)
			a.animatedSprite.advanceTime(world.delta);
		// This check runs even while paused, so an already complete paused animation is still
		// deleted.
		if (a.deleteWhenDone && a.animatedSprite.isComplete())
			world.delete(e);
	}

}
