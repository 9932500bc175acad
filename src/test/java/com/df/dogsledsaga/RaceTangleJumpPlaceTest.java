package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.artemis.Aspect;
import com.artemis.Entity;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.utils.IntBag;
import com.badlogic.gdx.Input;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.dogs.Tangle;
import com.df.dogsledsaga.c.team.Jumper;
import com.df.dogsledsaga.c.team.Racer;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.c.track.trackEntities.Jump;
import com.df.dogsledsaga.c.ui.PlaceUI;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.enums.League;
import com.df.dogsledsaga.enums.dogfields.race.DogSpeed;
import com.df.dogsledsaga.factories.RaceTrackFactory;
import com.df.dogsledsaga.managers.RaceTrackManager;
import com.df.dogsledsaga.systems.race.TangleSystem;
import com.df.dogsledsaga.systems.trackEntities.JumpSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Random;

/** The tangle roll, jump clearance and crash, and place ranking, in a running race. */
public class RaceTangleJumpPlaceTest {
	GameHarness h;
	RaceDriver d;
	Team team;

	@Before public void setUp() {
		Rand.setCurrentSeed(new Random(5));
		h = new GameHarness();
		d = new RaceDriver(h);
		d.newCareer();
		RaceTrackManager.setRaceTrack(null);
	}

	@After public void tearDown() {
		h.dispose();
		Rand.setDefaultSeed();
		RaceTrackManager.setRaceTrack(null);
	}

	private void toRunningRace() {
		d.toPreRace();
		d.start();
		team = d.tagged("Team", Team.class);
		for (int i = 0; i < 1200 && !team.raceActive; i++) h.frames(1);
	}

	private Entity dog(int linePos) {
		for (Entity e : d.world().getSystem(GroupManager.class).getEntities("Dogs"))
			if (e.getComponent(RaceDog.class).linePos == linePos) return e;
		return null;
	}

	/** Runs frames until the dog has rolled count snags, each roll seeing the given live snags before it. */
	private void roll(Entity dog, int count, int liveSnagsBefore) {
		Tangle tangle = dog.getComponent(Tangle.class);
		RaceDog raceDog = dog.getComponent(RaceDog.class);
		for (int rolls = 0, frame = 0; rolls < count && frame < 20000 && !raceDog.tangled; frame++) {
			tangle.snagEvents.clear();
			for (int i = 0; i < liveSnagsBefore; i++) tangle.snagEvents.add(6f);
			raceDog.tangleProne = true;
			h.frames(1);
			if (tangle.snagEvents.size > liveSnagsBefore) rolls++;
		}
		tangle.snagEvents.clear();
	}

	@Test public void aSnagTanglesOnlyWhenTwoDiceReachTheSnagThreshold() {
		toRunningRace();
		// Each rope belongs to the dog behind it, so the wheel dog's snags are rolled.
		Entity wheel = dog(0);
		RaceDog raceDog = wheel.getComponent(RaceDog.class);
		// A first snag (three are free) can never reach 2d6, whatever the slack.
		roll(wheel, 30, 0);
		assertFalse(raceDog.tangled);
		// A strong rope upgrade takes as much off as many live snags add.
		team.ropeUpgradeLvl = 12;
		roll(wheel, 30, 12);
		assertFalse(raceDog.tangled);
		// With twelve live snags the threshold is 11: nearly every roll tangles, and the tangle
		// locks the dog slow with its jump blocked for 6-10 s.
		team.ropeUpgradeLvl = 0;
		roll(wheel, 5, 12);
		assertTrue(raceDog.tangled);
		assertEquals(DogSpeed.SLOW, raceDog.speedLevel);
		assertTrue(wheel.getComponent(Jumper.class).blockJump);
		assertTrue(raceDog.tangleTime > 5.5f && raceDog.tangleTime <= 10f);
	}

	/** Plays with the override on (no tangles), yelling the given number of times at the first jump; true if the team crashed. */
	private boolean meetFirstJump(int yells) {
		// A seeded track with two jumps, the way the schedule builds tracks.
		RaceTrack track = null;
		for (long seed = 1; track == null || track.jumpPositions.size < 2; seed++)
			track = RaceTrackFactory.createRaceTrack(League.ONE, seed);
		RaceTrackManager.setRaceTrack(track);
		toRunningRace();
		d.world().getSystem(TangleSystem.class).setOverrideTangle(true);
		int frame = 0;
		while (!team.approachingJump && frame++ < 30000) h.frames(1);
		assertTrue(team.approachingJump);
		for (int i = 0; i < yells; i++) h.key(Input.Keys.SPACE);
		assertEquals(yells, team.jumpPresses);
		Jump jump = d.world().getMapper(Jump.class).get(d.world().getAspectSubscriptionManager().get(Aspect.all(Jump.class)).getEntities().get(0));
		boolean crashed = false;
		for (int i = 0; i < 3000 && !jump.passedTeam; i++) {
			h.frames(1);
			crashed |= anyCrashed();
		}
		assertTrue(jump.passedTeam);
		for (int i = 0; i < 30; i++) {
			h.frames(1);
			crashed |= anyCrashed();
		}
		return crashed;
	}

	private boolean anyCrashed() {
		for (Entity e : d.world().getSystem(GroupManager.class).getEntities("Jumpers"))
			if (e.getComponent(Jumper.class).crashOffset > 0) return true;
		return false;
	}

	@Test public void threeYellsClearTheJump() {
		assertFalse(meetFirstJump(3));
		assertEquals(1, d.world().getSystem(JumpSystem.class).getJumpCount());
	}

	/** The jump moves on to its next position once passed, and a close call there is not kept for it. */
	@Test public void aCloseCallIsForgottenWhenTheJumpMovesOn() {
		assertFalse(meetFirstJump(3));
		Jump jump = d.world().getMapper(Jump.class).get(d.world().getAspectSubscriptionManager().get(Aspect.all(Jump.class)).getEntities().get(0));
		jump.closeCall = true;
		for (int i = 0; i < 3000 && jump.passedTeam; i++) h.frames(1);
		assertFalse(jump.passedTeam);
		assertFalse(jump.closeCall);
	}

	@Test public void tooFewYellsCrashIntoTheJump() {
		assertTrue(meetFirstJump(2));
		assertEquals(0, d.world().getSystem(JumpSystem.class).getJumpCount());
	}

	@Test public void placeIsTheRankByTrackPositionAndAFinishedRacerKeepsIt() {
		toRunningRace();
		WorldPos teamPos = d.tagged("Team", WorldPos.class);
		Racer racer = d.racer();
		TagManager tags = d.world().getSystem(TagManager.class);
		RaceTrack track = tags.getEntity("Terrain").getComponent(RaceTrack.class);
		IntBag racers = d.world().getAspectSubscriptionManager().get(Aspect.all(Racer.class)).getEntities();
		IntBag places = d.world().getAspectSubscriptionManager().get(Aspect.all(PlaceUI.class)).getEntities();
		PlaceUI placeUI = d.world().getMapper(PlaceUI.class).get(places.get(0));
		float front = -Float.MAX_VALUE, back = Float.MAX_VALUE;
		for (int i = 0; i < racers.size(); i++) {
			WorldPos p = d.world().getMapper(WorldPos.class).get(racers.get(i));
			if (p == teamPos) continue;
			front = Math.max(front, p.x);
			back = Math.min(back, p.x);
		}
		// Behind everyone: last of the racers.
		teamPos.x = back - 200;
		h.frames(1);
		assertEquals(racers.size(), racer.place);
		// Ahead of everyone: first, marked as a place up, and the place shown follows.
		teamPos.x = front + 200;
		h.frames(1);
		assertEquals(1, racer.place);
		assertTrue(racer.placedUp);
		h.frames(60);
		assertEquals(1, placeUI.place);
		// Finished in first: overtaken later, it stays first.
		teamPos.x = track.endPos + 1;
		h.frames(1);
		assertTrue(racer.finished);
		for (int i = 0; i < racers.size(); i++) {
			WorldPos p = d.world().getMapper(WorldPos.class).get(racers.get(i));
			if (p != teamPos) p.x = teamPos.x + 500;
		}
		h.frames(2);
		assertEquals(1, racer.place);
	}
}
