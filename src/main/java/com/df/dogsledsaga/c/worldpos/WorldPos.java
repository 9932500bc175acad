package com.df.dogsledsaga.c.worldpos;

import com.artemis.PooledComponent;
import com.df.dogsledsaga.enums.TerrainLayerList;

/**
 * This is the common component that represents the X and Y position of an entity's graphics in the world,
 * along with the terrain layer it is drawn on.
 */
public class WorldPos extends PooledComponent {
    /** X and Y position of this component's entity */
    public float x;
    public float y;
    public boolean syncToScreenPosition = true;
    public TerrainLayerList terrainLayer = TerrainLayerList.L2;

    /**
     * Leaves terrainLayer unchanged. Use the three-argument form to move the entity to another
     * layer.
     */
    public void set (float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set (float x, float y, TerrainLayerList layer) {
        this.x = x;
        this.y = y;
        this.terrainLayer = layer;
    }

    @Override
    protected void reset () {
        x = 0;
        y = 0;
        syncToScreenPosition = true;
        terrainLayer = TerrainLayerList.L2;
    }
}
