/*
 * Layout data for a solid quad: width and height of at least 1 and 50 by default, a hex colour
 * string and horizontal and vertical alignment, both centred by default.
 */
package com.df.dogsledsaga.screenlayout.datacomponents;

import com.artemis.Component;
import com.badlogic.gdx.graphics.Color;
import com.df.dogsledsaga.screenlayout.datacomponents.annotations.LayoutDataAnnotations;

public class QuadDisplayData extends Component {

	@LayoutDataAnnotations.IntRange(min = 1)
	public int w = 50;
	@LayoutDataAnnotations.IntRange(min = 1)
	public int h = 50;
	@LayoutDataAnnotations.ColorString
	public String color = Color.LIME.toString().substring(0, 6);
	public HAlign hAlign = HAlign.CENTER;
	public VAlign vAlign = VAlign.CENTER;

	public static enum HAlign {
		LEFT, CENTER, RIGHT
	}

	public static enum VAlign {
		TOP, CENTER, BOTTOM
	}
}
