/*
 * Maps between world coordinates and screen pixels for a parallax terrain layer: offsets from the
 * camera are scaled by the layer's parallax ratio, then shifted to the screen middle horizontally
 * or to the layer's top vertically. World-to-screen results are rounded to whole pixels, so the
 * screen-to-world methods cannot recover sub-pixel offsets. The WorldPos helpers fill the caller's
 * WorldPos from a screen position, camera and layer.
 */
package com.df.dogsledsaga.utils;

import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.RoundUtils;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.enums.TerrainLayerList;

public class WorldPosUtils {

    public static float screenToWorldX(float measuredX, float cameraX, float parallaxRatio) {
        return ((measuredX - GameRes.MIDDLE_X) / parallaxRatio) + RoundUtils.roundToNearest(cameraX, 1 / parallaxRatio, RoundUtils.RoundType.FLOOR);
    }

    public static float worldToScreenX(float x, float cameraX, float parallaxRatio) {
        return worldToScreenX(x - cameraX, parallaxRatio);
    }
    public static float worldToScreenX(float distFromCamera, float parallaxRatio) {
        return Math.round((distFromCamera) * parallaxRatio + GameRes.MIDDLE_X);
    }
    public static float screenToWorldY(float measuredY, float cameraY, int top, float parallaxRatio) {
        return ((measuredY - top) / parallaxRatio) + cameraY;
    }
    public static float worldToScreenY(float y, float cameraY, int top, float parallaxRatio) {
        // E.g. y 50, cameraY 10, ratio 0.5, top 20: 40 * 0.5 + 20 = 40.
        return Math.round(((y - cameraY) * parallaxRatio) + top);
    }
    /**
     * Writes into and returns the given WorldPos rather than allocating one.
     */
    public static WorldPos createWorldPosFromScreenPos(WorldPos worldPos, float x, float y, float camX, float camY, TerrainLayerList layer) {
        worldPos.set(screenToWorldX(x, camX, layer.getParallaxRatio()),
                screenToWorldY(y, camY, layer.getTop(), layer.getParallaxRatio()),
                layer);
        return worldPos;
    }
    public static WorldPos setupWorldPosFromScreenPos(WorldPos worldPos, Position pos, TerrainCamera camera, TerrainLayerList layer) {
        return createWorldPosFromScreenPos(worldPos, pos.x, pos.y, camera.x, camera.y, layer);
    }


}
