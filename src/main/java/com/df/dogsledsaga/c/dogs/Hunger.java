/*
 * Holds a racing dog's hunger state: fullness from 0 to 1, a rate with its coefficients, breath
 * timing, counters for incidents and foods caught, and flags. The static rate and fullness cutoffs
 * are shared, non-final values.
 */
package com.df.dogsledsaga.c.dogs;

import com.artemis.Component;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.enums.dogfields.race.ExhaustionRate;

public class Hunger extends Component {
    public static float rateMax = 0.05f;
    public static float rateMin = 0f;
    public static float rateCutoffHi = 0.5f, rateCutoffMid = 0.25f;
    public static float fullnessCutoffMid = 0.67f, fullnessCutoffLo = 0.33f;
    public ExhaustionRate exhaustionRate;
    /**
     * Range 0-1.
     */
    public float fullness;
    public float rate;
    public float rateCoefficient = 1f;
    public float breathTimerCoefficient = 1f;
    public float timeSinceLastBreath;
    public boolean hungerRateIncreaseLock;
    public int incidents;
    public int foodsCaught;
    public boolean overRideReadyCheck;

    public boolean isTutorialTarget;

    public Hunger() {
    }

    public Hunger(ExhaustionRate exhaustionRate) {
        this.exhaustionRate = exhaustionRate;
        fullness = 1;
        // Starting rate is Rand.range(0.15 * rateMax), which is Rand.range(0.0075) with the
        // default rateMax.
        rate = Rand.range(rateMax * 0.15f);
        timeSinceLastBreath = 0;
    }
}
