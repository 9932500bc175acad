/*
 * Holds a journal category, a Text displayable and an array of text segments as public fields,
 * with no logic of its own.
 */
package com.df.dogsledsaga.c.menu;

import com.artemis.Component;
import com.df.dfgdxshared.display.Text.TextSegment;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.journal.JournalEntry;

public class JournalProgInfo extends Component {
	
	public JournalEntry.Category category;
	public Text text;
	public TextSegment[] textSegments;
}
