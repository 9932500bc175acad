/*
 * Cycles the sprite renderer's lighting through a fixed list of named schemes, one per CYCLE_DUR
 * seconds of world time. When a cycle begins it loads that cycle's scheme and the following one.
 * It holds the current scheme for the first sixteenth of the cycle, then blends every light layer
 * toward the next scheme over the other fifteen sixteenths. The blend is written into one reusable
 * scheme, which is passed to SpriteRenderSystem whenever it changes.
 */
package com.df.dogsledsaga.systems;

import com.artemis.BaseSystem;
import com.artemis.annotations.Wire;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.LightingSchemeLoader;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.systems.renderers.SpriteRenderSystem;

@Wire
public class LightCycleSystem extends BaseSystem {
	LightingScheme.LightLayer[] lightLayers = LightingScheme.LightLayer.values();
	/**
	 * The index wraps modulo the list length, so after the final "Clear" comes the first "Clear",
	 * and Clear is shown for two cycles in a row.
	 */
	String[] schemeList = new String[] { "Clear", "Blue", "Amber night", "Blue night", "Dawn", "Golden", "Light fog", "Heavy fog", "Clear" };

	static final float CYCLE_DUR = 1.0666667f;
	/**
	 * HOLD_DUR plus FADE_DUR adds up to exactly one cycle (1/16 + 15/16).
	 */
	static final float HOLD_DUR = CYCLE_DUR / 16f, FADE_DUR = HOLD_DUR * 15f;

	SpriteRenderSystem srs;

	LightingScheme currentScheme;

	LightingScheme nextScheme;
	/**
	 * This is the working copy that blending writes into, so the schemes returned by the loader
	 * are only read.
	 */
	LightingScheme scheme = new LightingScheme();

	float time;

	@Override protected void processSystem () {
		// This is taken before delta is added, so a cycle boundary crossed during this frame is
		// caught. For example, a time of 1.0 plus a delta of 0.1 moves the count from 0 to 1.
		int prevCycleCount = (int)(time / CYCLE_DUR);
		time += world.delta;
		float cycleTime = time % CYCLE_DUR;
		int cycleCount = (int)(time / CYCLE_DUR);

		boolean isHolding = cycleTime < HOLD_DUR, newSchemes;
		// A null currentScheme forces a load on the very first call.
		newSchemes = cycleCount != prevCycleCount || currentScheme == null;
		boolean changed = false;
		if (newSchemes) { // new cycle has begun
			int schemeCount = schemeList.length;
			int schemeIndex = cycleCount % schemeCount;
			int nextSchemeIndex = (cycleCount + 1) % schemeCount;
			currentScheme = LightingSchemeLoader.getSchemeByName(schemeList[schemeIndex]);
			nextScheme = LightingSchemeLoader.getSchemeByName(schemeList[nextSchemeIndex]);
			scheme.set(currentScheme);
			changed = true;
		}

		if (!isHolding) { // lerp currentScheme toward nextScheme
			// fadeProg is cycleTime's clamped progress from HOLD_DUR to CYCLE_DUR, and it is used
			// as the lerp weight.
			float fadeProg = Range.clamp(Range.toScale(cycleTime, HOLD_DUR, CYCLE_DUR));
			for (LightingScheme.LightLayer lightLayer : lightLayers) {
				Color c = scheme.getByLayer(lightLayer);
				Color c1 = currentScheme.getByLayer(lightLayer);
				Color c2 = nextScheme.getByLayer(lightLayer);
				// The colour is reset to c1 before the lerp, so each frame blends from the current
				// scheme and does not build on the last frame's result.
				c.set(c1).lerp(c2, fadeProg);
			}
			changed = true;
		}

		// After the first frame of a hold, nothing changes and the renderer is not called.
		if (changed) srs.setLightingScheme(scheme);
	}

	public LightingScheme getNextScheme () {
		return nextScheme;
	}

}
