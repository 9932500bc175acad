/*
 * Runs the game on libGDX. create sets up the save manager, log level, exception handler, input,
 * screen manager and gamepad listener, and render then moves through three stages. The first frame
 * clears to the menu colour, renders once and queues the atlas, sounds and songs. Later frames
 * pump the AssetManager until it finishes, when postLoad initializes atlases, loads the expected
 * save and shows a screen. After that, each frame updates input, music, screens, saves and
 * services. Static fields such as instance, cursorHelper, inputListener and debug are shared
 * global state, and platform differences go through overridable defaults such as
 * createGameService, createSaveServices, setFullscreen and getOSString.
 */
package com.df.dogsledsaga;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.profiling.GLProfiler;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.df.dfgdxshared.Game;
import com.df.dfgdxshared.utils.FileUtils;
import com.df.dfgdxshared.utils.GLStateUtils;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.controllers.InputListener;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.display.managers.RendererManager;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.Song;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.gameservice.GameServiceStub;
import com.df.dogsledsaga.gameservice.IGameService;
import com.df.dogsledsaga.gameservice.ISaveService;
import com.df.dogsledsaga.gameservice.LocalSaveService;
import com.df.dogsledsaga.managers.GameStrings;
import com.df.dogsledsaga.managers.MusicManager;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.managers.SoundEffectManager;
import com.df.dogsledsaga.managers.TeamDataSnapshotManager;
import com.df.dogsledsaga.screenlayout.systems.editing.Scene2DUpdateSystem;
import com.df.dogsledsaga.utils.DateUtils;
import com.df.dogsledsaga.utils.Objects;
import com.df.dogsledsaga.utils.PrefsUtils;
import com.df.dogsledsaga.utils.StringUtils;

import org.jetbrains.annotations.NotNull;

/** GDX Game implementation for common logic */
public class DogSledSaga extends Game {
	public static final String VERSION_NUMBER = "1.0.9";
	public static int BUILD_NUMBER = 0;
	private static final boolean FORCE_DEBUG_LOG_MOBILE = false;
	private static final boolean FORCE_DEBUG_MODE_MOBILE = false;
	/**
	 * Replaced in create by getOSString.
	 */
	public static String OS = "???";
	public static boolean IS_1_0_ALLOWED = true;
	public static GameStrings gameStringsManager;
	public static final boolean SYS_MOUSE = false;
	private static final boolean LOG_EVENTS = false;
	public static InputListener inputListener;
	/**
	 * Set once in create from the debug file check. isDebugAllowed() with no argument returns this
	 * cached value.
	 */
	private static boolean debug;
	/**
	 * Reassigned in the constructor, create, render and resume, and cleared to null in dispose.
	 */
	public static DogSledSaga instance;

	public enum WindowMode {
		WINDOW,
		FULLSCREEN,
		BORDERLESS;

		/**
		 * Delegates to setFullscreen, which does nothing in this class.
		 */
		public void apply(DogSledSaga game) {
			game.setFullscreen(this);
		}
	}


	public TextureAtlasManager atlasManager;
	public AssetManager assetManager;
	public DateUtils dateUtils;
	public IGameService gameService = null;
	public Array<ISaveService> saveServices;
	public SaveDataManager saveDataManager;
	public TeamDataSnapshotManager teamDataSnapshotManager;

	public SoundEffectManager soundEffectManager;
	public MusicManager musicManager;
	public static ICursorHelper cursorHelper;
	public UncaughtExceptionHandler exceptionHandler;
	private GLProfiler glProfiler;

	/**
	 * The preference alone is enough. Otherwise a save must exist and be of type DEMO, and the
	 * null and existence checks short-circuit before getTeamData is called.
	 */
	public static boolean isDemo() {
		SaveDataManager saveManager = SaveDataManager.get();
		return PrefsUtils.BooleanPref.DEMO_MODE.get() ||
				(saveManager != null && saveManager.saveFileExists() && saveManager.getTeamData()
						  .type == TeamData.Type.DEMO);
	}

	public DogSledSaga (String saveBasePath, ICursorHelper cursorHelper) {
		super("dogsledsaga", "Dog Sled Saga", saveBasePath,
				  GameRes.VIRTUAL_WIDTH, GameRes.VIRTUAL_HEIGHT,
				  ScreenList.class, ScreenList.TITLE_SCREEN);
		// Stored statically before create runs. create calls setHWCursorVisible on it, so it must
		// not be null.
		DogSledSaga.cursorHelper = cursorHelper;
		instance = this;
	}
	@Override public void create() {
		instance = this;
		saveDataManager = new SaveDataManager();
		// Passing true checks whether a file named "debug" exists, rather than reading the cached
		// flag.
		debug = isDebugAllowed(true);
		Gdx.app.setLogLevel(debug ? Application.LOG_DEBUG : Application.LOG_INFO);
		Gdx.app.log("DogSledSaga", "debug " + debug);
		OS = getOSString();
		exceptionHandler = getExceptionHandler();
		// only install the global uncaught exception handler when not debugging
        if (!debug) {
            Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
        }
        inputListener = new InputListener();
		glProfiler = new GLProfiler(Gdx.graphics);
		Gdx.graphics.setTitle("Dog Sled Saga");
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setCatchMenuKey(true);

		// With pedantic off, setting a uniform or attribute a shader lacks does not throw.
		ShaderProgram.pedantic = false;
		ScreenManager.getInstance().initialize(this);

		cursorHelper.setHWCursorVisible(false);

		// Routes gamepad events through the same InputListener used for other input.
		Controllers.addListener(inputListener.getGamepadListener());
	}

	protected String getOSString() {
		Application.ApplicationType applicationType = Gdx.app.getType();
		if (applicationType == Application.ApplicationType.Desktop)
			return OSChecker.OS + "_" + OSChecker.ARCH;
		else return applicationType.toString();
	}

	@NotNull protected UncaughtExceptionHandler getExceptionHandler() {
		return new UncaughtExceptionHandler();
	}


	@Override public void render () {
		instance = this;
		// First stage: runs on a single frame, because setupLoad sets loadStarted.
		if(!loadStarted) {
			clearToMenuBG();
			super.render();
			setupLoad();
		}
		else if(!loaded) {
			clearToMenuBG();
			updateLoad();
		}
		else {
			float delta = Gdx.graphics.getDeltaTime();
			inputListener.update(delta);
			MusicManager.get().update(delta);
			super.render();
			// Runs after the screens render, followed by the game service and then each save
			// service.
			saveDataManager.update(delta);
			gameService.update(delta);

			for (ISaveService saveService : saveServices) {
				saveService.update(delta);
			}

			if (glProfiler.isEnabled()) {
				// The profiler's counters are reset each frame only while it is enabled.
				glProfiler.reset();
			}
		}


	}

	long loadStartTime;
	boolean loadStarted,loaded;
	/**
	 * Sums the frame deltas spent in the loading stage.
	 */
	float loadTime;
	private void updateLoad() {
		loadTime += Gdx.graphics.getDeltaTime();
		// On desktop, finishLoading blocks until every queued asset is loaded, so update returns
		// true on the first loading frame.
		if(Gdx.app.getType() == Application.ApplicationType.Desktop) assetManager.finishLoading();
		boolean finished = assetManager.update();
		if(finished) postLoad();
	}
	private void setupLoad() {
		loaded = false;
		loadStarted = true;
		loadStartTime = TimeUtils.nanoTime();
		// Guarded so that a repeated setup reuses existing managers. The services below are
		// created again each time.
		if(atlasManager == null) {atlasManager = new TextureAtlasManager();}
		if(gameStringsManager == null) {gameStringsManager = new GameStrings();}

		gameService = createGameService();
		saveServices = createSaveServices();
		// Assets are queued only when no AssetManager exists. dispose sets it to null, so a later
		// setup queues them again.
		if(assetManager == null) {
			assetManager = new AssetManager();
			if(soundEffectManager == null) {
				soundEffectManager = new SoundEffectManager(SoundEffect.values(), assetManager);
			}
			if(musicManager == null) musicManager = new MusicManager();
			// Lets managed textures be reloaded through this AssetManager after the GL context is
			// lost.
			Texture.setAssetManager(assetManager);
			FileHandle listHandle = Gdx.files.internal("data/atlases/list.txt");
			// Converts CRLF and CR to LF before splitting, so each line gives one atlas name. For
			// example, "a\r\nb\rc\n" becomes ["a","b","c"], because split drops trailing empty
			// strings.
			String[] atlases = listHandle.readString(StringUtils.UTF_8).replaceAll("\\r?\\n|\\r", "\n").split("\n");
			atlasManager.atlasNames = new Array<String>(atlases);
			// Only the combined atlas is queued. The names read above are only recorded for
			// atlasManager.
			assetManager.load("data/atlases/all/all.atlas", TextureAtlas.class);
			for(SoundEffect sfx : SoundEffect.values()) {
				for(String sound : sfx.getAllNames()) {
					// Builds sfx/<name><ext> for every name of every effect, with the extension
					// taken from the sound manager.
					String sfxPath = "sfx/" + sound + soundEffectManager.getSoundExt();
					assetManager.load(sfxPath, Sound.class);
				}
			}
			for(Song song : Song.values()) {
				assetManager.load(song.getPath(), Music.class);
			}

		}

	}
	private void postLoad() {
		atlasManager.init();
		long loadFinished = TimeUtils.nanoTime();
		long ns = loadFinished - loadStartTime;
		// Nanoseconds become milliseconds, then seconds. For example, 2,500,000,000 ns gives 2500
		// ms, which prints 2.5.
		Gdx.app.log("DogSledSaga", "loaded in " + (TimeUtils.nanosToMillis(ns) / 1000f) + " seconds");
		dateUtils = new DateUtils();
		// Set before the save loads and a screen is shown, so the next render takes the main-loop
		// branch.
		loaded = true;

		saveDataManager.updateToMultiSave();
		saveDataManager.loadExpectedSave();

		ScreenList currentScreen = ScreenManager.getInstance().getCurrentScreenList();
		// No current screen means a fresh start. The demo check runs after the expected save has
		// loaded, so it can read its type.
		if(currentScreen == null) {
			screenManager.show(isDemo() ? ScreenList.DEMO_HOME : ScreenList.TITLE_SCREEN);
		}
		else {
			setScreen(ScreenManager.getInstance().getScreenInstance(currentScreen));
		}
	}

	private void clearToMenuBG() {
		Color menuBG = CommonColor.MENU_BG.get();
		GLStateUtils gl = GLStateUtils.get();
		gl.glClearColor(menuBG.r, menuBG.g, menuBG.b, 1f);
		// Covers the whole back buffer, whatever viewport the game set.
		gl.glViewport(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	}

	@Override public void dispose() {
		super.dispose();

		gameService.dispose();
		for(ISaveService ss : saveServices) {
			// Skips any save service equal to the game service, so one object acting as both is
			// disposed only once.
			if(!Objects.equals(ss, gameService)) ss.dispose();
		}
		setScreen(null);
		ScreenManager.getInstance().dispose();
		assetManager.dispose();
		assetManager = null;
		atlasManager.dispose();
		atlasManager = null;
		RendererManager.dispose();

		if(Scene2DUpdateSystem.skin != null) {
			Scene2DUpdateSystem.skin.dispose();
			// The shared skin is static and is nulled after disposal, so a later check sees it is
			// gone.
			Scene2DUpdateSystem.skin = null;
		}

		soundEffectManager.dispose();
		soundEffectManager = null;
		musicManager.dispose();
		musicManager = null;
		// Cleared last, after every manager has been released.
		instance = null;
	}

	@Override public void pause() {
		super.pause();
	}

	@Override public void resume() {
		instance = this;
		super.resume();
	}

	@Override
	public boolean allowStretchFramebuffer() {
		return PrefsUtils.BooleanPref.SHARP_SCALE.get();
	}

	public void toggleFullscreen () {
		// In this class isFullscreen always returns true, so the target is WINDOW unless
		// isFullscreen is overridden.
		WindowMode toMode = isFullscreen() ? WindowMode.WINDOW :
				  (PrefsUtils.BooleanPref.BORDERLESS.get() ? WindowMode.BORDERLESS : WindowMode.FULLSCREEN);
		toMode.apply(this);
		// Stores the ordinal, with WINDOW as 0, FULLSCREEN as 1 and BORDERLESS as 2. Reordering
		// the enum changes what saved values mean.
		PrefsUtils.IntPref.WINDOW_MODE.set(toMode.ordinal());
	}
	public boolean isFullscreen () {
		return true;
	}

	public void setFullscreen(WindowMode windowMode) {
	}
	public static boolean isDebugAllowed() {
		return isDebugAllowed(false);
	}
	/**
	 * True reads the file system on every call. False returns the value cached in create.
	 */
	public static boolean isDebugAllowed(boolean checkFile) {
		return checkFile ? FileUtils.fileExists("debug") : debug;
	}

	/**
	 * Default is the stub service. It is called on each loading setup.
	 */
	public IGameService createGameService() {
		return new GameServiceStub();
	}
	/**
	 * Default list holds a single local save service.
	 */
	public Array<ISaveService> createSaveServices() {
		Array<ISaveService> services = new Array<ISaveService>();
		services.add(new LocalSaveService());
		return services;
	}
	public void getTextInput(Input.TextInputListener textInputListener, String title, String text, String hint) {
		Gdx.input.getTextInput(textInputListener, title, text, hint);
	}

}
