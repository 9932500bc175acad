/*
 * Moves every Balloon entity vertically by its vY on each processed tick.
 */
package com.df.dogsledsaga.systems.trackEntities;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.df.dogsledsaga.c.scenery.Balloon;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

public class BalloonSystem extends GamePausableProcessingSystem {

    ComponentMapper<Balloon> bMapper;
    ComponentMapper<WorldPos> wpMapper;

    public BalloonSystem(IPausableScreen screen) {
        super(Aspect.all(Balloon.class), screen);
    }

    @Override
    protected void process(int e) {
        WorldPos wp = wpMapper.get(e);
        Balloon b = bMapper.get(e);

        // vY is added once per tick without scaling by the world delta, so it is a per-frame step.
        wp.y += b.vY;
    }
}
