/*
 * Plain Artemis component holding a camera target's position, world-position offsets and velocity.
 */
package com.df.dogsledsaga.c.camera;

import com.artemis.Component;

public class CameraTarget extends Component {
    public float x, y, offsetFromWorldPosX, offsetFromWorldPosY, velocity;
}
