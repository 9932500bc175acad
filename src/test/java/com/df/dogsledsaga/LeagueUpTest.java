/*
 * Checks qualifier races from start to finish. A qualifying track must be built for the league's
 * largest team. A won qualifier must charge its fee, raise the league and pass through the
 * league-up screen. Each test builds a GameHarness and a RaceDriver career; the second test also
 * seeds Rand so that its draws repeat.
 */
package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.artemis.Aspect;
import com.artemis.utils.IntBag;
import com.badlogic.gdx.Input;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.c.Opponent;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.enums.League;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.factories.RaceTrackFactory;
import com.df.dogsledsaga.managers.RaceTrackManager;

import org.junit.After;
import org.junit.Test;

import java.util.Random;

public class LeagueUpTest {
	/**
	 * Rand's seed and RaceTrackManager's track are both static, so without this reset a later test
	 * would inherit this test's seed or its qualifier track.
	 */
	@After public void tearDown() {
		Rand.setDefaultSeed();
		RaceTrackManager.setRaceTrack(null);
	}

	/** A qualifier runs with the league's largest team, on a track measured for that team. */
	@Test public void qualifierTrackIsMeasuredForTheLargestTeam() {
		GameHarness h = new GameHarness();
		TeamData t = new RaceDriver(h).newCareer();
		RaceTrack track = RaceTrackFactory.createQualifyingRaceTrack(League.THREE, t);
		assertEquals(League.THREE.getHiTeamSize(), track.teamSize);
		// The expected lengths are recomputed from the track's own teamSize and lengthRoll, so
		// this passes only if the factory used the same inputs, within 1e-4.
		assertEquals(RaceTrackFactory.getScreenLengths(track.teamSize, track.lengthRoll), track.screenLengths, 1e-4f);
		h.dispose();
	}

	@Test public void wonQualifierRaisesTheLeagueThroughLeagueUp() {
		Rand.setCurrentSeed(new Random(3));
		GameHarness h = new GameHarness();
		RaceDriver d = new RaceDriver(h);
		TeamData t = d.newCareer();
		t.raceCount = 1;
		Notification.PRE_RACE_REORDER_TUTORIAL.clear(t);
		// 2000 gives a known balance, so the fee check after start can be exact: 2000 minus
		// League.TWO's qualify fee for this team.
		t.money = 2000;
		RaceTrackManager.setRaceTrack(RaceTrackFactory.createQualifyingRaceTrack(League.TWO, t));
		d.toPreRace();
		d.start();
		int countBefore = t.raceCount;
		assertEquals(2000 - League.TWO.getQualifyFee(t), t.money);
		// The field is held back, so the scripted team wins whatever its dogs and the draws.
		IntBag opponents = d.world().getAspectSubscriptionManager().get(Aspect.all(Opponent.class)).getEntities();
		for (int i = 0; i < opponents.size(); i++) d.world().getMapper(Opponent.class).get(opponents.get(i)).framesUntilFinish *= 2;
		d.play(60000);
		assertEquals(1, d.racer().place);
		// Once the race has ended and its results have run, both currentLeague and highestLeague
		// must read TWO.
		h.frames(240);
		assertEquals(League.TWO, t.currentLeague);
		assertEquals(League.TWO, t.highestLeague);
		h.click(213, 26);
		// The click must lead to LEAGUE_UP within 300 frames.
		assertEquals(ScreenList.LEAGUE_UP, h.waitFor(ScreenList.LEAGUE_UP, 300));
		// Presses Space every 60 frames until the screen leaves LEAGUE_UP; the cap of 40 presses
		// keeps a stuck screen from looping forever.
		for (int i = 0; i < 40 && h.screen() == ScreenList.LEAGUE_UP; i++) {
			h.frames(60);
			h.key(Input.Keys.SPACE);
		}
		h.frames(200);
		// Leaving the league-up screen must clear the LEAGUE_UP notification, and raceCount must
		// be exactly one above its value right after start.
		assertFalse(Notification.LEAGUE_UP.has(t));
		assertEquals(countBefore + 1, t.raceCount);
		h.dispose();
	}
}
