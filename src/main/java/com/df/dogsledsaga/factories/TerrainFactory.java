/*
 * Builds the race scenery out of parallax terrain layers, each with a backing padding strip, plus
 * a randomly placed mountain layer and a band of clouds. The main createTerrain walks layers from
 * startingLayer up to 5 and adds that layer's decorations, such as buildings, forests, shrubs and
 * mounds. It then adds layer 6 and the clouds, and finally attaches the track and its lighting to
 * a camera entity tagged "Terrain". Layer entities are tagged "Layer" plus their number, which
 * createKennelTerrain relies on to find and strip layer 1's shrubs.
 */
package com.df.dogsledsaga.factories;

import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.PerlinNoise;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dfgdxshared.utils.ShuffleBag;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.scenery.BuildingCluster;
import com.df.dogsledsaga.c.scenery.Forestation;
import com.df.dogsledsaga.c.scenery.PaddingUnderTerrain;
import com.df.dogsledsaga.c.scenery.Shrubbery;
import com.df.dogsledsaga.c.scenery.TerrainFiveForestation;
import com.df.dogsledsaga.c.scenery.TerrainLayer;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.enums.League;
import com.df.dogsledsaga.enums.TerrainLayerList;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.systems.TerrainTileSystem;
import com.df.dogsledsaga.utils.FloatPair;
import com.df.dogsledsaga.utils.WorldPosUtils;

public class TerrainFactory {
    /**
     * Convenience entry point that generates a fresh league-one track and builds terrain for it.
     */
    public static Entity createTerrain(World world) {
        RaceTrack raceTrack = RaceTrackFactory.createRaceTrack(League.ONE);
        return createTerrain(world, raceTrack);
    }

    public static Entity createTerrain(World world, RaceTrack raceTrack) {
        return createTerrain(world, raceTrack, 1);
    }

    /**
     * The returned entity carries the shared TerrainCamera, which every layer is positioned
     * against, plus the track and its lighting scheme.
     */
    public static Entity createTerrain(World world, RaceTrack raceTrack, int startingLayer) {
        Entity e = world.createEntity();

        TerrainCamera camera = new TerrainCamera();
        e.edit().add(camera);

        // Layers below startingLayer are skipped entirely, with no layer entity and no padding,
        // while layer 6 is always added after the loop.
        for (int i = startingLayer; i <= 5; i++) {
            Entity layerEntity = createTerrainLayer(world, camera, raceTrack, i);
            EntityEdit layerEdit = layerEntity.edit();

            // The layer enum is looked up by name, so i must be a number that has an L constant.
            createPaddingUnderTerrain(world, TerrainLayerList.valueOf("L" + i));
            TerrainLayer layer = layerEntity.getComponent(TerrainLayer.class);

            if (i == 5) {
                MoundFactory.createMounds(world, layer, 5, 0, 6);
                TerrainFiveForestation terrainFiveForestation = layerEdit.create(TerrainFiveForestation.class);
                // Starts the layer-5 forestation at the world x that matches screen x -213 with
                // the camera at 0, scaled by layer 5's parallax ratio.
                terrainFiveForestation.posProgress = (int) WorldPosUtils.screenToWorldX(-213, 0, layer.layerList.getParallaxRatio());
            }

            if (i == 4) {
                // Keeps a 100-wide stretch blank around the start and the finish, for example 950
                // to 1050 when startPos is 1000.
                layer.blankOnlyRanges.add(new FloatPair(raceTrack.startPos - 50, raceTrack.startPos + 50));
                layer.blankOnlyRanges.add(new FloatPair(raceTrack.endPos - 50, raceTrack.endPos + 50));
                layerEdit.add(new BuildingCluster(layer, 6, 200, 300));
                layerEdit.add(new Forestation(layer, 3, 300, 1000, 24, 100));
                Shrubbery shrubbery = new Shrubbery(layer, 5, 3, 700, 2400, 12, 32);
                shrubbery.nite = raceTrack.night;
                shrubbery.xmas = raceTrack.xmas;
                layerEdit.add(shrubbery);

                MoundFactory.createMounds(world, layer, 6, 0, 10);
            }
            if (i == 3) {
                layerEdit.add(new Forestation(layer, 3, 300, 1000, 24, 100));
                Shrubbery shrubbery = new Shrubbery(layer, 3, 3, 400, 1800, 50, 100);
                shrubbery.nite = raceTrack.night;
                shrubbery.xmas = raceTrack.xmas;
                layerEdit.add(shrubbery);

                MoundFactory.createMounds(world, layer, 8, 0, 15);
            }

            if (i == 1) {
                Shrubbery shrubbery = new Shrubbery(layer, 3, 8, 350, 1600, 80, 120);
                shrubbery.nite = raceTrack.night;
                shrubbery.xmas = raceTrack.xmas;
                layerEdit.add(shrubbery);
            }
        }

        // The race length is measured in virtual screen widths, for example 10 screen lengths
        // gives 10 × VIRTUAL_WIDTH.
        createMountainLayer(world, camera, raceTrack, raceTrack.screenLengths * GameRes.VIRTUAL_WIDTH, LightingScheme.LightLayer.valueOf("LAYER6"));

        createPaddingUnderTerrain(world, TerrainLayerList.L6);

        // The dice roll is scaled into 20..60 to give the number of clouds.
        createClouds(world, (int) Range.toRange(Rand.diceScale(3, 10), 20, 60));

        e.edit().add(raceTrack.lightingScheme);
        e.edit().add(raceTrack);

        world.getSystem(TagManager.class).register("Terrain", e);

        return e;
    }

    /**
     * Gives a layer a filler quad drawn at that layer's _C depth, centred horizontally for screens
     * wider than the virtual width.
     */
    private static Entity createPaddingUnderTerrain(World world, TerrainLayerList layerList) {
        Entity e = world.createEntity();

        PaddingUnderTerrain paddingUnderTerrain = new PaddingUnderTerrain(layerList);
        e.edit().add(paddingUnderTerrain);

        Display display = e.edit().create(Display.class);
        display.displayable = paddingUnderTerrain.quad;
        // This assumes L1 is the first constant in TerrainLayerList, so that L3, with ordinal 2,
        // maps to LAYER3_C.
        display.z = ZList.valueOf("LAYER" + (layerList.ordinal() + 1) + "_C");
        e.edit().create(Position.class).set((GameRes.currentWidth - GameRes.VIRTUAL_WIDTH) / 2, 0);

        return e;
    }

    private static void createClouds(World world, int count) {
        Array<String> cloudNames = DogSledSaga.instance.atlasManager.getNamesInCurrentSprites("cloud");
        // Grabbing from the bag picks cloud sprite indices by shuffling rather than by independent
        // draws.
        ShuffleBag cloudShuffleBag = new ShuffleBag(cloudNames.size);

        PerlinNoise perlinNoise = new PerlinNoise(Rand.intRange(1000));
        // The bounds start inverted so that the first sample replaces both, as long as samples lie
        // within -1..1.
        float noiseMax = -1f, noiseMin = 1f;
        FloatArray noiseSamples = new FloatArray(count);
        for (int i = 0; i < count; i++) {
            // Neighbouring clouds sample nearby noise inputs spread over 0..1, so their x
            // positions vary smoothly rather than independently.
            float rand = perlinNoise.noise1((float) i / count);
            noiseSamples.add(rand);
            noiseMax = Math.max(rand, noiseMax);
            noiseMin = Math.min(rand, noiseMin);
        }

        for (int i = 0; i < count; i++) {
            Entity e = world.createEntity();
            Sprite sprite = DogSledSaga.instance.atlasManager.createSprite(
                    cloudNames.get(cloudShuffleBag.grab()),
                    LightingScheme.LightLayer.CLOUDS
            );

            // Stretches the observed noise span to 0..1, then into screen x from -213 to 639, and
            // centres the sprite on that x.
            float rand = Range.toScale(noiseSamples.get(i), noiseMin, noiseMax);
            float x = Range.toRange(rand, -213, 639) - sprite.getWidth() / 2f;
            float t = Rand.range(1f);
            float b = TerrainLayerList.L6.getTop();
            float c = 300 - b;
            // Raising t to the fourth power pulls most clouds down toward the top of layer 6. With
            // t = 0.5, y sits only c/16 above b before it is centred by half the sprite height.
            float y = (c * t * t * t * t) + b - sprite.getHeight() / 2f;

            Position position = e.edit().create(Position.class);
            position.set(x, y);
            Display display = e.edit().create(Display.class);
            display.displayable = sprite;
            display.z = ZList.SKY_B;
        }
    }

    /**
     * Public so a single layer can also be built on its own. The first tile is laid at screen x
     * -213 with both edges reset to 0 beforehand.
     */
    public static Entity createTerrainLayer(World world, TerrainCamera camera, RaceTrack raceTrack, int number) {
        Entity e = world.createEntity();

        TerrainLayer layer = new TerrainLayer(number);
        layer.tileSet = new TerrainLayer.StandardTileset(layer, layer.blankOnlyRanges);
        layer.baseOverlap = 0;

        e.edit().add(layer);

        Position position = e.edit().create(Position.class);
        position.set(-213, TerrainLayerList.valueOf("L" + number).getBottom());
        Display display = e.edit().create(Display.class);
        display.displayable = layer.nestedSprite;
        display.z = layer.z;
        WorldPos wPos = e.edit().create(WorldPos.class);
        WorldPosUtils.setupWorldPosFromScreenPos(wPos, position, camera, layer.layerList);

        layer.rightEdge = 0;
        layer.leftEdge = 0;

        TerrainTileSystem.addTerrainTile(layer, -213, 0, raceTrack);

        // This is recorded after the first tile, so it holds the width of the nested sprite built
        // so far.
        layer.leftMostTileWidth = (int) layer.nestedSprite.getWidth();

        world.getSystem(TagManager.class).register("Layer" + number, e);

        return e;
    }

    /**
     * Unlike the standard layers, the tileset here is a mountain tileset given a single mountain
     * position. Tiles are added here until rightEdge reaches 852, which is the span from -213 to
     * 639.
     */
    private static Entity createMountainLayer(World world, TerrainCamera camera, RaceTrack raceTrack, float raceLength, LightingScheme.LightLayer lightingLayer) {
        Entity e = world.createEntity();

        TerrainLayer layer = new TerrainLayer(6);
        layer.maxOverlap = 60;
        // Places the mountain randomly between 15% and 85% of the race, scaled by the layer's
        // parallax ratio. For example, a raceLength of 4000 with a ratio of 0.5 gives a position
        // between 300 and 1700.
        float mountainPos = Rand.range(.15f, .85f) * raceLength * layer.layerList.getParallaxRatio();
        layer.tileSet = new TerrainLayer.MountainTileset(mountainPos);

        e.edit().add(layer);

        Position position = e.edit().create(Position.class);
        position.set(-213, TerrainLayerList.L6.getBottom());
        Display display = e.edit().create(Display.class);
        display.displayable = layer.nestedSprite;
        display.z = layer.z;
        WorldPos wPos = e.edit().create(WorldPos.class);

        WorldPosUtils.setupWorldPosFromScreenPos(wPos, position, camera, layer.layerList);

        layer.rightEdge = 0;
        layer.leftEdge = 0;

        TerrainTileSystem.addTerrainTile(layer, -213, 0, raceTrack);

        layer.leftMostTileWidth = (int) layer.nestedSprite.getWidth();

        // The loop only ends if addTerrainTile moves rightEdge forward.
        while (layer.rightEdge < 852) {
            TerrainTileSystem.addTerrainTile(layer, -213, 0, raceTrack);
        }
        // always add an overlap
        TerrainTileSystem.addTerrainTile(layer, -213, 0, raceTrack);
        return e;
    }

    /**
     * Builds an all-blank league-one terrain with the caller's lighting for the kennel scene and
     * keeps its tiles on the camera.
     */
    public static Entity createKennelTerrain(World world, LightingScheme lightingScheme) {
        RaceTrack raceTrack = RaceTrackFactory.createRaceTrack(League.ONE);
        raceTrack.blankAll = true;
        raceTrack.lightingScheme = lightingScheme;
        // Night is worked out after the caller's scheme has been put on the track that isNight
        // receives.
        raceTrack.night = RaceTrack.isNight(raceTrack);

        Entity e = createTerrain(world, raceTrack);
        e.getComponent(TerrainCamera.class).keepTiles = true;

        // The "Layer1" tag exists because createTerrain here starts at layer 1, and shrubbery is
        // the only component this factory adds to that layer.
        Entity layer1 = world.getSystem(TagManager.class).getEntity("Layer1");
        layer1.edit().remove(Shrubbery.class);

        return e;
    }

}
