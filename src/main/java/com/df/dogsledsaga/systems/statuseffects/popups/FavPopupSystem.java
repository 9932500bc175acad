/*
 * Fades and lifts a favourite popup over its lifespan, counting lifespan down by the world delta
 * and deleting the entity once it drops below zero.
 */
package com.df.dogsledsaga.systems.statuseffects.popups;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.c.ui.FavPopup;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;
import com.df.dogsledsaga.utils.Tweens;

@Wire
public class FavPopupSystem extends GamePausableProcessingSystem {

    ComponentMapper<Display> dMapper;
    ComponentMapper<FavPopup> fpMapper;
    ComponentMapper<ParentPosition> ppMapper;

    public FavPopupSystem() { this(null); }

    public FavPopupSystem(IPausableScreen screen) {
        super(Aspect.all(FavPopup.class),screen);
    }

    @Override
    protected void process(int e) {
        FavPopup favPopup = fpMapper.get(e);
        Display display = dMapper.get(e);
        ParentPosition pp = ppMapper.get(e);

        favPopup.lifespan -= world.getDelta();
        // Alpha stays at 1 until the remaining lifespan falls under FADE_TIME, then drops linearly
        // to 0.
        display.alpha = Math.min(favPopup.lifespan, FavPopup.FADE_TIME) / FavPopup.FADE_TIME;
        // The rise runs while lifespan goes from TOTAL_LIFESPAN down to FADE_TIME; clamping holds
        // yOffset at its final value during the fade.
        pp.yOffset = Tweens.easeOutQuad(Range.limit(Range.toScale(favPopup.lifespan, FavPopup.TOTAL_LIFESPAN, FavPopup.FADE_TIME), 0, 1), FavPopup.START_Y, FavPopup.Y_DELTA, 1);

        if (favPopup.lifespan < 0) world.delete(e);
    }
}
