/*
 * Keeps each terrain layer's strip of tiles covering the screen. It appends tiles on the right
 * until the layer's right edge reaches screen x 639, and, unless the camera's keepTiles is set,
 * drops leftmost tiles once they lie wholly left of -213. The camera and race track are read from
 * the "Terrain" entity in begin(), which inserted() also calls so that a new layer is filled at
 * once. addTerrainTile asks the tile set for the next tile by world x, places it at rightEdge, and
 * advances rightEdge by the tile's width minus a random overlap.
 */
package com.df.dogsledsaga.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Collision;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.scenery.TerrainLayer;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.utils.FloatPair;
import com.df.dogsledsaga.utils.WorldPosUtils;

public class TerrainTileSystem extends GamePausableProcessingSystem
{

    ComponentMapper<TerrainLayer> tlMapper;
    ComponentMapper<Position> pMapper;
    private TerrainCamera terrain;
    private RaceTrack raceTrack;

    public TerrainTileSystem(IPausableScreen raceScreen) {
        super(Aspect.all(TerrainLayer.class), raceScreen);
    }

    public TerrainTileSystem() {
        this(null);
    }


    @Override
    protected void begin()
    {
        // Both are looked up again if either one is still missing.
        if (terrain == null || raceTrack == null)
        {
            Entity terrainEnt = world.getSystem(TagManager.class).getEntity("Terrain");
            terrain = terrainEnt.getComponent(TerrainCamera.class);
            raceTrack = terrainEnt.getComponent(RaceTrack.class);
        }
    }


    @Override
    protected void process(int e) {
        TerrainLayer tl = tlMapper.get(e);
        Position pos = pMapper.get(e);
        //add tiles to the right
        while (tl.rightEdge + pos.x < 639f)
        {
            // rightEdge is layer-local, so adding pos.x gives its screen x; each call advances
            // rightEdge by the value addTerrainTile returns.
            addTerrainTile(tl, pos.x, terrain.x, raceTrack);
        }

        //remove tiles to the left that are off the screen
        if (!terrain.keepTiles)
        {
            // A tile is removed only once its right end, leftEdge plus its width, is past -213.
            while (tl.leftEdge + tl.leftMostTileWidth + pos.x < -213f)//too far left to see, but extra space as a buffer
            {
                tl.nestedSprite.removeSprite(0);

                // After removal, the next sprite becomes index 0, so leftEdge and the width are
                // refreshed from it before the loop test runs again.
                tl.leftEdge = (int) tl.nestedSprite.getSpriteX(0);
                tl.leftMostTileWidth = (int) tl.nestedSprite.getSprite(0).getWidth();
            }
        }
    }


    @Override
    protected void inserted(int e)
    {
        super.inserted(e);
        // begin() runs here so terrain and raceTrack are set even if a layer is inserted before
        // the first processing pass.
        begin();
        process(e);
    }


    /**
     * Returns true at the first zone overlapping [worldMinX, worldMaxX]; an empty array gives
     * false.
     */
    public static boolean checkBlankOnlyCollision(float worldMinX, float worldMaxX, Array<FloatPair> blankOnlyZones)
    {
        for (FloatPair range : blankOnlyZones)
        {
            if (Collision.rangeCollision(range.lo, range.hi, worldMinX, worldMaxX))
                return true;
        }
        return false;
    }


    public static int addTerrainTile(TerrainLayer tl, float layerWorldX, float camWorldX, RaceTrack raceTrack)
    {
        // The tile set gets the world x of the new tile's left edge, converted from screen x using
        // the camera x and the layer's parallax ratio.
        Sprite spr = tl.tileSet.getNextTile(WorldPosUtils.screenToWorldX(tl.rightEdge + layerWorldX, camWorldX, tl.layerList.getParallaxRatio()), raceTrack);
        // The tile's lighten colour is set to black before it is added to the strip.
        spr.setLightenColor(Color.BLACK);
        tl.nestedSprite.addSprite(spr, tl.rightEdge, 0f);

        //How much to advance to the right. Move it back, for overlaps, clamped to the layer's max overlap.
        int toAdd = (int) (spr.getWidth() - Math.round(Range.limit(spr.getWidth() * Rand.range(0.1f, 0.33f), 0f, tl.maxOverlap)));

        tl.rightEdge += toAdd;

        return toAdd;
    }


}
