/*
 * Creates the entities that sit along a race track at world positions on a given terrain layer:
 * finish lines, restock posts, trees, jumps, wind, scenery clusters and footprints. Every
 * createTrackEntity overload funnels into the Entity-taking version, which attaches the display,
 * animation, screen and world position, and optional deletion after passing. Restock, tree, jump
 * and wind each use one entity per race holding its own copy of the position list. The first
 * position is popped as the current spot, or -2000 when the list is empty, and the entity is
 * registered under a tag.
 */
package com.df.dogsledsaga.factories;

import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.utils.FloatArray;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.RoundUtils;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.display.Animation;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.InputTypeConditional;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.display.PerspectiveSwitcher;
import com.df.dogsledsaga.c.dogs.FootPrint;
import com.df.dogsledsaga.c.scenery.TerrainLayer;
import com.df.dogsledsaga.c.track.DeleteAfterPassed;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.c.track.trackEntities.CrossbarFinishLineBack;
import com.df.dogsledsaga.c.track.trackEntities.CrossbarFinishLineFore;
import com.df.dogsledsaga.c.track.trackEntities.Jump;
import com.df.dogsledsaga.c.track.trackEntities.JumpPopup;
import com.df.dogsledsaga.c.track.trackEntities.Popup;
import com.df.dogsledsaga.c.track.trackEntities.Restock;
import com.df.dogsledsaga.c.track.trackEntities.Tree;
import com.df.dogsledsaga.c.track.trackEntities.Wind;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.controllers.ControlMode;
import com.df.dogsledsaga.controllers.InputType;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.enums.TerrainLayerList;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.systems.trackEntities.TreeSystem;
import com.df.dogsledsaga.utils.WorldPosUtils;

public class TrackEntityFactory {
    /**
     * A startPos or endPos of 0 means that finish line is left out. Restock and jump entities are
     * always created, even with empty position lists, while tree and wind entities need a
     * non-null, non-empty list.
     */
    public static void createTrackEntities(World world, int teamSize, RaceTrack raceTrack) {

        if (raceTrack.startPos != 0) createFinishLine(world, raceTrack.startPos);

        createRestockPost(world, new FloatArray(raceTrack.restockPositions));

        if (raceTrack.treePositions != null && raceTrack.treePositions.size != 0)
            createTree(world, raceTrack.treePositions);

        createJump(world, raceTrack.jumpPositions);

        if (raceTrack.windPositions != null && raceTrack.windPositions.size != 0)
            createWind(world, raceTrack.windPositions);

        if (raceTrack.endPos != 0) {
            createFinishLine(world, raceTrack.endPos);
        }
    }

    /**
     * Tutorial variant with no null or empty guards: tree, wind and the other lists must be
     * non-null. Trees are limited to the tall type, and the single finish line goes at startPos.
     */
    public static void createTutorialTrackEntities(World world, RaceTrack raceTrack) {
        createRestockPost(world, new FloatArray(raceTrack.restockPositions));
        createTree(world, raceTrack.treePositions, true);
        createJump(world, raceTrack.jumpPositions);
        createWind(world, raceTrack.windPositions);
        createFinishLine(world, raceTrack.startPos);
    }

    /**
     * Looks up the sprite by atlas name with no lighting layer and places it without deletion
     * after passing.
     */
    public static Entity createTrackEntity(World world, String name, float worldX, float y, int layer, ZList z) {
        return createTrackEntity(world, DogSledSaga.instance.atlasManager.createSprite(name, LightingScheme.LightLayer.NONE), worldX, y, layer, z);
    }

    public static Entity createTrackEntity(World world, IDisplayable displayable, float worldX, float y, int layer, ZList z) {
        return createTrackEntity(world, displayable, worldX, y, layer, z, false);
    }

    public static Entity createTrackEntity(World world, IDisplayable displayable, float worldX, float y, int layer, ZList z, boolean deleteAfterPassed) {
        return createTrackEntity(world.createEntity(), displayable, worldX, y, layer, z, deleteAfterPassed);
    }

    /**
     * Fills in an entity the caller already created, which lets createFootprint add its own
     * component first. Animated sprites also get an Animation so they are driven by it.
     */
    public static Entity createTrackEntity(Entity entity, IDisplayable displayable, float worldX, float y, int layer, ZList z, boolean deleteAfterPassed) {
        EntityEdit e = entity.edit();
        Display display = e.create(Display.class);
        display.displayable = displayable;
        display.z = z;
        if (displayable instanceof AnimatedSprite) {
            Animation animation = e.create(Animation.class);
            animation.animatedSprite = (AnimatedSprite) displayable;
        }

        // Screen position starts at its defaults, and the actual placement is held in the WorldPos
        // set below.
        e.create(Position.class);
        WorldPos terrainPos = e.create(WorldPos.class);
        terrainPos.set(worldX, y, TerrainLayerList.getByNumber(layer));
        if (deleteAfterPassed) {
            float w = displayable.getWidth();
            if (displayable instanceof NestedSprite) {
                // Nested sprites report their rightmost extent instead of their width for the
                // pass-deletion check.
                w = ((NestedSprite) displayable).getRightMost();
            }
            e.create(DeleteAfterPassed.class).rWidth = w;
        }
        return entity;
    }

    public static Entity createPerspectiveSwitchEntity(World world, String name, float worldX, float y, int layer, ZList z) {
        Sprite sprite = DogSledSaga.instance.atlasManager.createSprite(name + "_r");
        // Gives the switcher the entity's screen x as a fraction of the virtual width. For
        // example, with a virtual width of 400, a screen x of 1000 gives 2.5.
        PerspectiveSwitcher perspectiveSwitcher = new PerspectiveSwitcher(sprite, name, WorldPosUtils.worldToScreenX(worldX, TerrainLayerList.getParallaxRationByNum(layer)) / GameRes.VIRTUAL_WIDTH);
        Entity e = TrackEntityFactory.createTrackEntity(world, sprite, worldX, y, layer, z);
        e.edit().add(perspectiveSwitcher);
        return e;
    }

    public static Entity createRestockPost(World world, FloatArray positions) {
        Entity e = world.createEntity();
        Restock restock = new Restock();
        // The list is copied so that popping the first position below leaves the caller's array
        // unchanged.
        restock.positions = new FloatArray(positions);
        if (positions.size == 0) restock.full = false;
        e.edit().add(restock);

        // With no positions, the post is parked at -2000 and marked not full.
        float f = (restock.positions.size > 0) ? restock.positions.removeIndex(0) : -2000;
        WorldPos worldPos = e.edit().create(WorldPos.class);
        worldPos.set(f, -2f, TerrainLayerList.L2);
        Display display = e.edit().create(Display.class);
        display.displayable = restock.ns;
        display.z = ZList.LAYER2_B;
        // Only y is mirrored onto the screen position here, and x is left at 0.
        e.edit().create(Position.class).set(0, worldPos.y);

        world.getSystem(TagManager.class).register("Restock", e);
        return e;
    }

    public static Entity createTree(World world, FloatArray positions) {
        return createTree(world, positions, false);
    }

    public static Entity createTree(World world, FloatArray positions, boolean tallOnly) {
        Entity e = world.createEntity();
        Tree tree = new Tree();
        // Non-tutorial trees draw their type from TreeSystem's shared bag, so successive calls
        // spread across the types.
        tree.treeType = tallOnly ? 0 : TreeSystem.treeTypeBag.grab();
        tree.tallOnly = tallOnly;
        tree.positions = new FloatArray(positions);
        e.edit().add(tree);

        float f = (tree.positions.size > 0) ? tree.positions.removeIndex(0) : -2000;
        WorldPos worldPos = e.edit().create(WorldPos.class);
        // Only y is scaled by the inverse parallax ratio, x is left as is.
        worldPos.set(f, -1 / TerrainLayerList.L1.getParallaxRatio(), TerrainLayerList.L1);
        Display display = e.edit().create(Display.class);
        display.displayable = tree.treeSprites[tree.treeType];
        display.z = ZList.LAYER1_F;
        // Attaches a sign popup for the tree.
        e.edit().add(new Popup(DogSledSaga.instance.atlasManager.createSprite("tree-sign", LightingScheme.LightLayer.NONE)));
        e.edit().create(Position.class).set(0, worldPos.y);

        world.getSystem(TagManager.class).register("Tree", e);
        return e;
    }

    public static Entity createJump(World world, FloatArray positions) {
        Entity e = world.createEntity();
        Jump jump = new Jump();
        jump.topEdge = 36f;
        jump.positions = new FloatArray(positions);
        // An empty list marks the jump as already passed by the team, and the boulder is parked at
        // -2000.
        if (positions.size == 0) jump.passedTeam = true;
        e.edit().add(jump);
        Sprite sprite = DogSledSaga.instance.atlasManager.createSprite("jump-boulder", LightingScheme.LightLayer.LAYER2);
        Display display = e.edit().create(Display.class);
        display.displayable = sprite;
        display.z = ZList.LAYER2_F;
        float f = (jump.positions.size > 0) ? jump.positions.removeIndex(0) : -2000;
        WorldPos worldPos = e.edit().create(WorldPos.class);
        // Like the tree, y is divided by the layer's parallax ratio, here -5 on layer 2.
        worldPos.set(f, -5 / TerrainLayerList.L2.getParallaxRatio(), TerrainLayerList.L2);
        e.edit().create(Position.class).set(0, worldPos.y);

        final JumpPopup jumpPopup = new JumpPopup();
        e.edit().add(jumpPopup);
        InputTypeConditional inputTypeConditional = e.edit().create(InputTypeConditional.class);
        inputTypeConditional.action = new InputTypeConditional.Action() {
            @Override
            public void act(ControlMode controlMode, InputType inputType) {
                boolean gamepad = inputType == InputType.BUTTON;
                // The popup holds six sprites. Indices 0 to 2 show for any input other than
                // BUTTON, and 3 to 5 show for BUTTON.
                for (int i = 0; i < 6; i++) {
                    jumpPopup.display.setSpriteVisible(i, (i < 3 && !gamepad) || (i >= 3 && gamepad));
                }
            }
        };
        e.edit().add(new Popup(jumpPopup.display));

        world.getSystem(TagManager.class).register("Jump", e);
        return e;
    }

    public static Entity createWind(World world, FloatArray positions) {
        Entity e = world.createEntity();
        Wind wind = new Wind();
        wind.positions = new FloatArray(positions);
        e.edit().add(wind);

        NestedSprite ns = new NestedSprite();

        // Each gust is added hidden and set to play once, so index i in the nested sprite lines up
        // with index i in availableGustSprites.
        for (int i = 0; i < wind.availableGustSprites.size; i++) {
            AnimatedSprite gust = wind.availableGustSprites.get(i);
            gust.setLoop(false);
            ns.addSprite(gust);
            ns.setSpriteVisible(i, false);
        }

        Display display = e.edit().create(Display.class);
        display.displayable = ns;
        display.z = ZList.LAYER1_F;
        e.edit().create(Position.class);
        float f = (wind.positions.size > 0) ? wind.positions.removeIndex(0) : -2000;
        WorldPos worldPos = e.edit().create(WorldPos.class);
        worldPos.set(f, 0, TerrainLayerList.L2);
        // With syncing turned off, the wind's screen position is not driven by its world position,
        // and its Position stays at its defaults.
        worldPos.syncToScreenPosition = false;

        world.getSystem(TagManager.class).register("Wind", e);

        return e;
    }


    /**
     * x is rounded to the nearest multiple of 1 / parallax ratio, so x times the ratio comes out
     * whole. For example, a ratio of 0.5 gives a step of 2, and 7.3 rounds to 8. Every cluster
     * display is deleted once passed.
     */
    public static Entity createForestationClusterDisplay(World world, NestedSprite sprite, float pos, TerrainLayer layer, ZList z) {
        return createTrackEntity(world,
                sprite,
                RoundUtils.roundToNearest(pos, 1f / layer.layerList.getParallaxRatio(), RoundUtils.RoundType.ROUND),
                0,
                layer.number,
                z,
                true);
    }

    /**
     * Same as above but drawn at the layer's _B depth.
     */
    public static Entity createForestationClusterDisplay(World world, NestedSprite sprite, float pos, TerrainLayer layer) {
        return createTrackEntity(world,
                sprite,
                RoundUtils.roundToNearest(pos, 1f / layer.layerList.getParallaxRatio(), RoundUtils.RoundType.ROUND),
                0,
                layer.number,
                ZList.valueOf("LAYER" + layer.number + "_B"),
                true);
    }

    /**
     * Buildings take a layer number rather than a TerrainLayer and draw at that layer's _C depth.
     */
    public static Entity createBuildingClusterDisplay(World world, NestedSprite sprite, float pos, int layer) {
        return createTrackEntity(world,
                sprite,
                RoundUtils.roundToNearest(pos, 1f / TerrainLayerList.getParallaxRationByNum(layer), RoundUtils.RoundType.ROUND),
                0,
                layer,
                ZList.valueOf("LAYER" + layer + "_C"),
                true);
    }

    /**
     * Shrubs draw at the front (_F) depth of their layer.
     */
    public static Entity createShrubberyClusterDisplay(World world, NestedSprite sprite, float pos, TerrainLayer layer){
        return createTrackEntity(world,
                sprite,
                RoundUtils.roundToNearest(pos, 1f / layer.layerList.getParallaxRatio(), RoundUtils.RoundType.ROUND),
                0,
                layer.number,
                ZList.valueOf("LAYER" + layer.number + "_F"),
                true);
    }

    /**
     * Builds a finish line at one world x from two entities: the fore piece on layer 1 in front,
     * and the back piece on layer 2 behind.
     */
    public static void createFinishLine(World world, float endPos) {
        CrossbarFinishLineFore crossbarFinishLineFore = new CrossbarFinishLineFore();
        Entity foreEntity = createTrackEntity(world,
                crossbarFinishLineFore.nestedSprite,
                endPos,
                -9f / TerrainLayerList.L1.getParallaxRatio(),
                1,
                ZList.LAYER1_F);
        foreEntity.edit().add(crossbarFinishLineFore);

        CrossbarFinishLineBack crossbarFinishLineBack = new CrossbarFinishLineBack();
        Entity backEntity = createTrackEntity(world,
                crossbarFinishLineBack.nestedSprite,
                endPos,
                -4f / TerrainLayerList.L1.getParallaxRatio(),
                2,
                ZList.LAYER2_B);
        backEntity.edit().add(crossbarFinishLineBack);
    }

    public static Entity createFootprint(World world, float screenX, TerrainCamera terrainCam) {
        // Converts the screen x back to world x using the camera's x and layer 2's parallax ratio.
        float worldX = WorldPosUtils.screenToWorldX(screenX, terrainCam.x, TerrainLayerList.L2.getParallaxRatio());
        Entity entity = world.createEntity();
        // The FootPrint is created before the track-entity setup because its sprite becomes the
        // displayable. The print is deleted once passed.
        FootPrint footPrint = entity.edit().create(FootPrint.class);
        return TrackEntityFactory.createTrackEntity(entity, footPrint.sprite, worldX, -4, 2, ZList.LAYER2_C, true);
    }
}
