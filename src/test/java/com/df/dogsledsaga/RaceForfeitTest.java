/*
 * Runs a default race for 600 frames, pauses it with Esc and forfeits from the pause overlay. The
 * race must still add one to raceCount, and money must stay at 0. The static track is cleared
 * before and after the test so that no track left by another test is used.
 */
package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.RaceTrackManager;
import com.df.dogsledsaga.screens.RaceScreen;
import com.df.dogsledsaga.managers.ScreenManager;

import org.junit.After;
import org.junit.Test;

public class RaceForfeitTest {
	@After public void tearDown() {
		RaceTrackManager.setRaceTrack(null);
	}

	@Test public void pauseThenForfeitStillCountsTheRaceAndPaysNothing() {
		GameHarness h = new GameHarness();
		RaceDriver d = new RaceDriver(h);
		TeamData t = d.newCareer();
		RaceTrackManager.setRaceTrack(null);
		d.toPreRace();
		d.start();
		h.frames(600);
		// The race must have started before the pause, or Esc would not pause a running race.
		assertTrue(d.tagged("Team", Team.class).raceActive);
		h.key(Input.Keys.ESCAPE);
		assertTrue(((RaceScreen) ScreenManager.getInstance().getCurrentScreenInstance()).isPausedGame());
		// Forfeit sits left of Resume on the pause overlay.
		h.click(90, 151);
		h.frames(200);
		assertNotEquals(ScreenList.RACE, h.screen());
		assertEquals(1, t.raceCount);
		// Forfeiting pays no prize: the new career's money is still 0.
		assertEquals(0, t.money);
		h.dispose();
	}
}
