/*
 * Shows a tutorial message box and completes after lifespan, counted down by world.delta, drops
 * below zero. The default lifespan is 5.
 */
package com.df.dogsledsaga.messages.tutorialsteps;

import com.artemis.World;
import com.df.dogsledsaga.factories.messages.MessagesFactory;

public class TimedMessageStep extends BasicTutorialMessageStep {
	private float lifespan;

	public TimedMessageStep(String message){
		this(message, 5f);
	}
	
	public TimedMessageStep(String message, float lifespan) {
		super(message);
		
		this.lifespan = lifespan;
	}

	@Override
	public void begin(World world) {
		entitiesAdded.add(MessagesFactory.createTutorialMessageBox(world, message, this, false));
	}
	
	@Override
	public void update(World world) {
		lifespan -= world.delta;
		// The test is strictly below zero: with lifespan 5 and a delta of 1 per update, it reaches
		// 0 on the fifth update and completes on the sixth.
		if (lifespan < 0) complete = true;
	}
}
