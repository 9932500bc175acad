/*
 * Shows a "not hungry" popup for a fixed time only. When its lifespan reaches zero it clears
 * OverheadPopup.active, and OverheadPopupSystem then animates the popup out and deletes it.
 */
package com.df.dogsledsaga.systems.overheadpopups;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.df.dogsledsaga.c.overheadpopups.NotHungryPopup;
import com.df.dogsledsaga.c.overheadpopups.OverheadPopup;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

public class NotHungryPopupSystem extends GamePausableProcessingSystem {
	ComponentMapper<NotHungryPopup> nhpMapper;
	ComponentMapper<OverheadPopup> ohpMapper;

	public NotHungryPopupSystem(IPausableScreen screen) {
		super(Aspect.all(NotHungryPopup.class), screen);
	}

	@Override protected void process(int e) {
		NotHungryPopup popup = nhpMapper.get(e);

		popup.lifespan -= world.delta;

		// A lifespan that starts at zero or below ends the popup on its first processed frame.
		final boolean despawnTimeUp = popup.lifespan <= 0f;
		final boolean despawn = despawnTimeUp;

		if (despawn) {
			ohpMapper.get(e).active = false;
		}
	}
}
