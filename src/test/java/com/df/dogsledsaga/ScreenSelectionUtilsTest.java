/*
 * Walks getNextScreen through the career routing order on a freshly loaded career, changing one
 * field or notification at a time. A missing musher comes first, then league-up, post-race, the
 * opening cinematic, hiring, a kennel update and the tutorial, before the kennel itself; a
 * raceCount above zero skips the cinematic and the tutorial, and a tutorial save goes to the main
 * menu.
 */
package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.data.TeamDataUtils;
import com.df.dogsledsaga.enums.MusherType;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screens.utils.ScreenSelectionUtils;

import org.junit.Test;

public class ScreenSelectionUtilsTest {
	@Test public void careerRoutingFollowsItsPriorityOrder() {
		GameHarness h = new GameHarness();
		// Loading the career makes it the team that getNextScreen reads, since that method takes
		// no arguments.
		TeamData td = SaveDataManager.get().loadTeamData(TeamData.Type.CAREER, true);
		Notification.LEAGUE_UP.add(td, false);
		Notification.POST_RACE.add(td, false);
		assertEquals(ScreenList.MUSHER_SELECT, ScreenSelectionUtils.getNextScreen());
		td.musherType = MusherType.ORIGINAL;
		assertEquals(ScreenList.LEAGUE_UP, ScreenSelectionUtils.getNextScreen());
		Notification.LEAGUE_UP.clear(td, false);
		assertEquals(ScreenList.POST_RACE, ScreenSelectionUtils.getNextScreen());
		// Routing to POST_RACE clears its notification, so the next call moves on to the
		// cinematic.
		assertFalse(Notification.POST_RACE.has(td));
		assertEquals(ScreenList.OPENING_CINE, ScreenSelectionUtils.getNextScreen());
		td.raceCount = 1;
		assertEquals(ScreenList.HIRE, ScreenSelectionUtils.getNextScreen());
		td.raceCount = 0;
		Notification.OPENING_CINE.clear(td, false);
		assertEquals(ScreenList.HIRE, ScreenSelectionUtils.getNextScreen());
		TeamDataUtils.fillTeamWithRandomDogs(td);
		// With a full team, two kennel slots send the player to UPDATE_KENNEL, while four let
		// routing go on to the tutorial.
		td.kennelSlots = 2;
		assertEquals(ScreenList.UPDATE_KENNEL, ScreenSelectionUtils.getNextScreen());
		td.kennelSlots = 4;
		assertEquals(ScreenList.TUTORIAL, ScreenSelectionUtils.getNextScreen());
		td.raceCount = 1;
		assertEquals(ScreenList.KENNEL, ScreenSelectionUtils.getNextScreen());
		td.raceCount = 0;
		Notification.TUTORIAL.clear(td, false);
		assertEquals(ScreenList.KENNEL, ScreenSelectionUtils.getNextScreen());

		SaveDataManager.get().loadTeamData(TeamData.Type.TUTORIAL, true);
		assertEquals(ScreenList.MAIN_MENU, ScreenSelectionUtils.getNextScreen());
		h.dispose();
	}
}
