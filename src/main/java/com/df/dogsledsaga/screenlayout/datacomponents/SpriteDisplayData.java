/*
 * Layout data for a sprite display: the sprite name and index, a scale of at least 1, crop amounts
 * of 0 or more on each side, mirror flags for each axis and a colour string.
 */
package com.df.dogsledsaga.screenlayout.datacomponents;

import com.artemis.Component;
import com.badlogic.gdx.graphics.Color;
import com.df.dogsledsaga.screenlayout.datacomponents.annotations.LayoutDataAnnotations;

public class SpriteDisplayData extends Component {

	@LayoutDataAnnotations.CanChangeExternally
	public String name;
	public int index = -1;
	@LayoutDataAnnotations.IntRange(min = 1)
	public int scale = 1;
	@LayoutDataAnnotations.IntRange(min = 0)
	public int cropLeft;
	@LayoutDataAnnotations.IntRange(min = 0)
	public int cropRight;
	@LayoutDataAnnotations.IntRange(min = 0)
	public int cropTop;
	@LayoutDataAnnotations.IntRange(min = 0)
	public int cropBottom;
	public boolean mirrorX;
	public boolean mirrorY;
	@LayoutDataAnnotations.ColorString
	public String color = Color.WHITE.toString();
}
