/*
 * Easing curves taking elapsed time t, start b, total change c and duration d; each returns b at
 * t=0 and b+c at t=d, with quadratic or cubic acceleration, deceleration or both.
 */
package com.df.dogsledsaga.utils;

public class Tweens {

    public static float easeOutQuad(float t, float b, float c, float d) {
        t /= d;
        return -c * t*(t-2) + b;
    }

    public static float easeInQuad (float t, float b, float c, float d) {
        return c * (t /= d) * t + b;
    }

    public static float easeInOutQuad(float t, float b, float c, float d) {
        // t is rescaled to half-durations; at t=d the second branch gives -c/2 * (1*(-1) - 1) = c,
        // so b + c.
        if ((t /= d / 2) < 1) return c /2 * t*t + b;
        return -c /2 * ((--t)*(t-2) - 1) + b;
    }

    public static float easeInCube(float t, float b, float c, float d) {
        t /= d;
        return c*t*t*t + b;
    }
    public static float easeOutCube(float t, float b, float c, float d) {
        t /= d;
        t--;
        return c*(t*t*t + 1) + b;
    }
    public static float easeInOutCube(float t, float b, float c, float d) {
        if ((t /= d / 2) < 1) return c /2 * t*t*t + b;
        return c /2 * ((t -= 2)*t*t + 2) + b;
    }

}
