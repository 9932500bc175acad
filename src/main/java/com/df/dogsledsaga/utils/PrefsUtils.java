/*
 * Stores game settings in a libGDX Preferences file named "prefs", reachable only through three
 * enums of boolean, string and int settings. Each constant reads and writes under its own enum
 * name as the key through the private accessors, which load the Preferences object on first use
 * and flush it after every write. Boolean setters save the value first and then push it into live
 * systems such as music, sound, cursor, window mode, vsync or gamepad mappings. Int values pass
 * through Range.limit with each constant's getMin and getMax on both read and write.
 */
package com.df.dogsledsaga.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.managers.MusicManager;
import com.df.dogsledsaga.managers.ScreenManager;

public class PrefsUtils {
	/**
	 * Stays null until the first read or write, since every accessor calls loadPrefs before
	 * touching it.
	 */
	private static Preferences prefs;

	private static void loadPrefs() {
		if (prefs == null) {
			prefs = Gdx.app.getPreferences("prefs");
		}
	}

	/**
	 * Preferences keeps puts in memory until flush, so each setter calls this right after its put;
	 * it does nothing if prefs was never loaded.
	 */
	private static void save() {
		if (prefs != null) {
			prefs.flush();
			System.out.println("prefs: saved");
		}
	}
	
	/**
	 * Indexes WindowMode.values() by the stored ordinal, which WINDOW_MODE.get() has already
	 * passed through Range.limit with a max of values().length - 1; reordering the WindowMode
	 * constants changes which mode a saved ordinal means.
	 */
	public static DogSledSaga.WindowMode getWindowMode(){
		return DogSledSaga.WindowMode.values()[IntPref.WINDOW_MODE.get()];
	}

	/**
	 * Writes made through the returned object skip the enum bounds and are not flushed by this
	 * class.
	 */
	public static Preferences getPrefs(){
		loadPrefs();
		return prefs;
	}
	
	// the accessors below are private so that only the PrefsUtils enums
	// can read and write preferences

	private static boolean getBoolean(BooleanPref field) {
		loadPrefs();
		// No constant overrides toString, so the key is the constant's name and renaming a
		// constant leaves its stored value under the old key; the fallback comes from getDefault,
		// so X360_MAPPINGS computes its own.
		return prefs.getBoolean(field.toString(), field.getDefault());
	}

	private static void setBoolean(BooleanPref field, boolean b) {
		loadPrefs();
		prefs.putBoolean(field.toString(), b);
		save();
	}

	private static int getInt(String field) {
		return getInt(field, 0);
	}

	private static int getInt(String field, int defaultInt) {
		loadPrefs();
		return prefs.getInteger(field, defaultInt);
	}

	private static void setInt(String field, int i) {
		loadPrefs();
		prefs.putInteger(field, i);
		save();
	}

	private static String getStringPref(String field, String defaultString){
		loadPrefs();
		return prefs.getString(field, defaultString);
	}

	private static void setStringPref(String field, String val) {
		loadPrefs();
		// A null value removes the key, so a later get returns the StringPref default, which is
		// null for both constants.
		if(val == null){
			prefs.remove(field);
		}else{
			prefs.putString(field, val);
		}
		save();
	}

	public static enum BooleanPref {// TODO internationalization
		MUSIC_ON("Music", true) {
			@Override
			public String getDescription() {
				return "Shortcut: M";
			}

			@Override
			public void set(boolean b) {
				// Calling super.set first stores the value before the dependent system is told
				// about it, the same order every override here uses.
				super.set(b);
				MusicManager.get().musicToggled(b);
			}
		},
		SOUND_ON("Sound effects", true) {
			@Override
			public void set(boolean b) {
				super.set(b);
				if (!b) {
					DogSledSaga.instance.soundEffectManager.stopAllSounds();
				}
			}
		},
		CATCH_CURSOR("Catch Cursor", false) {
			@Override
			public void set(boolean b) {
				super.set(b);
				Gdx.input.setCursorCatched(b);
				DogSledSaga.cursorHelper.setHWCursorVisible(false);
			}

			@Override
			public String getDescription() {
				return "Shortcut: U";
			}
		},
		SHARP_SCALE("Always Sharp scale", false) {
			@Override
			public String getDescription() {
				return "Shortcut: S";
			}

			@Override
			public void set(boolean b) {
				super.set(b);
				// todo figure out how to update viewport without mouseMoved event
				ScreenManager.getInstance().getCurrentScreenInstance().resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
			}
		},
		FULLSCREEN("Fullscreen", false) {
			@Override
			public String getDescription() {
				return "Shortcut: F";
			}

			@Override
			public void set(boolean b) {
				super.set(b);
				// Reapplies whatever mode getWindowMode derives from the stored WINDOW_MODE int.
				PrefsUtils.getWindowMode().apply(DogSledSaga.instance);
			}
		},
		BORDERLESS("Fullscreen Mode", false) {
			@Override
			public void set(boolean b) {
				super.set(b);
				PrefsUtils.getWindowMode().apply(DogSledSaga.instance);
			}

			@Override
			public String getDescription() {
				return "Shortcut: B";
			}
			
			@Override
			public String getTrueString() {
				return "Borderless windowed fullscreen";
			}
			
			@Override
			public String getFalseString() {
				return "Regular fullscreen";
			}
		},
		VSYNC("Vsync", true) {

			@Override
			public void set(boolean b) {
				super.set(b);
				Gdx.graphics.setVSync(b);
			}
			
			@Override
			public String getDescription() {
				return "Shortcut: V";
			}
		},
		GAME_CENTER_BLOCKED("Game Center Blocked", false),
		GAME_CENTER_AUTO("Game Center Auto Login", false),
		
		GPGS_BLOCKED("Google Play GS Blocked", false),
		GPGS_AUTO("Google Play GS Auto Login", false),

		DEMO_MODE("Demo Mode", false) {
			@Override
			public boolean hidden() {
				return true;
			}
		},
		AUTOSAVE_LAYOUT("Autosave layout", true) {
			@Override
			public boolean hidden() {
				return true;
			}
		},
		BLOCK_GAMEPAD("Block Gamepad", false) {
			@Override
			public void set(boolean b) {
				super.set(b);
				// The new value is already stored when the mappings are regenerated and installed.
				DogSledSaga.inputListener.setGamepadMappings(DogSledSaga.inputListener.generateGamepadMappings());
			}
		},
		X360_MAPPINGS("X360 Mappings", true) {
			@Override
			public void set(boolean b) {
				super.set(b);
				DogSledSaga.inputListener.setGamepadMappings(DogSledSaga.inputListener.generateGamepadMappings());
			}
			
			@Override
			protected boolean getDefault() {
				// Decided at each read instead of from defaultBool: true on desktop or when
				// Gdx.app is null, false on other application types, so the true passed to the
				// constructor is never returned by get.
				return Gdx.app == null || Gdx.app.getType() == Application.ApplicationType.Desktop;
			}
		},
		ALLOW_SEASONAL("Allow Seasonal", true);
		
		protected final String displayName;
		protected final boolean defaultBool;
		
		private BooleanPref(String displayName, boolean defaultBool){
			this.displayName = displayName;
			this.defaultBool = defaultBool;
		}
		
		public String getDisplayName(){
			return displayName;
		}

		public String getTrueString() {
			return "On";
		}
		
		public String getFalseString() {
			return "Off";
		}
		
		public String getValueString() {
			return get() ? getTrueString() : getFalseString();
		}

		public boolean hidden() {
			return false;
		}

		public boolean get() {
			return PrefsUtils.getBoolean(this);
		}

		public void set(boolean b) {
			PrefsUtils.setBoolean(this, b);
		}

		/**
		 * Goes through set, so a constant's side effects run, and returns the new value.
		 */
		public boolean toggle() {
			boolean b = !get();
			set(b);
			return b;
		}

		public String getDescription() {
			return displayName;
		}
		
		protected boolean getDefault(){
			return defaultBool;
		}
	}

	public static enum StringPref {
		SAVE_ID("Save ID"),
		GAMEPAD_MAPPINGS("Gamepad Mappings");
		
		final String displayName, defaultString;
		
		private StringPref(String displayName){
			this(displayName, null);
		}
		private StringPref(String displayName, String defaultString){
			this.displayName = displayName;
			this.defaultString = defaultString;
		}
		
		public String get() {
			return getStringPref(toString(), defaultString);
		}

		public void set(String val) {
			setStringPref(toString(), val);
		}

		public String getDescription() {
			return displayName;
		}
		public String getDisplayName(){
			return displayName;
		}
	}

	public static enum IntPref {
		MUSIC_VOL("Music volume", 5) {
			@Override
			public int getMax() {
				return 10;
			}
		},
		SFX_VOL("SFX volume", 10) {
			@Override
			public int getMax() {
				return 10;
			}
		},
		/**
		 * These defaults call Gdx.graphics while the IntPref constants are built at class
		 * initialization, so IntPref must not be touched before the graphics backend exists.
		 */
		FULLSCREEN_W("Screen Width", Gdx.graphics.getDisplayMode().width) {
			@Override
			public int getMin() {
				return 1;
			}

			@Override
			public int getMax() {
				// Integer.MAX_VALUE - 1 keeps getMax() + 1 in increment from overflowing.
				return Integer.MAX_VALUE - 1;
			}
		},
		FULLSCREEN_H("Screen Height", Gdx.graphics.getDisplayMode().height) {
			@Override
			public int getMin() {
				return 1;
			}

			@Override
			public int getMax() {
				return Integer.MAX_VALUE - 1;
			}
		},
		FULLSCREEN_BITS("Bit Depth", Gdx.graphics.getDisplayMode().bitsPerPixel) {
			@Override
			public int getMin() {
				return 1;
			}

			@Override
			public int getMax() {
				return Integer.MAX_VALUE - 1;
			}
		},
		FULLSCREEN_REFRESH("Refresh Rate", Gdx.graphics.getDisplayMode().refreshRate) {
			@Override
			public int getMin() {
				return 1;
			}

			@Override
			public int getMax() {
				return Integer.MAX_VALUE - 1;
			}
		},
		WINDOW_MODE("Window mode", DogSledSaga.WindowMode.WINDOW.ordinal()) {
			// Filled when this constant is constructed, so getMax is the last WindowMode ordinal.
			DogSledSaga.WindowMode windowModes[] = DogSledSaga.WindowMode.values();

			@Override
			public int getMax() {
				return windowModes.length - 1;
			}
		},
		MONITOR("Preferred Fullscreen Monitor", -1){
			@Override
			public int getMax() {
				return Gdx.graphics.getMonitors().length-1;
			}
			@Override
			public void set(int i) {
				super.set(i);
				// Stores the index in every mode but reapplies the window only while the current
				// mode is FULLSCREEN.
				DogSledSaga.WindowMode windowMode = PrefsUtils.getWindowMode();
				if (windowMode == DogSledSaga.WindowMode.FULLSCREEN) {
					windowMode.apply(DogSledSaga.instance);
				}
			}
			@Override
			public boolean hidden() {
				return true;
			}
		};

		final String displayName;
		final int defaultInt;

		private IntPref(String displayName, int defaultInt) {
			this.displayName = displayName;
			this.defaultInt = defaultInt;
		}

		public int get() {
			int i = getInt(toString(), defaultInt);
			// Range.limit runs on read as well as on write, so values already stored are checked
			// against the current bounds, such as MONITOR's monitor count.
			i = Range.limit(i, getMin(), getMax());
			return i;
		}

		public void set(int i) {
			setInt(toString(), Range.limit(i, getMin(), getMax()));
		}

		public int increment() {// wraps around
			// With the wraparound, MUSIC_VOL at 10 gives get() + 1 = 11, which against getMin 0
			// and getMax() + 1 = 11 goes back to 0; the result is saved through set.
			int i = Range.mod(get() + 1, getMin(), getMax() + 1);
			set(i);
			return i;
		}

		public int getMin() {
			return 0;
		}

		/**
		 * Every constant here overrides getMax; a new one should too, since get and set pass these
		 * base bounds of 0 and 0 to Range.limit.
		 */
		public int getMax() {
			return 0;
		}

		public boolean hidden() {
			return false;
		}

		public String getDescription() {
			return displayName;
		}
		public String getDisplayName(){
			return displayName;
		}
	}
	
}
