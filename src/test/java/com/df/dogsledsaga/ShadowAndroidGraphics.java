package com.df.dogsledsaga;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The EGL probe in AndroidGraphics cannot run on the host JVM (its natives are Android's), so it
 * reports GL ES 2.0 as there; no GL surface is ever created under Robolectric.
 */
@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class ShadowAndroidGraphics {
	@Implementation protected boolean checkGL20 () {
		return true;
	}
}
