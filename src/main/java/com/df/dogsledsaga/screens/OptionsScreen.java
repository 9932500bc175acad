/*
 * Builds the options menu as a vertical list of rows under a scroll parent, each row a label
 * paired with a switcher, checkbox or button from OptionsScreenFactory. One row counter advances
 * after each control or separator, so rows are numbered in creation order and platform-only rows
 * shift every row below them. Each switcher action is called with a direction and reads and writes
 * preferences directly; with a direction of zero nothing is written. On desktop, changing window
 * mode or resolution enables the apply button, which is looked up by its tag.
 */
package com.df.dogsledsaga.screens;

import com.artemis.BaseSystem;
import com.artemis.Entity;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.c.ui.ScrollParent;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.Song;
import com.df.dogsledsaga.factories.menu.OptionsScreenFactory;
import com.df.dogsledsaga.managers.MusicManager;
import com.df.dogsledsaga.screens.abstracts.AbstractMenuScreen;
import com.df.dogsledsaga.systems.postrace.WavingSweaterSystem;
import com.df.dogsledsaga.systems.ui.ScrollSystem;
import com.df.dogsledsaga.utils.PrefsUtils;
import com.df.dogsledsaga.utils.StringUtils;

import java.util.Comparator;

/** Options screen.
 * */
public class OptionsScreen extends AbstractMenuScreen {
	/**
	 * Tag the switcher actions use to find the apply button; createApplyButton is called only on
	 * desktop, the only platform with switchers that look it up.
	 */
	public static final String APPLY_BUTTON_TAG = "OptionsApply";

	/**
	 * Adds scrolling for the option rows and the waving sweater system whose entity initialize
	 * later dims.
	 */
	@Override
	protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
		worldConfiguration.with(new BaseSystem[] {
				new ScrollSystem(),
		});
		worldConfiguration.with(new BaseSystem[] {
				new WavingSweaterSystem(),
		});
	}

	@Override
	protected void initialize() {
		super.initialize();

		TagManager tagManager = world.getSystem(TagManager.class);

		// Dims the waving sweater to alpha 0.07 on this screen; it relies on an entity tagged
		// "WavingSweaterTag" existing once super.initialize() has run.
		tagManager.getEntity("WavingSweaterTag").getComponent(WavingSweaterSystem.WavingSweater.class).alpha = 0.07f;

		Entity scrollParentEntity = tagManager.getEntity("ScrollParent");
		ScrollParent scrollParent = scrollParentEntity.getComponent(ScrollParent.class);
		scrollParent.selectedChildMode = true;

		Button button = scrollParentEntity.getComponent(Button.class);
		// The scroll parent's button rectangle is set to span the factory's X and W.
		button.rectangle.x = OptionsScreenFactory.X;
		button.rectangle.width = OptionsScreenFactory.W;

		scrollParent.upArrowEntity = OptionsScreenFactory.createScrollIndicator(world, true);
		scrollParent.downArrowEntity = OptionsScreenFactory.createScrollIndicator(world, false);

		// each label shares its row with the control that follows it
		int row = 0;

		// Computed once and reused by all three desktop checks below.
		boolean isDesktop = Gdx.app.getType() == Application.ApplicationType.Desktop;

		if (isDesktop) {
			OptionsScreenFactory.createApplyButton(world);
		}
		// This separator takes row 0, so the first label and control share row 1.
		OptionsScreenFactory.createSeparator(world, row++);

		if (isDesktop) {
			OptionsScreenFactory.createLabel(world, "Window Mode", row);
			OptionsScreenFactory.createOptionSwitcher(world, new OptionsScreenFactory.OptionSwitcherAction() {
				DogSledSaga.WindowMode[] modes = DogSledSaga.WindowMode.values();

				@Override
				public String switchOption(int dir) {
					// Reads the stored ordinal each call and wraps with Range.mod; with three
					// modes and a stored ordinal of 2, dir +1 gives mod(3, 3) = 0, the first mode.
					DogSledSaga.WindowMode mode = DogSledSaga.WindowMode.values()[
					        Range.mod(PrefsUtils.IntPref.WINDOW_MODE.get() + dir, modes.length)
							];
					if (dir != 0) {
						PrefsUtils.IntPref.WINDOW_MODE.set(mode.ordinal());
						world.getSystem(TagManager.class).getEntity(APPLY_BUTTON_TAG).getComponent(Button.class).action.setEnabled(true);
					}
					return mode.toString();
				}
			}, row++);

			// Copied into a libGDX Array so it can be sorted in place.
			final Array<Graphics.DisplayMode> displayModes = new Array<Graphics.DisplayMode>(Gdx.graphics.getDisplayModes());
			// Orders by pixel count, largest first, then by higher bits per pixel, then by higher
			// refresh rate; 1920x1080 (2,073,600 pixels) sorts before 1280x720 (921,600 pixels).
			displayModes.sort(new Comparator<Graphics.DisplayMode>() {
				public int compare(Graphics.DisplayMode m1, Graphics.DisplayMode m2) {
					int pixels1 = m1.width * m1.height, pixels2 = m2.width * m2.height;
					if (pixels1 != pixels2) {
						return pixels1 > pixels2 ? -1 : 1;
					}
					if (m1.bitsPerPixel != m2.bitsPerPixel) {
						return m1.bitsPerPixel > m2.bitsPerPixel ? -1 : 1;
					}
					if (m1.refreshRate != m2.refreshRate) {
						return m1.refreshRate > m2.refreshRate ? -1 : 1;
					}
					return 0;
				}
			});

			int w = PrefsUtils.IntPref.FULLSCREEN_W.get(),
					h = PrefsUtils.IntPref.FULLSCREEN_H.get(),
					bits = PrefsUtils.IntPref.FULLSCREEN_BITS.get(),
					refresh = PrefsUtils.IntPref.FULLSCREEN_REFRESH.get();
			// Because of the sort, the fallback index 0 is the mode with the most pixels.
			int seekingPrefIndex = 0; // will select the first one if none found for the pref
			for (int i = 0; i < displayModes.size; ++i) {
				Graphics.DisplayMode mode = displayModes.get(i);
				if (mode.width == w
						&& mode.height == h
						&& mode.bitsPerPixel == bits
						&& mode.refreshRate == refresh) {
					seekingPrefIndex = i;
					break;
				}
			}
			// A final copy is needed because seekingPrefIndex is reassigned and the anonymous
			// class below captures it.
			final int foundPrefIndex = seekingPrefIndex;

			OptionsScreenFactory.createLabel(world, "Fullscreen Resolution", row);
			OptionsScreenFactory.createOptionSwitcher(world, new OptionsScreenFactory.OptionSwitcherAction() {
				// Unlike the window mode switcher, this one keeps its own index, starting at the
				// matched saved mode, and on a change writes all four fullscreen prefs together.
				int displayModeIndex = foundPrefIndex;

				@Override
				public String switchOption(int dir) {
					displayModeIndex = Range.mod(displayModeIndex + dir, displayModes.size);
					Graphics.DisplayMode mode = displayModes.get(displayModeIndex);
					if (dir != 0) {
						PrefsUtils.IntPref.FULLSCREEN_W.set(mode.width);
						PrefsUtils.IntPref.FULLSCREEN_H.set(mode.height);
						PrefsUtils.IntPref.FULLSCREEN_BITS.set(mode.bitsPerPixel);
						PrefsUtils.IntPref.FULLSCREEN_REFRESH.set(mode.refreshRate);
						world.getSystem(TagManager.class).getEntity(APPLY_BUTTON_TAG).getComponent(Button.class).action.setEnabled(true);
					}
					// Gives labels such as "1920x1080 (32) 60hz".
					return mode.width + "x" + mode.height + " (" + mode.bitsPerPixel + ") " + mode.refreshRate + "hz";
				}
			}, row++);

			OptionsScreenFactory.createLabel(world, "VSync", row);
			OptionsScreenFactory.createSimpleBooleanCheckbox(world, PrefsUtils.BooleanPref.VSYNC, row++);
		}

		OptionsScreenFactory.createLabel(world, "Sharp Scale Only", row);
		OptionsScreenFactory.createSimpleBooleanCheckbox(world, PrefsUtils.BooleanPref.SHARP_SCALE, row++);

		OptionsScreenFactory.createSeparator(world, row++);

		OptionsScreenFactory.createLabel(world, "Music Enabled", row);
		OptionsScreenFactory.createSimpleBooleanCheckbox(world, PrefsUtils.BooleanPref.MUSIC_ON, row++);

		OptionsScreenFactory.createLabel(world, "Music Volume", row);
		OptionsScreenFactory.createOptionSwitcher(world, new OptionsScreenFactory.OptionSwitcherAction() {
			@Override
			public String switchOption(int dir) {
				if (dir != 0) {
					// Adds the direction to the stored volume and then rereads it, so the label
					// shows whatever the preference holds.
					PrefsUtils.IntPref.MUSIC_VOL.set(PrefsUtils.IntPref.MUSIC_VOL.get() + dir);
				}
				int vol = PrefsUtils.IntPref.MUSIC_VOL.get();
				String s = "";
				// Draws a ten-cell bar: a volume of 4 gives "||||''''''", followed by the volume
				// padded by StringUtils.padZeroes to two places.
				for (int i = 0; i < 10; ++i) {
					s += (i < vol ? "|" : "'");
				}
				s += " " + StringUtils.padZeroes(vol, 2);
				// On a change with nothing playing, starts menu music so the new volume can be
				// heard; otherwise, including a zero-direction call, it reapplies the volume to
				// the current music.
				if (dir != 0 && !MusicManager.get().isPlaying()) {
					MusicManager.get().playNewMusic(Song.Tag.MENU);
				}
				else {
					MusicManager.get().updateMusicVolume();
				}
				return s;
			}
		}, row++);

		OptionsScreenFactory.createSeparator(world, row++);

		OptionsScreenFactory.createLabel(world, "SFX Enabled", row);
		OptionsScreenFactory.createSimpleBooleanCheckbox(world, PrefsUtils.BooleanPref.SOUND_ON, row++);

		OptionsScreenFactory.createLabel(world, "SFX Volume", row);
		OptionsScreenFactory.createOptionSwitcher(world, new OptionsScreenFactory.OptionSwitcherAction() {
			@Override
			public String switchOption(int dir) {
				if (dir != 0) {
					PrefsUtils.IntPref.SFX_VOL.set(PrefsUtils.IntPref.SFX_VOL.get() + dir);
				}
				// Same bar format as music volume, but nothing is played on change.
				int vol = PrefsUtils.IntPref.SFX_VOL.get();
				String s = "";
				for (int i = 0; i < 10; ++i) {
					s += (i < vol ? "|" : "'");
				}
				s += " " + StringUtils.padZeroes(vol, 2);
				return s;
			}
		}, row++);

		OptionsScreenFactory.createSeparator(world, row++);

		OptionsScreenFactory.createLabel(world, "Allow Seasonal", row);
		OptionsScreenFactory.createSimpleBooleanCheckbox(world, PrefsUtils.BooleanPref.ALLOW_SEASONAL, row++);

		OptionsScreenFactory.createSeparator(world, row++);

		OptionsScreenFactory.createLabel(world, "Block Gamepad", row);
		OptionsScreenFactory.createSimpleBooleanCheckbox(world, PrefsUtils.BooleanPref.BLOCK_GAMEPAD, row++);

		if (isDesktop) {
			OptionsScreenFactory.createLabel(world, "Use default X360 Mappings", row);
			OptionsScreenFactory.createSimpleBooleanCheckbox(world, PrefsUtils.BooleanPref.X360_MAPPINGS, row++);
		}

		// Both gamepad mapping buttons are left out only on iOS, and each takes its own row.
		if (Gdx.app.getType() != Application.ApplicationType.iOS) {
			OptionsScreenFactory.createMapGamepadButton(world, row++);
			OptionsScreenFactory.createClearGamepadMappingsButton(world, row++);
		}

		// Closes the list with a separator after the last row.
		OptionsScreenFactory.createSeparator(world, row++);
	}

	@Override
	protected boolean hasPadding() {
		return false;
	}

	@Override
	public ScreenList getBackButtonDestination() {
		return ScreenList.MAIN_MENU;
	}
}
