/*
 * Snow quality grades from best to worst, where the ordinal drives the exhaustion index, the
 * minimum speed ratio and the friction.
 */
package com.df.dogsledsaga.enums.racetrackfields;

import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;

public enum SnowQuality {
	FLAWLESS,
	PRISTINE,
	GOOD,
	DECENT,
	USABLE,
	POOR,
	TREACHEROUS,
	DISASTROUS;
	
	private static final int count = values().length;
	
	public int              getBaseExhaustionIdx() { return ordinal(); }
	public String           getDisplayName    ()   { return name();    }
	
	/**
	 * The input is ordinal/8, so DISASTROUS reaches only 7/8 here.
	 */
	public float            getMinSpeedRatio  ()   { return Range.toRange(ordinal() / (float) count, .6f, .15f); }
	/**
	 * Ordinal is scaled over 0 to 7, so FLAWLESS and DISASTROUS sit at the two ends of the
	 * interpolation.
	 */
	public float            getFriction  ()   { return Interpolation.linear.apply(1/3f, .875f, Range.toScale(ordinal(), 0, count-1)); }
}
