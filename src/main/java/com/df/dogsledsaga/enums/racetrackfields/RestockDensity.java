/*
 * Restock density levels, each with a ratio that falls from EXCESSIVE down to NONE.
 */
package com.df.dogsledsaga.enums.racetrackfields;

public enum RestockDensity {
	/**
	 * Ratios fall by Ranges.STEP, 1.2, from HI 8 to LO 2, and NONE sits below that range at 0.
	 */
	EXCESSIVE   (8f), 
	ABUNDANT    (6.8f),
	PLENTY		(5.6f),
	SUFFICIENT  (4.3999996f), 
	OCCASIONAL  (3.1999998f),
	SCARCE      (2), 
	NONE        (0);
	 
	protected float densityRatio;
	 
	private RestockDensity(float densityRatio) {
		this.densityRatio = densityRatio;
	}

	public float getDensityRatio() { return densityRatio; }
	 
	public String getDisplayName() {
		return this.name();
	}
	
	private static class Ranges {
		private static final float HI = 8, STEP = 1.2f, LO = 2;
	}
}
