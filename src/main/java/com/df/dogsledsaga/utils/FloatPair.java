/*
 * A mutable pair of lower and higher floats, both defaulting to zero.
 */
package com.df.dogsledsaga.utils;

public class FloatPair {
	public float lo;
	public float hi;

	public FloatPair() {
		lo = 0;
		hi = 0;
	}

	public FloatPair(float lower, float higher) {
		lo = lower;
		hi = higher;
	}
}
