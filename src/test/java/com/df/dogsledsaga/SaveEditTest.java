/*
 * Drives the save select and save edit screens with clicks at screen coordinates and typed keys.
 * toSaveSelect walks from the main menu to save select, and rename clicks the name box, erases it
 * and types a new name. The first test makes a save in the empty slot, renames it, selects it,
 * then deletes it and checks the prefs and files; the second fills a save with dogs, resets it,
 * and checks the name, past dogs, new id and folders.
 */
package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.SyncType;
import com.df.dogsledsaga.data.TeamDataUtils;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.utils.PrefsUtils;

import org.junit.Test;

/** Save select and save edit: new save in the empty slot, rename by typing, select, delete, reset. */
public class SaveEditTest {
	/**
	 * Two DOWN presses and Space from the main menu open save select; the extra 30 frames pass
	 * before any click is made.
	 */
	static void toSaveSelect(GameHarness h) {
		h.toMainMenu();
		h.key(Input.Keys.DOWN);
		h.key(Input.Keys.DOWN);
		h.key(Input.Keys.SPACE);
		assertEquals(ScreenList.SAVE_SELECT, h.waitFor(ScreenList.SAVE_SELECT, 200));
		h.frames(30);
	}

	static void rename(GameHarness h, String name) {
		h.click(240, 183); // the name box
		// Ten backspaces, one frame each, empty a name of up to ten characters before the new one
		// is typed.
		for (int i = 0; i < 10; i++) {
			h.input().keyTyped('\b');
			h.frames(1);
		}
		// The characters are typed in one burst, then three frames let the box take them.
		for (char c : name.toCharArray()) h.input().keyTyped(c);
		h.frames(3);
	}

	@Test public void newSaveRenamedSelectedThenDeleted() {
		GameHarness h = new GameHarness();
		toSaveSelect(h);
		h.click(87, 124); // slot 1: new save
		TeamData team = SaveDataManager.get().getTeamData();
		// Clicking the empty slot creates the new team at once, so exactly one team is listed.
		assertEquals(1, SaveDataManager.get().getTeamDatasByID().size);
		rename(h, "Alpha");
		assertEquals("Alpha", team.saveName);
		// Only the local service exists, so the sync type cycles back to LOCAL.
		h.click(180, 150);
		assertEquals(SyncType.LOCAL, team.syncType);
		h.click(360, 27); // Select
		h.frames(20);
		assertEquals(ScreenList.SAVE_SELECT, h.screen());
		// Select writes the save under saves/<uniqueID>/teamData.json, and the file text holds the
		// new name.
		assertTrue(h.saveFile("saves/" + team.uniqueID + "/teamData.json").readString().contains("Alpha"));

		h.click(213, 124); // slot 2: the save just made
		assertEquals("Alpha", SaveDataManager.get().getTeamData().saveName);
		h.click(260, 122); // Delete
		h.click(240, 116); // Yes, Delete
		h.frames(10);
		// Deleting the selected save clears the SAVE_ID pref to an empty string and removes its
		// folder.
		assertEquals("", PrefsUtils.StringPref.SAVE_ID.get());
		assertFalse(h.saveFile("saves/" + team.uniqueID).exists());
		h.dispose();
	}

	@Test public void resetKeepsNameAndOldDogsBecomePastDogs() {
		GameHarness h = new GameHarness();
		toSaveSelect(h);
		h.click(87, 124);
		TeamData old = SaveDataManager.get().getTeamData();
		// Random dogs are added so the reset has dogs to move, and their count is kept to compare
		// with pastDogs.
		TeamDataUtils.fillTeamWithRandomDogs(old);
		int dogs = old.dogDatas.size;
		rename(h, "Keeper");
		h.click(180, 120); // Reset
		h.click(240, 116); // Yes, Reset
		assertEquals(ScreenList.MAIN_MENU, h.waitFor(ScreenList.MAIN_MENU, 200));
		TeamData reset = SaveDataManager.get().getTeamData();
		// Reset makes a new team: a new uniqueID, the same saveName, no dogs, the old dogs in
		// pastDogs, and SAVE_ID pointing at the new id.
		assertNotEquals(old.uniqueID, reset.uniqueID);
		assertEquals("Keeper", reset.saveName);
		assertEquals(0, reset.dogDatas.size);
		assertEquals(dogs, reset.pastDogs.size);
		assertEquals(reset.uniqueID, PrefsUtils.StringPref.SAVE_ID.get());
		// Ten frames pass before the file checks so the new save is written and the old folder
		// removed.
		h.frames(10);
		assertTrue(h.saveFile("saves/" + reset.uniqueID + "/teamData.json").exists());
		assertFalse(h.saveFile("saves/" + old.uniqueID).exists());
		h.dispose();
	}
}
