/*
 * Ties a message step's animation to the step. Once the step is complete and its entity has
 * finished spawning, the entity starts despawning. When despawning completes, the step is marked
 * despawned.
 */
package com.df.dogsledsaga.systems.messages.animsequencers;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.systems.EntityProcessingSystem;
import com.df.dogsledsaga.c.messages.animators.MessageAnimator;
import com.df.dogsledsaga.c.messages.animsequencers.MessageStepAnimSequencer;

public class MessageStepAnimSequencerSystem extends EntityProcessingSystem
{
    ComponentMapper<MessageStepAnimSequencer> msasMapper;
    ComponentMapper<MessageAnimator> maMapper;

    public MessageStepAnimSequencerSystem() {
        super(Aspect.all(MessageStepAnimSequencer.class, MessageAnimator.class));
    }

    @Override protected void process(Entity e) {
        MessageStepAnimSequencer sequencer = msasMapper.get(e);
        MessageAnimator animator = maMapper.get(e);

        if (sequencer.step.complete && animator.state == MessageAnimator.State.IDLE) {
            animator.state = MessageAnimator.State.DESPAWNING;
        }

        if (animator.state == MessageAnimator.State.COMPLETE) {
            // MessageSystem needs both complete and despawned before it ends the step and moves
            // on.
            sequencer.step.despawned = true;
        }
    }
}
