package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.data.TeamDataUtils;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.RaceTrackManager;

import org.junit.After;
import org.junit.Test;

import java.util.Random;

public class RaceTest {
	@After public void tearDown() {
		Rand.setDefaultSeed();
		RaceTrackManager.setRaceTrack(null);
	}

	@Test public void firstRaceFromPreRaceToKennelPaysThePlaceAndCountsTheRace() {
		Rand.setCurrentSeed(new Random(7));
		GameHarness h = new GameHarness();
		RaceDriver d = new RaceDriver(h);
		TeamData t = d.newCareer();
		RaceTrackManager.setRaceTrack(null);
		d.toPreRace();
		// The first-race walkthrough was followed: the dog was dragged to its natural slot.
		assertFalse(Notification.PRE_RACE_REORDER_TUTORIAL.has(t));
		RaceTrack track = RaceTrackManager.getRaceTrack();
		d.start();
		assertEquals(ScreenList.RACE, h.screen());
		d.play(60000);
		int place = d.racer().place;
		assertTrue(d.throwsMade > 0);
		// Three seconds after the finish the winnings show with Continue.
		h.frames(240);
		assertEquals(TeamDataUtils.calculateWinnings(track.winnings, place), t.money);
		assertEquals(1, t.raceCount);
		h.click(213, 26);
		assertEquals(ScreenList.POST_RACE, h.waitFor(ScreenList.POST_RACE, 300));
		for (int i = 0; i < 60 && h.screen() == ScreenList.POST_RACE; i++) {
			h.frames(60);
			h.key(Input.Keys.SPACE);
		}
		assertEquals(ScreenList.KENNEL, h.waitFor(ScreenList.KENNEL, 300));
		h.dispose();
	}
}
