/*
 * Sets up the scene editor screen over a terrain built from a RaceTrack with blankAll set. Its
 * systems move a camera target and the overseer, then the terrain camera, world positions, parent
 * positions and tiles, and after camera processing the under-terrain padding and animations.
 * Initialisation creates the terrain, an overseer entity that is also the camera's target, plus
 * markers, guides and text, and points the terrain camera at that target. Every scene's atlas is
 * required, so any scene can be placed.
 */
package com.df.dogsledsaga.screens.editors;

import com.artemis.BaseSystem;
import com.artemis.Entity;
import com.artemis.WorldConfigurationBuilder;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.LightingSchemeLoader;
import com.df.dogsledsaga.c.camera.CameraTarget;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.editors.SceneEditorOverseer;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.controllers.SceneEditorController;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.enums.racetrackfields.Scene;
import com.df.dogsledsaga.factories.SceneEditorFactory;
import com.df.dogsledsaga.factories.TerrainFactory;
import com.df.dogsledsaga.screens.abstracts.RenderableScreen;
import com.df.dogsledsaga.systems.AnimationSystem;
import com.df.dogsledsaga.systems.ParentPositionSystem;
import com.df.dogsledsaga.systems.TerrainCameraSystem;
import com.df.dogsledsaga.systems.TerrainTileSystem;
import com.df.dogsledsaga.systems.WorldPosSystem;
import com.df.dogsledsaga.systems.editors.SceneEditorCamTargetSystem;
import com.df.dogsledsaga.systems.editors.SceneEditorOverseerSystem;
import com.df.dogsledsaga.systems.race.PaddingUnderTerrainSystem;

public class SceneEditorScreen extends RenderableScreen {
    @Override
    protected void prepare(WorldConfigurationBuilder worldConfigBuilder) {
        blockCursor = true;
        // reload the animation descriptors
        TextureAtlasManager.get().loadAnimationDescriptors();
    }

    @Override
    protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
        // Registration order is processing order, so target and overseer movement happen before
        // the camera system reads the target.
        worldConfiguration.with(new SceneEditorCamTargetSystem());
        worldConfiguration.with(new SceneEditorOverseerSystem());
        worldConfiguration.with(new TerrainCameraSystem());
        worldConfiguration.with(new WorldPosSystem());
        worldConfiguration.with(new ParentPositionSystem());
        worldConfiguration.with(new TerrainTileSystem());

        // systems below here are called post- camera processing
        worldConfiguration.with(new PaddingUnderTerrainSystem());
        worldConfiguration.with(new AnimationSystem(null));
    }

    @Override
    protected void initialize() {
        super.initialize();
        RaceTrack raceTrack = new RaceTrack();
        raceTrack.blankAll = true;
        Entity terrainEntity = TerrainFactory.createTerrain(world, raceTrack);
        Entity camTargetEntity = SceneEditorFactory.createOverseer(world);
        SceneEditorFactory.createCenterMarker(world);
        SceneEditorFactory.createEditorText(world);
        TerrainCamera camera = terrainEntity.getComponent(TerrainCamera.class);
        CameraTarget target = camTargetEntity.getComponent(CameraTarget.class);
        camera.keepTiles = true;
        camera.maintainVelocity = false;
        // The camera follows the overseer entity's CameraTarget, so moving the overseer scrolls
        // the terrain.
        camera.target = target;
        WorldPos component = camTargetEntity.getComponent(WorldPos.class);
        // The target, camera and world position all start at x 1000, so the camera begins aligned
        // with its target.
        target.x = 1000f;
        camera.x = 1000f;
        component.x = 1000;
        SceneEditorOverseer overseer = camTargetEntity.getComponent(SceneEditorOverseer.class);
        overseer.markerEntity = SceneEditorFactory.createTargetMarker(world);
        overseer.guidesEntity = SceneEditorFactory.createMarginGuides(world);
        // Index 0 lets the scene editor's controller see input before the other processors.
        inputMultiplexer.addProcessor(0, new SceneEditorController(world));
    }

    @Override
    public void show() {
        super.show();
        // The "Clear" lighting scheme is applied every time the screen is shown.
        spriteRenderSystem.setLightingScheme(LightingSchemeLoader.getSchemeByName("Clear"));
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

        // load the atlas of every scene
        for (Scene scene : Scene.values()) {
            if (scene != Scene.NONE) {
                atlases.add(scene.getAtlasName());
            }
        }
        return atlases;
    }
}
