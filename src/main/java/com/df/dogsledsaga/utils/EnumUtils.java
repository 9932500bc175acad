package com.df.dogsledsaga.utils;

import com.df.dfgdxshared.utils.Range;

public class EnumUtils {

	/**
	 * Does this enum class contain any entries with
	 * the given string (case sensitive)
	 **/
	public static boolean contains(Class<? extends Enum> enumClass, String other) {
		boolean found = false;
		Object[] arr = enumClass.getEnumConstants();
		for (Object obj : arr) {
			// Matches toString, not name(), so an overridden toString changes what matches.
			if (obj.toString().equals(other)) {
				found = true;
				break;
			}
		}
		return found;
	}

	public static <T extends Enum<?>> T getByDelta(T current, int delta) {
		Enum[] items = (Enum[]) current.getDeclaringClass().getEnumConstants();
		// Wraps around; e.g. delta 1 from the last constant gives the first.
		int i = Range.mod(current.ordinal() + delta, items.length);
		return (T) items[i];
	}

}
