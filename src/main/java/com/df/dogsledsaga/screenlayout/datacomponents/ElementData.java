/*
 * Identity, ordering and grouping data for a layout element.
 */
package com.df.dogsledsaga.screenlayout.datacomponents;

import com.artemis.Component;
import com.df.dogsledsaga.screenlayout.datacomponents.annotations.LayoutDataAnnotations;

import java.util.UUID;

public class ElementData extends Component {
	
	/**
	 * Each new instance gets its own random UUID string; uuid, label and sortIndex carry
	 * NoAutoPanel, while group and groupIndex do not.
	 */
	@LayoutDataAnnotations.NoAutoPanel
	public String uuid = UUID.randomUUID().toString();
	@LayoutDataAnnotations.NoAutoPanel
	public String label;
	@LayoutDataAnnotations.NoAutoPanel
	public int sortIndex = -1;
	public String group;
	/**
	 * groupIndex cannot go below 0, its default.
	 */
	@LayoutDataAnnotations.IntRange(min = 0)
	public int groupIndex;
}
