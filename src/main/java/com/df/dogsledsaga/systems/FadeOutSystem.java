/*
 * Fades an entity's display after a delay by driving alpha from 1 down to 0 across fadeDur
 * seconds, once delayDur has elapsed on its own timer. With the delete flag set, the entity is
 * deleted when alpha reaches 0.
 */
package com.df.dogsledsaga.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.FadeOut;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;

public class FadeOutSystem extends GamePausableProcessingSystem {

	ComponentMapper<Display> dMapper;
	ComponentMapper<FadeOut> foMapper;

	public FadeOutSystem(IPausableScreen screen) {
		super(Aspect.all(FadeOut.class, Display.class), screen);
	}

	public FadeOutSystem() {
		this(null);
	}
	@Override
	 protected void process(int e) {
		FadeOut fadeOut = this.foMapper.get(e);
		Display display = this.dMapper.get(e);

		float d = this.world.getDelta();
		fadeOut.currentTime += d;

		// prog is 1 minus currentTime's position within the delay-to-end window. Clamping keeps
		// alpha at 1 before the delay ends and at 0 after the fade.
		float prog = 1F - Range.toScale(fadeOut.currentTime, fadeOut.delayDur, fadeOut.delayDur + fadeOut.fadeDur);
		display.alpha = Range.limit(prog, 0F, 1F);
		if (display.alpha == 0 && fadeOut.delete) {
			this.world.delete(e);
		}
	}

}
