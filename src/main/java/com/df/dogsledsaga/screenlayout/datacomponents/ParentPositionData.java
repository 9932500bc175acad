/*
 * Layout data naming the element this one follows by its label, with a flag for each axis to
 * ignore.
 */
package com.df.dogsledsaga.screenlayout.datacomponents;

import com.artemis.Component;
import com.df.dogsledsaga.screenlayout.datacomponents.annotations.LayoutDataAnnotations;

public class ParentPositionData extends Component {

	@LayoutDataAnnotations.ParentPositionTarget
	@LayoutDataAnnotations.CanChangeExternally
	public String parentLabel;
	public boolean ignoreX;
	public boolean ignoreY;
}
