/*
 * Spawns and animates heart popups tied to a parent's position. createHeartPopup builds an entity
 * with HeartPopup, Display, Position and a ParentPosition offset. process then fades each heart in
 * over 2/15 s while rising 10 px, drifts it up 20 px, steps its frames and wiggles it sideways
 * with Perlin noise over 2/3 s, then deletes it.
 */
package com.df.dogsledsaga.systems.menu.kennel;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.EntityEdit;
import com.artemis.PooledComponent;
import com.artemis.annotations.Wire;
import com.artemis.systems.IteratingSystem;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.PerlinNoise;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.enums.ZList;

@Wire
public class KennelHeartPopupSystem extends IteratingSystem {

    ComponentMapper<HeartPopup> hpMapper;
    ComponentMapper<Display> dMapper;

    PerlinNoise noise = new PerlinNoise();

    @SuppressWarnings("unchecked")
    public KennelHeartPopupSystem(){
        super(Aspect.all(HeartPopup.class));
    }

    @Override
    protected void process(int id) {

        HeartPopup popup = hpMapper.get(id);
        Display display = dMapper.get(id);

        // t is the age after this frame and drives every curve below.
        float t = popup.timeAlive + world.getDelta();
        float x = 0;
        float y = 0;

        if (popup.timeAlive < 0.13333334f){
            float prog = Range.clamp(t / 0.13333334f);
            display.alpha = prog;
            y += Interpolation.pow3Out.apply(-10, 0, prog);
        }

        if (popup.timeAlive < 0.6666667f){
            // Not clamped, so on the last frame prog can pass 1. The frame index is limited to the
            // valid range: with 4 frames, prog 0.6 gives frame 2.
            float prog = t / 0.6666667f;
            // drift up
            y += Interpolation.linear.apply(0, 20, prog);

            // flip frames
            int frameCount = popup.aSprite.getNumFrames();
            int frameIndex = (int) Math.floor(frameCount * prog);
            popup.aSprite.setCurrentFrame(Range.limit(frameIndex, 0, frameCount-1));

            // wiggle side to side
            float wiggleAmp = Interpolation.pow2In.apply(0, 16, Range.clamp(t / 0.4f));
            // The per-heart seed shifts the noise sample so hearts spawned together wiggle
            // differently.
            x += noise.noise1(3f * t + popup.noiseSeed) * wiggleAmp;
        }

        // The x and y offsets are stored negated in the display pivot.
        display.pivotX = (int) -x;
        display.pivotY = (int) -y;
        popup.timeAlive = t;

        // Deleted on the first frame its age passes 2/3 s.
        if (t > 0.6666667f){
            world.delete(id);
        }

    }

    public int createHeartPopup(Position posOfParent, int offsetX, int offsetY) {
        int id = world.create();
        EntityEdit e = world.edit(id);

        HeartPopup heartPopup = e.create(HeartPopup.class);
        Display display = e.create(Display.class);
        Position position = e.create(Position.class);
        ParentPosition parentPosition = e.create(ParentPosition.class);

        display.displayable = heartPopup.aSprite;
        display.z = ZList.UI_C;
        parentPosition.position = posOfParent;
        parentPosition.xOffset = offsetX;
        parentPosition.yOffset = offsetY;

        // Random seed for the wiggle noise, drawn with a limit of 3000.
        heartPopup.noiseSeed = Rand.range(3000f);

        return id;
    }


    public static class HeartPopup extends PooledComponent {

        public float noiseSeed;
        public float timeAlive;

        /**
         * Each instance builds its sprite once. reset() clears only timeAlive, so pooled instances
         * keep their sprite.
         */
        public AnimatedSprite aSprite = TextureAtlasManager.get().createAnimatedSprite("heart-popup");

        @Override
        protected void reset() {
            timeAlive = 0;
        }
    }
}
