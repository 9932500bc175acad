/*
 * Draws short-lived debug outlines of button rectangles. The static factory spawns an entity whose
 * nested sprite outlines a rectangle, coloured by the hit result. The iterating system fades each
 * outline over half a second and then deletes it. Nothing is created unless the static flag has
 * been switched on with toggle, and that flag is shared by every world because it is static.
 */
package com.df.dogsledsaga.systems.ui;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.EntityEdit;
import com.artemis.PooledComponent;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.artemis.systems.IteratingSystem;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.enums.ZList;

@Wire
public class ButtonRayHitboxDebugSystem extends IteratingSystem {

    /**
     * Starts off, so createButtonRayHitbox returns -1 until toggle has been called an odd number
     * of times.
     */
    private static boolean active = false; // STATIC!!!!

    ComponentMapper<ButtonRayHitbox> brhMapper;

    public ButtonRayHitboxDebugSystem() {
        super(Aspect.all(ButtonRayHitbox.class));
    }

    @Override
    protected void process(int e) {
        ButtonRayHitbox hitbox = brhMapper.get(e);

        // Alpha is the remaining fraction of the lifespan, clamped by Range.clamp; for example,
        // 0.2 left of 0.5 gives 0.4.
        hitbox.lifeSpan -= world.delta;
        hitbox.color.a = Range.clamp(hitbox.lifeSpan / ButtonRayHitbox.INITIAL_LIFESPAN);

        hitbox.vQuad.setColor(hitbox.color);
        hitbox.hQuad.setColor(hitbox.color);

        // Deleting the entity hands the pooled component back, and reset then restores its
        // lifespan for reuse.
        if (hitbox.lifeSpan <= 0) world.delete(e);
    }

    /**
     * Returns the new entity id, or -1 when inactive. The colour is green for a hit, cyan for a
     * target that was not hit, and red otherwise.
     */
    public static int createButtonRayHitbox(World world, Rectangle r, boolean hit, boolean target) {
        int id = -1;

        if (active) {
            id = world.create();
            EntityEdit e = world.edit(id);
            ButtonRayHitbox b = e.create(ButtonRayHitbox.class);
            Position p = e.create(Position.class);
            Display d = e.create(Display.class);

            Color c = b.color;
            Quad vQuad = b.vQuad, hQuad = b.hQuad;
            NestedSprite ns = b.ns;

            c.set(hit ? Color.GREEN : target ? Color.CYAN : Color.RED);
            vQuad.setColor(c);
            hQuad.setColor(c);

            // Sprites 0 and 1 share vQuad and sprites 2 and 3 share hQuad. Sprite 1 moves to the
            // right edge (w-1) and sprite 3 to the top (h-1), which completes a four-sided
            // outline.
            float h = r.height, w = r.width;
            vQuad.setScale(1, h);
            hQuad.setScale(w, 1);
            ns.setSpritePos(1, w-1, 0);
            ns.setSpritePos(3, 0, h-1);

            p.set(r.x, r.y);
            d.displayable = ns;
            d.z = ZList.CURSOR;
        }

        return id;
    }

    public static void toggle() {
        active = !active;
    }

    public static class ButtonRayHitbox extends PooledComponent {

        static final float INITIAL_LIFESPAN = .5f;

        public Color color = new Color();
        public Quad vQuad = new Quad(1, 1), hQuad = new Quad(1, 1);
        public NestedSprite ns = new NestedSprite();
        public float lifeSpan = INITIAL_LIFESPAN;

        /**
         * Each quad is added twice, so one Quad object draws both opposite edges and one setColor
         * call recolours both.
         */
        public ButtonRayHitbox() {
            ns.addSprite(vQuad);
            ns.addSprite(vQuad);
            ns.addSprite(hQuad);
            ns.addSprite(hQuad);
        }

        /**
         * Only the lifespan is restored; colour, scale and sprite positions are overwritten by
         * createButtonRayHitbox.
         */
        @Override protected void reset() {
            lifeSpan = INITIAL_LIFESPAN;
        }
    }

}
