/*
 * Links a journal category to a JournalTabButtonDisplay through two public fields, with no logic
 * of its own.
 */
package com.df.dogsledsaga.c.menu;

import com.artemis.Component;
import com.df.dogsledsaga.display.displayables.buttons.JournalTabButtonDisplay;
import com.df.dogsledsaga.journal.JournalEntry;

public class JournalTab extends Component {
	
	public JournalEntry.Category category;
	public JournalTabButtonDisplay display;
}
