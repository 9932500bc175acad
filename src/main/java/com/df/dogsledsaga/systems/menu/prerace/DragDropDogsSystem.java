/*
 * Picks the drop destination nearest the cursor while a dog box is grabbed, highlights it, and
 * hands the box to it when a drop is requested. It reads the grabbed box and drop flag from
 * DogBoxSystem's overseer, fetched in begin once that system exists, and the cursor position from
 * the tagged cursor entity. Each frame it measures squared distance from each destination's centre
 * (position plus centre offset) to the cursor. It then calls hover on every destination, true only
 * for the nearest and never on a drop frame. On a drop it calls act on the nearest destination and
 * clears the grab and drop flags.
 */
package com.df.dogsledsaga.systems.menu.prerace;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntitySystem;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.artemis.utils.IntBag;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.menu.prerace.DogBox;
import com.df.dogsledsaga.c.ui.Cursor;

@Wire
public class DragDropDogsSystem extends EntitySystem {
	ComponentMapper<DragDropDest> dddMapper;
	ComponentMapper<Position> pMapper;
	
	private Cursor cursor;
	private Position cursorPos;
	private DogBox.DogBoxOverseer overseer;
	
	public DragDropDogsSystem() {
		super(Aspect.all(DragDropDest.class));
	}
	
	@Override
	protected void begin() {
		if (cursor == null) {
			Entity cursorEntity = world.getSystem(TagManager.class).getEntity(Cursor.class.getSimpleName());
			cursor = cursorEntity.getComponent(Cursor.class);
			cursorPos = pMapper.get(cursorEntity);
		}
		if (overseer == null && world.getSystem(DogBoxSystem.class) != null) {
			overseer = world.getSystem(DogBoxSystem.class).getOverseer();
		}
	}
	
	@Override
	protected void processSystem() {
		processEntities(getSubscription().getEntities());
	}
	
	protected void processEntities(IntBag entities) {
		if (overseer != null) {
			int[] array = entities.getData();
			
			// find the destination nearest to the cursor
			int nearestEntityID = -1;
			// Starting at the maximum float lets the first destination always win. The comparison
			// is strict, so ties keep the earlier destination; for example, offsets of 3 and 4
			// give a squared distance of 25.
			float nearestDistSquared = Float.MAX_VALUE;
			if (overseer.grabbedDogBox != null) {
				for (int i = 0, s = entities.size(); s > i; i++) {
					int entityId = array[i];
					DragDropDest dest = dddMapper.get(entityId);
					Position position = pMapper.get(entityId);
					
					float xDist = (position.x+ dest.centerOffsetX) - cursorPos.x;
					float yDist = (position.y + dest.centerOffsetY) - cursorPos.y;
					float distSquared = xDist*xDist + yDist*yDist;
					if (distSquared < nearestDistSquared) {
						nearestEntityID = entityId;
						nearestDistSquared = distSquared;
					}
				}

				// act on nearest if available
				for (int i = 0, s = entities.size(); s > i; i++) {
					
					int entityId = array[i];
					DragDropDest dest = dddMapper.get(entityId);
					boolean hover = overseer.grabbedDogBox != null && entityId == nearestEntityID;
					// On a drop frame every destination, the nearest included, gets hover(false).
					dest.action.hover(hover && !overseer.dropDogBox);
					
					if (hover && overseer.dropDogBox) {
						dest.action.act(world, overseer.grabbedDogBox, overseer.grabbedDogBox.dogData);
					}
				}
				// Clearing the grab here makes act run once per drop, and the drop is cleared even
				// when there are no destinations.
				if (overseer.dropDogBox) {
					overseer.grabbedDogBox = null;
					overseer.dropDogBox = false;
				}
			}
		}
	}
	
	public static class DragDropDest extends Component {
		/** sets whether it's hovered or not, and acts on a dog box dropped onto it */
		public Action action; 
		/**
		 * Added to the entity's Position to give the point whose distance to the cursor is
		 * measured.
		 */
		public int centerOffsetX;
		public int centerOffsetY;
		
		abstract public static class Action {
			public abstract void hover(boolean hover);
			public abstract void act(World world, DogBox box, DogData dog);
		}
	}

}
