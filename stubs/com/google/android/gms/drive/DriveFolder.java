// Stand-in for Google Play services (not on Maven Central): a Drive folder holding files in memory.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps files in a list in this process's memory rather than on Drive, and each call returns a
 * result already marked successful, where Play services report the real outcome.
 */
public class DriveFolder {
	final List<DriveFile> files = new ArrayList<DriveFile>();

	public PendingResult<DriveApi.MetadataBufferResult> queryChildren (GoogleApiClient client, Query query) {
		DriveApi.checkConnected(client);
		List<Metadata> found = new ArrayList<Metadata>();
		synchronized (files) {
			for (DriveFile file : files) {
				Metadata metadata = file.getMetadata();
				if (query.matches(metadata)) found.add(metadata);
			}
		}
		return new PendingResult<DriveApi.MetadataBufferResult>(new DriveApi.MetadataBufferResult(new MetadataBuffer(found)));
	}

	public PendingResult<DriveFileResult> createFile (GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
		DriveApi.checkConnected(client);
		DriveFile file = new DriveFile(this, changeSet.title, changeSet.mimeType, contents.getBytes());
		synchronized (files) {
			files.add(file);
		}
		return new PendingResult<DriveFileResult>(new DriveFileResult(file));
	}

	public static class DriveFileResult implements Result {
		private final DriveFile driveFile;

		DriveFileResult (DriveFile driveFile) {
			this.driveFile = driveFile;
		}

		public DriveFile getDriveFile () {
			return driveFile;
		}

		@Override
		public Status getStatus () {
			return DriveApi.success();
		}
	}
}
