/*
 * Pooled Artemis component describing how an entity is drawn: the displayable, its z layer,
 * visibility, pivot and alpha.
 */
package com.df.dogsledsaga.c.display;

import com.artemis.PooledComponent;
import com.artemis.annotations.DelayedComponentRemoval;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.enums.ZList;

/**
 * Artemis delays removing this component until the current processing ends, so code reacting to
 * the removal can still read it.
 */
@DelayedComponentRemoval
public class Display extends PooledComponent {
    public IDisplayable displayable;
    public ZList z;
    public boolean visible;
    public float pivotY, pivotX, alpha;

    public Display() {
        z = ZList.UI_C;
        visible = true;
        alpha = 1f;
    }

    /**
     * Restores exactly the constructor defaults, z UI_C, visible and alpha 1, and zeroes both
     * pivots, so pooled instances match new ones.
     */
    @Override
    protected void reset() {
        this.displayable = null;
        this.z = ZList.UI_C;
        this.visible = true;
        this.pivotY = 0f;
        this.pivotX = 0f;
        this.alpha = 1f;
    }
}
