/*
 * Animates a post-race unit icon through a timed sequence and then deletes it. The icon first
 * rises into its start point with an overshoot, holds there, and then eases toward its destination
 * while fading out near the end. Each frame adds the world delta to the component's animTime, and
 * skipSpawnAnim shifts the timeline so the icon begins at the move phase. The entity must also
 * carry Position and Display, because both are read without checks even though the aspect only
 * requires the anim component.
 */
package com.df.dogsledsaga.systems.postrace;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.PooledComponent;
import com.artemis.annotations.Wire;
import com.artemis.systems.IteratingSystem;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.Display;

@Wire
public class PostRaceUnitIconAnimSystem extends IteratingSystem {

    static final float RISE_DIST = 20;
    static final float RISE_DUR = 2f / 15;
    static final float HOLD_DUR = 0.4f;
    static final float MOVE_DUR = 0.2f;
    static final float FADE_DUR = 0.05f;

    /**
     * MOVE_START is 2/15 + 0.4 ≈ 0.533 s and END_DUR ≈ 0.733 s, so the whole sequence lasts under
     * three quarters of a second.
     */
    static final float MOVE_START = RISE_DUR + HOLD_DUR;
    static final float END_DUR = MOVE_START + MOVE_DUR;

    ComponentMapper<PostRaceUnitIconAnim> pruiMapper;
    ComponentMapper<Position> pMapper;
    ComponentMapper<Display> dMapper;

    public PostRaceUnitIconAnimSystem() {
        super(Aspect.all(PostRaceUnitIconAnim.class));
    }

    @Override
    protected void process(int entityId) {
        PostRaceUnitIconAnim pr = pruiMapper.get(entityId);
        Position pos = pMapper.get(entityId);
        pr.animTime += world.delta;
        float aT = pr.animTime;

        // Only the local copy is shifted, so animTime still counts from zero; for example,
        // animTime 0.1 becomes 0.633, which is already mid-move.
        if (pr.skipSpawnAnim) aT += MOVE_START;

        if (aT < RISE_DUR) {
            pos.x = pr.startX;
            // Goes from 20 units below startY's value up to startY, and backOut overshoots past
            // startY before settling; the int cast truncates.
            pos.y = (int)Interpolation.backOut.apply(pr.startY - RISE_DIST, pr.startY, aT / RISE_DUR);
        } else if (aT < MOVE_START) {
            pos.x = pr.startX;
            pos.y = pr.startY;
        } else if (aT < END_DUR) {
            // tS maps the move window [MOVE_START, END_DUR] onto 0..1.
            float tS = Range.toScale(aT, MOVE_START, END_DUR);
            pos.x = (int) Interpolation.pow4In.apply(pr.startX, pr.destX, tS);
            pos.y = (int) Interpolation.pow2In.apply(pr.startY, pr.destY, tS);

            // fadeStart ≈ 0.683 s; passing END_DUR as the low bound reverses the scale, so alpha
            // is 1 at fadeStart and 0 at END_DUR, e.g. aT 0.708 gives 0.5.
            float fadeStart = END_DUR - FADE_DUR;
            if (Range.check(aT, fadeStart, END_DUR)) {
                dMapper.get(entityId).alpha = Range.clamp(Range.toScale(aT, END_DUR, fadeStart));
            }
        } else {
            world.delete(entityId);
        }
    }

    /**
     * reset clears only the timer and the skip flag, so whoever obtains the component must set the
     * start and destination coordinates every time.
     */
    public static class PostRaceUnitIconAnim extends PooledComponent {
        public int startX;
        public int startY;
        public int destX;
        public int destY;
        public float animTime;
        public boolean skipSpawnAnim;

        @Override
        protected void reset() {
            animTime = 0;
            skipSpawnAnim = false;
        }
    }
}
