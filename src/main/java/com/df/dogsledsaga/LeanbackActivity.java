/*
 * Adds nothing to MainActivity, so it behaves like it.
 */
package com.df.dogsledsaga;

public class LeanbackActivity extends MainActivity {
}
