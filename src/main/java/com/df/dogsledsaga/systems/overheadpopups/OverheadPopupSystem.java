/*
 * Runs the shared motion of every overhead popup through three phases chosen each frame. Active
 * popups first rise in while fading in, then bounce in bursts. Once another system clears the
 * active flag, the popup drops away while fading out and is then deleted. The popup's own offset
 * is turned into a change of the parent-relative yOffset, so other code that also moves yOffset is
 * not overwritten.
 */
package com.df.dogsledsaga.systems.overheadpopups;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.badlogic.gdx.math.MathUtils;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.c.overheadpopups.OverheadPopup;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

@Wire public class OverheadPopupSystem extends GamePausableProcessingSystem {
	ComponentMapper<Display> dMapper;
	ComponentMapper<OverheadPopup> ohpMapper;
	ComponentMapper<ParentPosition> ppMapper;

	public OverheadPopupSystem(IPausableScreen screen) {
		super(Aspect.all(OverheadPopup.class), screen);
	}

	@Override protected void process(int e) {
		OverheadPopup overheadPopup = ohpMapper.get(e);
		ParentPosition parentPosition = ppMapper.get(e);

		// The old offset is saved so that only this frame's change is added to
		// parentPosition.yOffset at the end.
		float prevOffset = overheadPopup.offset;
		if (!overheadPopup.active) {
			overheadPopup.despawnTimer -= world.delta;

			// Deleting returns at once, so the last frame leaves yOffset unchanged.
			if (overheadPopup.despawnTimer <= 0f) {
				world.delete(e);
				return;
			}

			Display display = dMapper.get(e);

			// Leave and fade out.
			float prog = 1f - (overheadPopup.despawnTimer / 0.26666668f);
			overheadPopup.offset = Interpolation.pow3In.apply(0f, 5f, prog);
			display.alpha = 1f - Interpolation.fade.apply(prog);
		} else if (overheadPopup.spawnTimer > 0f) {
			// The clamp at zero lets the last spawn frame reach prog exactly 1 (offset 0, full
			// alpha). The next frame then takes the bounce branch.
			overheadPopup.spawnTimer = Math.max(overheadPopup.spawnTimer - world.delta, 0f);

			Display display = dMapper.get(e);

			// Pop and fade in.
			float prog = 1f - (overheadPopup.spawnTimer / OverheadPopup.SPAWN_DUR);
			overheadPopup.offset = Interpolation.backOut.apply(-15f, 0f, prog);
			display.alpha = Interpolation.fade.apply(prog);
		} else {
			// Bounce!
			overheadPopup.animTimer += world.delta;

			// animTimer is split into periods of 0.31415927 s grouped in fours. In period 0 the
			// wobble ramps in and in period 1 it ramps out. In periods 2 and 3, f stays 0, the
			// sine is flattened and the offset holds still, which gives a rest between bursts. For
			// example, animTimer 0.5 gives about 1.59 periods: cycleI 1 and cycleF 0.59, so the
			// wobble is ramping out.
			int cycleI = (int) Range.mod(overheadPopup.animTimer / 0.31415927f, 4f);
			float cycleF = Range.mod(overheadPopup.animTimer / 0.31415927f, 1f);

			float f = 0f;
			if (cycleI == 0) {
				f = Interpolation.sineIn.apply(cycleF);
			} else if (cycleI == 1) {
				f = 1f - Interpolation.sineIn.apply(cycleF);
			}

			float sinProg = MathUtils.sin(overheadPopup.animTimer * 20f);
			sinProg *= f;
			sinProg = Range.toScale(sinProg, -1f, 1f);
			overheadPopup.offset = Interpolation.pow2.apply(-5f, 5f, sinProg);
		}

		// Adding the change instead of the value lets the popup's offset stack on whatever yOffset
		// the parent link already holds.
		parentPosition.yOffset += overheadPopup.offset - prevOffset;
	}
}
