package com.df.dogsledsaga;

import com.badlogic.gdx.Input;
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

	/**
	 * Regimen on the eve of a race: the task picked with the mouse after an arrow key, Go; Space on
	 * the "Race today" card then presses Enter, not the popped task button.
	 */
	@Test public void spaceAfterMouseRegimenEntersPreRace() {
		GameHarness h = new GameHarness();
		TeamData teamData = KennelSetup.create(h);
		int raceDay = 1;
		while (!ScheduleManager.getRaceSchedule(teamData).hasDay(raceDay)) raceDay++;
		KennelSetup.advanceDays(teamData, raceDay - 1);
		KennelSetup.enter(h);
		h.click(320, 220); // Regimen
		h.frames(60);
		h.click(90, 200); // row 1 task
		h.frames(60);
		h.key(Input.Keys.RIGHT);
		h.click(80, 160); // Train
		h.frames(60);
		h.click(380, 22); // Go
		h.frames(300);
		h.key(Input.Keys.SPACE);
		assertEquals(ScreenList.PRE_RACE, h.waitFor(ScreenList.PRE_RACE, 300));
		h.dispose();
	}
}
