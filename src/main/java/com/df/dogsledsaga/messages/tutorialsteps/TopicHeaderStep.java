/*
 * Creates a centred, outlined, double-scale text entity and fades its Display alpha in over the
 * first 0.67 of lifespan, then out over the last 0.67. The step completes once lifespan drops
 * below zero.
 */
package com.df.dogsledsaga.messages.tutorialsteps;

import com.artemis.Entity;
import com.artemis.World;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.display.Text;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.factories.ui.TextFactory;
import com.df.dogsledsaga.messages.MessageStep;

/**
 * Shows a fading in/out message in the middle of the screen to notify the player the topic
 * they're learning about changed.
 */
public class TopicHeaderStep extends MessageStep {
	private Display d;
	private String message;
	private float lifespan, initialLifespan;

	public TopicHeaderStep(String topicName) {
		this.message = topicName;
		this.initialLifespan = 3f;
		this.lifespan = 3f;
	}

	public TopicHeaderStep(String topicName, float lifespan) {
		this(topicName);
		this.initialLifespan = lifespan;
		this.lifespan = lifespan;
	}

	@Override
	public void begin(World world) {
		Entity e = TextFactory.createText(world, message, GameRes.MIDDLE_X, GameRes.MIDDLE_Y, Color.WHITE, Font.SUPERSCRIPT, Text.HAlignment.CENTER);
		d = e.getComponent(Display.class);
		// The cast assumes TextFactory gives the entity this game's Text displayable; the other
		// Text class supplies only the alignment enums.
		com.df.dogsledsaga.display.displayables.Text t = (com.df.dogsledsaga.display.displayables.Text) d.displayable;
		t.setVAlignment(Text.VAlignment.CENTER);
		t.setOutline(true);
		t.setScale(2f);
		
		t.setWrapW(285.42f);

		entitiesAdded.add(e);
	}

	@Override
	public void update(World world) {
		lifespan -= world.delta;

		// While elapsed time (initialLifespan - lifespan) is under 0.67, alpha follows elapsed
		// time clamped to 0..0.67. For example, with 3 and 2.8 the value 0.2 is scaled against
		// that range. After that, alpha follows remaining lifespan, clamped the same way.
		if (lifespan > initialLifespan - 0.67f) {
			d.alpha = Range.toScale(Range.limit(initialLifespan - lifespan, 0f, 0.67f), 0f, 0.67f);
		} else {
			d.alpha = Range.toScale(Range.limit(lifespan, 0f, 0.67f), 0f, 0.67f);
		}
		
		if (lifespan < 0) complete = true;
	}
}
