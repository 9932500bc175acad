/*
 * Advances every message animator's state and timer. A new animator starts as SPAWNING. SPAWNING
 * becomes IDLE, and DESPAWNING becomes COMPLETE, once the timer reaches 0. The sequencer systems
 * move IDLE to DESPAWNING.
 */
package com.df.dogsledsaga.systems.messages.animators;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.systems.EntityProcessingSystem;
import com.df.dogsledsaga.c.messages.animators.MessageAnimator;
import com.df.dogsledsaga.c.messages.animators.MessageAnimator.State;

public class MessageAnimatorSystem extends EntityProcessingSystem {
    ComponentMapper<MessageAnimator> maMapper;

    public MessageAnimatorSystem() {
        super(Aspect.all(MessageAnimator.class));
    }

    @Override protected void process(Entity e) {
        MessageAnimator animator = maMapper.get(e);

        if (animator.state == null) {
            animator.state = State.SPAWNING;
        } else if (animator.state == State.SPAWNING && animator.animTime <= 0) {
            animator.state = State.IDLE;
        } else if (animator.state == State.DESPAWNING && animator.animTime <= 0) {
            animator.state = State.COMPLETE;
        }

        // Any state change, made here or by another system, resets the timer. With a totalAnimTime
        // of 0.5 and a delta of 0.2, it runs 0.3, 0.1, 0, and the next frame ends the state.
        if (animator.prevState != animator.state) {
            animator.animTime = animator.totalAnimTime;
        }
        animator.prevState = animator.state;

        if (animator.state != State.IDLE && animator.state != State.COMPLETE)
            animator.animTime = Math.max(0, animator.animTime-world.delta);
    }
}
