/*
 * Records snag events as floats in snagEvents along with the last frame checked; EVENT_LIFESPAN is
 * 6.
 */
package com.df.dogsledsaga.c.dogs;

import com.artemis.Component;
import com.badlogic.gdx.utils.FloatArray;

public class Tangle extends Component {
    public static final float EVENT_LIFESPAN = 6f;

    public FloatArray snagEvents;
    public int lastFrameChecked;

    public Tangle() {
        snagEvents = new FloatArray();
    }
}
