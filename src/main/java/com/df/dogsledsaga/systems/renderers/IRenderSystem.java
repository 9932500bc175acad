package com.df.dogsledsaga.systems.renderers;

import com.badlogic.gdx.graphics.OrthographicCamera;

/**
 * Shared contract for renderer systems: one-time setup, a single run, and camera changes.
 */
public interface IRenderSystem {
	/** Called on setup. */
	public void init();
	/** Runs the system once. */
	public void process();
	/** Updates camera to this. */
	public void cameraUpdated(OrthographicCamera cam);
}
