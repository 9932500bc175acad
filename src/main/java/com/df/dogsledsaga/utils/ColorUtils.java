package com.df.dogsledsaga.utils;

import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.dogs.DogData;

public class ColorUtils extends com.df.dfgdxshared.utils.ColorUtils {

	public static Color harnessTranslate(float[] hsv) {
		return harnessTranslate(hsv, new Color());
	}

	/**
	 * Hue is kept. Saturation is mapped into 0 to 0.75 and value into 0.33 to 0.7, so a value of 0
	 * becomes 0.33.
	 */
	public static Color harnessTranslate(float[] hsv, Color destColor) {
		return HSVtoRGB(
				destColor,
				hsv[0],
				// limit saturation and brightness to appropriately bright ranges
				Range.toRange(hsv[1], 0, 0.75f),
				Range.toRange(hsv[2], 0.33f, 0.7f)
		);
	}

	/**
	 * Changes and returns the passed color; alpha is untouched. A light channel of 0.5 leaves that
	 * channel unchanged.
	 */
	public static Color applyLight(Color color, Color lightColor){
		// Hard light blend: multiplies where the light is below half, screens where it is above
		color.r =
				(2f * Math.min(lightColor.r, .5f)) * (1f - (2f * (1f - Math.max(lightColor.r, 0.5f)) * (1f - color.r))) ;
		color.g =
				(2f * Math.min(lightColor.g, .5f)) * (1f - (2f * (1f - Math.max(lightColor.g, 0.5f)) * (1f - color.g))) ;
		color.b =
				(2f* Math.min(lightColor.b, .5f)) * (1f - ((2f) * (1f - Math.max(lightColor.b, 0.5f)) * (1f - color.b))) ;
		return color;
	}

	/** If this returns true, it means this lightColor is brighter than the grey level and so should
	 * be applied last so the shift doesn't stomp it out. If it is dimmer, we should apply it first. */
	public static boolean shouldApplyLightBeforeShift(Color lightColor){
		// Compares the channel average; exactly 0.5 counts as dimmer.
		return (lightColor.r + lightColor.g + lightColor.b) / 3f > 0.5f;
	}

	public static String toHexString(Color color) {
		// libGDX Color.toString gives rrggbbaa hex, so taking the first six characters drops
		// alpha.
		return color.toString().substring(0, 6);
	}

	public static Color getDogNameDarkFontColor(DogData dogData) {
		return HSVtoRGB(dogData.harnessHSV[0], 0.5f, 0.9f	);
	}
}
