/*
 * Component for the musher's aim arc: active and size flags, aim direction, a power value with
 * speed and low and high limits, a start delay, a nested sprite, and ten precomputed unit-sized
 * parabola points.
 */
package com.df.dogsledsaga.c.musher;

import com.artemis.Component;
import com.badlogic.gdx.utils.FloatArray;
import com.df.dogsledsaga.display.displayables.NestedSprite;

public class AimArc extends Component {
	public static int POS_Y = 40;
	public static final int QUALITY = 10;

	public boolean active;
	public boolean big = true;
	public int aimDeltaDir;
	public NestedSprite ns = new NestedSprite();

	public float dist;
	public float height;

	public float power;
	public float powerSpeed = 4f;

	public float loPowerLimit;
	public float hiPowerLimit;

	public float delay;
	public float initialDelay = 0.2f;

	public FloatArray basePointsX;
	public FloatArray basePointsY;
	public static final float BASE_POWERSPEED = 4f;

	public AimArc() {
		final float DIST = 1f;
		final float HEIGHT = 1f;

		final float ITER = 0.1f;

		basePointsX = new FloatArray();
		basePointsY = new FloatArray();
		// Samples x from 0.1 to 1.0 in ten steps, with y equal to 4x(1 - x): the peak is 1 at x =
		// 0.5 and y ends near 0 at x = 1, while x = 0.3 gives 0.21 / 0.25 = 0.84.
		for (int i = 1; i <= QUALITY; i++) {
			float x = DIST * (ITER * i);
			basePointsX.add(x);
			// parabola -(x^2-DIST*x)/((DIST/2)^2)
			basePointsY.add(-1 * ((x * x - DIST * x) / ((DIST / 2) * (DIST / 2))) * HEIGHT);
		}
	}
}
