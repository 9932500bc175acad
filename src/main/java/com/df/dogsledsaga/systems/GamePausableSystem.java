/*
 * Base for systems that handle their whole subscription in one processEntities call per pass. The
 * pass is skipped while the given screen reports a paused game, and a null screen never pauses.
 */
package com.df.dogsledsaga.systems;

import com.artemis.Aspect;
import com.artemis.EntitySystem;
import com.artemis.utils.IntBag;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;

public abstract class GamePausableSystem extends EntitySystem {

	private IPausableScreen screen;
	public GamePausableSystem(Aspect.Builder aspect, IPausableScreen screen) {
		super(aspect);
		this.screen = screen;
	}

	@Override
	protected void processSystem() {
		processEntities(this.getSubscription().getEntities());
	}

	@Override
	 protected boolean checkProcessing() {
		return this.screen == null || !this.screen.isPausedGame();
	}

	protected abstract void processEntities(IntBag entities);
}
