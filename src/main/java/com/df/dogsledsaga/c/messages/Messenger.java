/*
 * Component driving a message sequence: ordered steps and topics, the current step index with
 * begin and end flags, the current topic, and a destination screen with a screen-change flag that
 * defaults to true.
 */
package com.df.dogsledsaga.c.messages;

import com.artemis.Component;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.messages.MessageStep;
import com.df.dogsledsaga.messages.topics.IMessageTopic;

public class Messenger extends Component {
	public boolean beganCurrentStep;
	public boolean endedCurrentStep;
	public boolean screenChangeOnComplete = true;
	public int currentStepIndex;
	public Array<IMessageTopic> topics;
	public Array<MessageStep> steps;
	public IMessageTopic currentTopic;
	public ScreenList destinationScreen;
}
