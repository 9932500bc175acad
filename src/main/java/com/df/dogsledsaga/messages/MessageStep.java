/*
 * Base for one step in a message sequence. A subclass sets up in begin and is polled in update
 * until it marks itself complete. Entities it records in entitiesAdded are deleted in end.
 */
package com.df.dogsledsaga.messages;

import com.artemis.Entity;
import com.artemis.World;
import com.badlogic.gdx.utils.Array;

public abstract class MessageStep {
	public boolean preventAdvance;
	public boolean despawned = true;
	public boolean complete;
	public Array<Entity> entitiesAdded = new Array<Entity>();
		
	public abstract void begin(World world);
	public abstract void update(World world);
	
	public void end(World world) {
		// Walks from the back, so each removal shortens the list without shifting the remaining
		// entries.
		for(int i = entitiesAdded.size - 1; i >= 0; i--) {
			Entity e = entitiesAdded.removeIndex(i);
			e.deleteFromWorld();
		}
	}
}
