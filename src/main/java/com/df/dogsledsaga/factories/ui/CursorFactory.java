/*
 * Creates the cursor entity: a Cursor seeded with the pointer's current position converted to
 * local coordinates, a hidden Display on the cursor layer and an empty Position. The entity is
 * registered under the "Cursor" tag so other code can look it up.
 */
package com.df.dogsledsaga.factories.ui;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.Gdx;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.ui.Cursor;
import com.df.dogsledsaga.enums.ZList;

public class CursorFactory {

	public static Entity createCursor(World world) {
		Entity e = world.createEntity();
		
		Cursor cursor = new Cursor();
		cursor.prevX = (int) GameRes.globalToLocalX(Gdx.input.getX());
		cursor.prevY = (int) GameRes.globalToLocalY(Gdx.input.getY());
		// Starts the idle timer at the largest float, so the cursor counts as long inactive from
		// the first frame.
		cursor.timeSinceActive = Float.MAX_VALUE;
		e.edit().add(cursor);
		
		Display display = e.edit().create(Display.class);
		display.z = ZList.CURSOR;
		display.visible = false;
		
		e.edit().create(Position.class);
		
		world.getSystem(TagManager.class).register("Cursor", e);
		
		return e;
	}
}
