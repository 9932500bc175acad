/*
 * Wraps a fixed set of steps given at construction, with no setup or cleanup and advancing always
 * allowed.
 */
package com.df.dogsledsaga.messages.topics;

import com.artemis.World;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.messages.MessageStep;

public class GenericMessageTopic implements IMessageTopic
{
	private MessageStep[] steps;

	public GenericMessageTopic(MessageStep... steps) {
		this.steps = steps;
	}

	/**
	 * Each call returns a new Array, but the step objects are shared between calls.
	 */
	@Override public Array<MessageStep> getMessageSteps() {
		return new Array<MessageStep>(steps);
	}

	@Override public void setupTopic(World world) {

	}

	@Override public boolean allowAdvance(World world) {
		return true;
	}

	@Override public void cleanUpTopic(World world) {

	}
}
