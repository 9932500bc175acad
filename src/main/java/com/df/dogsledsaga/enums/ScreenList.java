/*
 * Maps each named screen of the game to a factory that builds its Screen, so a caller holding only
 * a constant can create the screen it stands for. Each constant overrides the abstract
 * getScreenInstance and may also override freshEachTime and isDebug, whose defaults at the end of
 * the enum both return false. Most factories just construct a screen class. TUTORIAL prepares race
 * and team state before building its screen. SAVE_SELECT and GUEST_BOOK build anonymous
 * LayoutBasedScreen subclasses that register extra systems and push a layout support pack onto the
 * world when shown.
 */
package com.df.dogsledsaga.enums;

import com.artemis.BaseSystem;
import com.artemis.WorldConfigurationBuilder;
import com.badlogic.gdx.Screen;
import com.df.dfgdxshared.managers.ScreenManager;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.factories.RaceTrackFactory;
import com.df.dogsledsaga.managers.RaceTrackManager;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screenlayout.LayoutBasedScreen;
import com.df.dogsledsaga.screenlayout.LayoutEditorScreen;
import com.df.dogsledsaga.screenlayout.supportpack.GuestBookLayoutSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.SaveSelectLayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.LayoutStackManagerSystem;
import com.df.dogsledsaga.screens.AssociationRosterScreen;
import com.df.dogsledsaga.screens.DebugMenuScreen;
import com.df.dogsledsaga.screens.DemoStartScreen;
import com.df.dogsledsaga.screens.DogManagementScreen;
import com.df.dogsledsaga.screens.DogNameEditorScreen;
import com.df.dogsledsaga.screens.IntroCutsceneKennelScreen;
import com.df.dogsledsaga.screens.KennelScreen;
import com.df.dogsledsaga.screens.LeagueUpScreen;
import com.df.dogsledsaga.screens.ListMenuScreen;
import com.df.dogsledsaga.screens.MainMenuScreen;
import com.df.dogsledsaga.screens.MapGamepadScreen;
import com.df.dogsledsaga.screens.MentorScreen;
import com.df.dogsledsaga.screens.MessageScreen;
import com.df.dogsledsaga.screens.MusherSelectScreen;
import com.df.dogsledsaga.screens.OptionsScreen;
import com.df.dogsledsaga.screens.PreRaceScreen;
import com.df.dogsledsaga.screens.RaceScreen;
import com.df.dogsledsaga.screens.ShouldRestartScreen;
import com.df.dogsledsaga.screens.TitleScreen;
import com.df.dogsledsaga.screens.TokenGetScreen;
import com.df.dogsledsaga.screens.UpdateKennelScreen;
import com.df.dogsledsaga.screens.confirmations.DeleteSaveConfirmationScreen;
import com.df.dogsledsaga.screens.demo.DemoEndScreen;
import com.df.dogsledsaga.screens.demo.DemoFirstRaceScreen;
import com.df.dogsledsaga.screens.demo.DemoProgressScreen;
import com.df.dogsledsaga.screens.demo.DemoTeamIntroScreen;
import com.df.dogsledsaga.screens.editors.DogCoordinateEditorScreen;
import com.df.dogsledsaga.screens.editors.HeadPositionerScreen;
import com.df.dogsledsaga.screens.editors.MusherEditorScreen;
import com.df.dogsledsaga.screens.editors.SceneEditorScreen;
import com.df.dogsledsaga.screens.tests.BuildingTestScreen;
import com.df.dogsledsaga.screens.tests.GameTextPanelTestScreen;
import com.df.dogsledsaga.screens.tests.HungerTestScreen;
import com.df.dogsledsaga.screens.tests.LightingTestScreen;
import com.df.dogsledsaga.screens.tests.PostRaceScreen;
import com.df.dogsledsaga.screens.tests.SceneScreenshotScreen;
import com.df.dogsledsaga.screens.tests.SledVarietyDemoScreen;
import com.df.dogsledsaga.screens.tests.StarburstTestScreen;
import com.df.dogsledsaga.screens.tests.TextTestScreen;
import com.df.dogsledsaga.screens.tests.net.ServerTestScreen;
import com.df.dogsledsaga.systems.postrace.WavingSweaterSystem;

/**
 * Implementing ScreenManager.IScreenType, the nested type of the imported com.df.dfgdxshared
 * manager, lets these constants be passed wherever that interface is expected; declaration order
 * fixes each constant's ordinal and its position in values().
 */
public enum ScreenList implements ScreenManager.IScreenType {
	/**
	 * A constant that overrides freshEachTime, like this one, reports true from it; constants
	 * without the override, such as MENU or HIRE, inherit false.
	 */
	TITLE_SCREEN {
		public Screen getScreenInstance() {
			return new TitleScreen();
		}

		@Override
		public boolean freshEachTime() {
			return true;
		}
	},
	MAIN_MENU {
		public Screen getScreenInstance() {
			return new MainMenuScreen();
		}

		@Override
		public boolean freshEachTime() {
			return true;
		}
	},
	PRE_RACE {
		public Screen getScreenInstance() {
			return new PreRaceScreen();
		}

		@Override
		public boolean freshEachTime() {
			return true;
		}
	},
	LEAGUE_UP {
		public Screen getScreenInstance() {
			return new LeagueUpScreen();
		}

		@Override
		public boolean isDebug() {
			return true;
		}

		@Override
		public boolean freshEachTime() {
			return true;
		}
	},
	/**
	 * A constant's name need not match its screen class: HIRE builds AssociationRosterScreen,
	 * TERRAIN_TEST builds BuildingTestScreen and TOKENS builds TokenGetScreen.
	 */
	HIRE {
		public Screen getScreenInstance() {
			return new AssociationRosterScreen();
		}

		@Override
		public boolean isDebug() {
			return true;
		}
	},
	MENU {
		@Override
		public Screen getScreenInstance() {
			return new ListMenuScreen();
		}
	},
	RACE {
		public Screen getScreenInstance() {
			return new RaceScreen();
		}

		@Override
		public boolean freshEachTime() {
			return true;
		}
	},
	/**
	 * TUTORIAL builds the same RaceScreen class as RACE and differs from RACE only in the setup
	 * done here before the screen is constructed.
	 */
	TUTORIAL {
		@Override
		public Screen getScreenInstance() {
			// A new tutorial track is created on every call and handed to
			// RaceTrackManager.setRaceTrack before the RaceScreen exists, so anything the screen
			// reads from the manager while it is constructed sees the tutorial track.
			RaceTrack raceTrack = RaceTrackFactory.createTutorialRaceTrack();
			RaceTrackManager.setRaceTrack(raceTrack);
			TeamData teamData = SaveDataManager.get().getTeamData();
			// Only an empty dogsForTask is filled, by appending all of activeDogLineup; a list
			// that already holds dogs is left as it is, so a selection made earlier carries into
			// the tutorial.
			if (teamData.dogsForTask.size == 0) {
				teamData.dogsForTask.addAll(teamData.activeDogLineup);
			}
			return new RaceScreen();
		}

		@Override
		public boolean isDebug() {
			return true;
		}

		@Override
		public boolean freshEachTime() {
			return true;
		}
	},
	MENTOR {
		@Override
		public Screen getScreenInstance() {
			return new MentorScreen();
		}

		@Override
		public boolean freshEachTime() {
			return true;
		}

		@Override
		public boolean isDebug() {
			return true;
		}
	},
	DOG_NAMING {
		@Override
		public Screen getScreenInstance() {
			return new DogNameEditorScreen();
		}

		@Override
		public boolean freshEachTime() {
			return true;
		}

		@Override
		public boolean isDebug() {
			return true;
		}
	},
	/**
	 * MESSAGE, like MENU and DOG_MENU, overrides only getScreenInstance, so both freshEachTime and
	 * isDebug stay false for it.
	 */
	MESSAGE {
		@Override
		public Screen getScreenInstance() {
			return new MessageScreen();
		}
	},
	DEMO_HOME {
		public Screen getScreenInstance() {
			return new DemoStartScreen();
		}
	},
	DEMO_END {
		@Override
		public Screen getScreenInstance() {
			return new DemoEndScreen();
		}

		@Override
		public boolean freshEachTime() {
			return true;
		}

		@Override
		public boolean isDebug() {
			return true;
		}
	},
	DELETE_SAVE_CONF {
		public Screen getScreenInstance() {
			return new DeleteSaveConfirmationScreen();
		}
	},
	/**
	 * SAVE_SELECT returns an anonymous LayoutBasedScreen rather than a named class; its content
	 * comes from SaveSelectLayoutSupportPack, whose systems are registered in addSystems and whose
	 * layout is pushed in show.
	 */
	SAVE_SELECT {
		public Screen getScreenInstance() {
			return new LayoutBasedScreen() {
				@Override
				protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
					super.addSystems(worldConfiguration);
					SaveSelectLayoutSupportPack.addSystems(worldConfiguration);
				}

				// Each call to show pushes a newly constructed pack onto world after the base
				// screen's own show has run.
				@Override
				public void show() {
					super.show();
					new SaveSelectLayoutSupportPack().push(world);
				}

				// The emptiness check follows super.render, so a layout stack emptied during this
				// frame's processing is refilled before the same render call returns.
				@Override
				public void render(float delta) {
					super.render(delta);
					// Push the pack again whenever the layout stack has been emptied.
					if (world.getSystem(LayoutStackManagerSystem.class).size() == 0) {
						new SaveSelectLayoutSupportPack().push(world);
					}
				}
			};
		}

		@Override
		public boolean freshEachTime() {
			return true;
		}
	},
	DOG_MENU {
		@Override
		public Screen getScreenInstance() {
			return new DogManagementScreen();
		}
	},
	COORDINATES {
		@Override
		public Screen getScreenInstance() {
			return new DogCoordinateEditorScreen();
		}

		@Override
		public boolean isDebug() {
			return true;
		}
	},
	HEAD_POS {
		@Override
		public Screen getScreenInstance() {
			return new HeadPositionerScreen();
		}

		@Override
		public boolean isDebug() {
			return true;
		}
	},
	HUNGER_TEST {
		@Override
		public Screen getScreenInstance() {
			return new HungerTestScreen();
		}
	},
	/**
	 * HUNGER_TEST, LIGHT_TEST and TERRAIN_TEST override neither flag, so unlike most test screens
	 * here they report false from isDebug.
	 */
	LIGHT_TEST {
		@Override
		public Screen getScreenInstance() {
			return new LightingTestScreen();
		}
	},
	TERRAIN_TEST {
		@Override
		public Screen getScreenInstance() {
			return new BuildingTestScreen();
		}
	},
	SCENE_EDITOR {
		@Override
		public Screen getScreenInstance() {
			return new SceneEditorScreen();
		}

		@Override
		public boolean isDebug() {
			return true;
		}

		@Override
		public boolean freshEachTime() {
			return true;
		}
	},
	DEBUG_MENU {
		@Override
		public Screen getScreenInstance() {
			return new DebugMenuScreen();
		}
	},
	TEXT_TEST {
		@Override
		public Screen getScreenInstance() {
			return new TextTestScreen();
		}

		@Override
		public boolean isDebug() {
			return true;
		}
	},
	GAME_TEXT_EDIT_TEST {
		@Override
		public Screen getScreenInstance() {
			return new GameTextPanelTestScreen();
		}

		@Override
		public boolean isDebug() {
			return true;
		}

		@Override
		public boolean freshEachTime() {
			return true;
		}
	},
	MUSHER_EDIT {
		@Override
		public Screen getScreenInstance() {
			return new MusherEditorScreen();
		}

		@Override
		public boolean isDebug() {
			return true;
		}
	},
	POST_RACE {
		@Override
		public Screen getScreenInstance() {
			return new PostRaceScreen();
		}

		@Override
		public boolean isDebug() {
			return true;
		}

		@Override
		public boolean freshEachTime() {
			return true;
		}
	},
	MUSHER_SELECT {
		@Override
		public Screen getScreenInstance() {
			return new MusherSelectScreen();
		}

		@Override
		public boolean freshEachTime() {
			return true;
		}
	},
	KENNEL {
		@Override
		public Screen getScreenInstance() {
			return new KennelScreen();
		}

		@Override
		public boolean freshEachTime() {
			return true;
		}
	},
	OPTIONS {
		@Override
		public Screen getScreenInstance() {
			return new OptionsScreen();
		}

		@Override
		public boolean freshEachTime() {
			return true;
		}
	},
	MAP_GAMEPAD {
		@Override
		public Screen getScreenInstance() {
			return new MapGamepadScreen();
		}

		@Override
		public boolean freshEachTime() {
			return true;
		}

		@Override
		public boolean isDebug() {
			return true;
		}
	},
	TOKENS {
		@Override
		public Screen getScreenInstance() {
			return new TokenGetScreen();
		}

		@Override
		public boolean isDebug() {
			return true;
		}

		@Override
		public boolean freshEachTime() {
			return true;
		}
	},
	OPENING_CINE {
		@Override
		public Screen getScreenInstance() {
			return new IntroCutsceneKennelScreen();
		}

		@Override
		public boolean isDebug() {
			return true;
		}

		@Override
		public boolean freshEachTime() {
			return true;
		}
	},
	LAYOUT_EDITOR_SCREEN {
		@Override
		public Screen getScreenInstance() {
			return new LayoutEditorScreen();
		}

		@Override
		public boolean isDebug() {
			return true;
		}

		@Override
		public boolean freshEachTime() {
			return true;
		}
	},
	STARBURST_TEST {
		@Override
		public Screen getScreenInstance() {
			return new StarburstTestScreen();
		}

		@Override
		public boolean isDebug() {
			return true;
		}
	},
	/**
	 * SERVER_TEST and CLIENT_TEST build the same ServerTestScreen class and differ only in its
	 * constructor argument: true here, false for CLIENT_TEST.
	 */
	SERVER_TEST {
		@Override
		public Screen getScreenInstance() {
			return new ServerTestScreen(true);
		}

		@Override
		public boolean isDebug() {
			return true;
		}
	},
	CLIENT_TEST {
		@Override
		public Screen getScreenInstance() {
			return new ServerTestScreen(false);
		}

		@Override
		public boolean isDebug() {
			return true;
		}
	},
	DEMO_TEAM_ANIM {
		@Override
		public Screen getScreenInstance() {
			return new DemoTeamIntroScreen();
		}

		@Override
		public boolean freshEachTime() {
			return true;
		}

		@Override
		public boolean isDebug() {
			return true;
		}
	},
	DEMO_PROG {
		@Override
		public Screen getScreenInstance() {
			return new DemoProgressScreen();
		}

		@Override
		public boolean freshEachTime() {
			return true;
		}

		@Override
		public boolean isDebug() {
			return true;
		}
	},
	DEMO_FIRST {
		@Override
		public Screen getScreenInstance() {
			return new DemoFirstRaceScreen();
		}

		@Override
		public boolean freshEachTime() {
			return true;
		}

		@Override
		public boolean isDebug() {
			return true;
		}
	},
	UPDATE_KENNEL {
		@Override
		public Screen getScreenInstance() {
			return new UpdateKennelScreen();
		}
	},
	SHOULD_RESTART {
		@Override
		public Screen getScreenInstance() {
			return new ShouldRestartScreen();
		}
	},
	SLED_VARIETY_DEMO {
		@Override
		public Screen getScreenInstance() {
			return new SledVarietyDemoScreen();
		}

		@Override
		public boolean isDebug() {
			return true;
		}
	},
	/**
	 * POST_RACE_TEST builds the same PostRaceScreen as POST_RACE with the same two flags; being a
	 * separate constant, it still compares unequal to POST_RACE.
	 */
	POST_RACE_TEST {
		@Override
		public Screen getScreenInstance() {
			return new PostRaceScreen();
		}

		@Override
		public boolean isDebug() {
			return true;
		}

		@Override
		public boolean freshEachTime() {
			return true;
		}
	},
	SCENE_SCREENSHOT {
		@Override
		public Screen getScreenInstance() {
			return new SceneScreenshotScreen();
		}

		@Override
		public boolean freshEachTime() {
			return true;
		}

		@Override
		public boolean isDebug() {
			return true;
		}
	},
	/**
	 * GUEST_BOOK, like SAVE_SELECT, builds an anonymous LayoutBasedScreen, but adds a
	 * WavingSweaterSystem instead of a pack's systems and has its screen disposed when hidden.
	 */
	GUEST_BOOK {
		@Override
		public Screen getScreenInstance() {
			return new LayoutBasedScreen() {
				@Override
				protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
					super.addSystems(worldConfiguration);
					// The extra system is added after the base systems, on the same builder.
					worldConfiguration.with(new WavingSweaterSystem());
				}

				@Override
				public void show() {
					super.show();
					// A new GuestBookLayoutSupportPack is pushed on every show, after the base
					// screen's own show has run.
					new GuestBookLayoutSupportPack().push(world);
				}

				// Disposal is requested on every hide, even though freshEachTime is left at false
				// for GUEST_BOOK.
				@Override
				public void hide() {
					super.hide();
					// The fully qualified name is needed because the imported ScreenManager is the
					// com.df.dfgdxshared class whose IScreenType this enum implements; this call
					// goes to com.df.dogsledsaga.managers.ScreenManager instead.
					com.df.dogsledsaga.managers.ScreenManager.getInstance().disposeScreen(GUEST_BOOK);
				}
			};
		}

		@Override
		public boolean isDebug() {
			return true;
		}
	},
	;

	/**
	 * Returns false unless a constant overrides it; the value is only reported here, and the enum
	 * itself never reads it.
	 */
	public boolean freshEachTime() {
		return false;
	}

	/**
	 * Every constant must supply this, and each implementation here constructs a new Screen on
	 * every call, so two calls never return the same object.
	 */
	public abstract Screen getScreenInstance();

	/**
	 * Returns false unless a constant overrides it; HIRE, COORDINATES and SERVER_TEST return true,
	 * while MENU, DEBUG_MENU and HUNGER_TEST keep false.
	 */
	public boolean isDebug() {
		return false;
	}
}
