package com.df.dogsledsaga.c.menu;

import com.artemis.Component;

/**
 * Marks an entity as one of the menu's scroll arrows.
 */
public class EntryScrollArrow extends Component {
	
	public boolean up; // If the arrows on the top, or the bottom of the menu
}
