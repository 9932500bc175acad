/*
 * Keeps a "super hungry" popup up while its dog's speed level is SLOW. As soon as the level is
 * anything else, it clears OverheadPopup.active so OverheadPopupSystem can animate the popup out
 * and delete it.
 */
package com.df.dogsledsaga.systems.overheadpopups;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.df.dogsledsaga.c.overheadpopups.OverheadPopup;
import com.df.dogsledsaga.c.overheadpopups.SuperHungryPopup;
import com.df.dogsledsaga.enums.dogfields.race.DogSpeed;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

public class SuperHungryPopupSystem extends GamePausableProcessingSystem {
	ComponentMapper<OverheadPopup> ohpMapper;
	ComponentMapper<SuperHungryPopup> shpMapper;

	public SuperHungryPopupSystem(IPausableScreen screen) {
		super(Aspect.all(SuperHungryPopup.class), screen);
	}

	@Override protected void process(int e) {
		SuperHungryPopup shPopup = shpMapper.get(e);

		shPopup.timeAlive += world.delta;

		// This has no time limit: the popup stays as long as the dog stays at SLOW.
		final boolean despawnMetricUp = shPopup.dog.speedLevel != DogSpeed.SLOW;
		final boolean despawn = despawnMetricUp;

		if (despawn) {
			ohpMapper.get(e).active = false;
		}
	}
}
