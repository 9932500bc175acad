/*
 * Layout data for pinning an element to a screen edge, with a location pair and an align pair that
 * both default to bottom and left.
 */
package com.df.dogsledsaga.screenlayout.datacomponents;

import com.artemis.Component;
import com.df.dogsledsaga.c.ui.EdgePinUI;

public class EdgePinData extends Component {

	public EdgePinUI.VAlign vLocation = EdgePinUI.VAlign.BOTTOM;
	public EdgePinUI.HAlign hLocation = EdgePinUI.HAlign.LEFT;
	public EdgePinUI.VAlign vAlign = EdgePinUI.VAlign.BOTTOM;
	public EdgePinUI.HAlign hAlign = EdgePinUI.HAlign.LEFT;

}
