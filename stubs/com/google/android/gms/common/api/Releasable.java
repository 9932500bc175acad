// Stand-in for Google Play services (not on Maven Central): a result holding a buffer.
package com.google.android.gms.common.api;

public interface Releasable {
	void release ();
}
