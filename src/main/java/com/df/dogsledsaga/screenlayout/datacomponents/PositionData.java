/*
 * Layout data for placement, with a mode of absolute, edge pin or parent position, and x and y
 * coordinates that default to 0.
 */
package com.df.dogsledsaga.screenlayout.datacomponents;

import com.artemis.Component;
import com.df.dogsledsaga.screenlayout.datacomponents.annotations.LayoutDataAnnotations;

public class PositionData extends Component {

	public PositionMode mode = PositionMode.ABSOLUTE;
	@LayoutDataAnnotations.CanChangeExternally
	public int x;
	@LayoutDataAnnotations.CanChangeExternally
	public int y;

	public static enum PositionMode {
		ABSOLUTE, EDGE_PIN, PARENT_POSITION
	}
}
