/*
 * Drives a short fatigue popup animation on an entity's Display and deletes the entity when it
 * finishes. Each tick, process tests every AnimState against the popup's elapsed time t. For each
 * active phase it makes the Display visible and writes the phase's eased progress into pivotY for
 * RISE, or into alpha for the two fades; t then advances by the frame delta. Phase starts and
 * lengths are frame counts divided by 60.
 */
package com.df.dogsledsaga.systems.statuseffects.popups;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

@Wire
public class FatiguePopupSystem extends GamePausableProcessingSystem {

    ComponentMapper<Display> dMapper;
    ComponentMapper<FatiguePopup> fpMapper;

    private FatiguePopup.AnimState[] animStates = FatiguePopup.AnimState.values();

    public FatiguePopupSystem(IPausableScreen screen) {
        super(Aspect.all(FatiguePopup.class), screen);
    }

    @Override
    protected void process(int e) {
        FatiguePopup fatiguePopup = fpMapper.get(e);
        Display display = dMapper.get(e);

        for (FatiguePopup.AnimState animState : animStates) {
            if (animState.isActive(fatiguePopup.t)) {
                display.visible = true;
                // Activity is tested at t but progress is sampled at t + delta, so the pose drawn
                // already matches the end of this frame.
                float prog = animState.getProg(fatiguePopup.t + world.delta);
                switch (animState) {
                    // pivotY eases from 0 to -12 and is truncated to whole pixels.
                    case RISE: display.pivotY = -(int) Interpolation.pow3Out.apply(0, 12, prog); break;
                    case FADE_IN: display.alpha = Interpolation.fade.apply(prog); break;
                    case FADE_OUT: display.alpha = Interpolation.fade.apply(1,0,prog); break;
                }
            }
        }
        fatiguePopup.t += world.delta;

        if (FatiguePopup.AnimState.FADE_OUT.isEnded(fatiguePopup.t)) {
            world.delete(e);
        }
    }

    public static class FatiguePopup extends Component {

        /**
         * Timeline in seconds: RISE runs from 0 to 0.4 and FADE_IN from 0 to about 0.067. No phase
         * is active until FADE_OUT runs from about 0.567 to 0.733, so in that gap the last rise
         * and fade-in values stay as they were.
         */
        public static final int holdFrames = 10, riseFrames = 12 + 12;
        public float t; //Time

        public static enum AnimState {
            RISE(0f, riseFrames / 60f),
            FADE_IN(0f, 4/60f),
            FADE_OUT((holdFrames + riseFrames) / 60f, 10/60f);

            private float start;
            private float dur;

            AnimState(float start, float dur) {
                this.start = start;
                this.dur = dur;
            }

            /**
             * Gives the linear position of animTime within this phase, clamped to 0..1, so times
             * before start give 0 and times after the end give 1.
             */
            public float getProg(float animTime) {
                return Range.limit(Range.toScale(animTime, start, start + dur), 0, 1);
            }

            public boolean isActive(float animTime) {
                return Range.check(animTime, start, start + dur, false, true);
            }

            public boolean isEnded(float animTime) {
                return !(animTime < start + dur);
            }
        }
    }
}
