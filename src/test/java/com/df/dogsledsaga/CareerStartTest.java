/*
 * Drives a fresh harness from the title through the main menu to musher select. It then checks the
 * new career team: it has no dogs, its ID is the save ID in prefs, and it carries its opening,
 * tutorial and kennel-pan notifications. It also checks that the copy on disk has the same ID and
 * name.
 */
package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.JsonValue;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.utils.PrefsUtils;

import org.junit.Test;

public class CareerStartTest {
	@Test public void startOnTheMainMenuCreatesAndSavesANewTeam() {
		GameHarness h = new GameHarness();
		assertEquals(ScreenList.MUSHER_SELECT, CareerPath.startCareer(h, ScreenList.MUSHER_SELECT));
		TeamData td = CareerPath.team();
		assertEquals(TeamData.Type.CAREER, td.type);
		assertEquals(0, td.dogDatas.size);
		assertEquals(td.uniqueID, PrefsUtils.StringPref.SAVE_ID.get());
		assertTrue(Notification.OPENING_CINE.has(td) && Notification.TUTORIAL.has(td) && Notification.KENNEL_PAN.has(td));
		// savedTeam renders frames and sleeps briefly because the save is written on another
		// thread, then parses teamData.json from this harness's save folder.
		JsonValue saved = CareerPath.savedTeam(h);
		assertEquals(td.uniqueID, saved.getString("uniqueID"));
		assertEquals(td.saveName, saved.getString("saveName"));
		h.dispose();
	}
}
