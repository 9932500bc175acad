/*
 * Pooled Artemis component for a clipping rectangle, with flags for anchoring it to the entity's
 * position and for being active, and an optional BoundsGetter that supplies bounds on request.
 */
package com.df.dogsledsaga.c.display;

import com.artemis.PooledComponent;
import com.badlogic.gdx.math.Rectangle;
import com.df.dogsledsaga.display.displayables.Sprite;

public class Scissor extends PooledComponent {
    public Rectangle rectangle;
    public boolean anchorToPosition;
    public BoundsGetter boundsGetter;
    public boolean active;

    /**
     * Default rectangle starts at (-213, -120) and is 852 by 480; reset restores these values into
     * the same Rectangle object instead of allocating a new one.
     */
    public Scissor() {
        rectangle = new Rectangle(-213f, -120f, 852f, 480f);
    }

    @Override
    protected void reset() {
        this.rectangle.set(-213f, -120f, 852f, 480f);
        this.anchorToPosition = false;
        this.boundsGetter = null;
        this.active = false;
    }


    /**
     * Abstract source of bounds; SpriteBoundsGetter asks its sprite for a bounding rectangle on
     * every call, so it follows the sprite's changes.
     */
    public static abstract class BoundsGetter {
        public abstract Rectangle getBounds();
    }

    public static class SpriteBoundsGetter extends BoundsGetter {
        private final Sprite sprite;

        public SpriteBoundsGetter(Sprite sprite) {
            this.sprite = sprite;
        }

        @Override
        public Rectangle getBounds() {
            return sprite.getBoundingRectangle();
        }
    }
}
