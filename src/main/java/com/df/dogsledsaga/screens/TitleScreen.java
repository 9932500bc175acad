package com.df.dogsledsaga.screens;

import com.artemis.BaseSystem;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.WorldConfigurationBuilder;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.controllers.MainMenuController;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.TextButtonDisplay;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.factories.ui.ButtonFactory;
import com.df.dogsledsaga.factories.ui.TextFactory;
import com.df.dogsledsaga.gameservice.IGameService;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenTransitionManager;
import com.df.dogsledsaga.screens.abstracts.AbstractMenuScreen;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.PrefsUtils;
import com.df.dogsledsaga.utils.Tests;
import com.df.dogsledsaga.utils.Tweens;

/** Title screen.
* */
public class TitleScreen extends AbstractMenuScreen {

	/**
	 * Static, so the login attempt happens at most once per process run even if the screen is
	 * created again.
	 */
	static boolean hasAttemptedAutoLogin = false;

	/**
	 * Public and mutable: getTransitionsOut appends it and the Start action uses it, so assigning
	 * another value changes both.
	 */
	public static ScreenTransitionManager.ScreenTransition transitionOut =
		ScreenTransitionManager.ScreenTransition.DIAMOND_WIPE;

	@Override
	protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
		worldConfiguration.with(new BaseSystem[] {
			new AnimSystem(),
		});
	}

	@Override
	protected boolean hasSweater() {
		return false;
	}

	@Override
	protected boolean hasPadding() {
		return false;
	}

	@Override
	protected Array<ScreenTransitionManager.ScreenTransition> getTransitionsOut() {
		Array<ScreenTransitionManager.ScreenTransition> transitions = super.getTransitionsOut();
		transitions.add(transitionOut);
		return transitions;
	}

	@Override
	protected void initialize() {
		super.initialize();

		final TagManager tagManager = world.getSystem(TagManager.class);

		Entity logoEntity = world.createEntity();
		Sprite logo =
				DogSledSaga.instance.atlasManager.createSprite("title-three-line");
		logo.setScale(2f);
		logo.setOrigin(0, 0);
		logoEntity.edit().create(Display.class).displayable = logo;
		// Starting position; AnimSystem overwrites y during LOGO and ends it at 37.
		logoEntity.edit().create(Position.class).set(204f, 37f);
		// The tags "logo", "button" and "text" are the names AnimSystem looks up, so renaming one
		// means changing it there too.
		tagManager.register("logo", logoEntity);

		Text buttonText = new Text("Start", Font.TEMPESTA);
		buttonText.setScale(2f);
		buttonText.setColor(Color.DARK_GRAY);
		TextButtonDisplay buttonDisplay = new TextButtonDisplay(buttonText, 87f, 34f);
		Entity buttonEntity = ButtonFactory.createCustomButton(world, buttonDisplay, new ButtonAction() {
			@Override
			public void act() {
				ScreenList dest = ScreenList.MAIN_MENU;
				String saveID = PrefsUtils.StringPref.SAVE_ID.get();
				boolean saveExists = SaveDataManager.get().saveFileExists();
				// Save select only when a SAVE_ID pref is set but its file is missing; with no
				// stored ID, Start still goes to the main menu.
				if (!saveExists && saveID != null) {
					dest = ScreenList.SAVE_SELECT;
				}
				transitionOut.transitionTo(world, dest);
			}
		}, 62f, 110f);
		tagManager.register("button", buttonEntity);

		String copyString = "\u00a9 Example Studio 2016\nVersion 1.0.9 (" + DogSledSaga.BUILD_NUMBER + ")";
		Entity copyTextEntity = TextFactory.createText(world, copyString,
				105f, 85f,
				CommonColor.MENU_LIGHT_ENTITY.get(), Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
		tagManager.register("text", copyTextEntity);

		inputMultiplexer.addProcessor(new MainMenuController());
	}

	@Override
	public void show() {
		super.show();

		// Login is tried only when not already logged in and not blocked, yet the flag is set
		// either way, so it is never retried in this run.
		if (!hasAttemptedAutoLogin) {
			IGameService gameService = DogSledSaga.instance.gameService;
			if (!gameService.isLoggedIn() && !gameService.isBlocked()) {
				gameService.login();
			}
			hasAttemptedAutoLogin = true;
		}

		if (DogSledSaga.isDebugAllowed()) { Tests.run(); }
	}

	/**
	 * No back destination; goBack is overridden to exit the application instead.
	 */
	@Override
	public ScreenList getBackButtonDestination() {
		return null;
	}

	@Override
	public void goBack() {
		Gdx.app.exit();
	}

	@Override
	public Array<String> getRequiredAtlases() {
		Array<String> atlases = super.getRequiredAtlases();
		atlases.add("logos");
		atlases.add("terrain-general");
		return atlases;
	}

	/** Animates logo and buttons. */
	@Wire
	private static class AnimSystem extends BaseSystem {
		ComponentMapper<Button> bMapper;
		ComponentMapper<Display> dMapper;
		ComponentMapper<Position> pMapper;

		/**
		 * Fetched on the first processed frame rather than injected.
		 */
		private TagManager tagManager;
		private float animTime;
		/**
		 * Starts null, so the first frame's DELAY step counts as a change and its entry actions
		 * run.
		 */
		private Step prevStep;

		@Override
		protected void processSystem() {
			animTime += world.delta;

			if (tagManager == null) {
				tagManager = world.getSystem(TagManager.class);
			}

			// Returns null once animTime passes the total of all durations, about 0.917 seconds;
			// after that the system does nothing but keep adding to animTime.
			Step step = Step.get(animTime);
			if (step != null) {
				// Entry actions run once per step change: DELAY hides everything and disables the
				// button, BUTTON snaps the logo to alpha 1 and y 37, TEXT snaps the button to x 62
				// and enables it, DONE sets the text alpha to 1, so each tween ends exactly on its
				// target whatever the frame timing.
				if (step != prevStep) {
					Entity e;
					switch (step) {
						case DELAY:
							e = tagManager.getEntity("button");
							dMapper.get(e).visible = false;
							bMapper.get(e).enabled = false;
							dMapper.get(tagManager.getEntity("logo")).visible = false;
							dMapper.get(tagManager.getEntity("text")).visible = false;
							break;
						case LOGO:
							dMapper.get(tagManager.getEntity("logo")).visible = true;
							break;
						case BUTTON:
							dMapper.get(tagManager.getEntity("button")).visible = true;
							dMapper.get(tagManager.getEntity("logo")).alpha = 1f;
							pMapper.get(tagManager.getEntity("logo")).y = 80f - 43f;
							break;
						case TEXT:
							pMapper.get(tagManager.getEntity("button")).x = 62f;
							bMapper.get(tagManager.getEntity("button")).enabled = true;
							dMapper.get(tagManager.getEntity("text")).visible = true;
							break;
						case DONE:
							dMapper.get(tagManager.getEntity("text")).alpha = 1f;
							break;
						default:
							break;
					}
				}

				Entity e;
				float s;
				float animProg = Step.getAnimProg(animTime);
				switch (step) {
					case LOGO:
						e = tagManager.getEntity("logo");
						// The logo fades in and rises from -43 by 80 to 37, the same value the
						// BUTTON step snaps to.
						dMapper.get(e).alpha = Tweens.easeOutCube(animProg, 0f, 1f, 1f);
						pMapper.get(e).y = Tweens.easeOutCube(animProg, -43f, 80f, 1f);
						break;
					case BUTTON:
						e = tagManager.getEntity("button");
						// Start x is GameRes.screenOriginX minus the button's width, and it eases
						// toward 62, the x the button was created at.
						s = GameRes.screenOriginX - dMapper.get(e).displayable.getWidth();
						pMapper.get(e).x = Tweens.easeOutQuad(animProg, s, 62f - s, 1f);
						break;
					case TEXT:
						// The text fades in linearly over the TEXT step.
						dMapper.get(tagManager.getEntity("text")).alpha = animProg;
						break;
					default:
						break;
				}

				prevStep = step;
			}
		}

		@Override
		protected boolean checkProcessing() {
			// Always true, so processSystem runs every frame.
			return true;
		}

		/**
		 * Durations are in the same units as world.delta; cumulative ends are 0.05, 0.55, about
		 * 0.717, 0.883 and 0.917.
		 */
		enum Step {
			DELAY(1f / 20f),
			LOGO(1f / 2f),
			BUTTON(1f / 6f),
			TEXT(1f / 6f),
			DONE(1f / 30f)
			;
			private final float dur;

			Step(float dur) {
				this.dur = dur;
			}

			/**
			 * Caches values() once, since each values() call returns a new array; get and
			 * getAnimProg share it.
			 */
			private static Step[] steps;
			/**
			 * Walks steps, adding each duration to start: at t = 0.6, DELAY ends at 0.05, LOGO at
			 * 0.55, and 0.6 - 0.55 = 0.05 is under BUTTON's 1/6, so BUTTON is returned.
			 */
			public static Step get(float t) {
				if (steps == null) {
					steps = Step.values();
				}
				Step step;
				float start = 0f;
				for (int i = 0; i < steps.length; ++i) {
					step = steps[i];
					if (t - start < step.dur) {
						return step;
					}
					start += step.dur;
				}
				return null;
			}
			/**
			 * Same walk as get, returning the fraction through the current step: t = 0.6 gives
			 * 0.05 / (1/6) = 0.3; past the last step it returns 1.
			 */
			public static float getAnimProg(float t) {
				if (steps == null) {
					steps = Step.values();
				}
				float start = 0f;
				for (Step step : steps) {
					if (t - start < step.dur) {
						return (t - start) / step.dur;
					}
					start += step.dur;
				}
				return 1f;
			}
		}
	}

}
