package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.journal.JournalPrompt;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screenlayout.supportpack.JournalLayoutSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.MentorResponseLayoutSupportPack;

import org.junit.Test;

public class KennelJournalTest {
	/** Journal → Mentor → Ask: the prompt's entry lands in the journal and the save has it. */
	@Test public void answeredPromptLandsInJournal() {
		GameHarness h = KennelSetup.toKennel(0);
		TeamData td = SaveDataManager.get().getTeamData();
		int prompts = td.journalPrompts.size;
		assertTrue(prompts > 0);
		h.click(392, 218); // Journal
		h.frames(120);
		assertTrue(KennelSetup.top() instanceof JournalLayoutSupportPack);
		h.click(10, 225); // Mentor tab (pinned top left)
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
}
