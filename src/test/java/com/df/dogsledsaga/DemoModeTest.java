/*
 * Exercises demo mode and DemoManager's screen sequence. The first test turns demo mode on from
 * the debug menu, starts a demo team from DEMO_HOME and steps through the sequence. The other
 * tests check that a pending league-up in league two holds the sequence, and that a click on
 * DEMO_END returns to DEMO_HOME. The tests set and read state through DemoManager's and
 * SaveDataManager's static accessors, so each test sets the overseer's screenIdx it needs.
 */
package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.enums.League;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.DemoManager;
import com.df.dogsledsaga.managers.RaceTrackManager;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.utils.PrefsUtils;

import org.junit.Test;

public class DemoModeTest {
	/** Debug menu → toggle demo mode → F5 → DEMO_HOME; Space starts a fresh demo, then DemoManager's order. */
	@Test public void demoRunsTheSequenceFromDemoHomeToDemoEnd() {
		// true writes the debug file so F2 opens the debug menu; Space on its first entry toggles
		// demo mode.
		GameHarness h = new GameHarness(true);
		h.waitFor(ScreenList.TITLE_SCREEN, 30);
		h.frames(60);
		h.key(Input.Keys.F2);
		assertEquals(ScreenList.DEBUG_MENU, h.waitFor(ScreenList.DEBUG_MENU, 200));
		h.frames(30);
		h.key(Input.Keys.SPACE);
		h.frames(10);
		assertTrue(PrefsUtils.BooleanPref.DEMO_MODE.get());
		assertTrue(DogSledSaga.isDemo());
		h.key(Input.Keys.F5);
		assertEquals(ScreenList.DEMO_HOME, h.waitFor(ScreenList.DEMO_HOME, 200));
		h.frames(60);
		h.key(Input.Keys.SPACE);
		assertEquals(ScreenList.MUSHER_SELECT, h.waitFor(ScreenList.MUSHER_SELECT, 300));
		TeamData td = SaveDataManager.get().getTeamData();
		assertEquals(TeamData.Type.DEMO, td.type);
		assertEquals(3, td.activeDogLineup.size);

		Array<ScreenList> order = new Array<>();
		// Starting at 1 makes length − 1 calls, which yield the nine screens that follow musher
		// select; each call moves the overseer on.
		for (int i = 1; i < DemoManager.screenSequence.length; i++) {
			order.add(DemoManager.getNextDemoScreen());
			if (order.peek() == ScreenList.KENNEL) {
				assertTrue(Notification.RACE.has(td));
				// A race notification is expected at each KENNEL step, and all notifications are
				// cleared afterwards so the next step starts with none pending.
				td.notifications.clear();
			}
		}
		assertEquals(Array.with(ScreenList.OPENING_CINE, ScreenList.DEMO_TEAM_ANIM, ScreenList.TUTORIAL, ScreenList.KENNEL,
				ScreenList.POST_RACE, ScreenList.DEMO_PROG, ScreenList.KENNEL, ScreenList.DEMO_END, ScreenList.DEMO_HOME), order);
		// The second race is league two's night rival qualifier.
		assertTrue(RaceTrackManager.getRaceTrack().rival);
		assertTrue(RaceTrackManager.getRaceTrack().night);
		h.dispose();
	}

	/** A pending league-up in league two is shown before the sequence moves on. */
	@Test public void leagueUpInLeagueTwoHoldsTheSequence() {
		GameHarness h = new GameHarness();
		TeamData td = SaveDataManager.get().loadTeamData(TeamData.Type.DEMO, true);
		// Index 7 is the step just before DEMO_END, as the last assertion shows once the league-up
		// is cleared.
		DemoManager.getOverseer().screenIdx = 7;
		td.currentLeague = League.TWO;
		Notification.LEAGUE_UP.add(td);
		assertEquals(ScreenList.LEAGUE_UP, DemoManager.getNextDemoScreen());
		// LEAGUE_UP is returned without moving the index, so the same step yields DEMO_END after
		// the notification goes.
		assertEquals(7, DemoManager.getOverseer().screenIdx);
		Notification.LEAGUE_UP.clear(td);
		assertEquals(ScreenList.DEMO_END, DemoManager.getNextDemoScreen());
		h.dispose();
	}

	/** DEMO_END builds its host and guest sprites, and a click after the prompt ends the demo at DEMO_HOME. */
	@Test public void demoEndClickGoesToDemoHome() {
		GameHarness h = new GameHarness();
		SaveDataManager.get().loadTeamData(TeamData.Type.DEMO, true);
		// Index 8, with DEMO_END shown directly, sets the step after DEMO_END to DEMO_HOME without
		// running the earlier screens.
		DemoManager.getOverseer().screenIdx = 8;
		com.df.dogsledsaga.managers.ScreenManager.getInstance().show(ScreenList.DEMO_END);
		assertEquals(ScreenList.DEMO_END, h.waitFor(ScreenList.DEMO_END, 100));
		h.frames(90);
		h.click(213, 120);
		assertEquals(ScreenList.DEMO_HOME, h.waitFor(ScreenList.DEMO_HOME, 300));
		h.dispose();
	}
}
