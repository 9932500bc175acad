/*
 * Holds one coordinate per frame for each dog body state, indexed by the state's ordinal.
 */
package com.df.dogsledsaga.c.dogs.positioners;

import com.df.dogsledsaga.enums.states.DogBodyState;

public class CoordinatesPerStateFrame {

    private State[] states;

    public CoordinatesPerStateFrame() {
        // Builds one entry per DogBodyState in declaration order. Each entry gets that state's
        // frameCount() frames, all starting at 0,0.
        states = new State[DogBodyState.values().length];

        for (int i = 0; i < states.length; i++) {
            states[i] = new State();
            states[i].bodyState = DogBodyState.values()[i].toString();
            states[i].frames = new Frame[DogBodyState.values()[i].frameCount()];
            for (int j = 0; j < states[i].frames.length; j++) {
                states[i].frames[j] = new Frame();
                states[i].frames[j].frameNumber = j;
                states[i].frames[j].position = new CoordinatesPerHeadStateFrame.Coords();
            }
        }
    }

    public void roundAll() {
        CoordinatesPerHeadStateFrame.Coords c;
        for (State state : states) {
            for (int j = 0; j < state.frames.length; j++) {
                c = state.frames[j].position;
            }
        }
    }

    /**
     * Relies on the ordinal order set up in the constructor. frame must be below that state's
     * frame count.
     */
    public CoordinatesPerHeadStateFrame.Coords getCoordinate(DogBodyState state, int frame) {
        return states[state.ordinal()].frames[frame].position;
    }

    public static class Frame {
        public int frameNumber = -1;
        public CoordinatesPerHeadStateFrame.Coords position;
    }

    public static class State {
        public String bodyState;
        public Frame[] frames;
    }
}
