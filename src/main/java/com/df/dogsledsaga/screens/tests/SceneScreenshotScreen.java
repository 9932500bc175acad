/*
 * Cycles through every Scene value at night with a moon and stars, and steps through lighting
 * schemes on each FIRST button release. The current scene and scheme live in static indices, so
 * they persist when lift re-shows the screen. getRequiredAtlases builds and publishes the race
 * track for the current scene. addRenderSystems and initialize then read that track back from
 * RaceTrackManager. In initialize, the moon's Update action fades the moon and stars from
 * LightCycleSystem's next scheme, and the inserted bindings drive scene changes and the exit to
 * the main menu.
 */
package com.df.dogsledsaga.screens.tests;

import com.artemis.BaseSystem;
import com.artemis.Entity;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.LightingSchemeLoader;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings;
import com.df.dogsledsaga.controllers.abstracts.InputActions;
import com.df.dogsledsaga.enums.League;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.racetrackfields.Scene;
import com.df.dogsledsaga.factories.MoonFactory;
import com.df.dogsledsaga.factories.RaceTrackFactory;
import com.df.dogsledsaga.factories.SceneFactory;
import com.df.dogsledsaga.factories.TerrainFactory;
import com.df.dogsledsaga.managers.RaceTrackManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.screens.abstracts.RenderableScreen;
import com.df.dogsledsaga.systems.AnimationSystem;
import com.df.dogsledsaga.systems.LightCycleSystem;
import com.df.dogsledsaga.systems.ParentPositionSystem;
import com.df.dogsledsaga.systems.TerrainCameraSystem;
import com.df.dogsledsaga.systems.TerrainTileSystem;
import com.df.dogsledsaga.systems.WorldPosSystem;
import com.df.dogsledsaga.systems.race.PaddingUnderTerrainSystem;
import com.df.dogsledsaga.systems.renderers.SpriteRenderSystem;
import com.df.dogsledsaga.systems.renderers.StarsRenderSystem;
import com.df.dogsledsaga.systems.scenery.MoundsSystem;

import org.jetbrains.annotations.NotNull;

public class SceneScreenshotScreen extends RenderableScreen {
	
	/**
	 * When true, addSystems registers LightCycleSystem, whose next scheme drives the moon and star
	 * fade set up in initialize.
	 */
	static private final boolean LIGHT_CYCLE = true;
	
	static final Scene[] scenes = Scene.values();
	/**
	 * The indices are static so the current scene and scheme persist when the screen is shown
	 * again.
	 */
	static int sceceIndex = 0;
	static int lightSchemeIndex = 0;
	/**
	 * With a count of 1, the first FIRST lift already exceeds lightSchemeCount-1 (1 > 0), so each
	 * press moves straight to the next scene.
	 */
	static int lightSchemeCount = 1;
	
	@Override
	protected void prepare(WorldConfigurationBuilder worldConfigBuilder) {
		// Nothing else calls getRequiredAtlases; its side effect installs this screen's track
		// before addRenderSystems and initialize read it.
		getRequiredAtlases();
	}

	@Override
	protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
		worldConfiguration.with(new BaseSystem[]{new TerrainCameraSystem()});
		worldConfiguration.with(new BaseSystem[]{new WorldPosSystem()});
		worldConfiguration.with(new BaseSystem[]{new ParentPositionSystem()});
		worldConfiguration.with(new BaseSystem[]{new TerrainTileSystem()});
		worldConfiguration.with(new BaseSystem[]{new PaddingUnderTerrainSystem()});
		worldConfiguration.with(new BaseSystem[]{new AnimationSystem(null)});
		worldConfiguration.with(new BaseSystem[]{new MoundsSystem(null)});
		if (LIGHT_CYCLE) worldConfiguration.with(new BaseSystem[]{new LightCycleSystem()});
	}
	
	@Override
	protected void initialize() {
		super.initialize();
		
		// This is the track getRequiredAtlases stored during prepare; its scheme is "Clear" until
		// a FIRST lift swaps the sprite lighting.
		RaceTrack raceTrack = RaceTrackManager.getRaceTrack();
		spriteRenderSystem.setLightingScheme(raceTrack.lightingScheme);
		
		TerrainFactory.createTerrain(world, raceTrack);
		SceneFactory.createScene(world, raceTrack.startScene.getEntries(), 0f, raceTrack.night);
		
		// This is the same condition addRenderSystems uses, so StarsRenderSystem is registered
		// whenever this block fetches it; getRequiredAtlases sets night and clears snowFall, so
		// the block runs each time.
		if (raceTrack.night && !raceTrack.snowFall) {
			final Entity moon = MoonFactory.createMoon(world);
			final LightCycleSystem lightCycleSystem = world.getSystem(LightCycleSystem.class);
			final StarsRenderSystem starsRenderSystem = world.getSystem(StarsRenderSystem.class);
			final Display moonDisplay = moon.getComponent(Display.class);
			
			// Fades the moon and stars in or out whenever the upcoming scheme switches between night and day
			moon.edit().create(Update.class).action = new Update.Action() {
				// Seconds since the night/day state last changed; each change resets it to 0 so
				// the fade restarts.
				float t;
				// This starts false, so if the first next scheme is not night, the update begins a
				// fade-out from nearly full alpha.
				boolean wasNight;
				// Fade length in seconds.
				final float dur = 0.26666668f;
				
				@Override
				public void update(World world) {
					LightingScheme nextScheme = lightCycleSystem.getNextScheme();
					// A null next scheme counts as day, and this match ignores case.
					boolean nightNow = nextScheme != null && nextScheme.name.toLowerCase().contains("night");
					if (nightNow != wasNight) t = 0;
					wasNight = nightNow;
					// Once the fade has run its length, alpha keeps its last value until the next
					// switch.
					if (t >= dur) return;
					// Adding delta before dividing makes the first frame count: at 60 fps, (0 +
					// 0.0167) / 0.2667 ≈ 0.0625, and alpha reaches 1 after about 16 frames.
					float alpha = Range.clamp((t + world.delta)/dur);
					// Day runs the same ramp in reverse, from about 0.94 down to 0.
					if (!nightNow) alpha = 1 - alpha;
					moonDisplay.alpha = alpha;
					starsRenderSystem.setMasterAlpha(alpha);
					t += world.delta;
				}
			};
		}
		
		// Inserting at index 0 puts these bindings before any already in inputActionsArray.
		inputActionsArray.insert(0, getInputActions());
	}
	
	@NotNull
	private InputActions getInputActions() {
		return new InputActions() {
			@Override
			protected ButtonInputActionBindings createButtonBindings() {
				ButtonInputActionBindings bindings = new ButtonInputActionBindings();
				
				bindings.bind(ButtonInputActionBindings.ButtonInput.FIRST, new ButtonInputActionBindings.Binding() {
					@Override
					public boolean press() {
						return true;
					}
					
					@Override
					public boolean lift() {
						boolean needsRefresh = false;
						// The old index is kept so the night test below can compare the old scheme
						// with the new one.
						int prevLightSchemeIndex = lightSchemeIndex;
						lightSchemeIndex++;
						if (lightSchemeIndex > lightSchemeCount-1) {
							// This wraps from the last Scene back to the first: (n-1 + 1) % n = 0.
							sceceIndex = (sceceIndex + 1)%scenes.length;
							lightSchemeIndex = 0;
							needsRefresh = true;
						}
						else {
							// Moving between a night and a non-night scheme name forces a full
							// re-show instead of a lighting swap; this match is case-sensitive.
							boolean wasNight = LightingSchemeLoader.getSchemeByIndex(prevLightSchemeIndex).name.contains("night");
							boolean isNight = LightingSchemeLoader.getSchemeByIndex(lightSchemeIndex).name.contains("night");
							if (wasNight != isNight) needsRefresh = true;
						}
						// Re-showing the screen is what applies a new scene, because the track is
						// built from sceceIndex in getRequiredAtlases.
						if (needsRefresh) ScreenManager.getInstance().show(ScreenList.SCENE_SCREENSHOT);
						else {
							// The night/day state is unchanged, so only the sprite lighting scheme
							// is replaced and nothing is rebuilt.
							LightingScheme scheme = LightingSchemeLoader.getSchemeByIndex(lightSchemeIndex);
							SceneScreenshotScreen.this.world.getSystem(SpriteRenderSystem.class).setLightingScheme(scheme);
						}
						return true;
					}
				});
				
				bindings.bind(ButtonInputActionBindings.ButtonInput.BACK, new ButtonInputActionBindings.Binding() {
					@Override
					public boolean press() {
						return true;
					}
					
					@Override
					public boolean lift() {
						// Both indices are reset so the next visit starts at the first scene and
						// scheme.
						lightSchemeIndex = 0;
						sceceIndex = 0;
						ScreenManager.getInstance().show(ScreenList.MAIN_MENU);
						return true;
					}
				});
				
				return bindings;
			}
		};
	}
	
	@Override
	protected void addRenderSystems(WorldConfigurationBuilder worldConfiguration) {
		super.addRenderSystems(worldConfiguration);
		RaceTrack raceTrack = RaceTrackManager.getRaceTrack();
		if (raceTrack.night && !raceTrack.snowFall) {
			// The system is registered with the world so initialize can fetch it with getSystem;
			// it is placed first in renderSystems and also added to passiveSystems.
			StarsRenderSystem system = new StarsRenderSystem();
			worldConfiguration.with(new BaseSystem[]{system});
			renderSystems.insert(0, system);
			passiveSystems.add(system);
		}
	}
	
	@Override
	public Array<String> getRequiredAtlases() {
		// Builds a League.ONE track forced to the current scene, the "Clear" scheme, night and no
		// snowfall, and publishes it through RaceTrackManager before listing the atlases.
		RaceTrack raceTrack = RaceTrackFactory.createRaceTrack(League.ONE);
		raceTrack.startScene = scenes[sceceIndex];
		raceTrack.lightingScheme = LightingSchemeLoader.getSchemeByName("Clear");
		raceTrack.night = true;
		raceTrack.snowFall = false;
		RaceTrackManager.setRaceTrack(raceTrack);
		
		Array<String> atlases = new Array<>();
		atlases.add("basics");
		atlases.add("race-basics");
		atlases.add("wood-board");
		atlases.add("effect-icons");
		atlases.add("terrain-general");
		atlases.add("terrain-mountain-ridge-wrap");
		atlases.add("terrain-mountain-one");
		
		// A scene without an atlas of its own adds nothing here.
		if (raceTrack.startScene.getAtlasName() != null) atlases.add(raceTrack.startScene.getAtlasName());
		// This avoids a duplicate entry when the scene's own atlas is already scene-general.
		if (!atlases.contains("scene-general", false)) {
			atlases.add("scene-general");
		}
		// This is always true here, because night is set above.
		if (raceTrack.night) {
			atlases.add("night-basics");
			atlases.add("terrain-nitelite");
		}
		
		return atlases;
	}
}
