/*
 * Layout data giving a custom display's width and height, each at least 1 and 100 by default.
 */
package com.df.dogsledsaga.screenlayout.datacomponents;

import com.artemis.Component;
import com.df.dogsledsaga.screenlayout.datacomponents.annotations.LayoutDataAnnotations;

public class CustomDisplayData extends Component {

	@LayoutDataAnnotations.IntRange(min = 1)
	public int w = 100;
	@LayoutDataAnnotations.IntRange(min = 1)
	public int h = 100;
}
