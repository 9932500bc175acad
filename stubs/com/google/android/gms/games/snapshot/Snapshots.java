// Stand-in for Google Play services (not on Maven Central): saved-game snapshots kept in memory, per app.
package com.google.android.gms.games.snapshot;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class Snapshots {
	private static final Map<Context, Map<String, Snapshot>> snapshotsByApp = new WeakHashMap<Context, Map<String, Snapshot>>();

	private static Map<String, Snapshot> snapshots (GoogleApiClient client) {
		if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
		synchronized (snapshotsByApp) {
			Context app = client.getContext().getApplicationContext();
			Map<String, Snapshot> snapshots = snapshotsByApp.get(app);
			if (snapshots == null) snapshotsByApp.put(app, snapshots = new LinkedHashMap<String, Snapshot>());
			return snapshots;
		}
	}

	/**
	 * Opens the snapshot with this name, creating an empty one only when asked to.
	 */
	public PendingResult<OpenSnapshotResult> open (GoogleApiClient client, String fileName, boolean createIfNotFound) {
		Map<String, Snapshot> snapshots = snapshots(client);
		synchronized (snapshotsByApp) {
			// open hands back the stored Snapshot object itself, so bytes written through its
			// SnapshotContents are kept at once and seen by the next open. With the real service,
			// written contents are kept only after the snapshot is committed.
			Snapshot snapshot = snapshots.get(fileName);
			if (snapshot == null && createIfNotFound) {
				snapshots.put(fileName, snapshot = new Snapshot(new SnapshotMetadata(fileName)));
			}
			Status status = snapshot != null ? new Status(GamesStatusCodes.STATUS_OK, null)
				: new Status(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, "snapshot not found: " + fileName);
			return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(status, snapshot));
		}
	}

	public PendingResult<DeleteSnapshotResult> delete (GoogleApiClient client, SnapshotMetadata metadata) {
		Map<String, Snapshot> snapshots = snapshots(client);
		synchronized (snapshotsByApp) {
			boolean deleted = snapshots.remove(metadata.getUniqueName()) != null;
			return new PendingResult<DeleteSnapshotResult>(new DeleteSnapshotResult(deleted ? new Status(GamesStatusCodes.STATUS_OK, null)
				: new Status(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, "snapshot not found: " + metadata.getUniqueName())));
		}
	}

	/**
	 * Nothing is held open in memory, so closing only checks the client.
	 */
	public void discardAndClose (GoogleApiClient client, Snapshot snapshot) {
		snapshots(client);
	}

	/**
	 * forceReload is ignored in this stub; the metadata always comes straight from the in-memory
	 * map.
	 */
	public PendingResult<LoadSnapshotsResult> load (GoogleApiClient client, boolean forceReload) {
		Map<String, Snapshot> snapshots = snapshots(client);
		ArrayList<SnapshotMetadata> metadata = new ArrayList<SnapshotMetadata>();
		synchronized (snapshotsByApp) {
			for (Snapshot snapshot : snapshots.values()) {
				metadata.add(snapshot.getMetadata());
			}
		}
		return new PendingResult<LoadSnapshotsResult>(new LoadSnapshotsResult(new SnapshotMetadataBuffer(metadata)));
	}

	public static class OpenSnapshotResult implements Result {
		private final Status status;
		private final Snapshot snapshot;

		OpenSnapshotResult (Status status, Snapshot snapshot) {
			this.status = status;
			this.snapshot = snapshot;
		}

		public Snapshot getSnapshot () {
			return snapshot;
		}

		@Override
		public Status getStatus () {
			return status;
		}
	}

	public static class DeleteSnapshotResult implements Result {
		private final Status status;

		DeleteSnapshotResult (Status status) {
			this.status = status;
		}

		@Override
		public Status getStatus () {
			return status;
		}
	}

	public static class LoadSnapshotsResult implements Result, Releasable {
		private final SnapshotMetadataBuffer snapshots;

		LoadSnapshotsResult (SnapshotMetadataBuffer snapshots) {
			this.snapshots = snapshots;
		}

		public SnapshotMetadataBuffer getSnapshots () {
			return snapshots;
		}

		@Override
		public Status getStatus () {
			return new Status(GamesStatusCodes.STATUS_OK, null);
		}

		@Override
		public void release () {
		}
	}
}
