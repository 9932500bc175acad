/*
 * Component linking an entity to a conditional-advance message topic; the no-argument constructor
 * leaves the topic null.
 */
package com.df.dogsledsaga.c.messages.animsequencers;

import com.artemis.Component;
import com.df.dogsledsaga.messages.topics.ConditionalAdvanceTopic;

public class TopicAnimSequencer extends Component {
	public ConditionalAdvanceTopic topic;

	public TopicAnimSequencer() {
	}

	public TopicAnimSequencer(ConditionalAdvanceTopic topic) {
		this.topic = topic;
	}
}
