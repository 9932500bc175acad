// Stand-in for Google Play services (not on Maven Central): the Drive metadata fields a query can test.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public class SearchableField<T> {
	public static final SearchableField<String> TITLE = new SearchableField<String>("title");
	public static final SearchableField<String> MIME_TYPE = new SearchableField<String>("mimeType");

	private final String name;

	SearchableField (String name) {
		this.name = name;
	}

	Object read (Metadata metadata) {
		return this == TITLE ? metadata.getTitle() : metadata.getMimeType();
	}

	@Override
	public String toString () {
		return name;
	}
}
