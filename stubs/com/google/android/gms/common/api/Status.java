// Stand-in for Google Play services (not on Maven Central): a call's status code.
package com.google.android.gms.common.api;

public class Status implements Result {
	private final int statusCode;
	private final String statusMessage;

	public Status (int statusCode, String statusMessage) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	public boolean isSuccess () {
		return statusCode <= 0;
	}

	public int getStatusCode () {
		return statusCode;
	}

	public String getStatusMessage () {
		return statusMessage;
	}

	@Override
	public Status getStatus () {
		return this;
	}
}
