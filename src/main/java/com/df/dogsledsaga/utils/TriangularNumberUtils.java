/*
 * Converts between a term n and the scaled triangular value firstTerm*n(n+1)/2; getTerm inverts
 * getValue with the positive quadratic root.
 */
package com.df.dogsledsaga.utils;

public class TriangularNumberUtils {

    public static float getValue(float term, float firstTerm) {
        return (term * (term + 1)) / 2f * firstTerm;
    }
    public static float getTerm(float value, float firstTerm) {
        // E.g. value 12, firstTerm 2: (sqrt(196) - 2) / 4 = 3.
        return (float)((Math.sqrt(8f * firstTerm * value + firstTerm * firstTerm) - firstTerm) / (2f * firstTerm));
    }
}
