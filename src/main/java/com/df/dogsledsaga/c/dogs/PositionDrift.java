/*
 * Holds sideways drift for a dog: current and desired offsets with maxOffset 24, time since a
 * drag, and shuffle bags over the magnitude and delay tables.
 */
package com.df.dogsledsaga.c.dogs;

import com.artemis.Component;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.ShuffleBag;

public class PositionDrift extends Component {
    public static final float[] MAGNITUDES = new float[] {2f, 3f, 5f};
    public static final float[] DELAYS = new float[] {8f, 10f, 12f};

    public ShuffleBag magnitudeBag = new ShuffleBag(MAGNITUDES.length);
    public ShuffleBag delayBag = new ShuffleBag(DELAYS.length);
    public float currentOffset;
    public float desiredOffset;
    public float maxOffset = 24f;
    public float timeSinceDrag = 0;

    /**
     * The first delay comes from DELAYS through Rand.intRange(DELAYS.length - 1) rather than
     * through delayBag.
     */
    public float delay = DELAYS[Rand.intRange(DELAYS.length - 1)];

    public boolean wheel;
    public boolean tugImmune;
}
