/*
 * Artemis component of flags for which tutorial events have been seen, plus per-dog flag arrays
 * and a list of panting entries.
 */
package com.df.dogsledsaga.c;

import com.artemis.Component;
import com.badlogic.gdx.utils.BooleanArray;
import com.badlogic.gdx.utils.IntArray;

public class TutorialOverseer extends Component {
    public boolean seenThrow, seenRival, seenRestock, seenTangle, seenJump, ending;
    public BooleanArray dogsFlaggedLowSpeed, dogsFlaggedBopped;
    public IntArray dogsPanting;

    public TutorialOverseer() {
        // Both flag arrays start with exactly three false entries, and dogsPanting starts empty.
        dogsFlaggedLowSpeed = new BooleanArray(new boolean[] {false, false, false});
        dogsFlaggedBopped = new BooleanArray(new boolean[] {false, false, false});
        dogsPanting = new IntArray();
    }
}
