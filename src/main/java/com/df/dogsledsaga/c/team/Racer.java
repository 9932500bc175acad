/*
 * Per-racer standing: name, progress, finished flag, place, and flags and a distance for moving up
 * or down a place.
 */
package com.df.dogsledsaga.c.team;

import com.artemis.Component;

public class Racer extends Component {
    public String name;
    public float prog;
    public boolean finished;
    public int place;
    public boolean placedUp, placedDown;
    public float distTillPlaceUp;

    public Racer(String name) {
        this.name = name;
    }

    public Racer() {}
}
