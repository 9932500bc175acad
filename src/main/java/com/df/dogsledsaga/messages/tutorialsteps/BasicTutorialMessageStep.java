/*
 * Shows a tutorial message box when the message is non-empty, and its update does nothing.
 * Subclasses reuse the stored text and usually add their own completion check.
 */
package com.df.dogsledsaga.messages.tutorialsteps;

import com.artemis.World;
import com.df.dogsledsaga.factories.messages.MessagesFactory;
import com.df.dogsledsaga.messages.MessageStep;

public class BasicTutorialMessageStep extends MessageStep {
	protected String message;
	public BasicTutorialMessageStep(String message) {
		this.message = message;
	}
	@Override
	public void begin(World world) {
		// A null or empty message adds no box, so the step then puts nothing on screen.
		if (message != null &&!message.equals(""))
			entitiesAdded.add(MessagesFactory.createTutorialMessageBox(world, message, this, true));
	}
	@Override
	public void update(World world) { }
	

}
