/*
 * Runs a four-step guided tutorial on the pre-race screen that teaches the player to drag an
 * out-of-place dog's card into that dog's natural lineup slot. begin() creates the tutorial entity
 * once the task lineup holds at least three dogs. createTutorial() picks the target dog,
 * reshuffling the lineup if needed so that dog is misplaced, and builds a dimming overlay whose
 * button captures input. Each frame process() works out the next unsatisfied step. When it
 * changes, process() fades or deletes the entities in the cleanup group and runs the new step's
 * setup, which adds its message back into that group. When every step is satisfied, the tutorial
 * clears its notification and fades itself out.
 */
package com.df.dogsledsaga.systems.menu.walkthroughs;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.managers.GroupManager;
import com.artemis.systems.IteratingSystem;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.CrawlText;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.display.Text;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dfgdxshared.utils.ShuffleBag;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.FadeOut;
import com.df.dogsledsaga.c.display.InputTypeConditional;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.menu.prerace.DogBox;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.controllers.ControlMode;
import com.df.dogsledsaga.controllers.InputType;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.display.displayables.GamepadButtonIcon;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.enums.dogfields.race.DogDuty;
import com.df.dogsledsaga.factories.ui.TextSegmentFactory;
import com.df.dogsledsaga.managers.DemoManager;
import com.df.dogsledsaga.managers.RaceTrackManager;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screens.PreRaceScreen;
import com.df.dogsledsaga.systems.menu.prerace.DogBoxSystem;
import com.df.dogsledsaga.systems.renderers.SpriteRenderSystem;
import com.df.dogsledsaga.systems.ui.ButtonsSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.DogDataUtils;
import com.df.dogsledsaga.utils.Objects;

public class PreRaceReorderTutorialSystem extends IteratingSystem {

	private static final String TAG = "PreRaceReorderTutorialSystem";

	private static final String CLEANUP_GROUP = "CleanupGroup";
	/**
	 * The enum's declaration order is the order of the tutorial steps, and process() indexes this
	 * array.
	 */
	private static Step[] steps = Step.values();

	public static class PreRaceReorderTutorial extends Component {
		/**
		 * Starts at -1 so the first process() call always sees a step change and sets up step 0.
		 * targetDogDestSlotIndex is an index into the team's dogsForTask list.
		 */
		public int stepIndex = -1;
		public float stepTime;
		public float totalTime;
		public int targetDogID;
		public int targetDogDestSlotIndex;
		public boolean hasDismissedIntro;
	}

	/**
	 * isSatisfied reports whether the player has finished a step. setup builds that step's
	 * on-screen message, which the next step change removes.
	 */
	private enum Step {
		INTRO {
			@Override
			public boolean isSatisfied(World world, PreRaceReorderTutorial tutorial) {
				return tutorial.hasDismissedIntro;
			}

			@Override
			public void setup(World world, PreRaceReorderTutorial tutorial) {
				DogData dogData = DogDataUtils.getDogDataByID(SaveDataManager.get().getTeamData(), tutorial.targetDogID);
				Array<Text.TextSegment> textSegments = Array.with(new Text.TextSegment("Raleigh told me he thinks "),
						TextSegmentFactory.getDogNameLightSegment(dogData),
						new Text.TextSegment(" would make a good " + dogData.naturalPos.getName() + " dog"));
				// After 4/3 s the click spawner adds a click-to-continue prompt. Clicking the
				// overlay sets hasDismissedIntro.
				createMessage(world, textSegments, 319, 120, 106.5f);
				createClickSpawner(world, 4f / 3f);
			}
		},
		HOVER_CARD {
			@Override
			public boolean isSatisfied(World world, PreRaceReorderTutorial tutorial) {
				boolean satisfied = false;
				// Every later step also checks hasDismissedIntro, so hovering or dragging before
				// the intro is dismissed can't skip ahead.
				if (tutorial.hasDismissedIntro) {
					int dogBoxID = world.getSystem(DogBoxSystem.class)
						.getDogBoxEntityByDogID(tutorial.targetDogID);
					Button button = LayoutSupportPack.getComponent(world, Button.class, dogBoxID);
					satisfied = button != null && button.hovered;
				}
				return satisfied;
			}

			@Override
			public void setup(World world, PreRaceReorderTutorial tutorial) {
				// Moves the target card and its attached entities up to the overlay's z layer, so
				// they draw at the same level as the dimming quad.
				changeZForDogBox(world, tutorial);
				final DogData dogData = DogDataUtils.getDogDataByID(SaveDataManager.get().getTeamData(), tutorial.targetDogID);
				final Array<Text.TextSegment> textSegments = Array.with(new Text.TextSegment("Hover an empty part of "),
						TextSegmentFactory.getDogNameLightSegment(dogData),
						new Text.TextSegment("'s card in the lineup"));
				final int messageID = createMessage(world, textSegments, 319, 120, 106.5f);
				final InputTypeConditional inputTypeConditional = world.edit(messageID).create(InputTypeConditional.class);
				// Rewrites the first text segment for touch, gamepad or other modes, then calls
				// update on the displayed text. The closure holds the same segment array the
				// message was built from, so the edit changes what is shown.
				inputTypeConditional.action = new InputTypeConditional.Action() {
					@Override
					public void act(ControlMode controlMode, InputType inputType) {
						switch (controlMode) {
							case TOUCH:
								textSegments.get(0).string = "Touch and hold an empty part of ";
								break;
							case GAMEPAD:
								textSegments.get(0).string = "Navigate to the main part of ";
								break;
							default:
								textSegments.get(0).string = "Hover an empty part of ";
								break;
						}
						final Display display = LayoutSupportPack.getComponent(world, Display.class, messageID);
						com.df.dogsledsaga.display.displayables.Text text = (com.df.dogsledsaga.display.displayables.Text) display.displayable;
						text.update();
					}
				};
			}
		},
		GRAB_CARD {
			@Override
			public boolean isSatisfied(World world, PreRaceReorderTutorial tutorial) {
				boolean satisfied = false;
				if (tutorial.hasDismissedIntro) {
					int dogBoxID = world.getSystem(DogBoxSystem.class)
						.getDogBoxEntityByDogID(tutorial.targetDogID);
					DogBox box = LayoutSupportPack.getComponent(world, DogBox.class, dogBoxID);
					satisfied = box != null && box.grabbed;
				}
				return satisfied;
			}

			@Override
			public void setup(World world, PreRaceReorderTutorial tutorial) {
				// The middle segment holds the gamepad button glyph in gamepad mode and a single
				// space otherwise. The string is set in the mode callback.
				final GamepadButtonIcon gamepadButtonIcon = GamepadButtonIcon.create(ButtonInputActionBindings.ButtonInput.FIRST);
				final Array<Text.TextSegment> textSegments = Array.with(new Text.TextSegment("Click and hold"),
						new Text.TextSegment(" ", gamepadButtonIcon.getFaceColor()),
						new Text.TextSegment("to grab the card"));
				final int messageID = createMessage(world, textSegments, 319, 120, 106.5f);
				final InputTypeConditional inputTypeConditional = world.edit(messageID).create(InputTypeConditional.class);
				inputTypeConditional.action = new InputTypeConditional.Action() {
					@Override
					public void act(ControlMode controlMode, InputType inputType) {
						switch (controlMode) {
							case GAMEPAD:
								textSegments.get(0).string = "Hold";
								textSegments.get(1).string = " " + gamepadButtonIcon.getChar() + " ";
								break;
							default:
								textSegments.get(0).string = "Click and hold";
								textSegments.get(1).string = " ";
								break;
						}
						final Display display = LayoutSupportPack.getComponent(world, Display.class, messageID);
						com.df.dogsledsaga.display.displayables.Text text = (com.df.dogsledsaga.display.displayables.Text) display.displayable;
						text.update();
					}
				};
			}
		},
		MOVE_CARD {
			@Override
			public boolean isSatisfied(World world, PreRaceReorderTutorial tutorial) {
				boolean satisfied = false;
				if (tutorial.hasDismissedIntro) {
					TeamData teamData = SaveDataManager.get().getTeamData();
					// Satisfied once the team's lineup has the target dog at the destination slot.
					// This reads the saved team data, not the card positions.
					int dogForDestSlot = teamData.dogsForTask.get(tutorial.targetDogDestSlotIndex);
					if (dogForDestSlot == tutorial.targetDogID) {
						satisfied = true;
					}
				}
				return satisfied;
			}

			@Override
			public void setup(World world, PreRaceReorderTutorial tutorial) {
				final DogData dogData = DogDataUtils.getDogDataByID(SaveDataManager.get().getTeamData(), tutorial.targetDogID);
				Array<Text.TextSegment> textSegments = Array.with(
						new Text.TextSegment("Drop the card in the " + dogData.naturalPos.getName() + " position"));
				createMessage(world, textSegments, 319, 120, 106.5f);
			}
		};

		public abstract boolean isSatisfied(World world, PreRaceReorderTutorial tutorial);

		public abstract void setup(World world, PreRaceReorderTutorial tutorial);
	}

	boolean hasCreated = false;
	ComponentMapper<PreRaceReorderTutorial> prrtMapper;
	ComponentMapper<FadeOut> foMapper;
	ComponentMapper<Display> dMapper;

	GroupManager groupManager;

	public PreRaceReorderTutorialSystem() {
		super(Aspect.all(PreRaceReorderTutorial.class));
	}

	@Override
	protected void begin() {
		super.begin();
		// The lineup check guarantees the three slots that createTutorial reads. hasCreated keeps
		// it to one tutorial per system instance.
		if (!hasCreated && SaveDataManager.get().getTeamData().dogsForTask.size >= 3) {
			createTutorial();
			hasCreated = true;
		}
	}

	@Override
	protected void process(int id) {
		final PreRaceReorderTutorial tutorial = prrtMapper.get(id);

		// The overlay fades in over 4/6 s. Adding this frame's delta keeps the first frame from
		// drawing at zero. Example: totalTime 0.333 with delta 0.0167 gives alpha 0.525.
		boolean isFadingIn = tutorial.totalTime < 4f / 6f;
		if (isFadingIn) {
			Display display = dMapper.get(id);
			display.alpha = Range.clamp((tutorial.totalTime + world.delta) / (4f / 6f));
		}

		// Scans from the last step back and stops at the highest satisfied one; the next step is
		// the one after it. Example: if only INTRO and HOVER_CARD hold, the scan stops at index 1
		// and nextStepIndex is 2, GRAB_CARD. If MOVE_CARD holds, the result is 4, meaning
		// finished, whatever the earlier steps report.
		int nextStepIndex = steps.length;
		for (int i = steps.length - 1; i >= 0; i--) {
			Step step = steps[i];
			if (step.isSatisfied(world, tutorial)) break;
			nextStepIndex--;
		}
		if (nextStepIndex != tutorial.stepIndex) {
			// cleanup from old step
			ImmutableBag<Entity> entities = groupManager.getEntities(CLEANUP_GROUP);
			// Displayed entities get a FadeOut that deletes them once it ends, and those already
			// fading are left alone so their fade doesn't restart. Entities with no Display, such
			// as the click spawner, are deleted at once.
			for (Entity cleanupEntity : entities) {
				if(dMapper.has(cleanupEntity)) {
					if(!foMapper.has(cleanupEntity)) {
						FadeOut fadeOut = cleanupEntity.edit().create(FadeOut.class);
						fadeOut.delete = true;
					}
				} else {
					cleanupEntity.deleteFromWorld();
				}
			}
			if (nextStepIndex < steps.length) {
				steps[nextStepIndex].setup(world, tutorial);
				tutorial.stepTime = 0f;
			}
			Gdx.app.debug(TAG, "stepIndex " + nextStepIndex);
			tutorial.stepIndex = nextStepIndex;
		}

		// The FadeOut check makes the notification clear and the fade-out run only once, although
		// this branch is reached every frame until the entity is gone.
		if (nextStepIndex >= steps.length) {
			if (!foMapper.has(id)) {
				Notification.PRE_RACE_REORDER_TUTORIAL.clear(SaveDataManager.get().getTeamData());
				FadeOut fadeOut = world.edit(id).create(FadeOut.class);
				fadeOut.fadeDur = 0.5f;
				fadeOut.delete = true;
			}
		}

		tutorial.totalTime += world.delta;
	}

	/**
	 * Requires that DogBoxSystem has a box for the target dog. Otherwise dogBox would be null when
	 * its attached entities are read.
	 */
	private static void changeZForDogBox(World world, PreRaceReorderTutorial tutorial) {
		int dogBoxID = world.getSystem(DogBoxSystem.class)
				.getDogBoxEntityByDogID(tutorial.targetDogID);
		DogBox dogBox = LayoutSupportPack.getComponent(world, DogBox.class, dogBoxID);
		SpriteRenderSystem srs = world.getSystem(SpriteRenderSystem.class);
		srs.moveZ(dogBoxID, ZList.UI_F);
		for (int i = 0; i < dogBox.attachedEntitiesIDs.size; i++) {
			int attachedID = dogBox.attachedEntitiesIDs.get(i);
			srs.moveZ(attachedID, ZList.UI_F);
		}
	}

	public int createTutorial() {
		int id = world.create();
		final EntityEdit e = world.edit(id);
		final PreRaceReorderTutorial tutorial = e.create(PreRaceReorderTutorial.class);
		final Display display = e.create(Display.class);
		final Position position = e.create(Position.class);

		TeamData teamData = SaveDataManager.get().getTeamData();
		// The bag supplies which of the first three lineup slots to test on each pass. The loop
		// stops at the first dog that isn't in its natural position.
		ShuffleBag shuffleBag = new ShuffleBag(3);
		for (int i = 0; i < 3; i++) {
			int index = shuffleBag.grab();
			int dogID = teamData.dogsForTask.get(index);
			DogData dogData = DogDataUtils.getDogDataByID(teamData, dogID);
			// is it really out of position?
			boolean positionMismatch = !dogData.naturalPos.matchesLinePos(DogDuty.getByLinePos(index, 3));
			// On the third pass, if that dog also fits its slot, the whole lineup is reshuffled
			// until it doesn't. The lineup's dog boxes are then rebuilt from the new order.
			boolean reshuffled = i == 2 && !positionMismatch;
			while (i == 2 && !positionMismatch) {
				teamData.dogsForTask.shuffle();
				index = teamData.dogsForTask.indexOf(dogData.id);
				positionMismatch = !dogData.naturalPos.matchesLinePos(DogDuty.getByLinePos(index, 3));
			}
			// The screen laid the cards out from the old order, so they are laid out again.
			if (reshuffled)
				PreRaceScreen.createLineupDogBoxes(world, teamData, RaceTrackManager.getRaceTrack());
			if (positionMismatch) {
				tutorial.targetDogID = dogData.id;
				// Maps the dog's natural position to the lineup index that MOVE_CARD checks: wheel
				// 0, middle 1, lead 2.
				switch (dogData.naturalPos) {
					case WHEEL:
						tutorial.targetDogDestSlotIndex = 0;
						break;
					case MIDDLE:
						tutorial.targetDogDestSlotIndex = 1;
						break;
					case LEAD:
						tutorial.targetDogDestSlotIndex = 2;
						break;
				}
				break;
			}
		}
		Gdx.app.debug(TAG, "targetDog " + DogDataUtils.getDogDataByID(teamData, tutorial.targetDogID).name);
		Gdx.app.debug(TAG, "targetDogDestSlotIndex " + tutorial.targetDogDestSlotIndex);

		// A dark quad starting at 0.85 alpha that dims the screen. After the intro is dismissed,
		// update() lightens it to 0.55.
		final Color color = CommonColor.MENU_DARK_ENTITY.create();
		color.a = 0.85f;
		final Quad quad = new Quad(852f, 480f, color);
		display.displayable = quad;
		display.z = ZList.UI_F;
		// Works out to x = -568 / 4 - 71 = -213 and y = -480 / 4 = -120.
		position.x = -568f / 2 / 2 - 71f;
		position.y = -480f / 2 / 2;
		final Button button = e.create(Button.class);
		// The overlay's button. A click dismisses the intro. Whenever it is pressed it releases
		// other buttons: every button before the intro is dismissed, and afterwards every button
		// except the target dog's card. This leaves the target card as the only one the player can
		// grab.
		button.action = new ButtonAction() {
			@Override
			public void act() {
				tutorial.hasDismissedIntro = true;
			}

			@Override
			public void setDown(boolean down) {
				if (down) {
					int targetDogBoxID = world.getSystem(DogBoxSystem.class)
							.getDogBoxEntityByDogID(tutorial.targetDogID);
					Button targetDogButton = LayoutSupportPack.getComponent(world, Button.class, targetDogBoxID);
					// release all other buttons
					Array<Button> allButtons = world.getSystem(ButtonsSystem.class).getButtons();
					for (Button button : allButtons) {
						if (!tutorial.hasDismissedIntro || !Objects.equals(targetDogButton, button)) {
							button.action.setDown(false);
						}
					}
					super.setDown(down);
				} else {
					super.setDown(down);
				}
			}

			@Override
			public void update(float delta) {
				super.update(delta);
				// After dismissal, click sounds stop and the button drops to layer 0. The alpha
				// falls by 0.4 per second, so going from 0.85 to 0.55 takes 0.75 s.
				button.playSound = !tutorial.hasDismissedIntro;
				button.layer = tutorial.hasDismissedIntro ? 0 : 1;
				if (tutorial.hasDismissedIntro && color.a > 0.55f) {
					color.a -= 0.4 * delta;
					color.a = Math.max(0.55f, color.a);
					quad.setColor(color);
				}
			}
		};
		button.playSound = false;
		button.bubbleEvents = true;
		button.clickAnywhere = true;

		return id;
	}

	/**
	 * Creates a centered, outlined message of width w at (x, y) that crawls its text in. It is
	 * added to the cleanup group so the next step change fades it out, and the entity id is
	 * returned so callers can attach more components.
	 */
	static int createMessage(final World world, Array<Text.TextSegment> textSegments, int x, int y, float w) {
		final int id = world.create();
		final EntityEdit e = world.edit(id);
		final Display display = e.create(Display.class);
		final Position position = e.create(Position.class);

		Text.TextConfig textConfig = new Text.TextConfig(Font.RONDA, 1f, w, Text.HAlignment.CENTER, Text.VAlignment.CENTER);
		final com.df.dogsledsaga.display.displayables.Text text = new com.df.dogsledsaga.display.displayables.Text(textConfig, textSegments);
		text.setOutlineColor(CommonColor.MENU_DARK_ENTITY.get());
		text.setOutline(true);
		display.z = ZList.UI_F;
		display.displayable = text;
		display.alpha = 0f;
		position.set(x, y);

		CrawlText crawlText = e.create(CrawlText.class);
		crawlText.text = text;
		crawlText.interval = 0.02f;

		Update update = e.create(Update.class);
		update.action = new Update.Action() {
			float t;

			final float fadeDur = 2f/15f;
			final float fadeDelay = 1f/6f;

			@Override
			public void update(World world) {
				// Waits fadeDelay, then fades in over fadeDur while dropping the vertical offset
				// from 12 to 0. Example: t = 0.2 with delta 0.0167 gives (0.2 - 0.167 + 0.0167) /
				// 0.133 ≈ 0.375. At 1 the Update is removed, so the message stops changing.
				float prog = Range.clamp((t - fadeDelay + world.delta) / fadeDur);
				display.alpha = prog;
				display.pivotY = Interpolation.pow2Out.apply(12f, 0f, prog);
				if (prog == 1f) {
					world.edit(id).remove(Update.class);
				}
				t += world.delta;
			}
		};

		world.getSystem(GroupManager.class).add(world.getEntity(id), CLEANUP_GROUP);

		return id;
	}

	/**
	 * Once the elapsed time passes delay, spawns a click-to-continue popup, puts it in the cleanup
	 * group and deletes itself. The spawner is also in the cleanup group, so a step change before
	 * the delay deletes it and no popup appears.
	 */
	static int createClickSpawner(World world, float delay) {
		final int clickSpawnerID = world.create();
		world.edit(clickSpawnerID).create(Update.class).action = new Update.Action() {
			float t;

			@Override
			public void update(World world) {
				if (crossedTimeThresh(t, world.delta, delay)) {
					int continueID = DemoManager.createClickToContinuePopup(world, null);
					world.getSystem(GroupManager.class).add(world.getEntity(continueID), CLEANUP_GROUP);
					world.delete(clickSpawnerID);
				}
				t += world.delta;
			}
		};
		world.getSystem(GroupManager.class).add(world.getEntity(clickSpawnerID), CLEANUP_GROUP);
		return clickSpawnerID;
	}
}
