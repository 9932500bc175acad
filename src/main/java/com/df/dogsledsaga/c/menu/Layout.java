package com.df.dogsledsaga.c.menu;

import com.artemis.Component;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

/**
 * Describes where each menu part goes. Each position only matters when its matching flag is set.
 */
public class Layout extends Component {
	
	/*
	 * INSTANCE BEGIN
	 */
	public boolean 		hasHeaderExtra;		// Has an extra header graphic
	public boolean 		hasInfoBox;			// Has an info box
	public boolean 		hasTopicHeader;		// Has a topic header
	public boolean		hasScrollButtons;	// Has arrows to indicate being able to scroll
	
	public Rectangle	topicRect = new Rectangle();
	
	public Vector2 		headerExtraPos = new Vector2(); // If it has a header extra, position of that
	
	public Rectangle 	infoRect = new Rectangle();
	
	/**
	 * Its width is also the wrap width for entry text.
	 */
	public Rectangle	entriesRect = new Rectangle();
	
	public Vector2 		scrollUpButtonPos = new Vector2(); // If it has a scrollUp button, position of that
	public Vector2 		goButtonPos = new Vector2(); // If it has a go button, position of that
	public Vector2 		scrollDownButtonPos = new Vector2(); // If it has a scrollDown button, position of that
	
	// How many rows of entries are allowed to display at once
	public int			maxEntriesVisible;
	// How far between each entry there are
	public int			entriesLineSpacing;
	
	/**
	 * These are the same colour objects as Entry's constants. Changing one in place changes every
	 * layout that still uses the default.
	 */
	public Color 		defaultTextColor = 			Entry.DESELECTED_TEXT_COLOR;
	public Color 		selectedTextColor =			Entry.SELECTED_TEXT_COLOR;
	public Color 		entryOutlineColor = 		Entry.OUTLINE_COLOR;
	public Color 		entryHoverOutlineColor = 	Entry.HOVER_OUTLINE_COLOR;
	
	public Layout () {
		
	}
	/*
	 * INSTANCE END
	 */

}
