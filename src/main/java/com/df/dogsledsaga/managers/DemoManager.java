/*
 * Drives the game demo as a fixed sequence of screens. startFreshDemo resets the demo team and
 * creates a fresh session overseer. getNextDemoScreen then advances the overseer's screenIdx
 * through screenSequence, running each entry's prepare hook before returning its screen. Hooks set
 * up race tracks and notifications, and one picks two different dogs to get a skill and a fault
 * from the overseer's shuffle bags. Two helpers build UI entities: an animated twelve-tick
 * progress bar, and a fading click-to-continue prompt registered under a tag.
 */
package com.df.dogsledsaga.managers;

import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dfgdxshared.utils.ShuffleBag;
import com.df.dogsledsaga.LightingSchemeLoader;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.InputTypeConditional;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.controllers.ControlMode;
import com.df.dogsledsaga.controllers.InputType;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.data.StoryJournalEntry;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.display.displayables.GamepadButtonIcon;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.League;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.enums.dogfields.dynamics.HappinessLevel;
import com.df.dogsledsaga.enums.dogfields.traits.FaultType;
import com.df.dogsledsaga.enums.dogfields.traits.SkillType;
import com.df.dogsledsaga.enums.dogfields.traits.Specialty;
import com.df.dogsledsaga.factories.DogDataFactory;
import com.df.dogsledsaga.factories.RaceTrackFactory;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.DogDataUtils;

public class DemoManager {

	/**
	 * Tag under which createClickToContinuePopup registers its entity in the TagManager, so other
	 * code can look the popup up.
	 */
	public static final String CONTINUE_INPUT_POPUP_TAG = "ContinueInputPopup";
	private static final String TAG = DemoManager.class.getSimpleName();
	/**
	 * Shared session state; getOverseer creates it lazily and startFreshDemo replaces it.
	 */
	private static DemoSessionOverseer overseer;

	public static void startFreshDemo(World world) {
		TeamData teamData = SaveDataManager.get().loadTeamData(TeamData.Type.DEMO, true);
		// Positions are indexed by lineup slot, so at most three active dogs are allowed: slot 0
		// becomes WHEEL, slot 1 LEAD and slot 2 MIDDLE.
		Specialty[] expectedPositions = {Specialty.WHEEL, Specialty.LEAD, Specialty.MIDDLE};
		for (int i = 0; i < teamData.activeDogLineup.size; i++) {
			DogData dogData = DogDataUtils.getDogDataByID(teamData, teamData.activeDogLineup.get(i));
			dogData.daysSinceFav = 0;
			DogDataFactory.setNaturalPos(dogData, expectedPositions[i]);
		}
		// A new overseer starts screenIdx at -1, so the following call lands on screenSequence[0],
		// MUSHER_SELECT.
		overseer = new DemoSessionOverseer();
		ScreenList nextScreen = getNextDemoScreen();
		ScreenTransitionManager.ScreenTransition.DITHER_STRIPE.transitionTo(world, nextScreen);
	}

	public static DemoSessionOverseer getOverseer() {
		if (overseer == null) {
			overseer = new DemoSessionOverseer();
		}
		return overseer;
	}

	public static class DemoSessionOverseer {
		/**
		 * Cached enum values; the shuffle bags' grab() results are used as indexes into these
		 * arrays.
		 */
		public static final SkillType[] skills = SkillType.values();
		public static final FaultType[] faults = FaultType.values();

		/**
		 * Indexes into teamData.dogDatas chosen by the DEMO_PROG hook; the hook redraws until they
		 * differ.
		 */
		public int faultDogIdx;
		public int skillDogIdx;
		/**
		 * Index of the current screenSequence entry; -1 means no screen has been taken yet, and
		 * getNextDemoScreen increments it before reading.
		 */
		public int screenIdx = -1;
		public boolean allowSkips = true;

		/**
		 * Each bag is built from one less than its array's length, and DEMO_PROG uses its grab()
		 * values directly as indexes into skills and faults.
		 */
		public ShuffleBag skillBag = new ShuffleBag(skills.length - 1);
		public ShuffleBag faultBag = new ShuffleBag(faults.length - 1);
	}

	/**
	 * Ten entries taken one per call to getNextDemoScreen; entries that override prepare change
	 * game state just before their screen is returned. Asking for a screen after DEMO_HOME would
	 * run off the end of the array.
	 */
	public static final ScreenEntry[] screenSequence = {
			new ScreenEntry(ScreenList.MUSHER_SELECT),
			new ScreenEntry(ScreenList.OPENING_CINE),
			new ScreenEntry(ScreenList.DEMO_TEAM_ANIM),
			new ScreenEntry(ScreenList.TUTORIAL),

			new ScreenEntry(ScreenList.KENNEL) { @Override public void prepare() {
				// First race: the easiest league-one track, forced to daytime with snowfall, plus
				// a RACE notification for the kennel.
				RaceTrack rt = RaceTrackFactory.createEasiestRaceTrack(League.ONE);
				// reroll the lighting scheme until it is not a night one:
				while (rt.night) {
					rt.lightingScheme = LightingSchemeLoader.getRandomScheme();
					// A scheme counts as night when its name contains "night" in any letter case;
					// the loop keeps drawing until the flag is false.
					rt.night = rt.lightingScheme.name.toLowerCase().contains("night");
				}
				rt.snowFall = true;
				RaceTrackManager.setRaceTrack(rt);
				TeamData teamData = SaveDataManager.get().getTeamData();
				teamData.notifications.add(Notification.RACE);
			}},

			new ScreenEntry(ScreenList.POST_RACE) { @Override public void prepare() {
				TeamData teamData = SaveDataManager.get().getTeamData();
				// Clears the post-race notification only when it is present.
				if (Notification.POST_RACE.has(teamData)) {
					Notification.POST_RACE.clear(teamData);
				}
			}},
			new ScreenEntry(ScreenList.DEMO_PROG) { @Override public void prepare() {
				TeamData teamData = SaveDataManager.get().getTeamData();
				DemoManager.DemoSessionOverseer overseer = DemoManager.getOverseer();
				// Picks the skill dog, then redraws the fault dog until its index differs, so the
				// two changes never land on the same dog.
				overseer.skillDogIdx = Rand.intRange(2);
				do {
					overseer.faultDogIdx = Rand.intRange(2);
				} while (overseer.faultDogIdx == overseer.skillDogIdx);
				DogData trainDog = teamData.dogDatas.get(overseer.skillDogIdx);
				// The skill dog gets the points for skill level 2 and a skill from the bag; the
				// fault dog gets BAD happiness and a fault from the bag.
				trainDog.skillPoints = DogDataUtils.getPtsForSkillLevel(2);
				trainDog.skillType = DemoManager.DemoSessionOverseer.skills[overseer.skillBag.grab()];
				DogData faultDog = teamData.dogDatas.get(overseer.faultDogIdx);
				faultDog.happiness = HappinessLevel.BAD.getValue();
				faultDog.faultType = DemoManager.DemoSessionOverseer.faults[overseer.faultBag.grab()];
			}},
			new ScreenEntry(ScreenList.KENNEL) { @Override public void prepare() {
				// Drops the race screen from the screen manager before the second race is set up.
				ScreenManager.getInstance().disposeScreen(ScreenList.RACE);
				TeamData teamData = SaveDataManager.get().getTeamData();
				// Second race: a league-two qualifying track built from the team data, forced to
				// night with no snow, flagged as a rival race, with the league-two rival journal
				// entry added.
				RaceTrack rt = RaceTrackFactory.createQualifyingRaceTrack(League.TWO, teamData);
				// reroll the lighting scheme until it is a night one:
				while (!rt.night) {
					rt.lightingScheme = LightingSchemeLoader.getRandomScheme();
					rt.night = rt.lightingScheme.name.toLowerCase().contains("night");
				}
				rt.snowFall = false;
				rt.rival = true;
				RaceTrackManager.setRaceTrack(rt);
				teamData.notifications.add(Notification.RACE);
				StoryJournalEntry.RIVAL_LEAGUE_2.add(teamData);
			}},
			new ScreenEntry(ScreenList.DEMO_END),
			new ScreenEntry(ScreenList.DEMO_HOME),
	};

	public static ScreenList getNextDemoScreen() {
		DemoSessionOverseer overseer = getOverseer();
		TeamData teamData = SaveDataManager.get().getTeamData();
		ScreenList nextScreen;
		// A pending LEAGUE_UP in league two returns LEAGUE_UP without touching screenIdx, so the
		// next call resumes the sequence where it stopped.
		if (Notification.LEAGUE_UP.has(teamData)
		  && teamData.currentLeague == League.TWO) {
			nextScreen = ScreenList.LEAGUE_UP;
		} else {
			// Example: with screenIdx at 3 (TUTORIAL), it becomes 4, and the first KENNEL entry's
			// prepare sets up the first race before KENNEL is returned.
			overseer.screenIdx++;
			ScreenEntry screenEntry = screenSequence[overseer.screenIdx];
			screenEntry.prepare();
			Gdx.app.debug(TAG, "screen " + overseer.screenIdx + " : " + screenEntry.getScreen().toString());
			nextScreen = screenEntry.getScreen();
		}
		return nextScreen;
	}

	public static class ScreenEntry {
		private ScreenList screen;

		public ScreenEntry(ScreenList screen) {
			this.screen = screen;
		}

		public ScreenList getScreen() {
			return screen;
		}
		/**
		 * Default hook does nothing; anonymous subclasses in screenSequence override it.
		 */
		public void prepare() {}
	}

	/** returns an id of the created entity */
	public static int createDemoProgIndicator(World world, int step, boolean shouldDespawn) {
		// Builds a bar with 12 ticks for steps 0 to 11 and animates the fill from the previous
		// step to this one; step is clamped to that range first.
		int id = world.create();
		EntityEdit e = world.edit(id);

		step = Range.limit(step, 0, 11);

		int quadLen = 2;// 2px

		// Timeline in world.delta units: fade-in runs from 1/3 to 2/3, the fill grows from 5/6 to
		// about 1.833, holds for 1, then fades out from about 2.833 to 3.167.
		float fadeInStart = 1/3f, fadeInDur = 1/3f,
			  progressStart = 1/3f + 1/3f + 1/6f, progressDur = 1,
			  fadeOutStart = progressStart + progressDur + 1, fadeOutDur = 1/3f;

		int progStartW = 0, progDestW = 0;

		// Each step adds 20px of fill plus the 2px line thickness: step 3 grows from 2*20+2 = 42
		// to 3*20+2 = 62, while step 0 stays at 2 because step-1 is clamped to 0.
		progStartW = Range.limit(step-1, 0, 11) * 20 + quadLen;
		progDestW  = Range.limit(step, 0, 11) * 20 + quadLen;

		Color baseLine = Color.valueOf("4a5159");
		Color progLine = Color.valueOf("b0b7bd");
		float y = 2;
		float h = 4;

		NestedSprite ns = new NestedSprite();
		Quad mainLineQuad = new Quad(222, quadLen, baseLine);
		Quad progQuad = new Quad(progStartW, h, progLine);
		// progress bar goes in first so it sits beneath the main line
		ns.addSprite(progQuad, 0, y);
		ns.addSprite(mainLineQuad);

		Quad tickMark = new Quad(quadLen, h, baseLine);
		for (int t_mark = 0; t_mark < 12; t_mark++) {
			// Integer math spreads the ticks over 220px: x = t_mark*220/11 = 20*t_mark, so a fill
			// of step*20+2 ends flush with that step's tick's right edge.
			int xPos = t_mark * (222 - quadLen) / (11);
			ns.addSprite(tickMark, xPos, y);

			Sprite sprite = null;
			// Only mark 3 and marks 6 and 10 get an icon above the tick; every other mark has
			// none.
			switch (t_mark) {
				case 0:
				case 1:
				case 2:
					break;
				case 3: // gameplay
					sprite = TextureAtlasManager.get().createSprite("errands-icons", 0);
					break;
				case 4:
				case 5:
					break;
				case 6: // race 1
				case 10: // race 2
					sprite = TextureAtlasManager.get().createSprite("upcoming-icons-race");
					break;
				case 7:
				case 8:
				case 9:
					break;
				case 11:
					break;
			}
			if (sprite != null) {
				// Centers the icon on the middle of the 2px tick (xPos + 1) and vertically on y =
				// 16.
				ns.addSprite(sprite
					, (int) ((xPos + 1f) - (sprite.getWidth() / 2f))
					, 16 - (int) (sprite.getHeight() / 2f));
			}
		}

		Display display = e.create(Display.class);
		display.displayable = ns;
		display.z = ZList.UI_F;
		// Starts invisible; the update action fades it in.
		display.alpha = 0;

		Position position = e.create(Position.class);
		position.set(545-443, 16);

		Update update = e.create(Update.class);
		// progStartW is assigned twice, so it isn't effectively final; these copies let the
		// anonymous action capture the widths.
		int finalProgStartW = progStartW;
		int finalProgDestW = progDestW;
		update.action = new Update.Action() {
			float t;

			@Override public void update(World world) {
				// Each window tests t before it is advanced at the end of the method, but computes
				// progress from t + delta, so the frame that enters a window already moves into
				// it.
				if (Range.check(t, fadeInStart, fadeInStart + fadeInDur)) {
					float prog = Range.clamp((t + world.delta - fadeInStart) / fadeInDur );
					display.alpha = prog;
					// pivotY eases from 8 to 0 while the bar fades in.
					display.pivotY = (int) Interpolation.pow2Out.apply(8, 0, prog);
				}
				if (Range.check(t, progressStart, progressStart + progressDur)) {
					float prog = Range.clamp((t + world.delta - progressStart) / progressDur);
					float w = Interpolation.sineOut.apply(finalProgStartW, finalProgDestW, prog);
					progQuad.setScale((int) w, h);
				}
				if (Range.check(t, fadeOutStart, fadeOutStart + fadeOutDur)) {
					// With shouldDespawn, the bar fades out, moves its pivot back to 8 and deletes
					// itself once progress reaches 1; otherwise the first frame in the window
					// removes Update, leaving the bar shown at full fill.
					if (shouldDespawn) {
						float prog = Range.clamp((t + world.delta - fadeOutStart) / fadeOutDur);
						display.alpha = 1 - prog;
						display.pivotY = (int) Interpolation.pow2In.apply(0, 8, prog);
						if (prog == 1) world.delete(id);
					} else {
						world.edit(id).remove(Update.class);
					}
				}
				t += world.delta;
			}
		};

		return id;
	}

	public static int createClickToContinuePopup(World world, ButtonAction buttonAction) {
		// Builds a right-aligned prompt with a gamepad-button alternative, slides and fades it in
		// over 0.2, and registers it under CONTINUE_INPUT_POPUP_TAG; with a null buttonAction it
		// is display-only.
		int popupEntity = world.create();
		EntityEdit e = world.edit(popupEntity);

		if (buttonAction != null) {
			// a click anywhere triggers the given action
			Button button = e.create(Button.class);
			button.clickAnywhere = true;
			button.action = buttonAction;
		}

		NestedSprite ns = new NestedSprite();
		final Text text = new Text("Click...", Font.TEMPESTA);
		text.setScale(2);
		text.setColor(CommonColor.MENU_LIGHT_TEXT.get());
		text.setAlignment(com.df.dfgdxshared.display.Text.HAlignment.RIGHT);
		// Sprite 0 is the text and sprite 1 the gamepad icon; the setSpriteVisible calls rely on
		// this insertion order.
		ns.addSprite(text);
		GamepadButtonIcon gamepadButtonIcon = GamepadButtonIcon.create(ButtonInputActionBindings.ButtonInput.FIRST);
		gamepadButtonIcon.setOrigin(0, 0);
		gamepadButtonIcon.setScale(2);
		// Offset left by its own width from the shared origin.
		ns.addSprite(gamepadButtonIcon, -gamepadButtonIcon.getWidth(), 0);
		// The icon stays hidden until the input-type action shows it for gamepad control.
		ns.setSpriteVisible(1, false);

		Display display = e.create(Display.class);
		display.displayable = ns;
		display.z = ZList.UI_F;
		display.alpha = 0;

		Position pos = e.create(Position.class);
		pos.set(545 - 150, 27);

		InputTypeConditional inputConditional = e.create(InputTypeConditional.class);
		// Shows the icon for gamepad control and the text otherwise, with "Tap..." for touch and
		// "Click..." for any other mode.
		inputConditional.action = new InputTypeConditional.Action() {
			@Override
			public void act(ControlMode cm, InputType it) {
				if (cm == ControlMode.GAMEPAD) {
					ns.setSpriteVisible(0, false);
					ns.setSpriteVisible(1, true);
				} else {
					ns.setSpriteVisible(0, true);
					ns.setSpriteVisible(1, false);
					if (cm == ControlMode.TOUCH) {
						text.setString("Tap...");
					} else {
						text.setString("Click...");
					}
				}
			}
		};

		Update update = e.create(Update.class);
		update.action = new Update.Action() {
			float t = 0;
			float dur = 0.2f;

			@Override
			public void update(World world) {
				// t keeps growing but progress is clamped, so y eases from 11 to 27 and alpha
				// rises over dur; the action is never removed.
				t += world.delta;
				float prog = Range.clamp(t / dur);
				pos.y = Interpolation.pow2Out.apply(11, 27, prog);
				display.alpha = Interpolation.linear.apply(prog);
			}
		};

		TagManager tagManager = world.getSystem(TagManager.class);
		// Other code finds the popup through this tag.
		tagManager.register(CONTINUE_INPUT_POPUP_TAG, popupEntity);

		return popupEntity;
	}

}
