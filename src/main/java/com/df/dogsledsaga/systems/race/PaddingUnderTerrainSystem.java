/*
 * Fills the screen gap under each terrain layer with a full-width tinted quad. Each frame it
 * re-tints the quad when the lighting scheme's color for its light layer changes. It then takes
 * the bottom edge from the screen origin for L1, or from the top of the layer below otherwise,
 * projected through the terrain camera with parallax. The top edge comes from this layer's own top
 * minus its height. The quad is stretched between the two edges, or hidden when there is no gap.
 * The camera is cached from the "Terrain" tag in begin().
 */
package com.df.dogsledsaga.systems.race;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.managers.TagManager;
import com.artemis.systems.EntityProcessingSystem;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.scenery.PaddingUnderTerrain;
import com.df.dogsledsaga.enums.TerrainLayerList;
import com.df.dogsledsaga.systems.renderers.SpriteRenderSystem;
import com.df.dogsledsaga.utils.ColorUtils;
import com.df.dogsledsaga.utils.WorldPosUtils;

public class PaddingUnderTerrainSystem extends EntityProcessingSystem
{
    ComponentMapper<Position> pMapper;
    ComponentMapper<PaddingUnderTerrain> putMapper;
    ComponentMapper<Display> dMapper;

    private TerrainCamera terrainCam;
    /**
     * Indexed by ordinal - 1, so the layer with the next-lower ordinal is treated as the one
     * underneath.
     */
    private TerrainLayerList[] layerLists;

    public PaddingUnderTerrainSystem()
    {
        super(Aspect.all(PaddingUnderTerrain.class));
        layerLists = TerrainLayerList.values();
    }

    @Override
    protected void begin()
    {
        if(terrainCam == null)
            terrainCam = world.getSystem(TagManager.class).getEntity("Terrain").getComponent(TerrainCamera.class);
    }

    @Override
    protected void process(Entity e)
    {
        PaddingUnderTerrain padding = putMapper.get(e);

        SpriteRenderSystem srs = world.getSystem(SpriteRenderSystem.class);
        LightingScheme lightingScheme = srs.getLightingScheme();

        Color lightColor = lightingScheme.getByLayer(padding.lightLayer);

        // padding.lightColor remembers the last applied light, so the quad is only re-tinted on
        // change. cpy() keeps applyLight from altering the layer's base padding color.
        if(!ColorUtils.colorsEqual(lightColor, padding.lightColor))
        {
            padding.lightColor.set(lightColor);

            padding.quad.setColor(ColorUtils.applyLight(padding.layer.getPaddingColor().cpy(), lightColor));
        }

        float bottomEdge;

        // L1 has nothing beneath it, so its padding runs down to the screen origin.
        if(padding.layer == TerrainLayerList.L1)
        {
            bottomEdge = GameRes.screenOriginY;
        }
        else
        {
            TerrainLayerList layerUnder = layerLists[padding.layer.ordinal() - 1];

            bottomEdge = terrainCam.yOffset
                        + WorldPosUtils.worldToScreenY(0, terrainCam.y, layerUnder.getTop(), layerUnder.getParallaxRatio());
        }

        float topEdge = terrainCam.yOffset
            + WorldPosUtils.worldToScreenY(0, terrainCam.y, padding.layer.getTop(), padding.layer.getParallaxRatio())
            - padding.layer.getHeight();
        // Equal edges also count as covered, so a zero-height quad is never shown.
        if(bottomEdge >= topEdge)
        {
            // don't show anything if the next layer covers up the current one completely
            dMapper.get(e).visible = false;
        }
        else
        {
            dMapper.get(e).visible = true;

            Position position = pMapper.get(e);
            position.x = GameRes.screenOriginX;
            position.y = bottomEdge;

            // Stretched to the screen width and to exactly the gap between the two edges.
            padding.quad.setScale(GameRes.currentWidth, topEdge - bottomEdge);
        }
    }
}
