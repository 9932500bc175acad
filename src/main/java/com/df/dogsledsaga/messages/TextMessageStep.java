/*
 * A message step that shows a message screen box built from a text payload; plain text is wrapped
 * with a default text config.
 */
package com.df.dogsledsaga.messages;

import com.artemis.World;
import com.df.dfgdxshared.display.Text;
import com.df.dogsledsaga.factories.messages.MessagesFactory;

public class TextMessageStep extends MessageStep {
	private Text.TextPayload textPayload;

	public TextMessageStep(String text) {
		this(new Text.TextPayload(new Text.TextConfig(), new Text.TextSegment(text)));
	}
	
	public TextMessageStep(Text.TextPayload textPayload) {
		this.textPayload = textPayload;
	}
	
	@Override
	public void begin(World world) {
		// Recorded so that the inherited end deletes the box. Nothing in this class sets complete;
		// the step itself is passed to the factory.
		entitiesAdded.add(MessagesFactory.createMessageScreenBox(world, textPayload, this));
	}

	@Override
	public void update(World world) {
	}
}
