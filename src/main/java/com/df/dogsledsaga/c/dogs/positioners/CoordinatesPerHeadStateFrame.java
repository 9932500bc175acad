/*
 * Looks up a coordinate in three steps: by head index, by body state, then by frame. The heads
 * array must already be filled by other code, because this class never assigns it.
 */
package com.df.dogsledsaga.c.dogs.positioners;

import com.df.dogsledsaga.c.dogs.DogHead;
import com.df.dogsledsaga.enums.states.DogBodyState;

public class CoordinatesPerHeadStateFrame {
    private Head[] heads;

    public Coords getCoordinate(DogHead head, DogBodyState state, int frame) {
        // The head's state supplies the head index, and the body state's ordinal picks the body.
        // Because of this, the bodies arrays must follow DogBodyState declaration order.
        return heads[head.state.coordsIndex(head)].bodies[state.ordinal()].frames[frame].position;
    }

    public Coords getCoordinate(int headCoordIdx, DogBodyState state, int frame) {
        return heads[headCoordIdx].bodies[state.ordinal()].frames[frame].position;
    }

    public static class Coords {
        public int x;
        public int y;

        public Coords() {
        }

        public Coords(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    public static class Frame {
        public int frameNumber = -1;
        public Coords position;
    }

    public static class State {
        public String bodyState;
        public Frame[] frames;
    }

    public static class Head {
        public String headState;
        public State[] bodies;
    }
}
