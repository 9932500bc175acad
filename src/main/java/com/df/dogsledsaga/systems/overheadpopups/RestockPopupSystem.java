/*
 * Keeps a restock popup waiting until the restock's x, shifted by the parent offset, is inside the
 * checked screen range and at or behind the popup's own x. At that point it switches on
 * x-following for the parent link and swaps two sprites once. Separately, on every frame, a
 * restock that is no longer full clears OverheadPopup.active, so OverheadPopupSystem removes the
 * popup.
 */
package com.df.dogsledsaga.systems.overheadpopups;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.c.overheadpopups.OverheadPopup;
import com.df.dogsledsaga.c.overheadpopups.RestockPopup;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

public class RestockPopupSystem extends GamePausableProcessingSystem {
	ComponentMapper<OverheadPopup> ohpMapper;
	ComponentMapper<Position> pMapper;
	ComponentMapper<ParentPosition> ppMapper;
	ComponentMapper<RestockPopup> rpMapper;

	public RestockPopupSystem(IPausableScreen screen) {
		super(Aspect.all(RestockPopup.class), screen);
	}

	@Override protected void process(int e) {
		RestockPopup restockPopup = rpMapper.get(e);

		if (!restockPopup.wasOnScreen) {
			// Until it has been passed, the restock position is tested in the same parent-offset
			// space as the popup.
			final float parentedX = restockPopup.restockPosition.x + ppMapper.get(e).xOffset;

			// Wait until the restock is on screen and has been passed.
			final boolean xOnScreen = Range.check(parentedX, -213f, 852f);
			final boolean xPassed = parentedX <= pMapper.get(e).x;
			if (xOnScreen && xPassed) {
				// Turning ignoreX off makes the popup start taking the parent's x. wasOnScreen
				// keeps this swap, and the sprite swap, to a single time.
				ppMapper.get(e).ignoreX = false;
				restockPopup.ns.setSpriteVisible(1, true);
				restockPopup.ns.setSpriteVisible(2, false);
				restockPopup.wasOnScreen = true;
			}
		}

		// This check runs whether or not the restock was ever reached, so a restock that empties
		// early still ends the popup.
		if (!restockPopup.restock.full) {
			ohpMapper.get(e).active = false;
		}
	}
}
