/*
 * Copies a parent Position onto each entity's own Position, adding per-axis offsets and skipping
 * any axis flagged as ignored. Entities whose parent position is null are left untouched. Children
 * are placed as soon as they are inserted. Because checkProcessing always returns true, processing
 * does not depend on the pausable base class's check.
 */
package com.df.dogsledsaga.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;

/** Transfers Position between entites with Position and ParentPosition components
 * Use if a parent entity's Position needs to be changed to affect a child entity
 * */
public class ParentPositionSystem extends GamePausableProcessingSystem {
	ComponentMapper<ParentPosition> ppm;
	ComponentMapper<Position> positionMapper;
	
	public ParentPositionSystem () {
		this(null);
	}
	public ParentPositionSystem (IPausableScreen raceScreen) {
		super(Aspect.all(ParentPosition.class, Position.class), raceScreen);
	}
	
	@Override protected void process (int e) {
		ParentPosition parentPosition = ppm.get(e);
		if (parentPosition.position != null) {
			Position position = positionMapper.get(e);
			
			if (!parentPosition.ignoreX) {
				float x = parentPosition.position.x;
				// Only the offset is cast, which truncates it toward zero, while the parent
				// coordinate keeps its fraction. For example, a parent x of 10.5 with an offset of
				// -2.7 gives 8.5.
				position.x = x + (parentPosition.roundToInt ? (int)parentPosition.xOffset : parentPosition.xOffset); 
			}
			if (!parentPosition.ignoreY) {
				float y = parentPosition.position.y;
				position.y = y + (parentPosition.roundToInt ? (int)parentPosition.yOffset : parentPosition.yOffset); 
			}
		}
	}
	/**
	 * Processing on insertion puts a new child in place before its first regular pass.
	 */
	@Override protected void inserted (int id) {
		super.inserted(id);
		process(id);
	}
	@Override protected boolean checkProcessing () {
		return true;
	}
	
}
