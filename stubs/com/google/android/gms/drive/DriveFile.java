// Stand-in for Google Play services (not on Maven Central): one Drive file, its bytes in memory.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class DriveFile {
	public static final int MODE_READ_ONLY = 268435456;
	public static final int MODE_WRITE_ONLY = 536870912;
	private static int nextId;

	private final DriveFolder folder;
	private final DriveId driveId;
	private String title, mimeType;
	private byte[] contents;

	DriveFile (DriveFolder folder, String title, String mimeType, byte[] contents) {
		this.folder = folder;
		this.title = title;
		this.mimeType = mimeType;
		this.contents = contents;
		synchronized (DriveFile.class) {
			driveId = new DriveId(this, ++nextId);
		}
	}

	synchronized Metadata getMetadata () {
		return new Metadata(driveId, title, mimeType);
	}

	synchronized byte[] getBytes () {
		return contents;
	}

	/**
	 * Replaces the bytes; a change set, when given, also replaces the title and MIME type it sets.
	 */
	synchronized void write (byte[] bytes, MetadataChangeSet changeSet) {
		contents = bytes;
		if (changeSet != null && changeSet.title != null) title = changeSet.title;
		if (changeSet != null && changeSet.mimeType != null) mimeType = changeSet.mimeType;
	}

	/**
	 * In this stub, mode and listener are ignored, so contents opened MODE_WRITE_ONLY can still be
	 * read and no progress is reported; the real Drive API limits each stream to the mode it was
	 * opened in.
	 */
	public PendingResult<DriveApi.DriveContentsResult> open (GoogleApiClient client, int mode, DownloadProgressListener listener) {
		DriveApi.checkConnected(client);
		return new PendingResult<DriveApi.DriveContentsResult>(new DriveApi.DriveContentsResult(new DriveContents(this)));
	}

	public DriveId getDriveId () {
		return driveId;
	}

	public PendingResult<Status> delete (GoogleApiClient client) {
		DriveApi.checkConnected(client);
		boolean deleted;
		synchronized (folder.files) {
			deleted = folder.files.remove(this);
		}
		return new PendingResult<Status>(deleted ? DriveApi.success() : new Status(1502, "file not found: " + driveId.encodeToString()));
	}

	public interface DownloadProgressListener {
		void onProgress (long bytesDownloaded, long bytesExpected);
	}
}
