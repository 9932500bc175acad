package com.df.dogsledsaga.c.menu;

import com.artemis.Component;

/**
 * Menu-wide input state, separate from any single entry.
 */
public class MenuOverseer extends Component {
	
	public boolean inputEnabled 	= 	true;	// Can the player interact with the menu	
	public int selectedDelta;
	public int scrollDelta;					// How much to scroll the entries
	
	// For touchscreen controls.
	public boolean dragging;
	public boolean wasDragging;
	public boolean goActionQueued;
	
	public boolean goOnClick;				// Whether two clicks on a selected entry, or just one, triggers a go action
	
	public boolean canScroll;
}
