/*
 * Drops the TiredDog's fullness just below the mid cutoff at begin. Once less than a second of the
 * inherited delay remains, it drops it just below the low cutoff, rewriting it on every frame
 * after that.
 */
package com.df.dogsledsaga.messages.tutorialsteps;

import com.artemis.World;
import com.artemis.managers.TagManager;
import com.df.dogsledsaga.c.dogs.Hunger;

public class SpeedDropStep extends DelayAdvanceStep {
	private Hunger hunger;
	public SpeedDropStep(String message) {
		super(message);
	}
	@Override
	public void begin(World world) {
		super.begin(world);
		hunger = world.getSystem(TagManager.class).getEntity("TiredDog").getComponent(Hunger.class);
		hunger.fullness = hunger.fullnessCutoffMid - .001f;
	}
	@Override
	public void update(World world) { super.update(world);
		if (delay < 1)
			hunger.fullness = hunger.fullnessCutoffLo - .001f;
	}
}
