package com.df.dogsledsaga.utils;

public class Objects {
	/** Null-safe equality: two nulls are equal. */
	public static boolean equals(Object a, Object b) {
		return a == b || (a != null && a.equals(b));
	}
}
