/*
 * Component linking an entity to one message step for animation sequencing.
 */
package com.df.dogsledsaga.c.messages.animsequencers;

import com.artemis.Component;
import com.df.dogsledsaga.messages.MessageStep;

public class MessageStepAnimSequencer extends Component {
	public MessageStep step;

	public MessageStepAnimSequencer() {
	}

	/**
	 * Clears the step's despawned flag on construction; a null step would throw here.
	 */
	public MessageStepAnimSequencer(MessageStep step) {
		this.step = step;
		step.despawned = false;
	}
}
