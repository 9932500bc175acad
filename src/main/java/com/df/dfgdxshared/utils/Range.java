package com.df.dfgdxshared.utils;

public class Range {

    public static float limit(float val, float min, float max) {
        return (val < min) ? min : (val > max) ? max : val;
    }

    public static int limit(int val, int min, int max) {
        return (val < min) ? min : (val > max) ? max : val;
    }

    public static double limit(double val, double min, double max) {
        return (val < min) ? min : (val > max) ? max : val;
    }

    /** Multiplies 0-1 val input towards lo and hi. If not 0-1, use toRange(toScale) instead */
    public static float toRange(float val, float lo, float hi) {
        // No clamping: values outside 0-1 extrapolate, e.g. 0.5 over 10..20 gives 15 and 1.5 gives
        // 25.
        return (val * (hi - lo)) + lo;
    }

    /** Converts input to a 0-1 scale based on input range */
    public static float toScale(float val, float lo, float hi) {
        // lo equal to hi divides by zero.
        return (val - lo) / (hi - lo);
    }

    /** Checks if val is between or equal to the highest and lowest. */
    public static boolean check(float val, float lowest, float highest) {
        return check(val, lowest, highest, false);
    }

    /** Checks if val is between the highest and lowest. If strict, check will return false if val is equal to lowest or highest. */
    public static boolean check(float val, float lowest, float highest, boolean strict) {
        return check(val, lowest, highest, strict, strict);
    }

    /** Checks if val is between the highest and lowest. If strictLow or strictHigh, checks will return false if val is equal to that threshold respectively */
    public static boolean check(float val, float lowest, float highest, boolean strictLow, boolean strictHigh) {
        // If lowest is greater than highest, this is always false.
        return (strictLow ? val > lowest : val >= lowest) && (strictHigh ? val < highest : val <= highest);
    }

    /** @return val wrapped into the range between lowest and highest */
    public static float mod(float val, float lowest, float highest) {
        // One span is added before %, because Java's % keeps the sign of the dividend. The loop
        // repeats for values more than one span below. For example, -400 in 0..360 becomes -40,
        // then 320. Results fall in [lowest, highest).
        if (highest == lowest) return lowest;

        do {
            val = ((val - lowest + (highest - lowest)) % (highest - lowest)) + lowest;
        } while (val < lowest);

        return val;
    }

    /** @return val wrapped into the range between 0 and highest */
    public static float mod(float val, float highest) {
        return mod(val, 0, highest);
    }

    /** @return val wrapped into the range between lowest and highest */
    public static int mod(int val, int lowest, int highest) {
        // Same wrapping as the float version, on ints.
        if (highest == lowest) return lowest;

        do {
            val = ((val - lowest + (highest - lowest)) % (highest - lowest)) + lowest;
        } while (val < lowest);

        return val;
    }

    /** @return val wrapped into the range between 0 and highest */
    public static int mod(int val, int highest) {
        return mod(val, 0, highest);
    }

    /** clamps value to range of 0-1 */
    public static float clamp(float val) {
        return limit(val, 0.0f, 1.0f);
    }

}
