/*
 * Pooled Artemis component for one crumb particle's motion, lifetime and ground height.
 */
package com.df.dogsledsaga.c.food;

import com.artemis.PooledComponent;

public class Crumb extends PooledComponent {
	public static final int COUNT = 8;
	public static final int MIN_SIZE = 2, MAX_SIZE = 3;
	public static final float V_MAX = 1.4f, V_RANGE = 1;
	public static final float D_VY = -0.1f; // gravity
	
	public float vX, vY;
	public boolean starMode;
	public float timeAlive, groundY;
	
	@Override
	protected void reset() {
		// Reuse clears only timeAlive; velocity, starMode and groundY keep their old values until
		// set again.
		timeAlive = 0;
	}
}
