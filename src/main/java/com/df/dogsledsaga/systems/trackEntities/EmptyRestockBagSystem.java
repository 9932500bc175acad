/*
 * Animates an empty restock bag dropping onto the track. It drifts down at a fixed rate while
 * swinging side to side around its start x, with the sprite frame following the swing, and rests
 * on frame 3 once its y reaches -1. createEmptyRestockBag builds the entity with the components
 * that the fall, the rendering and later removal rely on.
 */
package com.df.dogsledsaga.systems.trackEntities;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.badlogic.gdx.math.MathUtils;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.track.DeleteAfterPassed;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

@Wire
public class EmptyRestockBagSystem extends GamePausableProcessingSystem {

    ComponentMapper<EmptyRestockBag> erbMapper;
    ComponentMapper<WorldPos> wpMapper;

    public EmptyRestockBagSystem(IPausableScreen screen) {
        super(Aspect.all(EmptyRestockBag.class),screen);
    }

    @Override
    protected void process(int e) {
        EmptyRestockBag erb = erbMapper.get(e);
        WorldPos wp = wpMapper.get(e);
        erb.timeAlive += world.delta;
        // Landing clamps y to -1, so later ticks keep the bag pinned there on the landed frame.
        if (wp.y <= -1) {
            wp.y = -1;
            erb.aSprite.setCurrentFrame(3);
        } else {
            // swing sideways on a sine wave while falling at a constant rate
            final float timeFactor = world.delta * 60, LANDING_TIME = 0.5F, X_DIST = 24;
            // sin of timeAlive / 0.5 * π has a 1 s period: it is positive for the first half
            // second and negative for the next. At timeAlive 0.25 it is 1, giving a displacement
            // of 24 * dir.
            float swing = MathUtils.sin(erb.timeAlive / LANDING_TIME * MathUtils.PI);
            float displacement = Math.signum(swing) * erb.dir * Interpolation.sineOut.apply(Math.abs(swing)) * X_DIST;
            wp.x = erb.startX + displacement;
            // timeFactor scales by delta at 60 per second, so the fall is 1/3 unit per 60 Hz
            // frame, or 20 units per second.
            wp.y -= (1 / 3f) * timeFactor;

            // Frames 0 and 2 show the bag swung more than 12 units left or right; frame 1 covers
            // the middle.
            if (displacement < -12) erb.aSprite.setCurrentFrame(0);
            else if (displacement > 12) erb.aSprite.setCurrentFrame(2);
            else erb.aSprite.setCurrentFrame(1);
        }

    }

    public static Entity createEmptyRestockBag(World world, float worldX, float worldY) {
        Entity e = world.createEntity();
        EntityEdit edit = e.edit();
        WorldPos wp = edit.create(WorldPos.class);
        wp.set(worldX, worldY);
        Position pos = edit.create(Position.class);
        DeleteAfterPassed dap = edit.create(DeleteAfterPassed.class);
        EmptyRestockBag erb = edit.create(EmptyRestockBag.class);
        // The swing is centred on startX, so it must match the spawn x.
        erb.startX = worldX;

        Display display = edit.create(Display.class);
        display.displayable = erb.aSprite;
        display.z = ZList.LAYER2_C;

        return e;
    }

    public static class EmptyRestockBag extends Component {
        public float startX, timeAlive;
        /**
         * Each new component picks its swing direction at random.
         */
        public int dir = Rand.chance() ? -1 : 1;
        /**
         * Every component makes its own sprite from the atlas, so DogSledSaga.instance must be set
         * up before one is created.
         */
        public AnimatedSprite aSprite = DogSledSaga.instance.atlasManager.createAnimatedSprite("empty-restock-bag", LightingScheme.LightLayer.LAYER2);

    }
}
