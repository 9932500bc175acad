/*
 * Checks that saves survive a restart: each test sets up files with one GameHarness, disposes it,
 * and boots a second harness on the same saveDir so loading runs as it would at launch. The first
 * test picks a musher in a new career and reads it back; the second places a single save at the
 * root of the save folder and expects it moved into saves/<id>/ with its contents kept; the third
 * writes an unreadable save and expects it skipped and reported over HTTP.
 */
package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.df.dfgdxshared.utils.FileUtils;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.enums.MusherType;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.utils.PrefsUtils;

import org.junit.Test;

/** The save round trip: a change is written at the frame's end and loaded again after a restart. */
public class SaveRoundTripTest {
	@Test public void careerWrittenAndLoadedAfterRestart() {
		GameHarness h = new GameHarness();
		h.toMainMenu();
		h.key(Input.Keys.SPACE);
		// Space on the main menu's first row starts a career, which opens musher select.
		assertEquals(ScreenList.MUSHER_SELECT, h.waitFor(ScreenList.MUSHER_SELECT, 400));
		h.frames(120);
		// Pick the first musher and confirm: the choice is saved.
		h.key(Input.Keys.SPACE);
		h.frames(60);
		h.key(Input.Keys.SPACE);
		h.frames(60);
		TeamData team = SaveDataManager.get().getTeamData();
		assertNotNull(team.musherType);
		assertEquals(team.uniqueID, PrefsUtils.StringPref.SAVE_ID.get());
		// Ten frames let the end-of-frame write run before the file is read.
		h.frames(10);
		assertTrue(h.saveFile("saves/" + team.uniqueID + "/teamData.json").readString().contains(team.musherType.name()));
		h.dispose();

		// Passing saveDir makes the restarted harness read the files the first one wrote.
		GameHarness restarted = new GameHarness(h.saveDir);
		assertTrue(SaveDataManager.get().saveFileExists());
		TeamData loaded = SaveDataManager.get().getTeamData();
		assertEquals(team.uniqueID, loaded.uniqueID);
		assertEquals(team.saveName, loaded.saveName);
		assertEquals(team.musherType, loaded.musherType);
		restarted.dispose();
	}

	@Test public void legacySingleSaveMovedToMultiSave() {
		GameHarness h = new GameHarness();
		TeamData old = new TeamData();
		old.musherType = MusherType.values()[0];
		old.money = 1234;
		// The save sits at the root of the save folder, the single-save layout that boot moves.
		h.saveFile("teamData.json").writeString(FileUtils.getJsonString(old), false);
		h.dispose();

		GameHarness restarted = new GameHarness(h.saveDir);
		// The root file is gone after boot, and SAVE_ID names both the new folder and the team's
		// uniqueID; money 1234 shows the content was carried over.
		assertFalse(restarted.saveFile("teamData.json").exists());
		String id = PrefsUtils.StringPref.SAVE_ID.get();
		assertNotNull(id);
		restarted.frames(10);
		assertTrue(restarted.saveFile("saves/" + id + "/teamData.json").exists());
		TeamData moved = SaveDataManager.get().getTeamData();
		assertEquals(id, moved.uniqueID);
		assertEquals(1234, moved.money);
		restarted.dispose();
	}

	@Test public void corruptSaveReportedAndNotLoaded() {
		GameHarness h = new GameHarness();
		h.saveFile("saves/broken/teamData.json").writeString("{ money: [ oops", false);
		PrefsUtils.StringPref.SAVE_ID.set("broken");
		// Clearing lastHttpRequest means a value found after the restart can only come from that
		// boot's report.
		GameHarness.lastHttpRequest = null;
		h.dispose();

		GameHarness restarted = new GameHarness(h.saveDir);
		assertFalse(SaveDataManager.get().getTeamDatasByID().containsKey("broken"));
		// Reading the broken file directly returns null instead of throwing.
		assertNull(SaveDataManager.loadTeamDataFromFileHandle(restarted.saveFile("saves/broken/teamData.json")));
		// Not in debug: the failure was reported (and the post failed, with no network).
		assertNotNull(GameHarness.lastHttpRequest);
		// The report is form-encoded, so the spaces in its message appear as '+'.
		assertTrue(GameHarness.lastHttpRequest.getContent().contains("Save+not+viable"));
		restarted.dispose();
	}
}
