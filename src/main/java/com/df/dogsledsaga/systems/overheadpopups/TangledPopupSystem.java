/*
 * Keeps a "tangled" popup up only while its dog is tangled. When the dog's tangled flag goes
 * false, it clears OverheadPopup.active, and OverheadPopupSystem animates the popup out and
 * deletes it.
 */
package com.df.dogsledsaga.systems.overheadpopups;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.df.dogsledsaga.c.overheadpopups.OverheadPopup;
import com.df.dogsledsaga.c.overheadpopups.TangledPopup;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

public class TangledPopupSystem extends GamePausableProcessingSystem {
	ComponentMapper<OverheadPopup> ohpMapper;
	ComponentMapper<TangledPopup> tpMapper;

	public TangledPopupSystem(IPausableScreen screen) {
		super(Aspect.all(TangledPopup.class), screen);
	}

	@Override protected void process(int e) {
		TangledPopup tPopup = tpMapper.get(e);

		// This is checked every unpaused frame, with no lifespan, so the popup lasts exactly as
		// long as the tangle.
		final boolean despawnTangledOff = !tPopup.dog.tangled;
		final boolean despawn = despawnTangledOff;

		if (despawn) {
			ohpMapper.get(e).active = false;
		}
	}
}
