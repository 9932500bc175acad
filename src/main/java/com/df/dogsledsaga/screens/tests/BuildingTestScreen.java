/*
 * Builds a test scene from a tutorial race track's terrain and places one building cluster, taken
 * from the entity tagged Layer4, at the horizontal middle of the screen. addSystems registers the
 * position, terrain, forestation and building systems the world needs. initialize then creates the
 * terrain, generates the cluster sprite and records the span that sprite covers on its layer.
 * render and the R key both dispose and re-show the screen registered as TERRAIN_TEST. The pause
 * methods work only on the gamePaused and preventPause flags and the pauseUI bag.
 */
package com.df.dogsledsaga.screens.tests;

import com.artemis.Entity;
import com.artemis.WorldConfigurationBuilder;
import com.artemis.managers.TagManager;
import com.artemis.utils.Bag;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.scenery.BuildingCluster;
import com.df.dogsledsaga.c.scenery.TerrainFiveForestation;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.racetrackfields.Scene;
import com.df.dogsledsaga.factories.RaceTrackFactory;
import com.df.dogsledsaga.factories.TerrainFactory;
import com.df.dogsledsaga.factories.TrackEntityFactory;
import com.df.dogsledsaga.managers.RaceTrackManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.screens.abstracts.RenderableScreen;
import com.df.dogsledsaga.systems.BuildingClusterSystem;
import com.df.dogsledsaga.systems.FadeOutSystem;
import com.df.dogsledsaga.systems.ForestationSystem;
import com.df.dogsledsaga.systems.ParentPositionSystem;
import com.df.dogsledsaga.systems.TerrainTileSystem;
import com.df.dogsledsaga.systems.WorldPosSystem;
import com.df.dogsledsaga.systems.race.PaddingUnderTerrainSystem;
import com.df.dogsledsaga.systems.trackEntities.CrossbarFinishLineSystem;
import com.df.dogsledsaga.systems.trackEntities.PerspectiveSwitcherSystem;
import com.df.dogsledsaga.utils.FloatPair;
import com.df.dogsledsaga.utils.WorldPosUtils;

public class BuildingTestScreen extends RenderableScreen implements IPausableScreen, InputProcessor {
	/**
	 * Static, so its value carries over when the screen is disposed and a new instance is shown;
	 * render flips it on each call.
	 */
	private static boolean reloadScreen;

	private boolean gamePaused;
	/**
	 * Entities that unpauseGame deletes from the world.
	 */
	private Bag<Entity> pauseUI = new Bag<>();

	/**
	 * While true, pauseGame leaves gamePaused unchanged.
	 */
	private boolean preventPause;
	
	public RaceTrack raceTrack;

	@Override
	protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
		// Taken from RaceTrackManager here, then replaced in initialize by a newly created
		// tutorial track.
		raceTrack = RaceTrackManager.getRaceTrack();
		worldConfiguration.with(new WorldPosSystem(this));
		worldConfiguration.with(new ParentPositionSystem(this));
		worldConfiguration.with(new FadeOutSystem(this));
		worldConfiguration.with(new CrossbarFinishLineSystem(this));
		worldConfiguration.with(new PerspectiveSwitcherSystem(this));
		worldConfiguration.with(new TerrainTileSystem(this));
		worldConfiguration.with(new TerrainFiveForestation.TerrainFiveForestationSystem());
		worldConfiguration.with(new ForestationSystem(this));
		worldConfiguration.with(new BuildingClusterSystem(this));
		worldConfiguration.with(new PaddingUnderTerrainSystem());
	}

	@Override
	protected void initialize() {
		super.initialize();

		// Terrain is built for this new track, and its lighting scheme is applied to the sprite
		// renderer further down.
		raceTrack = RaceTrackFactory.createTutorialRaceTrack();
		TerrainFactory.createTerrain(world, raceTrack);
		
		BuildingClusterSystem bld = world.getSystem(BuildingClusterSystem.class);
		bld.setCheckProcessing(false);
		// Requires an entity tagged Layer4 carrying a BuildingCluster to exist once the terrain is
		// created; the cluster's layer is used for every placement step below.
		BuildingCluster clust = world.getSystem(TagManager.class).getEntity("Layer4").getComponent(BuildingCluster.class);
		
		// Picks a segment width between the cluster's minSegW and maxSegW before the sprite is
		// generated from it.
		clust.segmentWidth = Rand.range(clust.minSegW, clust.maxSegW);
		clust.clusterOn = true;
		NestedSprite nested = bld.createBuildingClusterNestedSprite(clust);
		
		// Left edge that centres the sprite on screen: a 100-pixel-wide sprite starts 50 pixels
		// left of MIDDLE_X.
		float xPos = GameRes.MIDDLE_X - nested.getWidth()/2f;
		// Converted from screen to world X through the layer's parallax ratio, so the display
		// appears at that screen position on this layer.
		float tX = WorldPosUtils.screenToWorldX(xPos, 0, clust.layer.layerList.getParallaxRatio());
		TrackEntityFactory.createForestationClusterDisplay(world, nested, tX, clust.layer);
		
		// Right edge in world units, found by dividing the screen width by the parallax ratio: a
		// 100-pixel sprite on a layer with ratio 0.5 spans 200 world units.
		float tRX = tX + (nested.getWidth()/clust.layer.layerList.getParallaxRatio());
		// Stores the world span the display covers in the layer's blankOnlyRanges list.
		clust.layer.blankOnlyRanges.add(new FloatPair(tX, tRX));

		spriteRenderSystem.setLightingScheme(raceTrack.lightingScheme);

		// Registers this screen for the key events handled in keyUp.
		inputMultiplexer.addProcessor(this);
	}


	@Override
	public void render(float delta) {
		super.render(delta);
		// Because the flag is flipped on every call, the reload below runs on every second call,
		// with the count carried across instances.
		reloadScreen = !reloadScreen;
		if(reloadScreen) {
			ScreenManager.getInstance().disposeScreen(ScreenList.TERRAIN_TEST);
			ScreenManager.getInstance().show(ScreenList.TERRAIN_TEST);
		}
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void resume() {
		super.resume();
	}

	@Override
	public void pause() {
		super.pause();

		// Pausing the application also marks the game paused, unless pausing is prevented.
		pauseGame();
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public Array<String> getRequiredAtlases() {
		Array<String> atlases = new Array<>();
		atlases.add("basics");
		atlases.add("race-basics");
		atlases.add("menu-basics");
		atlases.add("terrain-general");
		atlases.add("terrain-mountain-ridge-wrap");
		atlases.add("terrain-mountain-one");
		atlases.add("night-basics");
		atlases.add("terrain-nitelite");
		// Adds one atlas per Scene value, so the atlas of every scene is requested for this test.
		for(Scene scene : Scene.values()) {
			atlases.add(scene.getAtlasName());
		}
		return atlases;
	}

	@Override
	public void hide() {
		super.hide();
		// Leaving the screen silences every sound effect and pauses the game.
		DogSledSaga.instance.soundEffectManager.stopAllSounds();
		pauseGame();
	}
	
	
	@Override
	public void pauseGame() {
		// Does nothing if the game is already paused or setPreventPause(true) was called; no pause
		// UI is created here.
		if(!gamePaused && !preventPause) {
			gamePaused = true;
		}
	}

	
	@Override
	public void unpauseGame() {
		if(gamePaused) {
			gamePaused = false;
			// delete all pauseUI entities:
			int count = pauseUI.size();
			for(int i = 0; i < count; i++) {
				pauseUI.get(i).deleteFromWorld();
			}
		}
	}	

	@Override
	public void toggleHidePause() {

	}

	@Override
	public void togglePause() {
		if(!gamePaused) {
			pauseGame();
		} else {
			unpauseGame();
		}
	}

	@Override
	public boolean isPausedGame() {
		return gamePaused;
	}

	@Override
	public boolean isPausePrevented() {
		return preventPause;
	}

	@Override
	public void setPreventPause(boolean preventPause) {
		this.preventPause = preventPause;
	}

	@Override
	public boolean keyDown(int keycode) {
		
		
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		// Releasing R disposes and re-shows TERRAIN_TEST; returning false still lets later
		// processors see the key.
		if(keycode == Keys.R) {
			ScreenManager.getInstance().disposeScreen(ScreenList.TERRAIN_TEST);
			ScreenManager.getInstance().show(ScreenList.TERRAIN_TEST);	
		}
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}
}
