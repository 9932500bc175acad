/*
 * Checks race rules in a live race: the aim delay before a food throw, the flash shown by an empty
 * bag, tangle taps, and that each fault and skill type gets the systems it needs. setUp gives
 * every test a fresh harness and a new career, and clears the static track so a default one is
 * used. toRunningRace steps one frame at a time until the team's raceActive is set, at most 1200
 * frames, then waits 60 more frames.
 */
package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.artemis.Aspect;
import com.artemis.Entity;
import com.artemis.managers.GroupManager;
import com.badlogic.gdx.Input;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.food.Food;
import com.df.dogsledsaga.c.food.FoodBag;
import com.df.dogsledsaga.c.musher.AimArc;
import com.df.dogsledsaga.c.team.RaceInputOverseer;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.dogfields.traits.FaultType;
import com.df.dogsledsaga.enums.dogfields.traits.SkillType;
import com.df.dogsledsaga.managers.RaceTrackManager;
import com.df.dogsledsaga.managers.ScreenManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RaceRulesTest {
	GameHarness h;
	RaceDriver d;
	TeamData t;

	@Before public void setUp() {
		h = new GameHarness();
		d = new RaceDriver(h);
		t = d.newCareer();
		RaceTrackManager.setRaceTrack(null);
	}

	@After public void tearDown() {
		h.dispose();
		RaceTrackManager.setRaceTrack(null);
	}

	private void toRunningRace() {
		d.toPreRace();
		d.start();
		Team team = d.tagged("Team", Team.class);
		for (int i = 0; i < 1200 && !team.raceActive; i++) h.frames(1);
		h.frames(60);
	}

	/**
	 * Counts the live Food entities; a throw adds one at once, while the bag's count is a separate
	 * number that drops later.
	 */
	private int foods() {
		return d.world().getAspectSubscriptionManager().get(Aspect.all(Food.class)).getEntities().size();
	}

	@Test public void releaseBeforeTheDelayOnlyLowersTheArmAndAHeldReleaseThrows() {
		toRunningRace();
		FoodBag bag = d.tagged("FoodBag", FoodBag.class);
		AimArc aimArc = d.tagged("AimArc", AimArc.class);
		int count = bag.count;
		h.input().keyDown(Input.Keys.SPACE);
		// Two frames of holding raise the arm but stay under the delay, so the release only lowers
		// it: no Food appears, and 60 frames later the bag count is unchanged.
		h.frames(2);
		assertTrue(aimArc.active);
		h.input().keyUp(Input.Keys.SPACE);
		h.frames(1);
		assertFalse(aimArc.active);
		assertEquals(0, foods());
		h.frames(60);
		assertEquals(count, bag.count);
		// Held past the 0.2 s delay, the release throws and the bag loses one.
		h.hold(Input.Keys.SPACE, 30);
		// The Food entity exists right after the release, but the bag count is checked only after
		// another 60 frames.
		assertEquals(1, foods());
		h.frames(60);
		assertEquals(count - 1, bag.count);
	}

	@Test public void anEmptyLimitedBagFlashesInsteadOfAiming() {
		toRunningRace();
		FoodBag bag = d.tagged("FoodBag", FoodBag.class);
		AimArc aimArc = d.tagged("AimArc", AimArc.class);
		// With the count at 0, holding Space for 20 frames must set emptyFlash and never make the
		// arc active; the release clears the flash and throws nothing.
		bag.count = 0;
		h.input().keyDown(Input.Keys.SPACE);
		h.frames(20);
		assertTrue(bag.emptyFlash);
		assertFalse(aimArc.active);
		h.input().keyUp(Input.Keys.SPACE);
		h.frames(2);
		assertFalse(bag.emptyFlash);
		assertEquals(0, foods());
	}

	@Test public void eachTapOnTheSelectedTangledDogTakesOneFromItsTangleTime() {
		toRunningRace();
		RaceInputOverseer o = d.tagged("RaceInputOverseer", RaceInputOverseer.class);
		// Picks the dog whose linePos matches the overseer's selection, the dog the Z presses act
		// on.
		RaceDog dog = null;
		for (Entity e : d.world().getSystem(GroupManager.class).getEntities("Dogs")) {
			RaceDog raceDog = e.getComponent(RaceDog.class);
			if (raceDog.linePos == o.dogSelectIdx) dog = raceDog;
		}
		assertNotNull(dog);
		dog.tangled = true;
		// With a forced tangle time of 50, three Z presses must leave 47, one off per tap.
		dog.tangleTime = 50;
		h.key(Input.Keys.Z);
		h.key(Input.Keys.Z);
		h.key(Input.Keys.Z);
		assertEquals(47, dog.tangleTime, 0.001);
	}

	@Test public void everyFaultAndSkillSystemIsBuiltOnceForTheTeam() {
		// Loops up to the length of the longer enum so that every FaultType and every SkillType is
		// used at least once; the modulo wraps around the shorter enum.
		for (int i = 0; i < Math.max(FaultType.values().length, SkillType.values().length); i++) {
			// The whole team shares one fault and one skill, so each dependency is asked for
			// several times.
			for (DogData dog : t.dogDatas) {
				dog.faultType = FaultType.values()[i % FaultType.values().length];
				dog.skillType = SkillType.values()[i % SkillType.values().length];
			}
			// RACE is shown with the edited team data, and after 3 frames each type in
			// getSystemDependencies must be a system in that world; the assert message names the
			// missing class.
			ScreenManager.getInstance().show(ScreenList.RACE);
			h.frames(3);
			assertEquals(ScreenList.RACE, h.screen());
			for (Class<?> type : t.dogDatas.get(0).faultType.getSystemDependencies())
				assertNotNull(type.getSimpleName(), d.world().getSystem((Class) type));
			for (Class<?> type : t.dogDatas.get(0).skillType.getSystemDependencies())
				assertNotNull(type.getSimpleName(), d.world().getSystem((Class) type));
			// Each round leaves RACE before RACE is shown again with the next fault and skill.
			ScreenManager.getInstance().show(ScreenList.MAIN_MENU);
			h.frames(3);
		}
	}
}
