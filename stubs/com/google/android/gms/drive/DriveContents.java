// Stand-in for Google Play services (not on Maven Central): a Drive file's contents opened for reading or writing.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {
	/**
	 * Null for new contents that no file holds yet.
	 */
	private final DriveFile file;
	private final ByteArrayOutputStream written = new ByteArrayOutputStream();

	DriveContents (DriveFile file) {
		this.file = file;
	}

	byte[] getBytes () {
		return written.toByteArray();
	}

	public OutputStream getOutputStream () {
		return written;
	}

	public InputStream getInputStream () {
		return new ByteArrayInputStream(file != null ? file.getBytes() : new byte[0]);
	}

	/**
	 * Stores what was written into the file opened.
	 */
	public PendingResult<Status> commit (GoogleApiClient client, MetadataChangeSet changeSet) {
		DriveApi.checkConnected(client);
		file.write(getBytes(), changeSet);
		return new PendingResult<Status>(DriveApi.success());
	}

	public void discard (GoogleApiClient client) {
	}
}
