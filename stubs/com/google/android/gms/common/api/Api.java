// Stand-in for Google Play services (not on Maven Central): names an API added to a client.
package com.google.android.gms.common.api;

public final class Api<O> {
	private final String name;

	public Api (String name) {
		this.name = name;
	}

	@Override
	public String toString () {
		return name;
	}
}
