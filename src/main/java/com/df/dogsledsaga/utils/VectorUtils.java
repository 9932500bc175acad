/*
 * Length and direction of a 2D offset; angles are measured counterclockwise from the positive x
 * axis.
 */
package com.df.dogsledsaga.utils;

import com.badlogic.gdx.math.MathUtils;

public class VectorUtils {
	public static float length(float dx, float dy) {
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public static float angleRadians(float dx, float dy) {
		return MathUtils.atan2(dy, dx);
	}

	public static float angleDegrees(float dx, float dy) {
		return angleRadians(dx, dy) * MathUtils.radiansToDegrees;
	}
}
