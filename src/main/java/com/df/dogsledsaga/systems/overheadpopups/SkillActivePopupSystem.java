/*
 * Ends a skill popup once its lifespan runs out or its skill is no longer active. It does this by
 * clearing OverheadPopup.active, which OverheadPopupSystem then animates out and deletes.
 */
package com.df.dogsledsaga.systems.overheadpopups;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.df.dogsledsaga.c.overheadpopups.OverheadPopup;
import com.df.dogsledsaga.c.overheadpopups.SkillActivePopup;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

public class SkillActivePopupSystem extends GamePausableProcessingSystem {
	ComponentMapper<OverheadPopup> ohpMapper;
	ComponentMapper<SkillActivePopup> sapMapper;

	public SkillActivePopupSystem(IPausableScreen screen) {
		super(Aspect.all(SkillActivePopup.class), screen);
	}

	@Override protected void process(int e) {
		SkillActivePopup saPopup = sapMapper.get(e);

		// The countdown runs only on frames this system processes, so it stops while the screen is
		// paused.
		saPopup.lifespan -= world.delta;

		final boolean despawnTimeUp = saPopup.lifespan <= 0f;
		final boolean despawnSkillUp = !saPopup.skill.active;
		// Either condition is enough. Clearing the flag again on later frames is harmless, because
		// OverheadPopupSystem only reads it.
		final boolean despawn = despawnTimeUp || despawnSkillUp;

		if (despawn) {
			ohpMapper.get(e).active = false;
		}
	}
}
