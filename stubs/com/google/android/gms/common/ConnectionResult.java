// Stand-in for Google Play services (not on Maven Central): the outcome of a failed connection.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
	private final int errorCode;
	private final Intent resolution;

	/**
	 * A failure that the user can resolve when resolution is not null.
	 */
	public ConnectionResult (int errorCode, Intent resolution) {
		this.errorCode = errorCode;
		this.resolution = resolution;
	}

	public boolean hasResolution () {
		return resolution != null;
	}

	/**
	 * Starts the resolution activity; its result comes back to the activity's onActivityResult.
	 */
	public void startResolutionForResult (Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (hasResolution()) {
			activity.startActivityForResult(resolution, requestCode);
		}
	}

	@Override
	public String toString () {
		return "ConnectionResult{statusCode=" + errorCode + ", resolution=" + resolution + "}";
	}
}
