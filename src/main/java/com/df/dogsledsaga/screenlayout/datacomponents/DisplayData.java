/*
 * Layout data every element has: which kind of display to build, whether it is visible, and its
 * alpha.
 */
package com.df.dogsledsaga.screenlayout.datacomponents;

import com.artemis.Component;
import com.df.dogsledsaga.screenlayout.datacomponents.annotations.LayoutDataAnnotations;

public class DisplayData extends Component {
	/**
	 * New elements default to a visible quad with alpha 1.
	 */
	public DisplayMode mode = DisplayMode.QUAD;

	public boolean visible = true;
	@LayoutDataAnnotations.PercentFloat
	public float alpha = 1;

	public static enum DisplayMode {
		TEXT,
		BUTTON,
		TEXT_BUTTON,
		QUAD,
		SPRITE,
		CUSTOM
	}
}
