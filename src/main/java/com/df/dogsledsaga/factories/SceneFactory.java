/*
 * Turns a list of SceneEntry records into track entities. It then records, on each of the five
 * terrain layers, the horizontal span the scene occupies as a blank-only range. createScene builds
 * every entry through createSceneEntry and tracks per-layer leftmost and rightmost edges. It then
 * pads each span by a parallax-scaled margin and shifts it by centerPos. createSceneEntry picks a
 * lighting layer, and at night adds "nitelite" overlay sprites found in the atlas: required ones
 * always, others at random. Layer entities must already be tagged "Layer1" to "Layer5".
 */
package com.df.dogsledsaga.factories;

import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.scenery.SceneEntry;
import com.df.dogsledsaga.c.scenery.TerrainLayer;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.utils.FloatPair;

public class SceneFactory {
    static final boolean DEBUG = false;

    public static Array<Entity> createScene(World w, Array<SceneEntry> list, float centerPos, boolean night) {
        // There is one slot per layer ordinal, with sentinels chosen so the first entry on a layer
        // always replaces them. A layer with no entries keeps MAX > MIN and is skipped below.
        IntArray leftPos = IntArray.with(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
        IntArray rightPos = IntArray.with(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        Array<Entity> entities = new Array<>(list.size);
        for (SceneEntry entry : list) {
            Entity e = createSceneEntry(w, entry, centerPos, night);
            entities.add(e);
            leftPos.set(entry.layer.ordinal(), (int)Math.min(entry.x, leftPos.get(entry.layer.ordinal())));
            // The right edge scales width by the inverse parallax. For example, x 10, w 40 and
            // parallax 0.5 give 10 + 80 = 90, truncated to an int.
            rightPos.set(entry.layer.ordinal(), (int)Math.max(entry.x+ entry.w/entry.layer.getParallaxRatio(), rightPos.get(entry.layer.ordinal())));
        }

        // mark each layer's occupied span (plus padding) as blank-only
        TagManager tagManager = w.getSystem(TagManager.class);
        for (int i = 0; i < 5; i++) {
            int left = leftPos.get(i);
            int right = rightPos.get(i);
            // This test also skips a layer whose span has collapsed to left == right.
            if (left < right) {
                // Slot i is matched to the entity tagged "Layer" + (i+1), so ordinal 0 maps to
                // "Layer1".
                TerrainLayer terrainLayer = tagManager.getEntity("Layer"+(i+1)).getComponent(TerrainLayer.class);
                float extra = 100f/terrainLayer.layerList.getParallaxRatio();
                // Padding is 100/parallax on each side, for example 200 at parallax 0.5. Adding
                // centerPos matches the x shift that createSceneEntry applies.
                FloatPair range = new FloatPair(left +centerPos-extra, right +centerPos + extra);
                terrainLayer.blankOnlyRanges.add(range);
            }
        }

        return entities;
    }

    private static int createBlankOnlyMarker(World w, TerrainLayer terrainLayer, FloatPair range) {
        int id = w.create();
        EntityEdit e = w.edit(id);
        Display display = e.create(Display.class);
        e.create(Position.class);
        WorldPos worldPos = e.create(WorldPos.class);
        // Multiplying by the parallax ratio turns the range width back into the layer's on-screen
        // width for a 1-unit-high red bar starting at range.lo.
        float w1 = (range.hi - range.lo) * terrainLayer.layerList.getParallaxRatio();
        Quad quad = new Quad((int)w1, 1, Color.RED);
        display.displayable = quad;
        worldPos.y = 0;
        worldPos.x = range.lo;
        worldPos.terrainLayer = terrainLayer.layerList;
        return id;
    }

    public static Entity createSceneEntry(World w, SceneEntry sceneEntry, float centerPos, boolean night) {
        if (sceneEntry == null) Gdx.app.error("Scene", "oops");
        assert sceneEntry != null;
        LightingScheme.LightLayer lightLayer;
        // Names containing "lightsource" get LIGHTSOURCE. Otherwise the enum name is built from
        // the layer number, for example layer 3 gives LAYER3. valueOf throws if no such constant
        // exists.
        if (sceneEntry.spriteName.contains("lightsource"))
            lightLayer = LightingScheme.LightLayer.LIGHTSOURCE;
        else
            lightLayer = LightingScheme.LightLayer.valueOf("LAYER" + sceneEntry.layer.number());
        TextureAtlasManager atlasHelper = TextureAtlasManager.get();
        Sprite sprite = atlasHelper.createFullFeaturedSprite(sceneEntry.spriteName, lightLayer);
        if (night) {
            Array<String> namesInCurrentSprites = atlasHelper.getNamesInCurrentSprites();
            String prefix = sceneEntry.spriteName + "-nitelite";
            Array<String> niteLiteNames = null;
            int requiredCount = 0;
            // Matching atlas names are collected. Names containing "nitelite-required" are
            // inserted at the front in the order found, so the first requiredCount entries are the
            // required ones. For example, [A-nitelite-1, A-nitelite-required-x] becomes
            // [required-x, 1] with requiredCount 1.
            for (String name : namesInCurrentSprites) {
                if (name.contains(prefix)) {
                    if (niteLiteNames == null) niteLiteNames = new Array<>();
                    if (name.contains("nitelite-required")) {
                        niteLiteNames.insert(requiredCount++, name);
                    } else {
                        niteLiteNames.add(name);
                    }
                }
            }
            // The base sprite is wrapped only when at least one overlay name matched. Otherwise
            // the plain sprite is kept.
            if (niteLiteNames != null) {
                NestedSprite ns = new NestedSprite();
                ns.addSprite(sprite);

                for (int i = 0; i < niteLiteNames.size; i++) {
                    // Required overlays are always added. Each other overlay is added only if its
                    // own Rand.chance() roll succeeds.
                    if (i < requiredCount || Rand.chance()) {
                        ns.addSprite(atlasHelper.createSprite(niteLiteNames.get(i), LightingScheme.LightLayer.LIGHTSOURCE));
                    }
                }
                sprite = ns;
            }
        }
        // The entry's x is offset by centerPos, and its layer number and stored z come from the
        // record.
        Entity e = TrackEntityFactory.createTrackEntity(w, sprite, sceneEntry.x + centerPos,
                sceneEntry.y, sceneEntry.layer.number(), sceneEntry.z);
        if (sceneEntry.flip) {
            // A scale of -1 on x mirrors the sprite horizontally.
            e.getComponent(Display.class).displayable.setScale(-1, 1);
        }
        // The source SceneEntry is attached so the entity keeps the record it came from.
        e.edit().add(sceneEntry);
        return e;
    }
}
