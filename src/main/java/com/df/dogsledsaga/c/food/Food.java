/*
 * Pooled Artemis component for one food item's motion, fame points, tree and dog interactions, and
 * spin sound handle.
 */
package com.df.dogsledsaga.c.food;

import com.artemis.Entity;
import com.artemis.PooledComponent;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.c.musher.AimArc;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;

public class Food extends PooledComponent {
	public static final int SPAWN_Y = AimArc.POS_Y;
	
	public AnimatedSprite animatedSprite;
	public float dVY, timeAlive, vX, vY, xDest, height;
	public int famePoints, dogIgnored = -1;
	public boolean pastTree, treeBounced, headBopped;
	/**
	 * -1 is the unset value here and for prevSpinSoundVol; reset restores both.
	 */
	public long spinSoundID = -1;
	public float prevSpinSoundVol = -1.0f;
	
	public Array<Entity> dogsAlerted = new Array<>(1);
	
	@Override
	protected void reset() {
		dogsAlerted.clear();
		dogIgnored = -1;
		timeAlive = 0;
		famePoints = 0;
		treeBounced = false;
		pastTree = false;
		headBopped = false;
		// The motion fields vX, vY, dVY, xDest and height are not reset, so the code that spawns
		// food must set them.
		animatedSprite = null;
		spinSoundID = -1;
		prevSpinSoundVol = -1.0f;
	}
}
