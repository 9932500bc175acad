/*
 * Each constant builds its own step sequence, opening with a TopicHeaderStep that names the topic
 * and followed by steps that carry the on-screen text. The three IMessageTopic hooks are defined
 * once for all constants and none overrides them. As a result, no topic touches the world when it
 * is set up or cleaned up, and none puts a condition of its own on advancing.
 */
package com.df.dogsledsaga.enums;

import com.artemis.World;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.messages.MessageStep;
import com.df.dogsledsaga.messages.topics.IMessageTopic;
import com.df.dogsledsaga.messages.tutorialsteps.CatchStep;
import com.df.dogsledsaga.messages.tutorialsteps.ContinueWindStep;
import com.df.dogsledsaga.messages.tutorialsteps.FoodLimitStep;
import com.df.dogsledsaga.messages.tutorialsteps.ReadyStep;
import com.df.dogsledsaga.messages.tutorialsteps.RestockStep;
import com.df.dogsledsaga.messages.tutorialsteps.SlackStep;
import com.df.dogsledsaga.messages.tutorialsteps.TangleStep;
import com.df.dogsledsaga.messages.tutorialsteps.ThrowStep;
import com.df.dogsledsaga.messages.tutorialsteps.TopicHeaderStep;
import com.df.dogsledsaga.messages.tutorialsteps.WindStep;

/**
 * The topics of the step-by-step race tutorial, in teaching order. Each call to getMessageSteps
 * gives fresh steps, since steps keep their progress.
 */
public enum TutorialTopics implements IMessageTopic {
	FEEDING {
		@Override public Array<MessageStep> getMessageSteps() {
			return Array.with(new TopicHeaderStep("Feeding"), new ReadyStep("Get ready to race!"),
					new ThrowStep("Press Space to throw food."), new CatchStep("Fed dogs run faster."),
					new FoodLimitStep("The food bag holds a limited amount."));
		}
	},
	RESTOCKING {
		@Override public Array<MessageStep> getMessageSteps() {
			return Array.with(new TopicHeaderStep("Restocking"), new RestockStep("Pass a restock to refill the bag."));
		}
	},
	TANGLES {
		@Override public Array<MessageStep> getMessageSteps() {
			return Array.with(new TopicHeaderStep("Tangles"), new SlackStep("Slack lines can tangle."),
					new TangleStep("Tap a tangled dog to untangle it."));
		}
	},
	WIND {
		@Override public Array<MessageStep> getMessageSteps() {
			return Array.with(new TopicHeaderStep("Wind"), new WindStep("Wind pushes thrown food."),
					new ContinueWindStep("Aim into the wind."));
		}
	};

	/**
	 * Empty for every constant, since none overrides it.
	 */
	@Override public void setupTopic(World world) {
	}

	/**
	 * Always true, so a topic never holds back advancing by itself.
	 */
	@Override public boolean allowAdvance(World world) {
		return true;
	}

	@Override public void cleanUpTopic(World world) {
	}
}
