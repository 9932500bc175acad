/*
 * A message step that shows nothing and completes once its lifespan runs out, 1.5 seconds by
 * default.
 */
package com.df.dogsledsaga.messages;

import com.artemis.World;

public class DelayMessageStep extends MessageStep {
	protected float lifespan = 1.5f;

	public DelayMessageStep() {
	}
	
	public DelayMessageStep(float lifespan) {
		this.lifespan = lifespan;
	}

	@Override
	public void begin(World world) {
	}

	@Override
	public void update(World world) {
		// Counts down by frame time; for example, 1.5 with 0.5-second frames completes on the
		// third update.
		lifespan -= world.delta;
		if (lifespan <= 0f) {
			complete = true;
		}
	}
}
