/*
 * Layout data for a text button display: its label text, font, font size of at least 1, a strong
 * flag, optional width and height, and a dark flag.
 */
package com.df.dogsledsaga.screenlayout.datacomponents;

import com.artemis.Component;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.screenlayout.datacomponents.annotations.LayoutDataAnnotations;

public class ButtonDisplayData extends Component {

	// Text display
	@LayoutDataAnnotations.StringWithNewLines
	public String string = "Button";
	public Font font = Font.TEMPESTA;
	@LayoutDataAnnotations.IntRange(min = 1)
	public int fontSize = 1;
	public boolean strong = true;
	/**
	 * w and h take -1, their default, or any value from 1 up; 0 is excluded.
	 */
	@LayoutDataAnnotations.IntRange(min = -1, exclusions = { 0 })
	public int w = -1;
	@LayoutDataAnnotations.IntRange(min = -1, exclusions = { 0 })
	public int h = -1;
	public boolean dark;
}
