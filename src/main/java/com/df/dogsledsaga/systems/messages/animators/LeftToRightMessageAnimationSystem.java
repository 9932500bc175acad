/*
 * Slides message entities horizontally as they spawn and despawn. It keeps the latest eased offset
 * on the component and moves the entity's x by that offset's change each frame. It reads timing
 * from the shared animator state and skips idle and complete entities.
 */
package com.df.dogsledsaga.systems.messages.animators;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.systems.EntityProcessingSystem;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.messages.animators.LeftToRightAnimation;
import com.df.dogsledsaga.c.messages.animators.MessageAnimator;
import com.df.dogsledsaga.c.messages.animators.MessageAnimator.State;
import com.df.dogsledsaga.utils.Tweens;

/**
 * Unlike FadeDownAndOutAnimationSystem, this extends EntityProcessingSystem directly and takes no
 * screen.
 */
public class LeftToRightMessageAnimationSystem extends EntityProcessingSystem {
    ComponentMapper<LeftToRightAnimation> msaMapper;
    ComponentMapper<MessageAnimator> maMapper;
    ComponentMapper<Position> pMapper;

    public LeftToRightMessageAnimationSystem() {
        super(Aspect.all(LeftToRightAnimation.class));
    }

    @Override protected void process(Entity e) {
        MessageAnimator animator = maMapper.get(e);
        if (animator.state == State.IDLE || animator.state == State.COMPLETE) {
            return;
        }

        LeftToRightAnimation ltrAnim = msaMapper.get(e);
        Position position = pMapper.get(e);
        float prevOffset = ltrAnim.offset;
        float prog = 1-animator.animTime/animator.totalAnimTime;
        // The range is half of the screen width plus the entity width; with a current width of 400
        // and a w of 100, it is 250.
        float xRange = (GameRes.currentWidth+ltrAnim.w)/2f;

        if (animator.state == State.SPAWNING) {
            ltrAnim.offset = (int)Tweens.easeOutCube(prog, xRange, -xRange, 1);
            // Adding only the frame's change keeps any other x movement and lets despawning
            // continue from wherever spawning left the offset.
            position.x += (ltrAnim.offset-prevOffset);

        } else if (animator.state == State.DESPAWNING) {
            ltrAnim.offset = (int)Tweens.easeInCube(prog, 0, -xRange, 1);
            position.x += (ltrAnim.offset-prevOffset);
        }
    }
}
