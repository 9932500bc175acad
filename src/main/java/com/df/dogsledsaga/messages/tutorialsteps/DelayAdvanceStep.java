/*
 * Blocks advancing for a delay measured in world delta time, 5 by default, and then clears
 * preventAdvance; it never sets complete itself.
 */
package com.df.dogsledsaga.messages.tutorialsteps;

import com.artemis.World;

public class DelayAdvanceStep extends BasicTutorialMessageStep {
	protected float delay;
	public DelayAdvanceStep(String message) {
		this(message, 5f);
	}
	public DelayAdvanceStep(String message, float delay) {
		super(message);
		this.delay = delay; preventAdvance = true;
	}
	@Override public void update(World world) {
		delay -= world.delta;
		if (delay < 0) preventAdvance = false;
	}
}
