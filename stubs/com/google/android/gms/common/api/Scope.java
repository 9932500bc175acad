// Stand-in for Google Play services (not on Maven Central): an OAuth scope asked of a client.
package com.google.android.gms.common.api;

public final class Scope {
	private final String uri;

	public Scope (String uri) {
		this.uri = uri;
	}

	@Override
	public String toString () {
		return uri;
	}
}
