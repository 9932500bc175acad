package com.df.dogsledsaga;

import com.artemis.World;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.ControllerManager;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.screens.abstracts.RenderableScreen;
import com.df.dogsledsaga.utils.PrefsUtils;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;

/**
 * Runs the real game headless: libGDX's headless backend for files, audio and prefs, a GL20 that
 * draws nothing but answers the status queries, and frames driven by the test. Each harness gets
 * its own save folder and fresh prefs.
 */
public class GameHarness {
	private static HeadlessApplication app;
	public final DogSledSaga game;
	public final String saveDir;

	public GameHarness() {
		this(false);
	}

	public GameHarness(boolean debug) {
		this(newSaveDir(debug));
	}

	private static String newSaveDir(boolean debug) {
		setupBackend();
		String saveDir = "save-" + System.nanoTime() + "/";
		if (debug) Gdx.files.external(saveDir + "debug").writeString("", false);
		PrefsUtils.getPrefs().clear();
		PrefsUtils.getPrefs().flush();
		return saveDir;
	}

	/**
	 * A restart: boots a new game on an earlier harness's save folder, keeping the prefs. Dispose
	 * the earlier harness first.
	 */
	public GameHarness(String saveDir) {
		setupBackend();
		this.saveDir = saveDir;
		game = new DogSledSaga(saveDir, new CursorHelperStub());
		game.create();
		game.resize(852, 480);
		// The first frame queues loading, the next ones load (on the loader's thread) and show the
		// first screen.
		for (int i = 0; i < 30000 && !game.loaded; i++) {
			frames(1);
			sleep(1);
		}
		frames(3);
	}

	private static synchronized void setupBackend() {
		if (app != null) return;
		try {
			System.setProperty("user.home", Files.createTempDirectory("game-home").toString());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		// Negative: the backend's own loop ends after create, and the test renders the frames.
		config.renderInterval = -1;
		app = new HeadlessApplication(new ApplicationAdapter() {}, config);
		sleep(200);
		Gdx.graphics = new TestGraphics();
		// Controller listeners are kept so a test can send controller events (there is no pad).
		Controllers.preferredManager = TestControllerManager.class.getName();
		// Nothing leaves this machine: every HTTP request is recorded and fails.
		Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class[] {Net.class}, (proxy, method, args) -> {
			if (method.getName().equals("sendHttpRequest")) {
				lastHttpRequest = (Net.HttpRequest) args[0];
				((Net.HttpResponseListener) args[1]).failed(new java.io.IOException("no network in tests"));
			}
			return method.getReturnType() == boolean.class ? false : null;
		});
		Gdx.input = new MockInput() {
			InputProcessor processor;

			@Override public void setInputProcessor(InputProcessor processor) {
				this.processor = processor;
			}

			@Override public InputProcessor getInputProcessor() {
				return processor;
			}
		};
		Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[] {GL20.class}, (proxy, method, args) -> {
			switch (method.getName()) {
				case "glGetShaderiv":
				case "glGetProgramiv":
					// Compile and link status: success; counts of active attributes/uniforms: 0.
					((IntBuffer) args[2]).put(0, args[1].equals(GL20.GL_COMPILE_STATUS) || args[1].equals(GL20.GL_LINK_STATUS) ? 1 : 0);
					return null;
				case "glCheckFramebufferStatus":
					return GL20.GL_FRAMEBUFFER_COMPLETE;
				case "glGetString":
				case "glGetShaderInfoLog":
				case "glGetProgramInfoLog":
					return "";
			}
			if (method.getName().startsWith("glGen") || method.getName().startsWith("glCreate")) return 1;
			Class<?> type = method.getReturnType();
			if (type == boolean.class) return false;
			if (type == int.class) return 0;
			if (type == float.class) return 0f;
			return null;
		});
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException ignored) {
		}
	}

	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			app.executeRunnables();
			game.render();
			// Work handed to the game's worker threads (saves) finishes before the next frame, as it
			// would within a frame's real time, however busy the machine is.
			for (int wait = 0; wait < 5000 && game.async.tasks.size > 0 && !game.async.tasks.peek().update(); wait++) sleep(1);
		}
	}

	/** Renders until the screen shows or the frames run out; returns the current screen. */
	public ScreenList waitFor(ScreenList screen, int maxFrames) {
		for (int i = 0; i < maxFrames && screen() != screen; i++) frames(1);
		frames(2);
		return screen();
	}

	/** Title → Space → main menu, settled; returns the screen shown. */
	public ScreenList toMainMenu() {
		waitFor(ScreenList.TITLE_SCREEN, 30);
		frames(300);
		key(Input.Keys.SPACE);
		ScreenList shown = waitFor(ScreenList.MAIN_MENU, 200);
		frames(60);
		return shown;
	}

	/** Main menu → Options. */
	public ScreenList toOptions() {
		key(Input.Keys.DOWN);
		key(Input.Keys.SPACE);
		return waitFor(ScreenList.OPTIONS, 200);
	}

	/** F2 on the title (needs the debug file), then the screen's entry in the debug menu. */
	public ScreenList openDebugScreen(ScreenList screen) {
		waitFor(ScreenList.TITLE_SCREEN, 30);
		frames(60);
		key(Input.Keys.F2);
		waitFor(ScreenList.DEBUG_MENU, 200);
		// Entry 0 toggles demo mode; the debug screens follow in ScreenList order.
		int index = 1;
		for (ScreenList s : ScreenList.values()) {
			if (s == screen) break;
			if (s.isDebug()) index++;
		}
		for (int i = 0; i < index; i++) key(Input.Keys.DOWN);
		key(Input.Keys.SPACE);
		return waitFor(screen, 200);
	}

	/** The current screen's artemis world. */
	public World world() {
		return ((RenderableScreen) ScreenManager.getInstance().getCurrentScreenInstance()).getWorld();
	}

	public ScreenList screen() {
		return ScreenManager.getInstance().getCurrentScreenList();
	}

	public InputProcessor input() {
		return Gdx.input.getInputProcessor();
	}

	public void key(int keycode) {
		input().keyDown(keycode);
		frames(1);
		input().keyUp(keycode);
		frames(2);
	}

	/** A click at game coordinates (426x240, y up), on the 852x480 test window. */
	public void click(float x, float y) {
		int sx = Math.round(x * 2), sy = Math.round(480 - y * 2);
		input().mouseMoved(sx, sy);
		frames(1);
		input().touchDown(sx, sy, 0, 0);
		frames(1);
		input().touchUp(sx, sy, 0, 0);
		frames(2);
	}

	/** Presses at (x1, y1), drags to (x2, y2) in steps, one frame each, and releases; game coordinates. */
	public void drag(float x1, float y1, float x2, float y2, int steps) {
		int sx = Math.round(x1 * 2), sy = Math.round(480 - y1 * 2);
		input().mouseMoved(sx, sy);
		frames(1);
		input().touchDown(sx, sy, 0, 0);
		frames(1);
		for (int i = 1; i <= steps; i++) {
			sx = Math.round((x1 + (x2 - x1) * i / steps) * 2);
			sy = Math.round(480 - (y1 + (y2 - y1) * i / steps) * 2);
			input().touchDragged(sx, sy, 0);
			frames(1);
		}
		input().touchUp(sx, sy, 0, 0);
		frames(2);
	}

	/** Holds a key down for the given number of frames, then releases it. */
	public void hold(int keycode, int heldFrames) {
		input().keyDown(keycode);
		frames(heldFrames);
		input().keyUp(keycode);
		frames(1);
	}

	public FileHandle saveFile(String path) {
		return Gdx.files.external(saveDir + path);
	}

	public void dispose() {
		game.dispose();
	}

	/** The last HTTP request the game sent (each one fails, see setupBackend). */
	public static Net.HttpRequest lastHttpRequest;

	/** The controller listeners registered through Controllers, to send controller events to. */
	public static Array<ControllerListener> controllerListeners() {
		return Controllers.getListeners();
	}

	public static class TestControllerManager implements ControllerManager {
		final Array<ControllerListener> listeners = new Array<>();

		@Override public Array<Controller> getControllers() { return new Array<>(); }
		@Override public void addListener(ControllerListener listener) { listeners.add(listener); }
		@Override public void removeListener(ControllerListener listener) { listeners.removeValue(listener, true); }
		@Override public Array<ControllerListener> getListeners() { return listeners; }
		@Override public void clearListeners() { listeners.clear(); }
	}

	static class TestGraphics extends MockGraphics {
		final DisplayMode mode = new DisplayMode(852, 480, 60, 24) {};
		final Monitor monitor = new Monitor(0, 0, "test") {};

		@Override public int getWidth() { return 852; }
		@Override public int getHeight() { return 480; }
		@Override public int getBackBufferWidth() { return 852; }
		@Override public int getBackBufferHeight() { return 480; }
		@Override public float getDeltaTime() { return RenderableScreen.TIMESTEP; }
		@Override public float getRawDeltaTime() { return RenderableScreen.TIMESTEP; }
		@Override public DisplayMode getDisplayMode() { return mode; }
		@Override public DisplayMode getDisplayMode(Monitor monitor) { return mode; }
		@Override public DisplayMode[] getDisplayModes() { return new DisplayMode[] {mode}; }
		@Override public DisplayMode[] getDisplayModes(Monitor monitor) { return getDisplayModes(); }
		@Override public Monitor getPrimaryMonitor() { return monitor; }
		@Override public Monitor getMonitor() { return monitor; }
		@Override public Monitor[] getMonitors() { return new Monitor[] {monitor}; }
	}
}
