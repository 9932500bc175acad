/*
 * Shows a centred card for five seconds saying that weeks pass and how many of three races are
 * complete. begin builds one entity that holds both lines of text, attaches the message step
 * components sized to the card's width, and records the entity. The inherited countdown then
 * completes the step, and end deletes the entity.
 */
package com.df.dogsledsaga.messages.demo;

import com.artemis.Entity;
import com.artemis.World;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.factories.messages.MessagesFactory;
import com.df.dogsledsaga.messages.DelayMessageStep;

public class DemoWeekStep extends DelayMessageStep {
	private final int raceCount;

	public DemoWeekStep(int raceCount) {
		this.raceCount = raceCount;
		// Replaces the 1.5-second default delay.
		this.lifespan = 5f;
	}

	@Override public void begin(World world) {

		Entity e = world.createEntity();

		Text headerText = new Text("Weeks pass...", Font.SUPERSCRIPT, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
		headerText.setColor(Color.WHITE);
		headerText.setOutline(true);
		headerText.setOutlineColor(Color.BLACK);
		headerText.setScale(3);

		// With raceCount 2 this reads "2 of 3 races complete".
		Text loText = new Text(this.raceCount + " of 3 races complete", Font.RONDA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
		loText.setColor(Color.WHITE);
		loText.setOutline(true);
		loText.setOutlineColor(Color.BLACK);
		loText.setVAlignment(com.df.dfgdxshared.display.Text.VAlignment.TOP);

		NestedSprite ns = new NestedSprite();
		// The header sits 5 above the card's origin and the count line sits 10 below it.
		ns.addSprite(headerText, 0, 5);
		ns.addSprite(loText, 0, -10);

		Display display = e.edit().create(Display.class);
		display.displayable = ns;
		
		e.edit().add(display);
		
		Position pos = e.edit().create(Position.class);
		// Places the card at the middle of the game screen.
		pos.set(GameRes.MIDDLE_X, GameRes.MIDDLE_Y);

		MessagesFactory.attachMessageStepComponents(world, e, this, ns.getWidth());

		// Recorded so that the inherited end deletes the card.
		this.entitiesAdded.add(e);
	}

	@Override public void update(World world) {
		// Only the inherited countdown runs, so the step completes after five seconds.
		super.update(world);
	}
}
