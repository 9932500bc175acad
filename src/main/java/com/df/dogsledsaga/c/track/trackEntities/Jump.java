/*
 * Component holding jump positions, per-jump pass state and a warning distance that defaults to
 * 1600.
 */
package com.df.dogsledsaga.c.track.trackEntities;

import com.artemis.Component;
import com.badlogic.gdx.utils.FloatArray;

public class Jump extends Component {
    public FloatArray positions;
    public boolean closeCall;
    public boolean passedTeam;
    public float topEdge;
    public int dogsPassed, warningDist = 1600;

    public Jump() {
    }
}
