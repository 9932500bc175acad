/*
 * Holds the state of one parallax terrain layer and the tile set that chooses each new tile sprite
 * as the layer extends. A TileSet answers getNextTile with a left edge and an optional race track.
 * MountainTileset gives mounds until it places a single mountain past a set position.
 * StandardTileset mixes basic tiles with rare unique ones and, at night, stacks light sprites on
 * them. Placed unique tiles record their span in the layer's blankOnlyRanges, and StandardTileset
 * reads the layer's number and layerList, so it needs a layer built with the int constructor.
 */
package com.df.dogsledsaga.c.scenery;

import com.artemis.Component;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.ShuffleBag;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.enums.TerrainLayerList;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.systems.TerrainTileSystem;
import com.df.dogsledsaga.utils.FloatPair;

public class TerrainLayer extends Component {

    /**
     * Pairs a unique tile's base sprite with the light sprites found for it by name; each light
     * field stays null when no matching name exists.
     */
    private static class Tile {
        public Sprite sprite;
        public Array<Sprite> requiredLights;
        public Array<Sprite> optionalLights;
        public Sprite xmasLights;

        private Tile(Sprite sprite) {
            this.sprite = sprite;
        }
    }

    public static abstract class TileSet {
        public abstract Sprite getNextTile(float newTileLeftEdge, RaceTrack raceTrack);
    }

    public static class MountainTileset extends TileSet {

        public Array<String> moundNames;
        public Array<String> mountainNames;
        public Array<Sprite> moundSprites;
        public Array<Sprite> mountainSprites;
        public float mountainPos;
        public boolean mountainPlaced;

        public MountainTileset(float mountainTPos) {
            moundNames = DogSledSaga.instance.atlasManager.getNamesInCurrentSprites("terrain6-mound");
            mountainNames = DogSledSaga.instance.atlasManager.getNamesInCurrentSprites("terrain6-mountain");
            moundSprites = new Array<>();
            for (int i = 0; i < moundNames.size; i++) {
                moundSprites.add(DogSledSaga.instance.atlasManager.createSprite(moundNames.get(i), LightingScheme.LightLayer.LAYER6));
            }
            mountainSprites = new Array<>();
            for (int i = 0; i < mountainNames.size; i++) {
                mountainSprites.add(DogSledSaga.instance.atlasManager.createFullFeaturedSprite(mountainNames.get(i), LightingScheme.LightLayer.LAYER6));
            }
            this.mountainPos = mountainTPos;
        }

        @Override
        public Sprite getNextTile(float newTileLeftEdge, RaceTrack raceTrack) {
            // The mountain appears at most once: the first request whose left edge passes
            // mountainPos takes it, and every other request gets a mound.
            if (newTileLeftEdge > mountainPos && !mountainPlaced) {
                mountainPlaced = true;
                return mountainSprites.get(Rand.intRange(mountainSprites.size - 1));
            }
            else return moundSprites.get(Rand.intRange(moundSprites.size - 1));
        }
    }

    public static class StandardTileset extends TileSet {
        private Array<FloatPair> blankOnlyRanges;
        public Array<String> basicNames;
        public Array<String> uniqueNames;
        public Array<Sprite> basicSprites;
        public Array<Tile> uniqueSprites;
        public ShuffleBag uniqueChanceBag;
        public TerrainLayer layer;

        public StandardTileset(TerrainLayer layer, Array<FloatPair> blankOnlyRanges) {
            this.blankOnlyRanges = blankOnlyRanges;
            this.layer = layer;
            // The bag holds 0 with an amount of 23 and 1 with an amount of 1; a grab of 1 asks for
            // a unique tile, so unique tiles stay rare.
            uniqueChanceBag = new ShuffleBag();
            uniqueChanceBag.add(0, 23);
            uniqueChanceBag.add(1, 1);
            TextureAtlasManager mgr = DogSledSaga.instance.atlasManager;
            basicNames = mgr.getNamesInCurrentSprites("terrain" + layer.number + "-basic");
            uniqueNames = mgr.getNamesInCurrentSprites("terrain" + layer.number + "-unique");
            // The light layer name comes from layerList.number(), not from number; valueOf throws
            // IllegalArgumentException when no constant has that name.
            LightingScheme.LightLayer lightLayer = LightingScheme.LightLayer.valueOf("LAYER" + layer.layerList.number());
            basicSprites = new Array<>();
            for (int i = 0; i < basicNames.size; i++) {
                basicSprites.add(mgr.createSprite(basicNames.get(i), lightLayer));
            }

            uniqueSprites = new Array<>();
            for (String name : uniqueNames) {
                // Names containing nitelite are light overlays, not tiles of their own, so they
                // are skipped here and picked up by the inner scan instead.
                if (name.contains("nitelite")) continue;
                Tile tile = new Tile(mgr.createSprite(name, lightLayer));
                String nitePrefix = name + "-nitelite";
                for (int i = 0; i < uniqueNames.size; i++) {
                    String nitelightName = uniqueNames.get(i);
                    // For a tile named rock, rock-nitelite-required-1 goes to requiredLights,
                    // rock-nitelite-xmas becomes xmasLights (a later xmas match replaces an
                    // earlier one), and any other match such as rock-nitelite-2 goes to
                    // optionalLights.
                    if (nitelightName.contains(nitePrefix)) {
                        if (nitelightName.contains("nitelite-required")) {
                            if (tile.requiredLights == null) tile.requiredLights = new Array<>();
                            tile.requiredLights.add(mgr.createSprite(nitelightName, LightingScheme.LightLayer.LIGHTSOURCE));
                        }
                        else if (nitelightName.contains("nitelite-xmas")) {
                            tile.xmasLights = mgr.createSprite(nitelightName, LightingScheme.LightLayer.LIGHTSOURCE);
                        }
                        else {
                            if (tile.optionalLights == null) tile.optionalLights = new Array<>();
                            tile.optionalLights.add(mgr.createSprite(nitelightName, LightingScheme.LightLayer.LIGHTSOURCE));
                        }
                    }
                }
                uniqueSprites.add(tile);
            }
        }

        @Override
        public Sprite getNextTile(float newTileLeftEdge, RaceTrack raceTrack) {
            // A null raceTrack counts as day, with no xmas and no blankAll.
            boolean night = raceTrack != null && raceTrack.night,
                xmas = raceTrack != null && raceTrack.xmas;
            // The bag is grabbed on every call, because it is checked first, even when blankAll
            // then rules out the unique tile.
            boolean unique =
                uniqueChanceBag.grab() == 1 &&
                (raceTrack == null || !raceTrack.blankAll);
            // Falls back to a basic tile when no unique tile is wanted or none were loaded.
            if (!unique || uniqueSprites.size <= 0) return basicSprites.get(Rand.intRange(basicSprites.size - 1));
            Tile tile = uniqueSprites.get(Rand.intRange(uniqueSprites.size - 1));
            // Scales the sprite width by the parallax ratio to get the span the tile covers: a
            // 40-wide sprite with ratio 0.5 placed at left edge 100 runs to 180.
            float newTileRightEdge = newTileLeftEdge + tile.sprite.getWidth() / layer.layerList.getParallaxRatio();
            // A unique tile is used only when checkBlankOnlyCollision reports no collision for its
            // span; the span is then added to the layer's list.
            if (!TerrainTileSystem.checkBlankOnlyCollision(newTileLeftEdge, newTileRightEdge, blankOnlyRanges)) {
                layer.blankOnlyRanges.add(new FloatPair(newTileLeftEdge, newTileRightEdge));
                // Lights are stacked only at night and only when the tile has some to show; xmas
                // lights count only on an xmas track.
                if (night && (tile.requiredLights != null || tile.optionalLights != null || (xmas && tile.xmasLights != null))) {
                    // The base sprite goes in first, then all required lights, then each optional
                    // light on a Rand.chance() roll, then the xmas lights on a Rand.chance(.67f)
                    // roll.
                    NestedSprite nestedSprite = new NestedSprite();
                    nestedSprite.addSprite(tile.sprite);
                    if (tile.requiredLights != null) {
                        for (Sprite sprite : tile.requiredLights) {
                            nestedSprite.addSprite(sprite);
                        }
                    }
                    if (tile.optionalLights != null) {
                        for (Sprite sprite : tile.optionalLights) {
                            if (Rand.chance()) nestedSprite.addSprite(sprite);
                        }
                    }
                    if (xmas && tile.xmasLights != null && Rand.chance(.67f)) nestedSprite.addSprite(tile.xmasLights);
                    return nestedSprite;
                } else {
                    return tile.sprite;
                }
            }
            // A unique tile whose span collides with a blank-only range is swapped for a random
            // basic tile.
            return basicSprites.get(Rand.intRange(basicSprites.size - 1));
        }
    }

    public Array<FloatPair> blankOnlyRanges;
    public TileSet tileSet;
    public int number;
    public TerrainLayerList layerList;
    public ZList z;
    public float baseOverlap;
    public float maxOverlap;
    public int leftMostTileWidth;
    public int leftEdge;
    public int rightEdge;
    public NestedSprite nestedSprite;

    public TerrainLayer() {}

    /**
     * Derives the layer enum and z constant by name: 4 gives L4 and LAYER4_C. valueOf throws
     * IllegalArgumentException if either name is missing. The no-arg constructor leaves these
     * fields null.
     */
    public TerrainLayer(int layer) {
        this.number = layer;
        layerList = TerrainLayerList.valueOf("L" + layer);
        z = ZList.valueOf(ZList.class, "LAYER" + layer + "_C");
        baseOverlap = 0;
        maxOverlap = 0;
        nestedSprite = new NestedSprite();
        blankOnlyRanges = new Array<>();
    }
}
