// Stand-in for Google Play services (not on Maven Central): a snapshot's name; its title is the same name.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
	private final String uniqueName;

	SnapshotMetadata (String uniqueName) {
		this.uniqueName = uniqueName;
	}

	public String getUniqueName () {
		return uniqueName;
	}

	public String getTitle () {
		return uniqueName;
	}
}
