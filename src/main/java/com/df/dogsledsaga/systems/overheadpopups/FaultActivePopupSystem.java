/*
 * Ends a fault popup once its lifespan runs out or its fault is no longer active. Ending means
 * clearing the shared OverheadPopup.active flag; OverheadPopupSystem then plays the exit animation
 * and deletes the entity.
 */
package com.df.dogsledsaga.systems.overheadpopups;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.df.dogsledsaga.c.overheadpopups.FaultActivePopup;
import com.df.dogsledsaga.c.overheadpopups.OverheadPopup;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

public class FaultActivePopupSystem extends GamePausableProcessingSystem {
	ComponentMapper<FaultActivePopup> fapMapper;
	ComponentMapper<OverheadPopup> ohpMapper;

	public FaultActivePopupSystem(IPausableScreen screen) {
		super(Aspect.all(FaultActivePopup.class), screen);
	}

	@Override protected void process(int e) {
		FaultActivePopup faPopup = fapMapper.get(e);

		// The lifespan counts down by frame time only while this system runs, so time spent paused
		// is not counted.
		faPopup.lifespan -= world.delta;

		final boolean despawnTimeUp = faPopup.lifespan <= 0f;
		final boolean despawnFaultUp = !faPopup.fault.active;
		// Either condition alone ends the popup. Setting active to false again on later frames
		// changes nothing, because OverheadPopupSystem only checks the flag.
		final boolean despawn = despawnTimeUp || despawnFaultUp;

		if (despawn) {
			ohpMapper.get(e).active = false;
		}
	}
}
