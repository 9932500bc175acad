/*
 * Caches the screen size in each ScreenPadding and does work only when GameRes reports a new size.
 * On a change, the horizontal strips are stretched to the full width and the vertical strips to
 * the full height. Sprites 2 and 3 move to the top and right edges, and the entity shifts so the
 * padding is centred on the virtual area.
 */
package com.df.dogsledsaga.systems.ui;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Wire;
import com.artemis.systems.EntityProcessingSystem;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.ui.ScreenPadding;

/** Rescales and repositions the ScreenPadding's quads when screen
 * dimensions change. */
@Wire
public class ScreenPaddingSystem extends EntityProcessingSystem {
    ComponentMapper<ScreenPadding> spMapper;
    ComponentMapper<Position> pMapper;

    public ScreenPaddingSystem() { super(Aspect.all(ScreenPadding.class)); }

    @Override protected void process(final Entity e) {
        final ScreenPadding sp = spMapper.get(e);
        // An unchanged size returns at once, so the rescale runs only on the first frame after a
        // resize.
        if (sp.screenW == GameRes.currentWidth && sp.screenH == GameRes.currentHeight) return;

        sp.screenW = GameRes.currentWidth; sp.screenH = GameRes.currentHeight;
        sp.hQuads.setScale(sp.screenW, sp.h);
        sp.vQuads.setScale(sp.w, sp.screenH);

        // With screenH 400 and h 20, the top strip is placed at y 380. The right strip is placed
        // the same way using the width.
        final float newTopY = sp.screenH - sp.h; sp.ns.setSpritePos(2, 0, newTopY);
        final float newRightX = sp.screenW - sp.w; sp.ns.setSpritePos(3, newRightX, 0);

        final Position p = pMapper.get(e);
        // With a virtual width of 480 and a screen width of 520, x becomes (480 - 520) / 2 = -20,
        // pulling the frame left to cover the extra margin.
        p.set((GameRes.VIRTUAL_WIDTH - sp.screenW)/2, (GameRes.VIRTUAL_HEIGHT-sp.screenH)/2);
    }

    /**
     * Always true, so the system runs every frame and resizes are noticed.
     */
    @Override protected boolean checkProcessing() {
        return true;
    }
}
