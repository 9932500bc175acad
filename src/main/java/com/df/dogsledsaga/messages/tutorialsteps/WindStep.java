/*
 * Places a wind on the track 200 ahead of the tagged team when the step begins, then keeps that
 * wind's lifespan topped up on every update by adding 3 whenever it falls below 1.
 */
package com.df.dogsledsaga.messages.tutorialsteps;

import com.artemis.World;
import com.artemis.managers.TagManager;
import com.df.dogsledsaga.c.track.trackEntities.Wind;
import com.df.dogsledsaga.c.worldpos.WorldPos;

public class WindStep extends BasicTutorialMessageStep {
	private Wind w;

	public WindStep(String message) {
		super(message);
	}

	@Override
	public void begin(World world) {
		super.begin(world);

		float teamX = world.getSystem(TagManager.class).getEntity("Team").getComponent(WorldPos.class).x;
		w = world.getSystem(TagManager.class).getEntity("Wind").getComponent(Wind.class);
		// The position is absolute, so it is computed from the team's x at the moment begin runs.
		w.positions.add(200 + teamX);
	}

	@Override
	public void update(World world) {
		super.update(world);
		
		// keep the wind from running out while this step is shown
		if (w.lifespan < 1) w.lifespan += 3;
	}
}
