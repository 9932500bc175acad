// Stand-in for Google Play services (not on Maven Central): a Drive file's metadata when queried.
package com.google.android.gms.drive;

public class Metadata {
	private final DriveId driveId;
	private final String title, mimeType;

	Metadata (DriveId driveId, String title, String mimeType) {
		this.driveId = driveId;
		this.title = title;
		this.mimeType = mimeType;
	}

	public DriveId getDriveId () {
		return driveId;
	}

	public String getTitle () {
		return title;
	}

	public String getMimeType () {
		return mimeType;
	}
}
