/*
 * Declares a world system whose per-frame processing step does no work.
 */
package com.df.dogsledsaga.screenlayout.systems.editing;

import com.artemis.BaseSystem;

public class LayoutPositionDraggerSystem extends BaseSystem {

	@Override
	protected void processSystem() {
	}
	
}
