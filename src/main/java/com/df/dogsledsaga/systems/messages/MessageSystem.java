/*
 * Drives each messenger through an ordered list of topics, each made of ordered message steps.
 * Every frame the current step is updated. Once the step reports both complete and despawned, it
 * is ended and the next step is begun. After a topic's last step, the next topic is set up through
 * setMessageTopic. After the last topic, the messenger either switches screen or ends its step,
 * and then clears its topic. The beganCurrentStep and endedCurrentStep flags are shared with
 * setMessageTopic so that a step that was begun is ended only once.
 */
package com.df.dogsledsaga.systems.messages;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.World;
import com.df.dogsledsaga.c.messages.Messenger;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.messages.MessageStep;
import com.df.dogsledsaga.messages.topics.IMessageTopic;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.screens.utils.ScreenSelectionUtils;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

public class MessageSystem extends GamePausableProcessingSystem {
    ComponentMapper<Messenger> mMapper;

    public MessageSystem(IPausableScreen screen) {
        super(Aspect.all(Messenger.class), screen);
    }

    @Override protected void process(int e) {
        Messenger messenger = mMapper.get(e);
        // A null topic means the messenger is idle, so nothing is updated until setMessageTopic
        // gives it one.
        if (messenger.currentTopic == null) return;

        MessageStep step = messenger.steps.get(messenger.currentStepIndex);
        step.update(world);
        if (step.complete && step.despawned) { // Go to the next step.
            step.end(world);
            messenger.endedCurrentStep = true;

            // Check for another step
            if (messenger.currentStepIndex < messenger.steps.size-1) {
                messenger.currentStepIndex++;
                messenger.endedCurrentStep = false;

                messenger.steps.get(messenger.currentStepIndex).begin(world);
                messenger.beganCurrentStep = true;
            } else if (messenger.currentTopic.allowAdvance(world)) {
                // Check for another topic
                if (!messenger.topics.peek().equals(messenger.currentTopic)) {
                    setMessageTopic(world, messenger, messenger.topics.get(messenger.topics.indexOf(messenger.currentTopic, false) + 1));
                } else {
                    messenger.currentTopic.cleanUpTopic(world);

                    // Change screen if requested, defaulting to the next screen. Otherwise end the current step.
                    if (messenger.screenChangeOnComplete) {
                        if (messenger.destinationScreen == null) {
                            messenger.destinationScreen = ScreenSelectionUtils.getNextScreen();
                        }
                        ScreenManager.getInstance().show(messenger.destinationScreen);
                    } else {
                        if (messenger.beganCurrentStep && !messenger.endedCurrentStep) {
                            messenger.steps.get(messenger.currentStepIndex).end(world);
                        }
                    }

                    // Clearing the topic stops all further processing of this messenger until a
                    // new topic is set.
                    messenger.currentTopic = null;
                }
            }
        }
    }

    public static void setMessageTopic(World world, Messenger messenger, IMessageTopic topic) {
        setMessageTopic(world, messenger, topic, 0);
    }

    /**
     * Before switching, ends the old topic's step if it was begun and not yet ended, then cleans
     * up the old topic; a null topic just leaves the messenger idle. The step argument must be a
     * valid index into the new topic's steps, because that step is begun at once.
     */
    public static void setMessageTopic(World world, Messenger messenger, IMessageTopic topic, int step) {
        if (messenger.currentTopic != null) {
            if (messenger.beganCurrentStep && !messenger.endedCurrentStep) {
                messenger.steps.get(messenger.currentStepIndex).end(world);
            }
            messenger.currentTopic.cleanUpTopic(world);
        }

        messenger.currentTopic = topic;

        if (topic != null) {
            topic.setupTopic(world);
            messenger.steps = topic.getMessageSteps();

            messenger.currentStepIndex = step;
            messenger.endedCurrentStep = false;
            messenger.steps.get(step).begin(world);
            messenger.beganCurrentStep = true;
        }
    }
}
