/*
 * Creates the entity for a row of mounds on one terrain layer. Its world x starts at the world
 * point that screen x -213 maps to on that layer, with the camera at 0. The Mounds component's own
 * nested sprite becomes the displayed image.
 */
package com.df.dogsledsaga.factories;

import com.artemis.Entity;
import com.artemis.World;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.scenery.Mounds;
import com.df.dogsledsaga.c.scenery.TerrainLayer;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.utils.WorldPosUtils;

public class MoundFactory {

    public static Entity createMounds(World world, TerrainLayer layer, int maxYOffset, int minOverlap, int maxOverlap) {
        Entity e = world.createEntity();

        WorldPos worldPos = e.edit().create(WorldPos.class);
        worldPos.set(WorldPosUtils.screenToWorldX(-213f, 0, layer.layerList.getParallaxRatio()),0f, layer.layerList);
        e.edit().create(Position.class);

        Mounds mounds = new Mounds(layer, maxYOffset, minOverlap, maxOverlap);
        // Progress starts at the entity's own starting world x.
        mounds.posProgress = worldPos.x;
        e.edit().add(mounds);

        Display display = e.edit().create(Display.class);
        display.displayable = mounds.ns;
        // The draw depth is looked up by name, such as LAYER2_B for layer 2, so a ZList constant
        // must exist for the layer number.
        display.z = ZList.valueOf("LAYER" + layer.number + "_B");

        return e;
    }
}
