// Stand-in for Google Play services (not on Maven Central): the id of a Drive file.
package com.google.android.gms.drive;

public class DriveId {
	private final DriveFile file;
	private final int id;

	DriveId (DriveFile file, int id) {
		this.file = file;
		this.id = id;
	}

	public DriveFile asDriveFile () {
		return file;
	}

	public String encodeToString () {
		return "DriveId:" + id;
	}
}
