/*
 * Pooled component that holds an Action run against the world, and reset clears it on return to
 * the pool. crossedTimeThresh is true only in the step that reaches thresh: t 0.9, delta 0.2,
 * thresh 1 gives true, and t 1.0 gives false.
 */
package com.df.dfgdxshared.components;

import com.artemis.PooledComponent;
import com.artemis.World;

public class Update extends PooledComponent {

    public Action action;

    @Override
    protected void reset() {
        action= null;
    }

    // -------------------------------------------------------------------------------
    //
    //  Action
    //
    // ------------------------------------------------------------------------------

    public static abstract class Action {
        protected boolean crossedTimeThresh(float t, float delta, float thresh) {
            return t + delta >= thresh && t < thresh;
        }

        public abstract void update(World world);
    }
}
