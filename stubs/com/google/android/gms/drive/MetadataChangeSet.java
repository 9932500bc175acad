// Stand-in for Google Play services (not on Maven Central): the title and MIME type to give a Drive file.
package com.google.android.gms.drive;

public class MetadataChangeSet {
	final String title, mimeType;

	MetadataChangeSet (String title, String mimeType) {
		this.title = title;
		this.mimeType = mimeType;
	}

	public static class Builder {
		private String title, mimeType;

		public Builder setTitle (String title) {
			this.title = title;
			return this;
		}

		public Builder setMimeType (String mimeType) {
			this.mimeType = mimeType;
			return this;
		}

		public MetadataChangeSet build () {
			return new MetadataChangeSet(title, mimeType);
		}
	}
}
