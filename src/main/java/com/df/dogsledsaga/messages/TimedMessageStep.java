/*
 * Shows a tutorial message box and completes on its own through the inherited countdown, after
 * five seconds unless a different lifespan is given.
 */
package com.df.dogsledsaga.messages;

import com.artemis.World;
import com.df.dogsledsaga.factories.messages.MessagesFactory;

public class TimedMessageStep extends DelayMessageStep {
	protected String message;
	
	public TimedMessageStep(String message) {
		this(message, 5f);
	}
	
	public TimedMessageStep(String message, float lifespan) {
		this.message = message;
		this.lifespan = lifespan;
	}
	
	@Override public void begin(World world) {
		// Recorded so that end deletes the box.
		entitiesAdded.add(MessagesFactory.createTutorialMessageBox(world, message, this, false));
	}
}
