/*
 * Shows a single GenericTextMessageTopic holding three text entries through a messenger entity,
 * and when that topic is cleaned up it clears the SHOULD_RESTART notification from the team save
 * data and shows the main menu. The layout sync, team-manage and dog-card support systems and
 * DogDisplaySystem are added before the parent's systems. With no back button, the topic's
 * clean-up is the only way off this screen that the shown code sets up.
 */
package com.df.dogsledsaga.screens;

import com.artemis.BaseSystem;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.factories.messages.MessagesFactory;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.messages.topics.GenericTextMessageTopic;
import com.df.dogsledsaga.messages.topics.IMessageTopic;
import com.df.dogsledsaga.screenlayout.LayoutEditorScreen;
import com.df.dogsledsaga.screenlayout.supportpack.DogCardOneSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.TeamManageSupportPack;
import com.df.dogsledsaga.systems.DogDisplaySystem;

/** Message screen suggesting that players of versions before 1.0 start a new career.
 */
public class ShouldRestartScreen extends MessageScreen {
	@Override
	protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
		LayoutEditorScreen.addLayoutSyncSystems(worldConfiguration, false);
		TeamManageSupportPack.addSystems(worldConfiguration);
		DogCardOneSupportPack.addSystems(worldConfiguration);
		worldConfiguration.with(new BaseSystem[] {
				new DogDisplaySystem(),
		});

		super.addSystems(worldConfiguration);
	}

	@Override
	protected boolean hasSweater() {
		return false;
	}

	@Override
	public boolean hasBackButton() {
		return false;
	}

	@Override
	protected void initialize() {
		super.initialize();

		// The notification is cleared and the main menu shown only after super.cleanUpTopic has
		// run, so the topic's own clean-up finishes before the screen changes.
		GenericTextMessageTopic topic = new GenericTextMessageTopic() {
			@Override
			public void cleanUpTopic(World world) {
				super.cleanUpTopic(world);
				Notification.SHOULD_RESTART.clear(SaveDataManager.get().getTeamData());
				ScreenManager.getInstance().show(ScreenList.MAIN_MENU);
			}
		};
		// Each add call makes one text entry of the topic; line breaks inside an entry are kept
		// with "\n\n".
		topic.add("Thank you for playing Dog Sled Saga before version 1.0!\n\n" +
				"A lot has been added to the game. " +
				"Your old save should work fine, but to get the most of the new content, we recommmend that you start a new career.");
		topic.add("We don't want you to have to say goodbye to your current dogs, " +
				"so we've added a save reset feature that'll start a new career and put all your current dogs in the \"Rehires\" section.\n\n" +
				"They'll be fresh, but with the same attributes.");
		topic.add("You can reset your save or start a totally new one in the Saves menu.\n\nWe hope you enjoy version 1.0!\n\n- Alex + Sam");

		// Sized for exactly one topic, the only one passed to the messenger.
		Array<IMessageTopic> topics = new Array<IMessageTopic>(1);
		topics.add(topic);

		MessagesFactory.createMessenger(world, topics, null, false);
	}
}
