/*
 * A menu screen whose world runs the message systems: text and crawl, topic and step anim
 * sequencers, the message animators, the click indicator and parent positioning. setTopics builds
 * a messenger entity from a list of topics and a destination screen, deleting any messenger made
 * by an earlier setTopics call first. No back-button destination is given.
 */
package com.df.dogsledsaga.screens;

import com.artemis.Entity;
import com.artemis.WorldConfigurationBuilder;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.factories.messages.MessagesFactory;
import com.df.dogsledsaga.messages.topics.IMessageTopic;
import com.df.dogsledsaga.screens.abstracts.AbstractMenuScreen;
import com.df.dogsledsaga.systems.CrawlTextSystem;
import com.df.dogsledsaga.systems.ParentPositionSystem;
import com.df.dogsledsaga.systems.messages.MessageBoxClickIndicatorSystem;
import com.df.dogsledsaga.systems.messages.MessageSystem;
import com.df.dogsledsaga.systems.messages.animators.FadeDownAndOutAnimationSystem;
import com.df.dogsledsaga.systems.messages.animators.LeftToRightMessageAnimationSystem;
import com.df.dogsledsaga.systems.messages.animators.MessageAnimatorSystem;
import com.df.dogsledsaga.systems.messages.animsequencers.MessageStepAnimSequencerSystem;
import com.df.dogsledsaga.systems.messages.animsequencers.TopicAnimSequencerSystem;

public class MessageScreen extends AbstractMenuScreen {
	private Entity messageEntity;

	@Override
	protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
		worldConfiguration.with(new MessageSystem(null));
		worldConfiguration.with(new CrawlTextSystem(null));
		worldConfiguration.with(new TopicAnimSequencerSystem());
		worldConfiguration.with(new MessageStepAnimSequencerSystem());
		worldConfiguration.with(new MessageAnimatorSystem());
		worldConfiguration.with(new LeftToRightMessageAnimationSystem());
		worldConfiguration.with(new FadeDownAndOutAnimationSystem());
		worldConfiguration.with(new MessageBoxClickIndicatorSystem(null));
		worldConfiguration.with(new ParentPositionSystem());
	}

	@Override
	public ScreenList getBackButtonDestination() {
		return null;
	}
	
	public void setTopics(Array<IMessageTopic> topics, ScreenList destination) {
		// Without this, each call would leave the previous messenger in the world next to the new
		// one. On the first call the field is null and nothing is deleted.
		clearExisting();
		messageEntity = MessagesFactory.createMessenger(world, topics, destination);
	}
	
	private void clearExisting() {
		// The field is not cleared after deletion, because the next line overwrites it at once.
		if (messageEntity != null) {
			messageEntity.deleteFromWorld();
		}
	}

}
