// Stand-in for Google Play services (not on Maven Central): a list of snapshot metadata.
package com.google.android.gms.games.snapshot;

import java.util.List;

public class SnapshotMetadataBuffer {
	private final List<SnapshotMetadata> metadata;

	SnapshotMetadataBuffer (List<SnapshotMetadata> metadata) {
		this.metadata = metadata;
	}

	public int getCount () {
		return metadata.size();
	}

	public SnapshotMetadata get (int index) {
		return metadata.get(index);
	}

	public void release () {
	}
}
