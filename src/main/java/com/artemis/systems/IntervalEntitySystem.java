package com.artemis.systems;

import com.artemis.Aspect;
import com.artemis.EntitySystem;

/**
 * An {@link EntitySystem} that processes entities at a fixed time interval.
 */
public abstract class IntervalEntitySystem extends EntitySystem {
	protected float acc;
	private float intervalDelta;
	private final float interval;

	/**
	 * Creates a new EntitySystem that is updated on an interval.
	 * @param aspect the aspect to match entities.
	 * @param interval the fixed time interval to update this system.
	 */
	public IntervalEntitySystem(Aspect.Builder aspect, float interval) {
		super(aspect);
		this.interval = interval;
	}

	@Override
	protected boolean checkProcessing() {
		// acc is 0 only right after firing, so the previous firing's delta is cleared on the next
		// frame.
		if(intervalDelta > 0 && acc == 0) {
            intervalDelta = 0;  // reset delta on frame flip
		}
        
		acc += getTimeDelta();

		// Time past the interval is dropped, not carried over.
		if (acc >= interval) {
            intervalDelta = acc;
			acc = 0;
			return true;
		}
		return false;
	}

    protected float getIntervalDelta() {
        // Example: interval 1, deltas 0.6 then 0.5 gives 1.1 on the firing frame.
        return intervalDelta + acc;
    }

	protected float getTimeDelta() {
		return world.getDelta();
	}

}
