/*
 * Animates message entities that fade down and out. While spawning, it slides the entity
 * vertically and fades it in; while despawning, it only fades it out; while idle or complete it
 * does nothing. Timing comes from the animator's animTime, which MessageAnimatorSystem counts
 * down.
 */
package com.df.dogsledsaga.systems.messages.animators;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.messages.animators.FadeDownAndOutAnimation;
import com.df.dogsledsaga.c.messages.animators.MessageAnimator;
import com.df.dogsledsaga.c.messages.animators.MessageAnimator.State;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;
import com.df.dogsledsaga.utils.Tweens;

public class FadeDownAndOutAnimationSystem extends GamePausableProcessingSystem {
    ComponentMapper<FadeDownAndOutAnimation> fdaoMapper;
    ComponentMapper<MessageAnimator> maMapper;
    ComponentMapper<Display> dMapper;
    ComponentMapper<Position> pMapper;

    public FadeDownAndOutAnimationSystem() {
        // Passes a null screen on to the pausable base.
        this(null);
    }
    public FadeDownAndOutAnimationSystem(IPausableScreen screen) {
        super(Aspect.all(FadeDownAndOutAnimation.class), screen);
    }

    @Override protected void process(int e) {
        MessageAnimator animator = maMapper.get(e);
        if (animator.state == State.IDLE || animator.state == State.COMPLETE) {
            return;
        }

        FadeDownAndOutAnimation fdaoAnim = fdaoMapper.get(e);
        // Progress runs from 0 to 1 as animTime counts down; with 0.3 left of 1.2, prog is 0.75,
        // so the alpha while spawning is 0.75.
        float prog = 1-animator.animTime/animator.totalAnimTime;
        float prevOffset = fdaoAnim.offset;
        if (animator.state == State.SPAWNING) {
            Position position = pMapper.get(e);
            fdaoAnim.offset = (int)Tweens.easeOutCube(prog, FadeDownAndOutAnimation.SPAWN_Y_MAX, -FadeDownAndOutAnimation.SPAWN_Y_MAX, 1);

            // Only the change in the int offset since the last frame is added, so position.y keeps
            // any other movement and the offset is never applied twice.
            position.y += (fdaoAnim.offset-prevOffset);

            dMapper.get(e).alpha = prog;
        } else if (animator.state == State.DESPAWNING) {
            dMapper.get(e).alpha = 1-prog;
        }
    }
}
