/*
 * Tracks a dog's fame during one race: raw fame earned so far and the fame value at race start.
 */
package com.df.dogsledsaga.c.dogs;

import com.artemis.Component;

public class Fame extends Component {
    public int rawFameThisRace;
    public float fameAtRaceStart;

    public Fame() {
    }

    public Fame(float fameAtRaceStart) {
        this.fameAtRaceStart = fameAtRaceStart;
    }
}
