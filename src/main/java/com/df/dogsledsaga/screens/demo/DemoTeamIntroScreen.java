/*
 * Plays a timed introduction to the saved starting team: a header, three dog cards sliding in, the
 * cards dropping away to reveal the standing dogs with portraits above them, a line of bottom text
 * and a click-to-continue prompt. One Overseer entity holds the shared clock t. AnimSystem
 * advances that clock each frame and spawns each stage's entities on the frame the clock crosses
 * that Step's start time. Each spawned entity's Update action reads the same clock to set its own
 * position or alpha. A click after 0.4 seconds either skips ahead to the cards dropping or, once
 * SHOW_CLICK has started, ends the screen with a single dip to white.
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
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.CrawlText;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dfgdxshared.utils.RoundUtils;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.DogHead;
import com.df.dogsledsaga.c.dogs.Harness;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.enums.states.DogBodyState;
import com.df.dogsledsaga.enums.states.DogHeadState;
import com.df.dogsledsaga.factories.DogFactory;
import com.df.dogsledsaga.factories.menu.DogPortraitFactory;
import com.df.dogsledsaga.managers.DemoManager;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenTransitionManager;
import com.df.dogsledsaga.screens.AssociationRosterScreen;
import com.df.dogsledsaga.screens.abstracts.AbstractMenuScreen;
import com.df.dogsledsaga.screens.utils.ScreenSelectionUtils;
import com.df.dogsledsaga.systems.CrawlTextSystem;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.systems.FadeOutSystem;
import com.df.dogsledsaga.systems.postrace.WavingSweaterSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;

public class DemoTeamIntroScreen extends AbstractMenuScreen {
	static final float CARD_ANIM_DUR = 0.25f;
	
	/**
	 * Base y of the cards; dogs stand 16 above it and portraits sit a further 64 above the dogs.
	 */
	static private int CARD_Y = 69;
	
	@Override
	protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
		worldConfiguration.with(new CrawlTextSystem());
		worldConfiguration.with(new FadeOutSystem());
		// AnimSystem drives the whole timeline and reads the Overseer through the "Overseer" tag
		// registered in initialize.
		worldConfiguration.with(new AnimSystem());
		worldConfiguration.with(new DogDisplaySystem());
		worldConfiguration.with(new WavingSweaterSystem());
	}
	
	@Override
	protected void initialize() {
		super.initialize();
		// Runs after super.initialize() because the Overseer is created in the world that call
		// sets up.
		createOverseer(world);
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
	public Array<String> getRequiredAtlases() {
		Array<String> atlases = new Array<String>();
		atlases.add("basics");
		atlases.add("menu-basics");
		atlases.add("association-roster");
		atlases.add("dog-icons");
		atlases.add("dog-portraits");
		// The atlas list depends on save data: each team dog's breed adds its own atlases, so the
		// team must already be loaded when this is called.
		TeamData team = SaveDataManager.get().getTeamData();
		int dogCount = team.dogDatas.size;
		for (int i=0; i<dogCount; ++i) {
			DogData dogData = team.dogDatas.get(i);
			dogData.breed.addRequiredAtlases(atlases);
		}
		return atlases;
	}
	
	@Override
	protected Array<ScreenTransitionManager.ScreenTransition> getTransitionsOut() {
		// Adds the same transition that AnimSystem triggers when the screen ends.
		Array<ScreenTransitionManager.ScreenTransition> transitionsOut = super.getTransitionsOut();
		transitionsOut.add(ScreenTransitionManager.ScreenTransition.DIP_TO_WHITE);
		return transitionsOut;
	}
	
	/**
	 * t is seconds since the sequence began and is read by every Update action here; shouldEnd is
	 * set by a late click, and isEnding records that the exit transition was already requested.
	 */
	public static class Overseer extends Component {
		public float t;
		public boolean isEnding;
		public boolean shouldEnd;
	}
	
	@Wire
	public static class AnimSystem extends BaseSystem {
		ComponentMapper<Overseer> oMapper;
		TagManager tagManager;
		GroupManager groupManager;
		
		/**
		 * Steps are checked in declaration order, so steps crossed on the same frame run in enum
		 * order, not in start-time order.
		 */
		Step[] steps = Step.values();
		
		@Override
		protected void processSystem() {
			// keep track of start time and end time;
			Entity overseerEntity = tagManager.getEntity("Overseer");
			Overseer overseer = oMapper.get(overseerEntity);
			float prevTime = overseer.t; // inclusive
			overseer.t += world.delta; // exclusive
			
			for (Step step : steps) {
				// A step fires on the frame where t moves from before its start to at or after it.
				// The prevTime == 0 clause lets HEADER, which starts at 0, fire on the first
				// frame, since hasStarted(0) is already true. After a skip click moves t forward,
				// any step passed over by the jump never fires.
				boolean justStarted = (prevTime == 0f && step.hasStarted(overseer.t)) || (!step.hasStarted(prevTime) && step.hasStarted(overseer.t));
				if (!justStarted) continue;
				switch (step) {
					case HEADER:
						createHeader(world, overseer);
						break;
					case CARD1:
						createCard(world, overseer, 0);
						break;
					case CARD2:
						createCard(world, overseer, 1);
						break;
					case CARD3:
						createCard(world, overseer, 2);
						break;
					case CARDS_DOWN:
						// All three dogs are created here, at team indexes 0 to 2, whether or not
						// their cards were shown.
						for (int i=0; i<3; ++i) {
							createDog(world, overseer, i);
						}
						break;
					case PORTRAITS: {
						// One portrait is made for each entity that createDog put in the "Dogs"
						// group.
						ImmutableBag<Entity> dogs = groupManager.getEntities("Dogs");
						for (Entity e : dogs) {
							createPortrait(world, overseer, e);
						}
						break; }
					case BOTTOM_TEXT:
						createBottomText(world, overseer);
						
						// A short-lived helper entity waits until its own timer passes a third of
						// a second, then deletes itself and shows the demo progress indicator. Its
						// timer is advanced after the check, so it fires on the first frame where
						// the elapsed time already exceeds the limit.
						final int id = world.create();
						world.edit(id).create(Update.class).action = new Update.Action() {
							public float t;
							@Override
							public void update(World world) {
								if (t > 0.33333334f) {
									world.delete(id);
									DemoManager.createDemoProgIndicator(world, 3, false);
								}
								t+= world.delta;
							}
						};
						
						break;
				}
			}
			// shouldEnd stays true on later frames, so isEnding keeps the transition from being
			// requested more than once.
			if (overseer.shouldEnd && !overseer.isEnding) {
				ScreenTransitionManager.ScreenTransition.DIP_TO_WHITE.transitionTo(world, ScreenSelectionUtils.getNextScreen());
				overseer.isEnding = true;
			}
		}
	}
	
	private static Entity createOverseer(World world) {
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();
		
		final Overseer overseer = new Overseer();
		e.add(overseer);
		
		Button button = e.create(Button.class);
		button.clickAnywhere = true;
		button.action = new ButtonAction() {
			@Override
			public void act() {
				if (isEnabled()) {
					// Before SHOW_CLICK, a click jumps the clock to one frame short of CARDS_DOWN.
					// For example, a click at t=2.0 with delta 0.016 sets t to about 4.15, so the
					// next frame crosses CARDS_DOWN. The max keeps a later click from moving the
					// clock backwards.
					if (Step.SHOW_CLICK.hasStarted(overseer.t)) {
						overseer.shouldEnd = true;
					} else {
						overseer.t = Math.max(Step.CARDS_DOWN.startTime-world.delta, overseer.t);
					}
				}
			}
			@Override
			public boolean isEnabled() {
				// Clicks are ignored for the first 0.4 seconds of the sequence.
				return overseer.t > 0.4f;
			}
		};
		
		Update update = e.create(Update.class);
		update.action = new Update.Action() {
			// wasOn makes the popup appear once, on the first frame at or after SHOW_CLICK's start
			// of 5.0.
			boolean wasOn;
			
			@Override
			public void update(World world) {
				boolean on = Step.SHOW_CLICK.hasStarted(overseer.t);
				if (on && !wasOn) {
					wasOn = on;
					DemoManager.createClickToContinuePopup(world, null);
				}
			}
		};
		
		world.getSystem(TagManager.class).register("Overseer", entity);
		return entity;
	}
	
	@SuppressWarnings({"Convert2Diamond", "Anonymous2MethodRef"})
	private static Entity createHeader(World world, final Overseer overseer) {
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();
		
		// The header crawls in one character every 0.02 seconds at double scale.
		Text displayable = new Text("Starting team!", Font.SUPERSCRIPT, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
		displayable.setOutline(true);
		displayable.setScale(2);
		
		Display display = e.create(Display.class);
		display.displayable = displayable;
		
		CrawlText crawl = e.create(CrawlText.class);
		crawl.text = displayable;
		crawl.interval = 0.02f;
		
		
		Position position = e.create(Position.class);
		position.set(GameRes.MIDDLE_X, 168);
		
		Update update = e.create(Update.class);
		update.action = new Update.Action() {
			boolean hasStarted;
			
			@Override
			public void update(World world) {
				// During HEADER_FADE, alpha falls from 1 to 0 over about 0.133 seconds. On the
				// first fading frame hasStarted is still false, so the sweater fade is requested
				// once. The entity deletes itself when the step ends.
				boolean isFading = Step.HEADER_FADE.hasStarted(overseer.t);
				if (isFading) {
					display.alpha = 1f-Step.HEADER_FADE.getProg(overseer.t);
					if (isFading && !hasStarted) {
						world.getSystem(WavingSweaterSystem.class).fade(false);
					}
					if (Step.HEADER_FADE.hasEnded(overseer.t)) {
						entity.deleteFromWorld();
					}
					hasStarted = true;
				}
		}};
		
		world.getSystem(TagManager.class).register("Header", entity);
		
		return entity;
	}
	
	
	private static Entity createCard(World world, final Overseer overseer, int i) {
		Entity card = world.createEntity();
		EntityEdit e = card.edit();
		
		SoundEffect.THROW.play(0.67f);
		
		TeamData teamData = SaveDataManager.get().getTeamData();
		DogData dogData = teamData.dogDatas.get(i);
		
		Color cardColor;
		// Cards alternate colours: even indexes use colour A and odd indexes use colour B.
		if (i % 2 == 0) {
			cardColor = AssociationRosterScreen.CARD_COLOR_A;
		} else {
			cardColor = AssociationRosterScreen.CARD_COLOR_B;
		}
		
		final NestedSprite ns = AssociationRosterScreen.createDogCardNS(dogData, cardColor, i);
		Display display = e.create(Display.class);
		display.displayable = ns;
		
		float cardH = ns.getHeight();
		
		final Position position = e.create(Position.class);
		position.set(639, CARD_Y+0);
		
		final Step inStep;
		if (i == 0) {
			inStep = Step.CARD1;
		} else if (i == 1) {
			inStep = Step.CARD2;
		} else {
			inStep = Step.CARD3;
		}
		
		final Step awayStep;
		if (i == 0) {
			awayStep = Step.CARD1_AWAY;
		} else {
			awayStep = null;
		}
		
		// Cards 0 and 1 both slide into slot 1 and card 2 into slot 2. Only card 0 has an away
		// step: at 1.733 it moves to slot 0 while card 1, which started at 1.667, is still
		// arriving, so the two do not end up overlapping. awayX for cards 1 and 2 is never used.
		final float inX = i==2 ? AssociationRosterScreen.getCardX(2) : AssociationRosterScreen.getCardX(1);
		final float awayX = i==0 ? AssociationRosterScreen.getCardX(0) : AssociationRosterScreen.getCardX(i);
		
		Update update = e.create(Update.class);
		update.action = new Update.Action() {
			@Override
			public void update(World world) {
				// Before any away step, x eases from 639 to inX using the clamped in-progress, so
				// it rests at inX once the slide is done. For example, card 1 at t=1.7916666 is
				// halfway through its slide.
				if (awayStep == null || !awayStep.hasStarted(overseer.t)) {
					float inProg = inStep.getProg(overseer.t);
					position.x = Interpolation.sineOut.apply(639, inX, inProg);
				}
				if (awayStep != null && awayStep.hasStarted(overseer.t)) {
					float awayProg = awayStep.getProg(overseer.t);
					position.x = Interpolation.sine.apply(inX, awayX, awayProg);
				}
				if (Step.CARDS_DOWN.hasStarted(overseer.t)) {
					
					// The cards sink from CARD_Y to 120 plus the card's height below zero, and
					// each card deletes itself once CARDS_DOWN ends.
					float downProg = Step.CARDS_DOWN.getProg(overseer.t);
					position.y = Interpolation.sineIn.apply(CARD_Y, -120-cardH, downProg);
				}
				if (Step.CARDS_DOWN.hasEnded(overseer.t)) {
					card.deleteFromWorld();
				}
			}
		};
		
		world.getSystem(GroupManager.class).add(card, "Card");
		
		return card;
	}
	
	private static Entity createDog(World world, final Overseer overseer, int i) {
		TeamData teamData = SaveDataManager.get().getTeamData();
		final DogData dogData = teamData.dogDatas.get(i);
		Entity entity = DogFactory.createDog(world, dogData);
		
		final DogBody dogBody = entity.getComponent(DogBody.class);
		DogDisplaySystem.setBodyState(DogBodyState.STANDING, dogBody, entity.getComponent(Harness.class));
		RaceDog raceDog = entity.getComponent(RaceDog.class);
		
		NestedSprite ns = raceDog.nestedSprite;
		ns.setScale(2f);
		// The origin at the bottom centre keeps the doubled sprite standing on the same spot and
		// centred horizontally.
		ns.setOrigin(ns.getWidth()/2f, 0);
		
		Display display = entity.getComponent(Display.class);
		display.z = ZList.UI_B;
		
		Position position = entity.getComponent(Position.class);
		// Centres the body's width on getCardX(i) + 57.5, the same horizontal anchor the portraits
		// use, so each dog replaces its card's slot.
		position.x = (int) (AssociationRosterScreen.getCardX(i) + 57.5f - (dogBody.currentAnimatedSprite.getWidth()/2f));
		position.y = CARD_Y+10+6;
		
		final DogHead head = entity.getComponent(DogHead.class);
		
		entity.edit().create(Update.class).action = new Update.Action() {
			// The bark check repeats every 1/1.5, about 0.667 seconds. Each dog's timer starts at
			// a random offset rounded to 0.1, so the dogs do not all check on the same frame.
			final float interval = 1f/1.5f;
			float t = RoundUtils.roundToNearest(Rand.range(interval), 0.1f, RoundUtils.RoundType.ROUND);
			
			@Override
			public void update(World world) {
				if (crossedTimeThresh(t, world.delta, interval)) {
					// Subtracting interval rather than resetting to zero keeps the spare time, so
					// the checks stay on a steady rhythm. Each check gives a dog that is not
					// already barking a 25% chance to bark and play its breed's bark sound.
					t-=interval;
					if (head.state != DogHeadState.BARK) {
						if (Rand.chance(0.25f)) {
							DogDisplaySystem.setHeadState(DogHeadState.BARK, head, true);
							dogData.breed.getBarkSound().play();
						}
					}
				}
				t+=world.delta;
			}
		};
		
		world.getSystem(GroupManager.class).add(entity, "Dogs");
		
		return entity;
	}
	
	private static Entity createPortrait(World world, Overseer overseer, final Entity dogEntity) {
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();
		
		DogData dogData = dogEntity.getComponent(DogData.class);
		TeamData team = SaveDataManager.get().getTeamData();
		// The slot is found by searching the team list with equals (identity false), so portrait i
		// lines up with dog i.
		int i = team.dogDatas.indexOf(dogData, false);
		
		Display display = e.create(Display.class);
		final NestedSprite portrait = DogPortraitFactory.createDogPortrait(dogData);
		display.displayable = portrait;
		// The portrait starts invisible and its alpha follows PORTRAITS progress, from 0 at 4.3 to
		// 1 at 4.55.
		display.alpha = 0;
		
		Position position = e.create(Position.class);
		position.x = (int) (AssociationRosterScreen.getCardX(i) + 57.5f - (portrait.getWidth()/2f));
		position.y = CARD_Y+10+6 + 64;
		
		Update update = e.create(Update.class);
		update.action = new Update.Action() {
			@Override
			public void update(World world) {
				display.alpha = Step.PORTRAITS.getProg(overseer.t);
			}
		};
		
		return entity;
	}
	
	private static Entity createBottomText(World world, Overseer overseer) {
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();
		
		Text displayable = new Text("Let's hit the trail to learn the basics!", Font.RONDA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
		displayable.setScale(2);
		
		Display display = e.create(Display.class);
		display.displayable = displayable;
		
		CrawlText crawl = e.create(CrawlText.class);
		crawl.text = displayable;
		crawl.interval = 0.02f;
		
		Position position = e.create(Position.class);
		position.set(GameRes.MIDDLE_X, 54);
		
		Update update = e.create(Update.class);
		update.action = new Update.Action() {
			
			@Override
			public void update(World world) {
				
			}
		};
		
		// This uses the same "Header" tag as createHeader.
		world.getSystem(TagManager.class).register("Header", entity);
		
		return entity;
	}
	
	/**
	 * Start times and durations are in seconds on the Overseer clock. A duration of 0 means the
	 * step is a single trigger moment.
	 */
	private enum Step {
		
		HEADER(0,0),
		CARD1(0.5f, CARD_ANIM_DUR),
		CARD1_AWAY(1.7333333f, CARD_ANIM_DUR*0.5f),
		CARD2(1.6666666f, CARD_ANIM_DUR),
		CARD3(2.6666667f, CARD_ANIM_DUR),
		HEADER_FADE(4.1f, 0.13333334f),
		CARDS_DOWN(4.1666665f, CARD_ANIM_DUR),
		PORTRAITS(4.3f, CARD_ANIM_DUR),
		BOTTOM_TEXT(4.8f, 0),
		SHOW_CLICK(5.0f, 0),
		;
		private float startTime, dur;
		
		Step(float startTime, float dur) {
			this.startTime = startTime;
			this.dur = dur;
		}
		
		public float getStartTime() {
			return startTime;
		}
		
		public float getDur() {
			return dur;
		}
		
		public float getProg(float t) {
			// Progress is how far t has gone through the step, clamped to the 0 to 1 range. For
			// example, CARD1 at t=0.625 gives (0.625 − 0.5) / 0.25 = 0.5.
			return Range.clamp(Range.toScale(t, startTime, startTime+dur));
		}
		
		public boolean isActive(float t) {
			return Range.check(t, startTime, startTime+dur);
		}
		
		public boolean hasEnded(float t) {
			// For zero-length steps this becomes true on the same frame as hasStarted.
			return t >= startTime+dur;
		}
		
		public boolean hasStarted(float t) {
			return t >= startTime;
		}
	}
}
