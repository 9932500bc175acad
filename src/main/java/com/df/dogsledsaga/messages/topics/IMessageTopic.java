/*
 * Contract for a message topic: ordered steps, world setup and cleanup around them, and a check on
 * whether advancing is allowed.
 */
package com.df.dogsledsaga.messages.topics;

import com.artemis.World;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.messages.MessageStep;

public interface IMessageTopic
{
	public abstract Array<MessageStep> getMessageSteps();
	public abstract void setupTopic(World world);
	public abstract boolean allowAdvance(World world);
	public abstract void cleanUpTopic(World world);
}
