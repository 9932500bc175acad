// Stand-in for Google Play services (not on Maven Central): one field-equals-value test of a Drive query.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public final class Filter {
	private final SearchableField<?> field;
	private final Object value;

	Filter (SearchableField<?> field, Object value) {
		this.field = field;
		this.value = value;
	}

	boolean matches (Metadata metadata) {
		return value.equals(field.read(metadata));
	}
}
