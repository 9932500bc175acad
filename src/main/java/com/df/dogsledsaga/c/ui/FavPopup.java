/*
 * Popup lifespan counting down from 1; FADE_TIME = 1 × (1 − 0.67) = 0.33.
 */
package com.df.dogsledsaga.c.ui;

import com.artemis.Component;

public class FavPopup extends Component {
    public static final float TOTAL_LIFESPAN = 1, FADE_PERCENT = 0.67f, FADE_TIME = TOTAL_LIFESPAN * (1 - FADE_PERCENT), START_Y = 22, Y_DELTA = 10;

    public float lifespan = TOTAL_LIFESPAN;
}
