/*
 * Base for iterating systems that skip processing while the given screen reports a paused game.
 * Without a screen, processing never pauses.
 */
package com.df.dogsledsaga.systems;

import com.artemis.Aspect;
import com.artemis.systems.IteratingSystem;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;

public abstract class GamePausableProcessingSystem extends IteratingSystem {

	protected IPausableScreen screen;
	public GamePausableProcessingSystem(Aspect.Builder aspect, IPausableScreen screen) {
		super(aspect);
		this.screen = screen;
	}

	/**
	 * Leaves screen null, so checkProcessing always returns true.
	 */
	public GamePausableProcessingSystem(Aspect.Builder aspect) {
		super(aspect);
	}

	@Override
	 protected boolean checkProcessing() {
		return this.screen == null || !this.screen.isPausedGame();
	}

	@Override
	protected abstract void process(int e);
}
