/*
 * Plays a demo interlude as a fixed sequence of steps: an animated calendar with captions, a dog
 * that gained skill, a dog with a fault, and a message about qualifying. One entity tagged
 * "Overseer" holds the shared state: the current step, the time spent in it, its ending delay and
 * the entities it created. OverseerSystem reads that state every frame. A click anywhere sets
 * shouldEnd, and the system then fades out the step's entities and builds the next step. After the
 * last step it dips to white and moves to the next screen.
 */
package com.df.dogsledsaga.screens.demo;

import com.artemis.BaseSystem;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.CrawlText;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.display.Text.HAlignment;
import com.df.dfgdxshared.display.Text.VAlignment;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.FadeOut;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.DogHead;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.states.DogHeadState;
import com.df.dogsledsaga.factories.DogFactory;
import com.df.dogsledsaga.managers.DemoManager;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenTransitionManager;
import com.df.dogsledsaga.screens.abstracts.AbstractMenuScreen;
import com.df.dogsledsaga.screens.utils.ScreenSelectionUtils;
import com.df.dogsledsaga.systems.CrawlTextSystem;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.systems.FadeOutSystem;
import com.df.dogsledsaga.systems.statuseffects.StarburstSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.StringUtils;

public class DemoProgressScreen extends AbstractMenuScreen {
	@Override
	protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
		// OverseerSystem drives the step sequence, CrawlText and FadeOut animate the step
		// entities, and DogDisplaySystem and StarburstSystem serve the two dog steps.
		worldConfiguration
				.with(new CrawlTextSystem())
				.with(new FadeOutSystem())
				.with(new OverseerSystem())
				.with(new DogDisplaySystem())
				.with(new StarburstSystem())
		;
	}

	@Override
	protected void initialize() {
		super.initialize();
		// The tag has to be registered here, because OverseerSystem looks the Overseer entity up
		// by tag on every frame.
		createOverseer(world);
		DemoManager.createDemoProgIndicator(world, 8, true);
	}

	/**
	 * The Button action, the Update action and OverseerSystem all work on the same Overseer
	 * instance, which is how clicks and time reach the step logic.
	 */
	private static Entity createOverseer(final World world) {
		Entity e = world.createEntity();
		final EntityEdit ee = e.edit();
		final Overseer overseer = new Overseer();
		ee.add(overseer);

		Button button = ee.create(Button.class);
		button.clickAnywhere = true;
		button.action = new ButtonAction() {
			@Override
			public void act() {
				// This only raises a flag. OverseerSystem consumes it on its next pass and clears
				// it, so each click ends at most one step.
				if (isEnabled()) {
					overseer.shouldEnd = true;
				}
			}
		};

		Update update = ee.create(Update.class);
		update.action = new Update.Action() {
			boolean wasOn;

			@Override
			public void update(World world) {
				// stepTime restarts at 0 on every step change, and endingDelay is set to the
				// step's duration. For CALENDAR this is 5/3 s, so the popup appears about 1.67 s
				// in. wasOn is set to true and never cleared, so this entity creates the popup at
				// most once.
				boolean isOn = overseer.stepTime > overseer.endingDelay;
				if (isOn && !wasOn) {
					DemoManager.createClickToContinuePopup(world, null);
					wasOn = isOn;
				}
			}
		};

		// This name has to match the lookup in OverseerSystem.processSystem.
		world.getSystem(TagManager.class).register("Overseer", e);
		return e;
	}

	@Override
	public ScreenList getBackButtonDestination() {
		return null;
	}

	@Override
	protected boolean hasPadding() {
		return false;
	}

	@Override
	protected boolean hasSweater() {
		return false;
	}

	@Override
	public Array<String> getRequiredAtlases() {
		Array<String> atlases = new Array<String>();
		atlases.add("basics");
		atlases.add("menu-basics");
		return atlases;
	}

	@Override
	protected Array<ScreenTransitionManager.ScreenTransition> getTransitionsOut() {
		// Adds to the inherited transitions the same DIP_TO_WHITE that OverseerSystem triggers
		// after the last step.
		Array<ScreenTransitionManager.ScreenTransition> transitionsOut = super.getTransitionsOut();
		transitionsOut.add(ScreenTransitionManager.ScreenTransition.DIP_TO_WHITE);
		return transitionsOut;
	}

	/**
	 * Large 2x bold caption anchored at its bottom edge. It is revealed by a CrawlText with the
	 * same .02 setting as createCrawlingText, but with no start delay.
	 */
	private static Entity createBoldText(World world, int x, int y, String string) {
		Entity e = world.createEntity();
		EntityEdit ee = e.edit();

		Text text = new Text(string, Font.RONDA_BOLD);
		text.setVAlignment(VAlignment.BOTTOM);
		text.setScale(2f);

		Display display = ee.create(Display.class);
		display.displayable = text;

		CrawlText crawlText = new CrawlText(text, .02f);
		ee.add(crawlText);

		Position position = ee.create(Position.class);
		position.set(x, y);

		return e;
	}
	
	/**
	 * A wrapW of -1 means no wrapping width is set. delay holds back the crawl; for example, the
	 * calendar caption waits 1.5 s.
	 */
	private static Entity createCrawlingText(World world, int x, int y, float wrapW, float delay, String string, HAlignment alignment, VAlignment vAlign) {
		Entity e = world.createEntity();
		EntityEdit ee = e.edit();

		Text text = new Text(string, Font.RONDA);
		text.setAlignment(alignment);
		text.setVAlignment(vAlign);
		if (wrapW != -1) text.setWrapW(wrapW);
		
		Display display = ee.create(Display.class);
		display.displayable = text;

		CrawlText crawlText = new CrawlText(text, .02f);
		crawlText.delay = delay;
		ee.add(crawlText);

		Position position = ee.create(Position.class);
		position.set(x, y);

		return e;
	}
	
	/**
	 * Builds the calendar from nested quads: a darker body and binding offset by cellGap, then the
	 * face, a 7 by 5 grid of 35 cells, each with a small date box, and then the binding face. Its
	 * Update slides it in from the top and marks the days as they pass.
	 */
	private static Entity createCalendar(World world, final Overseer overseer) {
		Entity e = world.createEntity();
		EntityEdit ee = e.edit();
		
		NestedSprite ns = new NestedSprite();
		
		final int cellGap = 2;
		Quad bodyBack = new Quad(205, 142, Color.valueOf("d4d5cf"));
		// The back quads sit cellGap to the right and below the face, so they show as an edge
		// behind it.
		ns.addSprite(bodyBack, cellGap, -cellGap);
		
		Quad bindingBack = new Quad(205, 24, Color.valueOf("605e5e"));
		ns.addSprite(bindingBack, cellGap, -cellGap + bodyBack.getHeight());
		
		Quad bodyFace = new Quad(bodyBack.getWidth(), bodyBack.getHeight(), Color.valueOf("bec2c6"));
		ns.addSprite(bodyFace);
		
		final Color cellColorGray = Color.valueOf("9a9fa3");
		final Color cellColorPast = Color.valueOf("c0a6a6");
		final Color cellColorCur = Color.valueOf("d68585");
		final Color cellDateBoxColor = Color.valueOf("bec2c6");
		// Date boxes are the face colour at 25% alpha.
		cellDateBoxColor.a = .25f;
		
		final Array<Quad> cellQuads = new Array<Quad>(35);
		for (int i = 0; i < 35; i++) {
			Quad cell = new Quad(27, 26, cellColorGray);
			
			cellQuads.add(cell);
			// Cells fill from the top row down. Indices 0 to 6 go in row 4 and 28 to 34 in row 0.
			// For example, i = 9 gives row 3, col 2, so cellX = 2 + 2*29 = 60 and cellY = 2 + 3*28
			// = 86.
			int row = (int)(4 - Math.floor(i / 7f));
			int col = i % 7;
			
			float cellX = cellGap + col * (cell.getWidth() + cellGap);
			float cellY = cellGap + row * (cell.getHeight() + cellGap);
			ns.addSprite(cell, cellX, cellY);
			
			Quad date = new Quad(10, 10, cellDateBoxColor);
			// Places the 10 by 10 date box in the cell's top-left corner, at cellY + 26 - 10.
			ns.addSprite(date, cellX, cellY + cell.getHeight() - date.getHeight());
		}
		
		Quad bindingMain = new Quad(bindingBack.getWidth(), bindingBack.getHeight(), Color.valueOf("505050"));
		// The binding sits on top of the face at y 142. Its dark strip takes the top 11 pixels, at
		// y = 142 + 24 - 11 = 155.
		ns.addSprite(bindingMain, 0, bodyFace.getHeight());
		
		Quad bindingDark = new Quad(bindingBack.getWidth(), 11, Color.valueOf("3c3c3c"));
		ns.addSprite(bindingDark, 0, bodyFace.getHeight() + bindingMain.getHeight() - bindingDark.getHeight());
		
		Display display = ee.create(Display.class);
		display.displayable = ns;
		
		final Position position = ee.create(Position.class);
		position.set(38, 37);
		
		Update update = ee.create(Update.class);
		update.action = new Update.Action() {
			float t;
			
			// The drop takes 0.8/1.5, about 0.53 s, and animation runs over t from 0.2 s to 1.7 s.
			final float moveDur = .8f / 1.5f;
			final float animStart = .2f;
			final float animDur = 1.5f;
			final float screenTop = 480f;
			
			@Override
			public void update(World world) {
				t += world.delta;
				
				float moveProg = Range.limit(t / moveDur, 0, 1);
				// Eases y from 480 down to the resting 37 as moveProg goes from 0 to 1. The limit
				// keeps it at 37 after that.
				position.y = Interpolation.pow2.apply(screenTop, 37, moveProg);
				
				// animProg is clamped to 0..1, so day runs from 0 up to 25 and never goes past the
				// 35 cells. Each frame, cells 0 to day-1 get the past colour and cell day gets the
				// current colour. At animProg 1, cells 0 to 24 are past and cell 25 is current.
				float animProg = Range.clamp(Range.toScale(t, animStart, animDur + animStart));
				int day = (int)(25 * Interpolation.pow2.apply(animProg));
				for (int i = 0; i <= day; i++) cellQuads.get(i).setColor(i == day ? cellColorCur : cellColorPast);
			}
		};
		// Runs the action once with t = 0. This makes the first drawn frame start at y 480 with
		// cell 0 marked current, not at the position set above.
		update.action.update(world);
		
		return e;
	}

	/**
	 * Shared state for the step sequence. step stays null until OverseerSystem's first pass, and
	 * entities holds only the current step's entities, which get faded when the step ends.
	 */
	public static class Overseer extends Component {
		public float endingDelay;
		public boolean shouldEnd;
		public Step step;
		public float stepTime;
		public Array<Entity> entities = new Array<Entity>();
	}

	/**
	 * Each constant gives a duration, used as the overseer's endingDelay, and builds its own
	 * entities. They play in declaration order, because OverseerSystem advances by ordinal.
	 */
	private enum Step {
		CALENDAR(5f / 3f) {
			@Override
			public Array<Entity> createEntities(World world, Overseer overseer) {
				return new Array<Entity>(new Entity[] {
					createBoldText(world, 277, 135, "Weeks\nPass..."),
					createCrawlingText(world, 277, 118, 110, 1.5f, "My dogs and I experience ups and downs", HAlignment.LEFT, VAlignment.TOP),
					createCalendar(world, overseer)
				});
			}
		},
		DOG_ONE(0) {
			@Override
			public Array<Entity> createEntities(World world, Overseer overseer) {
				// The dog is chosen by DemoManager's skillDogIdx from the saved team data. DOG_TWO
				// does the same with faultDogIdx.
				DogData dogData = SaveDataManager.get().getTeamData().dogDatas.get(DemoManager.getOverseer().skillDogIdx);
				return new Array<Entity>(new Entity[] {
					Step.createDogDisplay(world, dogData, true),
					createCrawlingText(world, GameRes.MIDDLE_X, 88, 213, 1, dogData.name + " has gone up in skill!\n\nI think " + dogData.sex.getSubjectPronoun() + "'ll do something special...", HAlignment.CENTER, VAlignment.TOP)
				});
			}
		},
		DOG_TWO(0) {
			@Override
			public Array<Entity> createEntities(World world, Overseer overseer) {
				DogData dogData = SaveDataManager.get().getTeamData().dogDatas.get(DemoManager.getOverseer().faultDogIdx);
				return new Array<Entity>(new Entity[] {
					Step.createDogDisplay(world, dogData, false),
					createCrawlingText(world, GameRes.MIDDLE_X, 88, 213, 1, dogData.name + " isn't feeling very happy...\n\n" + StringUtils.firstCap(dogData.sex.getSubjectPronoun()) + " might throw a wrench in things...", HAlignment.CENTER, VAlignment.TOP)
				});
			}
		},
		QUALIFY(1) {
			@Override
			public Array<Entity> createEntities(World world, Overseer overseer) {
				return new Array<Entity>(new Entity[] {
					createCrawlingText(world, GameRes.MIDDLE_X, GameRes.MIDDLE_Y, 213, 0, "I feel ready to take a crack at entering\nLeague Two!\n\nI have to get 1st place to qualify...", HAlignment.CENTER, VAlignment.CENTER)
				});
			}
		}
		;
		
		private final float dur;
		
		Step(float dur) {
			this.dur = dur;
		}
		
		public float getDur() {
			return dur;
		}

		public abstract Array<Entity> createEntities(World world, Overseer overseer);

		/**
		 * Builds a dog through DogFactory, shows it at 2x and centred on screen, and adds an
		 * Update that plays a single reaction 1/3 s later.
		 */
		private static Entity createDogDisplay(World world, final DogData dogData, final boolean skill) {
			Entity entity = DogFactory.createDog(world, dogData);
			EntityEdit ee = entity.edit();
			
			final Position dogPos = entity.getComponent(Position.class);
			final DogBody body = entity.getComponent(DogBody.class);
			final DogHead head = entity.getComponent(DogHead.class);
			final NestedSprite ns = entity.getComponent(RaceDog.class).nestedSprite;
			
			ns.setScale(2);
			// Scaling pivots on the body's bottom centre. That is why subtracting half the
			// unscaled width below still centres the enlarged dog on MIDDLE_X.
			ns.setOrigin(body.currentAnimatedSprite.getWidth() / 2, 0);
			ns.setIntOrigin(true);
			
			dogPos.x = GameRes.MIDDLE_X - body.currentAnimatedSprite.getWidth() / 2;
			dogPos.y = GameRes.MIDDLE_Y - body.currentAnimatedSprite.getHeight() / 2 + 2;
			
			Update update = ee.create(Update.class);
			update.action = new Update.Action() {
				float t;
				float delay = 1f / 3f;
				
				@Override
				public void update(World world) {
					// This is true only on the frame where t crosses delay. For example, with
					// delta 0.2, the frame at t = 0.2 fires (0.4 > 0.333), and the frame at t =
					// 0.4 fails the second test.
					if (t + world.delta > delay && t <= delay) {
						// A skill dog barks with sound, rests with its tongue out and gets a green
						// starburst. A fault dog yelps, rests with its ears back and gets a red
						// starburst with the flag set. Both starbursts are centred on the unscaled
						// body centre.
						DogDisplaySystem.setHeadState(skill ? DogHeadState.BARK : DogHeadState.YELP, head);
						if (skill) dogData.breed.getBarkSound().play();
						head.restState = skill ? DogHeadState.TONGUE : DogHeadState.EARS_BACK;
						if (skill) StarburstSystem.createStarburst(world, CommonColor.GREEN_VAL.get(), false, dogPos.x + body.currentAnimatedSprite.getWidth() / 2, dogPos.y + body.currentAnimatedSprite.getHeight() / 2);
						else StarburstSystem.createStarburst(world, CommonColor.RED_VAL.get(), true, dogPos.x + body.currentAnimatedSprite.getWidth() / 2, dogPos.y + body.currentAnimatedSprite.getHeight() / 2);
					}
					t += world.delta;
				}
			};
			
			return entity;
		}
	}

	@Wire
	public static class OverseerSystem extends BaseSystem {
		public static Step[] steps = Step.values();
		ComponentMapper<Overseer> oMapper;
		TagManager tagManager;
		
		@Override
		protected void processSystem() {
			// Fetched by tag on every pass, so it depends on createOverseer having run during
			// screen initialization.
			Entity overseerEntity = tagManager.getEntity("Overseer");
			Overseer overseer = oMapper.get(overseerEntity);
			overseer.stepTime += world.delta;
			
			Step prevStep = overseer.step;

			// On the first pass, step goes from null to the first constant. The change check below
			// treats this like any other advance and creates the CALENDAR entities.
			if (overseer.step == null) {
				overseer.step = steps[0];
			} else if (overseer.shouldEnd) {
				// Fade out the current step's entities, then advance or leave the screen after the last step
				for (Entity e : overseer.entities) e.edit().add(new FadeOut(0, .4f / 1.5f, true));
				// On the last step, the click starts the screen transition and step stays the
				// same, so no new entities are built. Clearing shouldEnd afterwards makes every
				// click count once.
				if (overseer.step.ordinal() == steps.length - 1) ScreenTransitionManager.ScreenTransition.DIP_TO_WHITE.transitionTo(world, ScreenSelectionUtils.getNextScreen());
				else overseer.step = steps[overseer.step.ordinal() + 1];
				overseer.shouldEnd = false;
			}

			// Any step change resets the timer, loads the new duration and replaces the tracked
			// list. The old entities stay in the world and are left to their FadeOut components.
			if (overseer.step != prevStep) {
				overseer.stepTime = 0;
				overseer.endingDelay = overseer.step.getDur();
				overseer.entities.clear();
				overseer.entities.addAll(overseer.step.createEntities(world, overseer));
			}
		}
	}
}
