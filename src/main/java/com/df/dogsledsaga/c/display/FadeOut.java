/*
 * Artemis component holding timing for a delayed fade: delay and fade durations, elapsed time, and
 * whether to delete afterwards.
 */
package com.df.dogsledsaga.c.display;

import com.artemis.Component;

public class FadeOut extends Component {
    public boolean delete;
    public float currentTime, delayDur, fadeDur;

    /**
     * This form leaves delay at zero and delete false.
     */
    public FadeOut() {
        fadeDur = 0.13333334f; //just a default
    }

    public FadeOut(float delayDur, float fadeDur, boolean delete) {
        this.delayDur = delayDur;
        this.fadeDur = fadeDur;
        this.delete = delete;
        currentTime = 0;
    }

    /**
     * Two-argument form sets delete to true.
     */
    public FadeOut(float delayDur, float fadeDur) {
        this(delayDur, fadeDur, true);
    }
}
