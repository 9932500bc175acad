/*
 * Layout data for a text display: string, font, horizontal and vertical alignment, a scale of at
 * least 1, wrap width, an outline flag, line height and three hex colour strings.
 */
package com.df.dogsledsaga.screenlayout.datacomponents;

import com.artemis.Component;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.display.Text;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.screenlayout.datacomponents.annotations.LayoutDataAnnotations;

public class TextDisplayData extends Component {

	@LayoutDataAnnotations.StringWithNewLines
	public String string = "Text";
	public Font font = Font.RONDA;
	public Text.HAlignment alignment = Text.HAlignment.LEFT;
	public Text.VAlignment vAlignment = Text.VAlignment.BOTTOM;
	@LayoutDataAnnotations.IntRange(min = 1)
	public int scale = 1;
	/**
	 * wrapW cannot go below 0, which is also its default.
	 */
	@LayoutDataAnnotations.IntRange(min = 0)
	public int wrapW = 0;
	public boolean outline;
	@LayoutDataAnnotations.IntRange(min = -1)
	public int lineHeight = -1;
	@LayoutDataAnnotations.ColorString
	public String fontColorHex = Color.WHITE.toString().substring(0, 6);
	@LayoutDataAnnotations.ColorString
	@LayoutDataAnnotations.NullOnEmpty
	public String outlineFontColorHex = null;
	@LayoutDataAnnotations.ColorString
	public String outlineColorHex = Color.BLACK.toString().substring(0, 6);
}
