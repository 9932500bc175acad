package com.df.dfgdxshared.utils;

import java.util.Random;

/**
 * One-dimensional gradient noise: smooth values in about -1 to 1 that repeat every 256 units.
 */
public class PerlinNoise {
	private final int[] perm = new int[512];
	private final float[] gradients = new float[256];

	public PerlinNoise() {
		this(new Random().nextInt());
	}

	public PerlinNoise(int seed) {
		Random random = new Random(seed);
		for (int i = 0; i < 256; i++) {
			perm[i] = i;
			gradients[i] = random.nextFloat() * 2f - 1f;
		}
		for (int i = 255; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int swap = perm[i];
			perm[i] = perm[j];
			perm[j] = swap;
		}
		System.arraycopy(perm, 0, perm, 256, 256);
	}

	public float noise1(float x) {
		int floor = (int) Math.floor(x);
		float t = x - floor;
		float g0 = gradients[perm[floor & 255]] * t;
		float g1 = gradients[perm[(floor + 1) & 255]] * (t - 1f);
		// Quintic fade, so the slope is continuous across integer points.
		float fade = t * t * t * (t * (t * 6f - 15f) + 10f);
		return 2f * (g0 + fade * (g1 - g0));
	}
}
