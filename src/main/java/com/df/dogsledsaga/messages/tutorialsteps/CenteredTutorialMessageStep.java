/*
 * Shows its message through the basic message box factory with two true flags rather than the
 * tutorial box, and sets no completion flag itself because update is empty.
 */
package com.df.dogsledsaga.messages.tutorialsteps;

import com.artemis.World;
import com.df.dogsledsaga.factories.messages.MessagesFactory;
import com.df.dogsledsaga.messages.MessageStep;

public class CenteredTutorialMessageStep extends MessageStep {
	private String message;
	public CenteredTutorialMessageStep(String message) { this.message = message;	}
	@Override public void begin(World world) {
		entitiesAdded.add(MessagesFactory.createBasicMessageBox(world, message, this, true, true));
	}
	@Override public void update(World world) { }
	
}
