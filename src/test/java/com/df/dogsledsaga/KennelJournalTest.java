package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.journal.JournalPrompt;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screenlayout.supportpack.JournalLayoutSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.MentorResponseLayoutSupportPack;
import com.df.dogsledsaga.systems.menu.JournalLayoutStateSystem;

import org.junit.Test;

public class KennelJournalTest {
	/** Journal → Mentor (by keys) → Ask: the prompt's entry lands in the journal and the save has it. */
	@Test public void answeredPromptLandsInJournal() {
		GameHarness h = KennelSetup.toKennel(0);
		TeamData td = SaveDataManager.get().getTeamData();
		int prompts = td.journalPrompts.size;
		assertTrue(prompts > 0);
		h.click(392, 218); // Journal
		h.frames(120);
		assertTrue(KennelSetup.top() instanceof JournalLayoutSupportPack);
		h.key(Input.Keys.DOWN);
		h.key(Input.Keys.LEFT); // the arrows reach the mentor tab, pinned to the left edge
		h.key(Input.Keys.SPACE);
		h.frames(60);
		h.frames(60);
		JournalPrompt prompt = td.journalPrompts.first();
		h.click(80, 46); // Ask
		h.frames(120);
		assertTrue(KennelSetup.top() instanceof MentorResponseLayoutSupportPack);
		assertEquals(prompts - 1, td.journalPrompts.size);
		assertTrue(td.journalEntries.contains(prompt.entry, false));
		assertTrue(KennelSetup.saved(h, prompt.entry.toString()));
		h.dispose();
	}

	/** A click on the left page's down arrow moves the selection down by one entry. */
	@Test public void clickOnScrollArrowMovesSelection() {
		GameHarness h = KennelSetup.toKennel(0);
		h.click(392, 218); // Journal
		h.frames(120);
		JournalLayoutStateSystem journal = h.world().getSystem(JournalLayoutStateSystem.class);
		int selected = journal.getLeftSelectedIndex();
		h.click(139, 26); // the down arrow
		assertEquals(selected + 1, journal.getLeftSelectedIndex());
		h.dispose();
	}

	/** Ask, then Esc on the answer: the journal comes back in mentor mode; its tab turns to the entries, where the answer reads. */
	@Test public void answerReadsInJournalAfterBack() {
		GameHarness h = KennelSetup.toKennel(0);
		TeamData td = SaveDataManager.get().getTeamData();
		h.click(392, 218); // Journal
		h.frames(120);
		h.click(10, 119); // Mentor tab
		h.frames(120);
		JournalPrompt prompt = td.journalPrompts.first();
		h.click(80, 46); // Ask
		h.frames(120);
		h.key(Input.Keys.ESCAPE);
		h.frames(150);
		assertTrue(KennelSetup.top() instanceof JournalLayoutSupportPack);
		com.artemis.World world = h.world();
		JournalLayoutStateSystem journal = world.getSystem(JournalLayoutStateSystem.class);
		assertTrue(journal.isMentorMode());
		h.click(417, 119); // Mentor tab, pinned to the right edge in mentor mode
		h.frames(60);
		assertTrue(!journal.isMentorMode());
		int index = 0;
		while (journal.getLeftEntry(index) != prompt.entry) index++;
		for (int i = 0; i < 200 && journal.getLeftSelectedIndex() < index; i++) h.key(Input.Keys.DOWN);
		h.frames(30);
		assertEquals(index, journal.getLeftSelectedIndex());
		int textID = com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack.getElementIDForElement(world, JournalLayoutSupportPack.Element.right_text_contents);
		assertTrue(world.getMapper(com.df.dogsledsaga.c.display.Display.class).get(textID).visible);
		String text = world.getMapper(com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class).get(textID).text.getString();
		assertTrue(text, text.length() > 0 && !text.equals("???"));
		h.dispose();
	}
}
