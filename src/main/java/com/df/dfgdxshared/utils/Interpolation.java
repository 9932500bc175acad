/*
 * Adds libGDX back-easing curves that overshoot past their end points, shared through two static
 * instances. BackIn inherits BackOut's overshoot field s and its overloads, and replaces only the
 * curve.
 */
package com.df.dfgdxshared.utils;

public abstract class Interpolation extends com.badlogic.gdx.math.Interpolation {
    public static final Interpolation.BackOut backOut = new Interpolation.BackOut();
    public static final Interpolation.BackIn backIn = new Interpolation.BackIn();

    public static class BackOut extends Interpolation {
        float s = 1.70158f;

        public BackOut() {
        }

        public BackOut(float s) {
            this.s = s;
        }

        /**
         * Swaps in the given s for one call and then restores the instance value.
         */
        public float apply(float start, float end, float a, float s) {
            float ts = this.s;

            this.s = s;
            float result = apply(start, end, a);

            this.s = ts;

            return result;
        }

        public float apply(float a, float s) {
            float ts = this.s;
            this.s = s;
            float result = apply(a);
            this.s = ts;
            return result;
        }

        /**
         * With a shifted by one, a=0 gives (-1)(-(s+1)+s)+1 = 0 and a=1 gives 1. In between, the
         * value rises above 1 before settling.
         */
        public float apply(float a) {
            a--;
            return a * a * ((s + 1) * a + s) + 1;
        }
    }

    static public class BackIn extends BackOut {
        public BackIn() {
        }

        public BackIn(float s) {
            super(s);
        }

        /**
         * At a=1 this gives (s+1)-s = 1, while small a values dip below 0 first.
         */
        public float apply(float a) {
            return a * a * ((s + 1) * a - s);
        }
    }
}
