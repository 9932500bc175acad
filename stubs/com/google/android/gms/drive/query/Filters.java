// Stand-in for Google Play services (not on Maven Central): builds Drive query filters.
package com.google.android.gms.drive.query;

public class Filters {
	public static <T> Filter eq (SearchableField<T> field, T value) {
		return new Filter(field, value);
	}
}
