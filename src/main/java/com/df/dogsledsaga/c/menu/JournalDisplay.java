package com.df.dogsledsaga.c.menu;

import com.artemis.Component;
import com.artemis.Entity;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.journal.JournalEntry;

/** This is for components/Entities that appear in the journal.
 *  Like the background. Used to fade out displays.
 */
public class JournalDisplay extends Component {
	
	/**
	 * Receives the journal fade amount for displays that must fade with the journal.
	 */
	public static interface IJournalFadable {
		public void setJournalFade(float fade);
	}
	
	public NestedSprite ns;
	public float animTimer;
	public JournalEntry.Category category;
	
	/**
	 * Capacity is one tab button per journal category.
	 */
	public Array<Entity> tabButtonEntities = new Array<Entity>(JournalEntry.Category.values().length);
	public Array<IJournalFadable> fadables = new Array<IJournalFadable>();
}
