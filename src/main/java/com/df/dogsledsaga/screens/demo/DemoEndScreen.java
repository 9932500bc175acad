/*
 * Shows a closing demo screen driven by one overseer entity. OverseerSystem finds that entity by
 * tag every frame, walks the Step enum and spawns each step's entities. The same entity carries a
 * click-anywhere button and a prompt that fades in once the step's duration has passed. A click
 * sets a flag, and the system then fades the step's entities and either advances or, on the last
 * step, dips to white into the screen chosen by ScreenSelectionUtils.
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
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.CrawlText;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.display.Text.HAlignment;
import com.df.dfgdxshared.display.Text.VAlignment;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.FadeOut;
import com.df.dogsledsaga.c.display.InputTypeConditional;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.controllers.ControlMode;
import com.df.dogsledsaga.controllers.InputType;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.display.displayables.GamepadButtonIcon;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.racetrackfields.Scene;
import com.df.dogsledsaga.managers.ScreenTransitionManager;
import com.df.dogsledsaga.screens.abstracts.AbstractMenuScreen;
import com.df.dogsledsaga.screens.utils.ScreenSelectionUtils;
import com.df.dogsledsaga.systems.CrawlTextSystem;
import com.df.dogsledsaga.systems.FadeOutSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;

public class DemoEndScreen extends AbstractMenuScreen {

	@Override protected boolean hasPadding() { return false; }
	@Override protected boolean hasSweater() { return false; }

	/**
	 * CrawlTextSystem types out step text, FadeOutSystem runs the FadeOut components added on a
	 * click, and OverseerSystem drives the steps.
	 */
	@Override
	protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
		worldConfiguration.with(new CrawlTextSystem());
		worldConfiguration.with(new FadeOutSystem());
		worldConfiguration.with(new OverseerSystem());
	}

	@Override
	protected void initialize() {
		super.initialize();
		
		// OverseerSystem fetches this entity by its "Overseer" tag on every pass, so it is created
		// here during initialization.
		createOverseer(world);
	}
	
	/**
	 * The Overseer instance is captured by the button and update callbacks, so they share its
	 * state with OverseerSystem.
	 */
	private static Entity createOverseer(final World world) {
		
		Entity entity = world.createEntity();
		
		EntityEdit e = entity.edit();
		
		final Overseer overseer = new Overseer();
		e.add(overseer);
		
		Button button = e.create(Button.class);
		button.clickAnywhere = true;
		
		// A click only raises the flag; OverseerSystem handles and clears it on its next pass.
		// Clicks while the button is disabled are ignored.
		button.action = new ButtonAction() {
			@Override
			public void act() {
				if (isEnabled())
					overseer.shouldEnd = true;
			}
		};
		
		// Sprite 0 is the text and sprite 1 the gamepad icon; the input callback below toggles
		// them by these indexes.
		final NestedSprite ns = new NestedSprite();
		
		Text text = new Text("Click...", Font.TEMPESTA);
		
		text.setScale(2);
		text.setColor(CommonColor.MENU_LIGHT_TEXT.get());
		text.setAlignment(HAlignment.RIGHT);
		
		ns.addSprite(text);
		
		GamepadButtonIcon gamepadButtonIcon = GamepadButtonIcon.create(ButtonInputActionBindings.ButtonInput.FIRST);
		
		gamepadButtonIcon.setOrigin(0, 0);
		gamepadButtonIcon.setScale(2);

		// Offset left by its own width so the icon ends at the same anchor as the right-aligned
		// text.
		ns.addSprite(gamepadButtonIcon, -gamepadButtonIcon.getWidth(), 0);
		
		ns.setSpriteVisible(1, false);
		
		final Display display = e.create(Display.class);
		display.displayable = ns;
		final Position position = e.create(Position.class);
		position.set(395, 27);
		
		InputTypeConditional inputConditional = e.create(InputTypeConditional.class);
		inputConditional.action = new InputTypeConditional.Action() {
			@Override
			public void act(ControlMode controlMode, InputType inputType) {
				// Gamepad mode shows only the icon; every other mode shows only the text.
				if (controlMode == ControlMode.GAMEPAD) {
					ns.setSpriteVisible(0, false);
					ns.setSpriteVisible(1, true);
				} else {
					ns.setSpriteVisible(0, true);
					ns.setSpriteVisible(1, false);
				}
			}
		};
		
		Update update = e.create(Update.class);
		// Slides and fades the prompt in once the step has run past its duration. t is the time
		// since the prompt appeared and dur the animation length in seconds. t resets to 0 while
		// the prompt is hidden, so the animation replays for each step.
		update.action = new Update.Action() {
			
			float t;
			float dur = 0.2f;
			
			@Override
			public void update(World world) {
				boolean on;
				
				// Strictly greater: with endingDelay 1, the prompt stays hidden until stepTime
				// passes 1 second.
				if (overseer.stepTime > overseer.endingDelay)
					on = true;
				else
					on = false;
				
				display.visible = on;
				
				if (on) {
					t += world.delta;
					
					// prog runs from 0 to 1 over dur; after 0.1 s it is 0.5.
					float prog = Range.clamp(t / dur);
					
					position.y = Interpolation.pow2Out.apply(11, 27, prog);
					display.alpha = Interpolation.linear.apply(prog);
				} else
					t = 0;
			}
		};
		
		// Must match the tag string OverseerSystem looks up.
		world.getSystem(TagManager.class).register("Overseer", entity);
		
		return entity;
	}
	
	/**
	 * Builds the two animated figures around the screen centre and advances their animations by
	 * the frame delta through an Update callback.
	 */
	private static Entity createSprites(World world) {
		Entity entity = world.createEntity();
		
		EntityEdit e = entity.edit();
		
		final NestedSprite ns = new NestedSprite();
		
		final AnimatedSprite dan = DogSledSaga.instance.atlasManager.createAnimatedSprite("scene-general-l3-host");
		dan.setOrigin(0,0);
		final AnimatedSprite lisa = DogSledSaga.instance.atlasManager.createAnimatedSprite("scene-general-l3-guest");
		lisa.setOrigin(0,0);
		
		// The first sprite ends 1 unit left of the anchor and the second starts 1 unit right of
		// it, leaving a gap of 2 units before the scale of 2.
		ns.addSprite(dan, -dan.getWidth() - 1, 0);
		ns.addSprite(lisa, 1, 0);
		
		ns.setScale(2);
		ns.setOrigin(0, 0);
		ns.setIntOrigin(true);
		
		Display display = e.create(Display.class);
		display.displayable = ns;
		e.create(Position.class).set(GameRes.MIDDLE_X, GameRes.MIDDLE_Y);
		
		Update update = e.create(Update.class);
		update.action = new Update.Action() {
			@Override
			public void update(World world) {
				dan.advanceTime(world.delta);
				lisa.advanceTime(world.delta);
			}
		};
		
		return entity;
		
	}
	
	/**
	 * Creates text typed out by CrawlTextSystem after delay. A wrapW of -1 leaves wrapping unset.
	 */
	private static Entity createCrawlingText(World world,
			 int x, int y,
			 float wrapW,
			 float delay, String string,
			 HAlignment alignment,
			 VAlignment vAlign) {
		
		Entity entity = world.createEntity();
		
		EntityEdit e = entity.edit();
		
		Text text = new Text(string, Font.RONDA);
		text.setAlignment(alignment);
		text.setVAlignment(vAlign);
		text.setScale(2);
		if (wrapW != -1)
			text.setWrapW(wrapW);
		Display display = e.create(Display.class);
		display.displayable = text;
		CrawlText crawlText = new CrawlText(text, 0.02f);
		crawlText.delay = delay;
		e.add(crawlText);
		Position position = e.create(Position.class);
		
		position.set(x, y);
		
		return entity;
		
	}
	
	/**
	 * Shared step state. stepTime counts seconds in the current step, endingDelay is when the
	 * prompt appears, shouldEnd is the pending click, step is null before the first pass, and
	 * entities holds the step's entities so they can be faded.
	 */
	public static class Overseer extends Component {
		public float stepTime;
		public float endingDelay;
		public boolean shouldEnd;
		public Step step;
		public Array<Entity> entities = new Array<Entity>();
	}
	
	@Wire
	private static class OverseerSystem extends BaseSystem {
		
		/**
		 * Declaration order of Step sets the sequence.
		 */
		public static Step[] steps = Step.values();
		
		ComponentMapper<Overseer> oMapper;
		
		TagManager tagManager;

		@Override
		protected void processSystem() {
			Entity overseerEntity = tagManager.getEntity("Overseer");
			Overseer overseer = oMapper.get(overseerEntity);
			
			// Added before the step check, so on a first frame or a step change the value is reset
			// to 0 below.
			overseer.stepTime += world.delta;
			
			Step prevStep = overseer.step;
			
			// First pass: step is null, so steps[0] is chosen and the change block below creates
			// its entities.
			if (overseer.step == null) {
				overseer.step = steps[0];
			} else if (overseer.shouldEnd) {
				for (Entity e : overseer.entities)
					e.edit().add(new FadeOut(0, 0.26666668f, true));
				
				// With only MESSAGE, ordinal 0 equals steps.length - 1, so a click goes straight
				// to the transition.
				if (overseer.step.ordinal() != steps.length - 1) { // if middle step
					overseer.step = steps[overseer.step.ordinal() + 1];
				} else { // if last step
					ScreenTransitionManager.ScreenTransition.DIP_TO_WHITE.transitionTo(world, ScreenSelectionUtils.getNextScreen());
				}

				
				// Clearing the flag means each click is handled once.
				overseer.shouldEnd = false;
			}
			
			// On the last step the step does not change, so no new entities are created.
			if (overseer.step != prevStep) {
				overseer.stepTime = 0;
				overseer.endingDelay = overseer.step.getDur();
				overseer.entities.clear();
				overseer.entities.addAll(overseer.step.createEntities(world, overseer));
			}
		}
		
	}
	
	/**
	 * Each step's duration gates the prompt, and each step builds its own entities. MESSAGE shows
	 * the figures with text at y 112, wrapped at 213.
	 */
	private enum Step {
		MESSAGE(1f) {
			@Override
			public Array<Entity> createEntities(World world, Overseer overseer) {
				return Array.<Entity>with(
						DemoEndScreen.createSprites(world),
						DemoEndScreen.createCrawlingText(world, GameRes.MIDDLE_X, 112, 213, 0.0f, "Thanks for playing!", HAlignment.CENTER, VAlignment.TOP)
				);
			}
		};
		
		public float getDur() {
			return dur;
		}
		
		private final float dur;

		private Step(float dur) {
			this.dur = dur;
		}

		public abstract Array<Entity> createEntities(World world, Overseer overseer);
	}
	
	/**
	 * Null destination: the back button has no target here.
	 */
	@Override public ScreenList getBackButtonDestination() { return null; }
	
	/**
	 * Adds the medium crowd scene's atlas to the base list for this screen.
	 */
	@Override
	public Array<String> getRequiredAtlases() {
		Array<String> requiredAtlases = super.getRequiredAtlases();
		requiredAtlases.add(Scene.MEDIUM_CROWD.getAtlasName());
		return requiredAtlases;
	}
}
