/*
 * Obstacle density levels, each storing a spacing that getInterval scales by the virtual screen
 * width.
 */
package com.df.dogsledsaga.enums.racetrackfields;

import com.df.dogsledsaga.GameRes;

public enum ObstacleDensity {
	FEW      (8f), 
	SOME     (6.5f), 
	MEDIUM   (5f),
	MANY     (3.5f),
	HIGH     (2f);
	
	protected float doubleScreenSpacing;
	
	private ObstacleDensity(float doubleScreenSpacing) {
		this.doubleScreenSpacing = doubleScreenSpacing;
	}
	
	/**
	 * Larger spacing gives a longer interval: FEW gives 8 × 2 = 16 virtual widths, HIGH gives 4.
	 */
	public float getInterval() { return doubleScreenSpacing * GameRes.VIRTUAL_WIDTH * 2f; }
	
	private static class Ranges {
		private static final float HI = 8, STEP = 1.5f, LO = 2;
	}
}
