package com.df.dfgdxshared.utils;

import java.util.Random;

public class Rand {
    /**
     * Every method draws from currentSeed, so setCurrentSeed redirects all of them at once.
     */
    private static final Random defaultSeed = new Random();
    private static Random currentSeed = defaultSeed;

    public static int intRange(int hi) {
        return intRange(0, hi);
    }

    /** @return number between lo and hi inclusive. */
    public static int intRange(int lo, int hi) {
        // For example, lo 1 and hi 6: nextFloat is in [0,1), times 6 and floored gives 0..5, plus
        // 1 gives 1..6.
        return (int) (Math.floor(rand() * (1+hi-lo)) + lo);
    }

    public static float range(float hi) {
        return range(0, hi);
    }

    /** @return number between lo (inclusive) and hi (exclusive). */
    public static float range(float lo, float hi) {
        return (rand() * (hi-lo)) + lo;
    }

    /** 50/50 chance. */
    public static boolean chance() {
        return chance(0.5f);
    }

    /**
     * nextFloat is below 1, so chance(1) is always true and chance(0) never is.
     */
    public static boolean chance(float chance) {
        return rand() < chance;
    }

    public static int dice(int count, int sides) {
        int value = 0;
        for (int i = 0; i < count; i++) value += intRange(1, sides);
        return value;
    }

    /** Uses a bell curve to give a scaled value, with the scaled value's middle point having the most chance to roll. */
    public static float diceScale(int count, int sides) {
        // The minimum roll maps to 0 and the maximum to 1. With sides 1, lo equals hi and the
        // result is NaN.
        return Range.toScale(dice(count, sides), count, (count*sides));
    }

    /** Rerolls the highest or lowest roll for number of sides */
    public static int diceWithReroll(int count, int sides, boolean returnLowest) {
        // Holds back the best roll and adds a fresh one at the end. For example, rolls 2, 5, 3
        // (highest) sum 2 + 3, then add a new roll. 0 means no roll held yet, which works because
        // rolls are at least 1.
        int value = 0;
        int highestOrLowest = 0;
        for (int i = 0; i < count; i++) {
            int roll = dice(1, sides);
            if (highestOrLowest == 0 || (roll > highestOrLowest && !returnLowest) || (roll < highestOrLowest && returnLowest)) {
                value += highestOrLowest;
                highestOrLowest = roll;
            } else value += roll;
        }
        value += dice(1, sides);
        return value;
    }

    /** Uses a bell curve to give a scaled value, with the scaled value's highest or lowest point having the more chance to roll. */
    public static float diceScaleWithReroll(int count, int sides, boolean invertDist) {
        return Range.toScale(diceWithReroll(count, sides, invertDist), count, (count*sides));
    }

    public static <T extends Enum<?>> T enumEntry(Class<T> targetEnum) {
        T[] array =  targetEnum.getEnumConstants();
        // The index runs 0..length-1. An enum with no constants still yields index 0, which is out
        // of bounds.
        int i = intRange(array.length-1);
        return array[i];
    }

    private static float rand() {
        return currentSeed.nextFloat();
    }

    public static void setCurrentSeed(Random seed) {
        currentSeed = seed;
    }

    public static void setDefaultSeed() {
        currentSeed = defaultSeed;
    }

    /** Returns random long for seeding other sequences. */
    public static long seed() {
        // Math.abs leaves Long.MIN_VALUE negative, so that single value stays negative.
        return Math.abs(currentSeed.nextLong());
    }
}
