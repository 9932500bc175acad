/*
 * Keeps the tagged Wind entity alive for as long as this step runs by topping up its lifespan
 * whenever it drops below one.
 */
package com.df.dogsledsaga.messages.tutorialsteps;

import com.artemis.World;
import com.artemis.managers.TagManager;
import com.df.dogsledsaga.c.track.trackEntities.Wind;

public class ContinueWindStep extends BasicTutorialMessageStep {
	private Wind wind;
	public ContinueWindStep(String message) { super(message);	}
	@Override	public void begin(World world) { super.begin(world);
		wind = world.getSystem(TagManager.class).getEntity("Wind").getComponent(Wind.class);
	}
	@Override	public void update(World world) { super.update(world);
		// Adding 3 instead of resetting means a lifespan of 0.5 becomes 3.5, and the check runs
		// again each frame.
		if (wind.lifespan < 1) {
			wind.lifespan += 3;
		}
	}
	
}
