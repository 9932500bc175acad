/*
 * Pooled Artemis component wrapping an AnimatedSprite with pause and delete-when-done flags.
 */
package com.df.dogsledsaga.c.display;

import com.artemis.PooledComponent;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;

public class Animation extends PooledComponent {
    public AnimatedSprite animatedSprite;
    public boolean pause, deleteWhenDone;

    /**
     * Runs when the instance returns to the pool, clearing the sprite and both flags so a reused
     * instance starts fresh.
     */
    @Override
    protected void reset() {
        animatedSprite = null;
        pause = false;
        deleteWhenDone = false;
    }
}
