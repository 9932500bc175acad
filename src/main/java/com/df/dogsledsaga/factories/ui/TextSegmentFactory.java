/*
 * Styles a dog's name as an outlined text segment for light or dark backgrounds. It either builds
 * a new segment from the name or modifies and returns one passed in.
 */
package com.df.dogsledsaga.factories.ui;

import com.df.dfgdxshared.display.Text;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.utils.ColorUtils;

public class TextSegmentFactory {

	public static Text.TextSegment getDogNameLightSegment(DogData dogData) {
		return getDogNameLightSegment(dogData, new Text.TextSegment(dogData.name));
	}
	
	public static Text.TextSegment getDogNameLightSegment(DogData dogData, Text.TextSegment segment) {
		// The fill uses the harness hue at low saturation and near-full value. The outline uses
		// the same hue, darker, at value 0.4.
		segment.color = ColorUtils.HSVtoRGB(dogData.harnessHSV[0], .3f, .99f);
		segment.outline = true;
		segment.outlineColor = ColorUtils.HSVtoRGB(dogData.harnessHSV[0], .42f, .4f);
		return segment;
	}

	public static Text.TextSegment getDogNameDarkSegment(DogData dogData) {
		return getDogNameDarkSegment(dogData, new Text.TextSegment(dogData.name));
	}
	
	public static Text.TextSegment getDogNameDarkSegment(DogData dogData, Text.TextSegment segment) {
		// The fill color comes from ColorUtils, and the outline is a fresh MENU_DARK_ENTITY color
		// made by create().
		segment.color = ColorUtils.getDogNameDarkFontColor(dogData);
		segment.outline = true;
		segment.outlineColor = CommonColor.MENU_DARK_ENTITY.create();
		return segment;
	}
}
