/*
 * Converts window pixel positions into the 426 by 240 virtual space, with the bounds widened by
 * half of any extra width or height held in windowPixelWidth or windowPixelHeight.
 */
package com.df.dogsledsaga;

import com.badlogic.gdx.Gdx;
import com.df.dfgdxshared.utils.Range;

public class GameRes {
	public static final int VIRTUAL_WIDTH = 426, VIRTUAL_HEIGHT = 240;
	public static final int MIDDLE_X = VIRTUAL_WIDTH / 2, MIDDLE_Y = VIRTUAL_HEIGHT / 2;
	public static final float ASPECT_RATIO = (float)MIDDLE_X / MIDDLE_Y;
	public static int scissorOffsetX, scissorOffsetY, scale;
	public static float windowPixelWidth, windowPixelHeight;
	public static float currentWidth, currentHeight;
	public static float screenOriginX, screenOriginY;

	public static float globalToLocalX (float globalX) {
		float c = Gdx.graphics.getWidth();
		float p = (globalX / c);
		// With windowPixelWidth 500, inc is 37, so the window fraction from 0 to 1 is passed to
		// Range.toRange with the bounds -37 and 463.
		float inc = (windowPixelWidth - VIRTUAL_WIDTH) / 2f;
		return Range.toRange(p, -inc, VIRTUAL_WIDTH + inc);
	}

	public static float globalToLocalY (float globalY) {
		return globalToLocalY(globalY, true);
	}

	public static float globalToLocalY (float globalY, boolean invert) {
		float c = Gdx.graphics.getHeight();
		if (invert) {
			// Measures from the bottom edge instead of the top.
			globalY = c - globalY;
		}
		float p = (globalY / c);
		float inc = (windowPixelHeight - VIRTUAL_HEIGHT) / 2f;
		return Range.toRange(p, -inc, VIRTUAL_HEIGHT + inc);
	}
}
