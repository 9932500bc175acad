/*
 * Each tick, chooses a left, centre or right view for every entity that has both a perspective
 * switcher and a position, based on how far across the screen it sits, and swaps the target
 * sprite's region only when that choice changes.
 */
package com.df.dogsledsaga.systems.trackEntities;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.PerspectiveSwitcher;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

public class PerspectiveSwitcherSystem extends GamePausableProcessingSystem {
    ComponentMapper<PerspectiveSwitcher> psMapper;
	ComponentMapper<Position> pMapper;
	
	public PerspectiveSwitcherSystem(IPausableScreen raceScreen) {
		super (Aspect.all(PerspectiveSwitcher.class, Position.class), raceScreen);
	}
	
	@Override
	protected void process(int e) {
		PerspectiveSwitcher perspectiveSwitcher = psMapper.get(e);
		Position position = pMapper.get(e);
		
		// Normalises x by the virtual width, so 0 is the left edge and 1 the right edge; for
		// example, x = VIRTUAL_WIDTH/2 gives 0.5, which is then compared against the perspective
		// bounds.
		float screenPos = position.x/GameRes.VIRTUAL_WIDTH;
		boolean switched = false;
		
		// Bands are tested from right to left: above centre's max is right, from left's max to
		// centre's max is centre, and everything else, including negative x, is left.
		if (screenPos > PerspectiveSwitcher.Perspective.c.getMax()) { // aka is right
			if (perspectiveSwitcher.currentPerspective != PerspectiveSwitcher.Perspective.r) {
				perspectiveSwitcher.currentPerspective = PerspectiveSwitcher.Perspective.r;
				switched = true;
			}
		} else if (Range.check(screenPos, PerspectiveSwitcher.Perspective.l.getMax(), PerspectiveSwitcher.Perspective.c.getMax())) {
			if (perspectiveSwitcher.currentPerspective != PerspectiveSwitcher.Perspective.c) {
				perspectiveSwitcher.currentPerspective = PerspectiveSwitcher.Perspective.c;
				switched = true;
			}
		} else {
			if (perspectiveSwitcher.currentPerspective != PerspectiveSwitcher.Perspective.l) {
				perspectiveSwitcher.currentPerspective = PerspectiveSwitcher.Perspective.l;
				switched = true;
			}
		}
		
		// The enum ordinal indexes regions, so regions must be ordered like the Perspective
		// constants; changing the region only on a switch avoids resetting it every tick.
		if (switched) {
			perspectiveSwitcher.targetSprite.setRegion(perspectiveSwitcher.regions.get(perspectiveSwitcher.currentPerspective.ordinal()));
		}
	}
}
