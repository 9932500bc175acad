/*
 * Creates entities that show text at a point: a Text displayable in the given font, alignment and
 * color, held in a Display, plus a Position set to x, y.
 */
package com.df.dogsledsaga.factories.ui;

import com.artemis.Entity;
import com.artemis.World;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.display.Text;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.enums.Font;

public class TextFactory {

	public static Entity createText(World world, String label, float x, float y) {
		// Defaults to black Ronda text, left aligned.
		return createText(world, label, x, y, Color.BLACK, Font.RONDA, Text.HAlignment.LEFT);
	}
	
	public static Entity createText(World world, String label, float x, float y, Color color, Font font, Text.HAlignment alignment) {
		Entity e = world.createEntity();
		
		// Two Text types are in play. The imported shared one supplies HAlignment, while the
		// displayable is the game's own Text, hence the full name.
		com.df.dogsledsaga.display.displayables.Text text = new com.df.dogsledsaga.display.displayables.Text(label, font);
		text.setAlignment(alignment);
		text.setColor(color);
		
		Display display = e.edit().create(Display.class);
		display.displayable = text;
		
		Position p = e.edit().create(Position.class);
		p.set(x, y);
		
		return e;
	}
	
}
