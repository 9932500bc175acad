package com.df.dogsledsaga;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.df.dogsledsaga.utils.PrefsUtils;

/**
 * Desktop start: a window at twice the 426x240 game size. The save folder is relative to the
 * user's home (libGDX external files): ~/.dogsled/.
 */
public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setWindowedMode(852, 480);
		// The game plays at 60 frames a second, also where vsync is off or unavailable.
		config.setForegroundFPS(60);
		new Lwjgl3Application(new DesktopGame(".dogsled/"), config);
	}

	/** The game with the desktop's window modes, applied from the prefs at start. */
	static class DesktopGame extends DogSledSaga {
		private WindowMode windowMode = WindowMode.WINDOW;

		DesktopGame(String saveBasePath) {
			super(saveBasePath, new CursorHelperStub());
		}

		@Override public void create() {
			super.create();
			Gdx.graphics.setVSync(PrefsUtils.BooleanPref.VSYNC.get());
			setFullscreen(PrefsUtils.getWindowMode());
		}

		@Override public boolean isFullscreen() {
			return windowMode != WindowMode.WINDOW;
		}

		@Override public void setFullscreen(WindowMode windowMode) {
			this.windowMode = windowMode;
			Graphics.Monitor monitor = Gdx.graphics.getMonitors()[PrefsUtils.IntPref.MONITOR.get()];
			Graphics.DisplayMode current = Gdx.graphics.getDisplayMode(monitor);
			switch (windowMode) {
				case FULLSCREEN:
					for (Graphics.DisplayMode mode : Gdx.graphics.getDisplayModes(monitor)) {
						if (mode.width == PrefsUtils.IntPref.FULLSCREEN_W.get() && mode.height == PrefsUtils.IntPref.FULLSCREEN_H.get()
								&& mode.bitsPerPixel == PrefsUtils.IntPref.FULLSCREEN_BITS.get()
								&& mode.refreshRate == PrefsUtils.IntPref.FULLSCREEN_REFRESH.get()) current = mode;
					}
					Gdx.graphics.setFullscreenMode(current);
					break;
				case BORDERLESS:
					Gdx.graphics.setUndecorated(true);
					Gdx.graphics.setWindowedMode(current.width, current.height);
					break;
				default:
					Gdx.graphics.setUndecorated(false);
					Gdx.graphics.setWindowedMode(852, 480);
			}
		}
	}
}
