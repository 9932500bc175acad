// Stand-in for Google Play services (not on Maven Central): Drive app folders kept in memory, per app.
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.util.Map;
import java.util.WeakHashMap;

public class DriveApi {
	private static final Map<Context, DriveFolder> appFolders = new WeakHashMap<Context, DriveFolder>();

	static void checkConnected (GoogleApiClient client) {
		if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
	}

	static Status success () {
		return new Status(0, null);
	}

	public DriveFolder getAppFolder (GoogleApiClient client) {
		checkConnected(client);
		synchronized (appFolders) {
			Context app = client.getContext().getApplicationContext();
			DriveFolder folder = appFolders.get(app);
			if (folder == null) appFolders.put(app, folder = new DriveFolder());
			return folder;
		}
	}

	/**
	 * Empty contents for a file not created yet; DriveFolder.createFile stores them.
	 */
	public PendingResult<DriveContentsResult> newDriveContents (GoogleApiClient client) {
		checkConnected(client);
		return new PendingResult<DriveContentsResult>(new DriveContentsResult(new DriveContents(null)));
	}

	/**
	 * Everything is local already, so there is nothing to sync.
	 */
	public PendingResult<Status> requestSync (GoogleApiClient client) {
		checkConnected(client);
		return new PendingResult<Status>(success());
	}

	/**
	 * The app sees only its app folder, so a Drive-wide query searches that folder.
	 */
	public PendingResult<MetadataBufferResult> query (GoogleApiClient client, Query query) {
		return getAppFolder(client).queryChildren(client, query);
	}

	public static class MetadataBufferResult implements Result, Releasable {
		private final MetadataBuffer metadataBuffer;

		MetadataBufferResult (MetadataBuffer metadataBuffer) {
			this.metadataBuffer = metadataBuffer;
		}

		public MetadataBuffer getMetadataBuffer () {
			return metadataBuffer;
		}

		@Override
		public Status getStatus () {
			return success();
		}

		@Override
		public void release () {
		}
	}

	public static class DriveContentsResult implements Result {
		private final DriveContents driveContents;

		DriveContentsResult (DriveContents driveContents) {
			this.driveContents = driveContents;
		}

		public DriveContents getDriveContents () {
			return driveContents;
		}

		@Override
		public Status getStatus () {
			return success();
		}
	}
}
