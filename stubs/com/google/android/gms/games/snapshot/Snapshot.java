// Stand-in for Google Play services (not on Maven Central): one saved-game snapshot.
package com.google.android.gms.games.snapshot;

public class Snapshot {
	private final SnapshotMetadata metadata;
	private final SnapshotContents contents = new SnapshotContents();

	Snapshot (SnapshotMetadata metadata) {
		this.metadata = metadata;
	}

	public SnapshotMetadata getMetadata () {
		return metadata;
	}

	public SnapshotContents getSnapshotContents () {
		return contents;
	}
}
