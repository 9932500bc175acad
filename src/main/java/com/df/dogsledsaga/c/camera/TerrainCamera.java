/*
 * Artemis component for the terrain camera's position, shake, velocity, freeze time and follow
 * target, with flags for tiles, velocity and lerp.
 */
package com.df.dogsledsaga.c.camera;

import com.artemis.Component;

public class TerrainCamera extends Component {
    public float x, y, shake, yOffset, velocity, freezeTime;
    public CameraTarget target;
    public boolean keepTiles, maintainVelocity, overrideLerp;
    public float lerpOverrideVal; //only used if overrideLerp is true

    /**
     * Defaults turn maintainVelocity on and set a lerp override of 0.03, which has no effect until
     * overrideLerp is true.
     */
    public TerrainCamera() {
        y = 0f;
        maintainVelocity = true;
        lerpOverrideVal = 0.03f;
    }
}
