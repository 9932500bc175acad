/*
 * Holds a class-name tag and a static run method with no body.
 */
package com.df.dogsledsaga.utils;

public class Tests {
    private static final String TAG = Tests.class.getSimpleName();
    public static void run() {
    }
}
