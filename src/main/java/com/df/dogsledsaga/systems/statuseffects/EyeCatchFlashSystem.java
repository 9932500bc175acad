/*
 * Fades an entity's flash lighten colour from its full colour down to black over its lifespan,
 * optionally with a noise-driven wobble and pulse. The colour goes to every non-null listed
 * target, or to the entity's own Display when the list is empty. Nothing is touched once lifespan
 * reaches 0.
 */
package com.df.dogsledsaga.systems.statuseffects;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.df.dfgdxshared.utils.PerlinNoise;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.EyeCatchFlash;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

public class EyeCatchFlashSystem extends GamePausableProcessingSystem {
	ComponentMapper<Display> dMapper;
	ComponentMapper<EyeCatchFlash> ecfMapper;
	private Color dummyColor = new Color();
	private PerlinNoise noise = new PerlinNoise();
	
	public EyeCatchFlashSystem(IPausableScreen screen) {
		super(Aspect.all(EyeCatchFlash.class), screen);
	}

	@Override
	protected void process(int e) {
		EyeCatchFlash flash = ecfMapper.get(e);

		if (flash.lifespan > 0) {
			flash.lifespan = Math.max(flash.lifespan - world.delta, 0f);
			
			// Brightness is the remaining fraction; for example, 0.25 s left of 0.5 s halves each
			// colour channel.
			float b = flash.lifespan / flash.totalLifespan;
			dummyColor.set(flash.color.r * b, flash.color.g * b, flash.color.b * b, 1f);
			
			if (flash.targets.size > 0) {
				for(IDisplayable target : flash.targets) {
					if (target != null) target.setLightenColor(dummyColor);
				}
			} else {
				Display display = dMapper.get(e);
				display.displayable.setLightenColor(dummyColor);
			}
			
			// Jiggle always acts on the entity's own Display, even when targets are listed.
			if (flash.jiggle) {
				IDisplayable displayable = dMapper.get(e).displayable;
				flash.noiseT += world.delta;
				// Noise is sampled 12 times faster than time and amplified 4×, then clamped to ±1;
				// pow2Out eases its size while the sign is kept.
				float noiseVal = Range.limit(noise.noise1(flash.noiseT * 12f) * 4f, -1f, 1f);
				float rotVal = Interpolation.pow2Out.apply(Math.abs(noiseVal)) * ((noiseVal > 0f) ? 1 : -1);
				displayable.setRotation((flash.lifespan / flash.totalLifespan) * rotVal * 12f);
				// A sine bump gives scale 1 at the start and end and 1.05 halfway. On the last
				// frame the remaining fraction is 0, so the lighten colour is black and rotation
				// is 0, leaving the displayable neutral.
				float scale = MathUtils.sin(Range.toRange(Range.toScale(flash.lifespan, flash.totalLifespan, 0f), 0f, (float)Math.PI)) * 0.05f + 1f;
				displayable.setScale(scale, scale);
			}
		}	
	}
}
