/*
 * Shows the demo's pre-race message through one overseer entity. OverseerSystem finds that entity
 * by tag every frame, steps through the Step enum and creates each step's entities. The same
 * entity holds a click-anywhere button and a prompt that fades in after the step's duration. A
 * click sets a flag, and the system then fades the step's entities and either advances or, on the
 * last step, dips to white into the screen chosen by ScreenSelectionUtils.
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
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.FadeOut;
import com.df.dogsledsaga.c.display.InputTypeConditional;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.controllers.ControlMode;
import com.df.dogsledsaga.controllers.InputType;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings;
import com.df.dogsledsaga.display.displayables.GamepadButtonIcon;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.ScreenTransitionManager;
import com.df.dogsledsaga.screens.abstracts.AbstractMenuScreen;
import com.df.dogsledsaga.screens.utils.ScreenSelectionUtils;
import com.df.dogsledsaga.systems.CrawlTextSystem;
import com.df.dogsledsaga.systems.FadeOutSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;

public class DemoFirstRaceScreen extends AbstractMenuScreen {

	@Override protected boolean hasPadding() { return false; }
	@Override protected boolean hasSweater() { return false; }

	/**
	 * CrawlTextSystem types the message, FadeOutSystem handles the fades added on a click, and
	 * OverseerSystem runs the steps.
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
		
		// OverseerSystem looks this entity up by tag on every pass, so it is created during
		// initialization.
		createOverseer(world);
	}
	
	/**
	 * The Overseer is captured by the button and update callbacks, so all of them and
	 * OverseerSystem share one state object.
	 */
	private static Entity createOverseer(final World world) {
		
		Entity entity = world.createEntity();
		
		EntityEdit e = entity.edit();
		
		final Overseer overseer = new Overseer();
		e.add(overseer);
		
		Button button = e.create(Button.class);
		button.clickAnywhere = true;
		
		// A click, accepted only while the button is enabled, just raises the flag; OverseerSystem
		// handles and clears it.
		button.action = new ButtonAction() {
			@Override
			public void act() {
				if (isEnabled())
					overseer.shouldEnd = true;
			}
		};
		
		// Index 0 holds the text and index 1 the gamepad icon; the input callback toggles
		// visibility by these indexes.
		final NestedSprite ns = new NestedSprite();
		
		Text text = new Text("Click...", Font.TEMPESTA);
		
		text.setScale(2);
		text.setColor(CommonColor.MENU_LIGHT_TEXT.get());
		text.setAlignment(HAlignment.RIGHT);
		
		ns.addSprite(text);
		
		GamepadButtonIcon gamepadButtonIcon = GamepadButtonIcon.create(ButtonInputActionBindings.ButtonInput.FIRST);
		
		gamepadButtonIcon.setOrigin(0, 0);
		gamepadButtonIcon.setScale(2);

		// Placed left by its own width so the icon ends where the right-aligned text ends.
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
				// Gamepad mode shows only the icon; any other mode shows only the text.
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
		// Once stepTime exceeds endingDelay, the prompt moves from y 11 to 27 and its alpha rises
		// over dur, 0.2 s. With a delay of 1, it appears after 1 s and reaches halfway after a
		// further 0.1 s. t resets while the prompt is hidden, so each step animates it again.
		update.action = new Update.Action() {
			
			float t;
			float dur = 0.2f;
			
			@Override
			public void update(World world) {
				boolean on;
				
				if (overseer.stepTime > overseer.endingDelay)
					on = true;
				else
					on = false;
				
				display.visible = on;
				
				if (on) {
					t += world.delta;
					
					float prog = Range.clamp(t / dur);
					
					position.y = Interpolation.pow2Out.apply(11, 27, prog);
					display.alpha = Interpolation.linear.apply(prog);
				} else
					t = 0;
			}
		};
		
		// Must match the tag OverseerSystem fetches.
		world.getSystem(TagManager.class).register("Overseer", entity);
		
		return entity;
	}
	
	/**
	 * Creates text typed out by CrawlTextSystem after delay, at the font's own scale. A wrapW of
	 * -1 leaves wrapping unset.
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
	 * Shared step state. stepTime counts seconds in the step, endingDelay gates the prompt,
	 * shouldEnd is the pending click, step is null before the first pass, and entities keeps the
	 * step's entities for fading.
	 */
	public static class Overseer extends Component {
		public float stepTime;
		public float endingDelay;
		public boolean shouldEnd;
		public Step step;
		public Array<Entity> entities = new Array<Entity>();
	}
	
	@Wire
	public static class OverseerSystem extends BaseSystem {
		
		/**
		 * The order of Step values is the step order.
		 */
		public static Step[] steps = Step.values();
		
		ComponentMapper<Overseer> oMapper;
		
		TagManager tagManager;

		@Override
		protected void processSystem() {
			Entity overseerEntity = tagManager.getEntity("Overseer");
			Overseer overseer = oMapper.get(overseerEntity);
			
			// Added before the step check; a first pass or step change resets it to 0 below.
			overseer.stepTime += world.delta;
			
			Step prevStep = overseer.step;
			
			// First pass picks steps[0], and the change block below creates its entities.
			if (overseer.step == null) {
				overseer.step = steps[0];
			} else if (overseer.shouldEnd) {
				for (Entity e : overseer.entities)
					e.edit().add(new FadeOut(0, 0.26666668f, true));
				
				// MESSAGE is both first and last, so the first handled click starts the
				// transition.
				if (overseer.step.ordinal() != steps.length - 1) { // if middle step
					overseer.step = steps[overseer.step.ordinal() + 1];
				} else { // if last step
					ScreenTransitionManager.ScreenTransition.DIP_TO_WHITE.transitionTo(world, ScreenSelectionUtils.getNextScreen());
				}

				
				// Cleared so one click is processed once.
				overseer.shouldEnd = false;
			}
			
			// The last step never changes here, so no new entities are created after the
			// transition starts.
			if (overseer.step != prevStep) {
				overseer.stepTime = 0;
				overseer.endingDelay = overseer.step.getDur();
				overseer.entities.clear();
				overseer.entities.addAll(overseer.step.createEntities(world, overseer));
			}
		}
		
	}
	
	/**
	 * MESSAGE waits 1 s before showing the prompt and centres its text, wrapped at 213.
	 */
	private enum Step {
		MESSAGE(1f) {
			@Override
			public Array<Entity> createEntities(World world, Overseer overseer) {
				return Array.<Entity>with(
						DemoFirstRaceScreen.createCrawlingText(world, GameRes.MIDDLE_X, GameRes.MIDDLE_Y, 213, 0.0f, "It's time to enter your first race!", HAlignment.CENTER, VAlignment.CENTER)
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
	 * Null: the back button has no destination on this screen.
	 */
	@Override public ScreenList getBackButtonDestination() { return null; }
	
}
