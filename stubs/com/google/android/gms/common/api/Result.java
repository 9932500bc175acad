// Stand-in for Google Play services (not on Maven Central): anything a call returns.
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus ();
}
