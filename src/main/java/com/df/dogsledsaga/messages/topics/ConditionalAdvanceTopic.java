/*
 * Base for topics whose advancing is gated by a switchable flag: allowAdvance returns the flag
 * from the constructor or setAllowAdvance, and records that an advance was attempted, which
 * hasAttemptedAdvance reports.
 */
package com.df.dogsledsaga.messages.topics;

import com.artemis.World;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.messages.MessageStep;

public abstract class ConditionalAdvanceTopic implements IMessageTopic
{
	private boolean attemptedAdvance, allowAdvance;

	protected ConditionalAdvanceTopic(boolean allowAdvance) {
		this.allowAdvance = allowAdvance;
	}

	@Override public boolean allowAdvance(World world) {
		// Nothing here clears this once set.
		attemptedAdvance = true;
		return allowAdvance;
	}

	public boolean hasAttemptedAdvance() {
		return attemptedAdvance;
	}

	public void setAllowAdvance(boolean allowAdvance) {
		this.allowAdvance = allowAdvance;
	}

	public abstract Array<MessageStep> getMessageSteps();
	public abstract void setupTopic(World world);
	public abstract void cleanUpTopic(World world);
}
