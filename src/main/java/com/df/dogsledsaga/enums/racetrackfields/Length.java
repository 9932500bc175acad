/*
 * Race lengths with a fastest time for each, plus a lookup that picks the longest length whose
 * fastest time is reached.
 */
package com.df.dogsledsaga.enums.racetrackfields;

public enum Length {
	SHORT    (1), 
	MEDIUM   (1.5f), 
	LONG     (2);
	
	protected float fastestTime;
	
	private Length(float fastestTime) {
		this.fastestTime = fastestTime;
	}
	
	public float getFastestTime() { return fastestTime; }
	/**
	 * Checks run from longest down: 1.7 falls short of LONG's 2 but meets MEDIUM's 1.5, so it
	 * gives MEDIUM.
	 */
	public static Length getByTime(float maxTime) { return (maxTime >= LONG.getFastestTime() ? LONG : (maxTime >= MEDIUM.getFastestTime() ? MEDIUM : SHORT)); }
	
	public static class Ranges {
		public static final float HI = 2.5f, STEP = 0.5f, LO = 1;
	}
}
