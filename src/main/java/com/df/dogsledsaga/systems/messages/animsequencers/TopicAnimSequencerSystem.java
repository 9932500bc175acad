/*
 * Ties a topic's animated entity to the topic's advance. Once the topic reports an attempted
 * advance and the entity is idle, the entity starts despawning.
 */
package com.df.dogsledsaga.systems.messages.animsequencers;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.systems.EntityProcessingSystem;
import com.df.dogsledsaga.c.messages.animators.MessageAnimator;
import com.df.dogsledsaga.c.messages.animsequencers.TopicAnimSequencer;

public class TopicAnimSequencerSystem extends EntityProcessingSystem {
    ComponentMapper<TopicAnimSequencer> tasMapper;
    ComponentMapper<MessageAnimator> maMapper;

    public TopicAnimSequencerSystem() {
        super(Aspect.all(TopicAnimSequencer.class, MessageAnimator.class));
    }

    @Override protected void process(Entity e) {
        TopicAnimSequencer sequencer = tasMapper.get(e);
        MessageAnimator animator = maMapper.get(e);

        // An entity still spawning is not despawned until it reaches IDLE, so the spawn animation
        // always finishes first.
        if (sequencer.topic.hasAttemptedAdvance() && animator.state == MessageAnimator.State.IDLE) {
            animator.state = MessageAnimator.State.DESPAWNING;
        }

        if (animator.state == MessageAnimator.State.COMPLETE) {
            // The topic is marked as allowed to advance only after its despawn animation has
            // reached COMPLETE.
            sequencer.topic.setAllowAdvance(true);
        }
    }
}
