/*
 * Holds a team's race-start animation timing, start position, distance, delay and completion flag.
 */
package com.df.dogsledsaga.c.team;

import com.artemis.Component;

public class TeamRaceStartAnim extends Component {
    public float t;
    public float startX;
    public float dist;
    public boolean initialMoveDone;
    public float delay;
}
