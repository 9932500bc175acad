/*
 * Shared fault state for a dog, kept as public fields that other code reads and writes: active,
 * blocked and queued-activation flags, a lifespan pair and a check timer. The timer starts at
 * MAX_CHECK_RATE. Static helpers turn happiness into a check interval and into the percent text
 * shown to the player.
 */
package com.df.dogsledsaga.c.dogs.faults;

import com.artemis.Component;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.ShuffleBag;
import com.df.dogsledsaga.enums.dogfields.dynamics.HappinessLevel;

public class Fault extends Component {
    public static final float MAX_CHECK_RATE = 36;
    public static final float MIN_CHECK_RATE = 1;
    /**
     * Read back to front by happiness ordinal. Ordinal 0 shows "1000%" and ordinal 1 shows "200%";
     * an ordinal above 4 would index past the array.
     */
    static final int[] percentChances = new int[] {0, 50, 75, 200, 1000};
    public float checkTimer = MAX_CHECK_RATE;
    public boolean active;
    public boolean blocked;
    public float lifespan;
    public float totalLifespan;
    public boolean queueActivation;
    public ShuffleBag chanceBag = new ShuffleBag();

    /**
     * Seeds the bag with the entries 0 and 1, using the amounts 7 and 1.
     */
    public Fault() {
        chanceBag.add(0, 7);
        chanceBag.add(1, 1);
    }

    /**
     * Happiness 0 gives MIN_CHECK_RATE (1) and happiness 1 gives MAX_CHECK_RATE (36), with values
     * in between following the sine interpolation.
     */
    public static float getCheckTimerValue(float happinessLevel) {
        return Interpolation.sine.apply(MIN_CHECK_RATE, MAX_CHECK_RATE, happinessLevel);
    }

    public static String getPercentChanceString(HappinessLevel happiness) {
        return percentChances[percentChances.length - 1 - happiness.ordinal()] + "%";
    }
}
