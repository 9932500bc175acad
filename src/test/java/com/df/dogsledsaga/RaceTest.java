/*
 * Drives a whole first career race through GameHarness and RaceDriver: a new career is made, the
 * static race track is cleared before pre-race, the reorder walkthrough is followed, the race is
 * played and finished, and the test then checks the money, the race count, the stacking of the
 * post-race pages and the return to the kennel. The second test checks that a lineup already in
 * its natural slots still lets that walkthrough end. tearDown restores the default Rand seed and
 * clears the static track, since both outlive a test and would carry into the next one.
 */
package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.artemis.Entity;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.IntArray;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.data.TeamDataUtils;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.dogfields.traits.Specialty;
import com.df.dogsledsaga.managers.RaceTrackManager;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.systems.postrace.PostRaceArrayPageSystem.PostRaceArrayPage;
import com.df.dogsledsaga.systems.postrace.PostRaceArraySystem;
import com.df.dogsledsaga.utils.DogDataUtils;

import org.junit.After;
import org.junit.Test;

import java.util.Random;

public class RaceTest {
	@After public void tearDown() {
		Rand.setDefaultSeed();
		RaceTrackManager.setRaceTrack(null);
	}

	@Test public void firstRaceFromPreRaceToKennelPaysThePlaceAndCountsTheRace() {
		// A fixed Random seed makes the race's random draws repeat from run to run, so the placing
		// and the checks that follow it do not vary.
		Rand.setCurrentSeed(new Random(7));
		GameHarness h = new GameHarness();
		RaceDriver d = new RaceDriver(h);
		TeamData t = d.newCareer();
		RaceTrackManager.setRaceTrack(null);
		d.toPreRace();
		// The first-race walkthrough was followed: the dog was dragged to its natural slot.
		assertFalse(Notification.PRE_RACE_REORDER_TUTORIAL.has(t));
		// The track is read before the start so its winnings table is still at hand for the money
		// check after the finish.
		RaceTrack track = RaceTrackManager.getRaceTrack();
		d.start();
		assertEquals(ScreenList.RACE, h.screen());
		d.play(60000);
		int place = d.racer().place;
		assertTrue(d.throwsMade > 0);
		// Three seconds after the finish the winnings show with Continue.
		h.frames(240);
		// The whole balance is compared with the prize for this place, so any other change to
		// money during the race would fail the check.
		assertEquals(TeamDataUtils.calculateWinnings(track.winnings, place), t.money);
		assertEquals(1, t.raceCount);
		// This click presses Continue on the winnings panel; waitFor returns the screen reached
		// within 300 frames.
		h.click(213, 26);
		assertEquals(ScreenList.POST_RACE, h.waitFor(ScreenList.POST_RACE, 300));
		// The results pages, one a dog, stack one under another without overlapping.
		TagManager tags = h.world().getSystem(TagManager.class);
		// The PostRaceArray tag is registered some time after the screen appears, so this polls up
		// to 60 times, 60 frames apart, before reading it.
		for (int i = 0; i < 60 && !tags.isRegistered("PostRaceArray"); i++) h.frames(60);
		IntArray pages = tags.getEntity("PostRaceArray").getComponent(PostRaceArraySystem.PostRaceArray.class).pageIDs;
		// Each page is compared with the one before it: the upper page's y plus its bottom-most
		// edge must stay above the lower page's y plus its top-most edge.
		for (int i = 1; i < pages.size; i++) {
			Entity upper = h.world().getEntity(pages.get(i - 1)), lower = h.world().getEntity(pages.get(i));
			assertTrue(upper.getComponent(Position.class).y + upper.getComponent(PostRaceArrayPage.class).ns.getBottomMost()
					> lower.getComponent(Position.class).y + lower.getComponent(PostRaceArrayPage.class).ns.getTopMost());
		}
		// Space is pressed every 60 frames, at most 60 times, to step through the results until
		// the screen changes.
		for (int i = 0; i < 60 && h.screen() == ScreenList.POST_RACE; i++) {
			h.frames(60);
			h.key(Input.Keys.SPACE);
		}
		assertEquals(ScreenList.KENNEL, h.waitFor(ScreenList.KENNEL, 300));
		h.dispose();
	}

	@Test public void aLineupAlreadyInItsNaturalSlotsIsReshuffledOnTheCardsToo() {
		GameHarness h = new GameHarness();
		RaceDriver d = new RaceDriver(h);
		TeamData t = d.newCareer();
		Specialty[] natural = {Specialty.WHEEL, Specialty.MIDDLE, Specialty.LEAD};
		// The first three dogs of the task get WHEEL, MIDDLE and LEAD in that order, and the team
		// is saved, so the lineup already matches before pre-race opens.
		for (int i = 0; i < 3; i++) DogDataUtils.getDogDataByID(t, t.dogsForTask.get(i)).naturalPos = natural[i];
		SaveDataManager.get().saveTeamData(true);
		RaceTrackManager.setRaceTrack(null);
		// The walkthrough reshuffles the lineup to have a dog to move; the cards follow it, so
		// dragging the named dog's card to its slot ends the walkthrough.
		d.toPreRace();
		assertFalse(Notification.PRE_RACE_REORDER_TUTORIAL.has(t));
		h.dispose();
	}
}
