package com.df.dogsledsaga;

import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.ScheduleManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RaceTodayTest {
	@Test public void raceTodayCardEntersPreRace() {
		GameHarness h = new GameHarness();
		TeamData teamData = KennelSetup.create(h);
		int raceDay = 1;
		while (!ScheduleManager.getRaceSchedule(teamData).hasDay(raceDay)) raceDay++;
		KennelSetup.advanceDays(teamData, raceDay);
		assertTrue(Notification.RACE.has(teamData));
		KennelSetup.enter(h);
		h.frames(60);
		h.click(326, 115); // Enter
		assertEquals(ScreenList.PRE_RACE, h.waitFor(ScreenList.PRE_RACE, 300));
		h.dispose();
	}
}
