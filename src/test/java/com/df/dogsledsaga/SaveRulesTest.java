/*
 * Checks save-string handling with one harness booted before all the tests and disposed after
 * them. The tests cover compressing and decompressing a save and loading it either way, a cut-off
 * compressed save, and how leagues, notifications and journal entries are written to JSON and read
 * back.
 */
package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.df.dfgdxshared.utils.FileUtils;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.enums.League;
import com.df.dogsledsaga.journal.JournalEntry;
import com.df.dogsledsaga.journal.JournalUtils;
import com.df.dogsledsaga.managers.SaveDataManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SaveRulesTest {
	static GameHarness h;

	@BeforeClass public static void boot() {
		h = new GameHarness();
	}

	@AfterClass public static void dispose() {
		h.dispose();
	}

	@Test public void compressedSaveStringRoundTrip() {
		TeamData team = new TeamData();
		team.saveName = "Compressed";
		team.money = 77;
		String json = FileUtils.getJsonString(team);
		String compressed = SaveDataManager.getCompressedSaveString(json);
		// Compressed text does not begin with '{', which is how loadTeamDataFromString tells it
		// apart from plain JSON.
		assertNotEquals('{', compressed.charAt(0));
		assertEquals(json, SaveDataManager.getDecompressedSaveString(compressed));
		// Text not starting with '{' is decompressed before it is read.
		TeamData loaded = SaveDataManager.loadTeamDataFromString(compressed);
		assertEquals("Compressed", loaded.saveName);
		assertEquals(77, loaded.money);
	}

	/** A cut-off compressed save reads as no save, as a damaged JSON one does, instead of throwing. */
	@Test public void truncatedCompressedSaveReadsAsNone() {
		String compressed = SaveDataManager.getCompressedSaveString(FileUtils.getJsonString(new TeamData()));
		// Half of the compressed string is not enough to decompress, and loading it returns null.
		assertNull(SaveDataManager.loadTeamDataFromString(compressed.substring(0, compressed.length() / 2)));
	}

	@Test public void leaguesNotificationsAndJournalEntriesSurviveWriteAndRead() {
		TeamData team = new TeamData();
		team.daysActive = 5;
		// Different ordinals for the current and highest league make a swap of the two show up on
		// reading.
		team.currentLeague = League.values()[2];
		team.highestLeague = League.values()[3];
		// Notifications are cleared first, so the only one written is the one added here.
		team.notifications.clear();
		team.notifications.add(Notification.PUPPY_GROWN_UP);
		// The entry is built from the same CATEGORY.key text it is written as: DOG_BREED and the
		// first breed's name.
		JournalEntry entry = JournalUtils.deserializeEntry("DOG_BREED." + com.df.dogsledsaga.enums.dogfields.traits.BreedType.values()[0].name());
		team.journalEntries.add(entry);
		String json = FileUtils.getJsonString(team);
		// Leagues by ordinal, journal entries as CATEGORY.key, notifications by name.
		assertTrue(json, json.contains("\"currentLeague\": 2"));
		assertTrue(json, json.contains("DOG_BREED." + com.df.dogsledsaga.enums.dogfields.traits.BreedType.values()[0].name()));
		assertTrue(json, json.contains("PUPPY_GROWN_UP"));

		TeamData loaded = SaveDataManager.loadTeamDataFromString(json);
		assertEquals(League.values()[2], loaded.currentLeague);
		assertEquals(League.values()[3], loaded.highestLeague);
		assertTrue(loaded.notifications.contains(Notification.PUPPY_GROWN_UP, true));
		// With identity true, contains compares by reference, so reading must give back the same
		// JournalEntry instance, not an equal copy.
		assertTrue(loaded.journalEntries.contains(entry, true));
	}
}
