package com.df.dogsledsaga;

import com.artemis.Aspect;
import com.artemis.Entity;
import com.artemis.World;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.utils.ImmutableBag;
import com.artemis.utils.IntBag;
import com.badlogic.gdx.Input;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.c.dogs.Hunger;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.musher.AimArc;
import com.df.dogsledsaga.c.team.RaceInputOverseer;
import com.df.dogsledsaga.c.team.Racer;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.TeamDataUtils;
import com.df.dogsledsaga.enums.MusherType;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.systems.menu.walkthroughs.PreRaceReorderTutorialSystem.PreRaceReorderTutorial;

/** Sets up a career the way the game does and plays a race with scripted input, as a player would. */
public class RaceDriver {
	public final GameHarness h;
	public TeamData team;
	public int yells, taps, throwsMade;
	public float aimOffset = 40, hungerLimit = 0.9f;

	public RaceDriver(GameHarness h) {
		this.h = h;
	}

	/** A new career with a musher and three starting dogs, saved, its intro done. */
	public TeamData newCareer() {
		h.waitFor(ScreenList.TITLE_SCREEN, 30);
		team = SaveDataManager.get().loadTeamData(TeamData.Type.CAREER, true);
		team.musherType = MusherType.ORIGINAL;
		TeamDataUtils.fillTeamWithRandomDogs(team);
		SaveDataManager.get().saveTeamData(true);
		return team;
	}

	public World world() {
		return h.world();
	}

	public <T extends com.artemis.Component> T tagged(String tag, Class<T> type) {
		return world().getSystem(TagManager.class).getEntity(tag).getComponent(type);
	}

	/** Shows PRE_RACE, and on the first race does the reorder walkthrough with the mouse. */
	public void toPreRace() {
		ScreenManager.getInstance().show(ScreenList.PRE_RACE);
		h.waitFor(ScreenList.PRE_RACE, 600);
		h.frames(60);
		World w = world();
		IntBag tutorials = w.getAspectSubscriptionManager().get(Aspect.all(PreRaceReorderTutorial.class)).getEntities();
		if (tutorials.size() > 0) {
			PreRaceReorderTutorial tutorial = w.getMapper(PreRaceReorderTutorial.class).get(tutorials.get(0));
			// Dismiss the intro, then drag the card by an empty part to its natural slot.
			h.click(213, 60);
			h.frames(30);
			dragCard(team.dogsForTask.indexOf(tutorial.targetDogID), tutorial.targetDogDestSlotIndex);
			h.frames(60);
		}
	}

	/** Drags a lineup card by its empty top-left part onto another slot. */
	public void dragCard(int from, int to) {
		h.drag(18 + 78 * from + 6, 134, 18 + 78 * to + 39, 101, 30);
	}

	/** Presses Start and waits for the race. */
	public void start() {
		h.click(336, 207);
		h.waitFor(ScreenList.RACE, 600);
	}

	/** Plays until the race has ended or the frames run out. */
	public void play(int maxFrames) {
		Team t = tagged("Team", Team.class);
		int frame = 0;
		while (frame < maxFrames && !t.raceEnding) {
			frame += step(t);
		}
	}

	private int step(Team t) {
		World w = world();
		ImmutableBag<Entity> dogs = w.getSystem(GroupManager.class).getEntities("Dogs");
		if (t.approachingJump && t.jumpPresses < 3) {
			// A press yells; the quick release only lowers the arm.
			h.key(Input.Keys.SPACE);
			yells++;
			return 3;
		}
		RaceInputOverseer o = tagged("RaceInputOverseer", RaceInputOverseer.class);
		for (Entity dog : dogs) {
			RaceDog raceDog = dog.getComponent(RaceDog.class);
			if (raceDog.tangled) {
				h.key(raceDog.linePos > o.dogSelectIdx ? Input.Keys.RIGHT : raceDog.linePos < o.dogSelectIdx ? Input.Keys.LEFT : Input.Keys.Z);
				if (raceDog.linePos == o.dogSelectIdx) taps++;
				return 3;
			}
		}
		Entity hungriest = null;
		float least = hungerLimit;
		for (Entity dog : dogs) {
			Hunger hunger = dog.getComponent(Hunger.class);
			if (hunger.fullness < least) {
				least = hunger.fullness;
				hungriest = dog;
			}
		}
		if (hungriest == null || !t.raceActive) {
			h.frames(5);
			return 5;
		}
		// Hold Space until the arc reaches the dog, then let go.
		AimArc aimArc = tagged("AimArc", AimArc.class);
		Position aimPos = tagged("AimArc", Position.class);
		Position dogPos = hungriest.getComponent(Position.class);
		h.input().keyDown(Input.Keys.SPACE);
		int held = 0;
		do {
			h.frames(1);
			held++;
		} while (held < 300 && (aimArc.delay > 0 || Math.abs(aimPos.x + aimArc.dist - dogPos.x - aimOffset) > 4));
		h.input().keyUp(Input.Keys.SPACE);
		h.frames(30);
		throwsMade++;
		return held + 30;
	}

	public Racer racer() {
		return tagged("Team", Racer.class);
	}
}
