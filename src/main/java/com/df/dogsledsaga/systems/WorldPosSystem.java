/*
 * Each frame, converts world positions into screen positions for entities whose WorldPos has
 * syncToScreenPosition set. It uses the "Terrain" camera's x and y, the layer's parallax ratio and
 * top, and adds the camera's yOffset to y. Entities that also have DeleteAfterPassed are deleted
 * once they scroll left past the screen by more than their width plus a padding. The camera is
 * looked up once in begin().
 */
package com.df.dogsledsaga.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.managers.TagManager;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.track.DeleteAfterPassed;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.utils.WorldPosUtils;

public class WorldPosSystem extends GamePausableProcessingSystem
{

    /**
     * Extra margin beyond the entity's width before a passed entity is deleted.
     */
    private static final int PADDING = 20;

    ComponentMapper<Position> pMapper;
    ComponentMapper<WorldPos> wpMapper;
    ComponentMapper<DeleteAfterPassed> dapMapper;

    private TerrainCamera terrainCam;

    public WorldPosSystem(IPausableScreen screen) {
        super(Aspect.all(Position.class, WorldPos.class), screen);
    }

    public WorldPosSystem() {
        super(Aspect.all(Position.class, WorldPos.class));
    }


    @Override
    protected void begin()
    {
        if (terrainCam == null)
        {
            Entity terrain = world.getSystem(TagManager.class).getEntity("Terrain");
            terrainCam = terrain.getComponent(TerrainCamera.class);
        }
    }


    @Override
    protected void process(int e) {
        WorldPos wPos = wpMapper.get(e);
        if (wPos.syncToScreenPosition)
        {
            Position position = pMapper.get(e);
            position.set(WorldPosUtils.worldToScreenX(wPos.x - terrainCam.x, wPos.terrainLayer.getParallaxRatio()),
                                                    WorldPosUtils.worldToScreenY(wPos.y, terrainCam.y, wPos.terrainLayer.getTop(), wPos.terrainLayer.getParallaxRatio()) + terrainCam.yOffset);

            // For example, with rWidth 30 the entity is deleted once its screen x drops below -213
            // - 30 - 20 = -263.
            if (dapMapper.has(e) && position.x < -213f - dapMapper.get(e).rWidth - PADDING)//remove it after it has scrolled off to the left
            {
                world.delete(e);
            }
        }

    }

    @Override
    protected void inserted(int e)
    {
        super.inserted(e);

        // Before the first begin() the camera is still unknown, so a newly inserted entity waits
        // for the next processing pass to be positioned.
        if (terrainCam != null)
            process(e);
    }
}
