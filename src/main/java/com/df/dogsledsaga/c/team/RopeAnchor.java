package com.df.dogsledsaga.c.team;

import com.artemis.Component;

public class RopeAnchor extends Component {
    //Rope anchor(if no dog entity attached, otherwise using subcomps)

    public float x, y;

    public RopeAnchor(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The anchor stays at 0, 0.
     */
    public RopeAnchor() {}
}
