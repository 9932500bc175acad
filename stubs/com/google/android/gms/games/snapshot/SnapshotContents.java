// Stand-in for Google Play services (not on Maven Central): a snapshot's bytes, in memory.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
	private byte[] data = new byte[0];

	public synchronized byte[] readFully () throws IOException {
		return data.clone();
	}

	public synchronized boolean writeBytes (byte[] content) {
		data = content.clone();
		return true;
	}
}
