/*
 * Builds a night-time kennel scene under the "Amber night" lighting and opens with the camera left
 * of the kennel. A scripted entity then eases the camera to the sitting musher and afterwards
 * starts the opening-cinematic overseer. addSystems and addRenderSystems set up the world, with
 * the star renderer placed first in the render order. initialize builds the terrain, scene, kennel
 * and musher, then calls createCameraScriptEntity. That call must come last, because the script
 * looks up the entities tagged "Terrain", "CameraTarget" and "KennelMusher" when it is created.
 */
package com.df.dogsledsaga.screens;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.LightingSchemeLoader;
import com.df.dogsledsaga.c.camera.CameraTarget;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.menu.kennel.KennelOverseer;
import com.df.dogsledsaga.c.scenery.TerrainFiveForestation;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.enums.MusherType;
import com.df.dogsledsaga.enums.TerrainLayerList;
import com.df.dogsledsaga.enums.racetrackfields.Scene;
import com.df.dogsledsaga.factories.MoonFactory;
import com.df.dogsledsaga.factories.SceneFactory;
import com.df.dogsledsaga.factories.TerrainFactory;
import com.df.dogsledsaga.managers.MusicManager;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenTransitionManager;
import com.df.dogsledsaga.screenlayout.LayoutEditorScreen;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screens.abstracts.RenderableScreen;
import com.df.dogsledsaga.systems.AnimationSystem;
import com.df.dogsledsaga.systems.BuildingClusterSystem;
import com.df.dogsledsaga.systems.CrawlTextSystem;
import com.df.dogsledsaga.systems.DisposeActionSystem;
import com.df.dogsledsaga.systems.FadeOutSystem;
import com.df.dogsledsaga.systems.ForestationSystem;
import com.df.dogsledsaga.systems.ParentPositionSystem;
import com.df.dogsledsaga.systems.ShrubberySystem;
import com.df.dogsledsaga.systems.TerrainCameraSystem;
import com.df.dogsledsaga.systems.TerrainTileSystem;
import com.df.dogsledsaga.systems.WorldPosSystem;
import com.df.dogsledsaga.systems.race.PaddingUnderTerrainSystem;
import com.df.dogsledsaga.systems.renderers.StarsRenderSystem;
import com.df.dogsledsaga.systems.scenery.MoundsSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.WorldPosUtils;

public class IntroCutsceneKennelScreen extends RenderableScreen {
	LightingScheme lightingScheme;

	@Override
	protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
		LayoutEditorScreen.addLayoutSyncSystems(worldConfiguration, false);
		worldConfiguration.with(new CrawlTextSystem());
		worldConfiguration.with(new FadeOutSystem());
		// UPDATE
		// CAMERA/POS
		worldConfiguration.with(new OpeningCineScreen.OpeningCinematicOverseerSystem());
		worldConfiguration.with(new TerrainFiveForestation.TerrainFiveForestationSystem());
		worldConfiguration.with(new ForestationSystem(null));
		worldConfiguration.with(new ShrubberySystem(null));
		worldConfiguration.with(new BuildingClusterSystem(null));
		worldConfiguration.with(new MoundsSystem(null));
		worldConfiguration.with(new TerrainCameraSystem());
		worldConfiguration.with(new WorldPosSystem());
		worldConfiguration.with(new ParentPositionSystem());
		worldConfiguration.with(new TerrainTileSystem());
		worldConfiguration.with(new PaddingUnderTerrainSystem());
		// RENDERING
		worldConfiguration.with(new AnimationSystem());
	}

	@Override
	protected void addRenderSystems(WorldConfigurationBuilder worldConfiguration) {
		super.addRenderSystems(worldConfiguration);
		StarsRenderSystem starsRenderSystem = new StarsRenderSystem();
		worldConfiguration.with(starsRenderSystem);
		// Inserted at index 0 so it runs ahead of every render system the superclass added to
		// renderSystems.
		renderSystems.insert(0, starsRenderSystem);
		passiveSystems.add(starsRenderSystem);
	}

	@Override
	public void show() {
		super.show();
		// Music already playing fades out as the screen appears.
		MusicManager.get().fadeOutMusic();
	}

	@Override
	protected void initialize() {
		super.initialize();
		TeamData teamData = SaveDataManager.get().getTeamData();
		// Clears the opening-cinematic notification on the saved team data.
		Notification.OPENING_CINE.clear(teamData);
		lightingScheme = LightingSchemeLoader.getSchemeByName("Amber night");
		spriteRenderSystem.setLightingScheme(lightingScheme);

//		TERRAIN
		MoonFactory.createMoon(world);
		Entity terrainEntity = TerrainFactory.createKennelTerrain(world, lightingScheme);
		TerrainCamera terrainCam = terrainEntity.getComponent(TerrainCamera.class);
		Entity camTargetEntity = KennelScreen.createCameraTarget(world);
		CameraTarget target = camTargetEntity.getComponent(CameraTarget.class);
		// The camera's x, the target's x and the target's WorldPos x are all set to the same
		// value, so the camera has no gap to close while the scene is built around it.
		terrainCam.y = 120f;
		terrainCam.yOffset = -16f;
		terrainCam.maintainVelocity = false;
		WorldPos cameraTargetPos = camTargetEntity.getComponent(WorldPos.class);
		target.x = 500f;
		terrainCam.x = 500f;
		cameraTargetPos.x = 500f;
		terrainCam.target = target;

		// Scene entries start 200 units left of the camera, at 300 while the camera sits at 500.
		SceneFactory.createScene(world, Scene.KENNEL_SCREEN.getEntries(), terrainCam.x - 200f, false);

//		KENNEL ENTITY
		KennelOverseer overseer = new KennelOverseer();
		Entity kennelEntity = KennelScreen.createKennel(world, teamData, terrainCam, overseer);
		Position kennelPosition = kennelEntity.getComponent(Position.class);

		KennelScreen.createStoveAndWoodpile(world, teamData.kennelSlots, kennelPosition);
		KennelScreen.createSittingMusher(world, teamData, kennelPosition);

		// CINE
		int camX = overseer.minCamX - 200;
		target.x = camX;
		terrainCam.x = camX;
		cameraTargetPos.x = camX;
		createCameraScriptEntity(world, new Runnable() {
			@Override public void run() {
				// OPENING CINE OVERSEER
				OpeningCineScreen.createOverseer(world);
			}
		});
	}
	
	@Override protected Array<ScreenTransitionManager.ScreenTransition> getTransitionsOut () {
		Array<ScreenTransitionManager.ScreenTransition> transitionsOut = super.getTransitionsOut();
		// Keeps the superclass transitions and adds DIP_TO_BLACK to them.
		transitionsOut.addAll(new ScreenTransitionManager.ScreenTransition[]{ScreenTransitionManager.ScreenTransition.DIP_TO_BLACK});
		return transitionsOut;
	}

	@Override public Array<String> getRequiredAtlases () {
		TeamData teamData = SaveDataManager.get().getTeamData();
		MusherType musherType = teamData.musherType;
		// The last atlas name depends on the saved team's musher type, so team data must exist
		// before the assets are loaded.
		return Array.with(
				"basics",
				"menu-basics",
				"kennel-screen",
				"race-basics",
				"terrain-general",
				"terrain-mountain-ridge-wrap",
				"terrain-mountain-one",
				"race-details",
				"wood-board",
				"day-task-icons",
				"fatigue-bar",
				"effect-icons",
				"kennel-musher-" + musherType.getDataName()
		);
	}

	public static void createCameraScriptEntity(World world, final Runnable disposeAction) {
		// One entity carries the Update script, the skip Button and the DisposeAction; deleting it
		// ends all three.
		final int id = world.create();
//		UPDATE
		Update update = world.edit(id).create(Update.class);
		final TagManager tagManager = world.getSystem(TagManager.class);
		// The camera and its target are resolved by tag once, here, and the closures below reuse
		// them.
		final TerrainCamera camera = LayoutSupportPack.getComponent(world, TerrainCamera.class, tagManager.getEntityId("Terrain"));
		final WorldPos camTargetPos = LayoutSupportPack.getComponent(world, WorldPos.class, tagManager.getEntityId("CameraTarget"));
		update.action = new Update.Action() {
			// Timeline: wait 0.5s, slide for about 2.33s (ending near 2.83s), then delete the
			// entity at about 4.33s.
			final float camDelay = .5f;
			final float camDur = 2 + 1/3f;
			final float spawnDelay = 4 + 1/3f;

			float t;
			float camStartX, camDestX;
			
			@Override public void update (World world) {
//				CAMERA SLIDES TO MUSHER
				if (crossedTimeThresh(t, world.delta, camDelay)) {
					camStartX = camTargetPos.x;
					float musherX = LayoutSupportPack.getComponent(world, Position.class, tagManager.getEntityId("KennelMusher")).x;
					camDestX = WorldPosUtils.screenToWorldX(musherX, camera.x, TerrainLayerList.L2.getParallaxRatio());
				}
				// While t is inside the slide window, the target x is eased between the captured
				// points. The scale uses t + delta, so the frame that reaches the end of the
				// window lands on the destination. Clamping keeps the scale from overshooting.
				if (Range.check(t, camDelay, camDelay + camDur)) camTargetPos.x = Interpolation.fade.apply(camStartX, camDestX, Range.clamp(Range.toScale(t + world.delta, camDelay, camDelay + camDur)));
				if (crossedTimeThresh(t, world.delta, spawnDelay)) {
					// Deletion ends the script; disposeAction is stored on this same entity.
					world.delete(id);
				}
				// t advances after the checks, so each threshold test compares the old t against t
				// + delta and fires on exactly one frame.
				t += world.delta;
			}
		};
		Button button = world.edit(id).create(Button.class);
		// Any click skips the wait. The destination is recomputed from the musher's current
		// position, the target jumps straight there, and the entity is deleted early.
		button.clickAnywhere = true;
		button.action = new ButtonAction() {
			@Override public void act() {
				float musherX = LayoutSupportPack.getComponent(world, Position.class, tagManager.getEntityId("KennelMusher")).x;
				float camDestX = WorldPosUtils.screenToWorldX(musherX, camera.x, TerrainLayerList.L2.getParallaxRatio());
				camTargetPos.x = camDestX;
				world.delete(id);
			}
		};
		world.edit(id).create(DisposeActionSystem.DisposeAction.class).action = disposeAction;
		// The tag lets other code look this script entity up by name.
		tagManager.register("StoryJournalScriptEntity", id);
	}

}
