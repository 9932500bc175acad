/*
 * Rounds to a multiple of precision by dividing, applying the chosen rounding and multiplying
 * back. For example, 7.3 with precision 0.5 under CEIL gives 14.6, then 15, then 7.5.
 */
package com.df.dfgdxshared.utils;

public class RoundUtils {
    public static float roundToNearest(float val, float precision, RoundType roundingMethod) {
        return roundingMethod.calculate(val / precision) * precision;
    }

    public enum RoundType {
        CEIL {
            @Override
            public float calculate(float val) {
                return (float)Math.ceil(val);
            }
        },
        ROUND {
            @Override
            public float calculate(float val) {
                // Math.round(float) returns an int, and halves round upward.
                return Math.round(val);
            }
        },
        FLOOR {
            @Override
            public float calculate(float val) {
                return (float)Math.floor(val);
            }
        };

        public abstract float calculate(float val);
    }
}
