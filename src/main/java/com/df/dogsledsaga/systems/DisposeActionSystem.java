/*
 * Runs the Runnable in an entity's DisposeAction when that entity leaves this system. On world
 * disposal, it runs the Runnables of all entities still present; processSystem does no per-frame
 * work.
 */
package com.df.dogsledsaga.systems;

import com.artemis.Aspect;
import com.artemis.BaseEntitySystem;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.annotations.DelayedComponentRemoval;
import com.artemis.utils.IntBag;

public class DisposeActionSystem extends BaseEntitySystem {
	
	private static final boolean DEBUG = false;
	private static final String TAG = "DisposeActionSystem";
	
	ComponentMapper<DisposeAction> daMapper;
	
	public DisposeActionSystem() {
		super(Aspect.all(DisposeAction.class));
	}

	@Override
	protected void processSystem() {
		
	}
	
	@Override
	protected void removed(int entityId){
		super.removed(entityId);
		Runnable action = daMapper.get(entityId).action;
		if (action != null)
			action.run();
	}
	
	@Override
	protected void dispose(){
		super.dispose();
		// Remaining entities are not removed by disposal, so their actions are triggered here by
		// hand.
		IntBag entityIds = getEntityIds();
		for (int i = 0; i < entityIds.size(); ++i)
			removed(entityIds.get(i));
	}

	/**
	 * Keeps the component readable inside removed() after deletion.
	 */
	@DelayedComponentRemoval
	public static class DisposeAction extends Component{
		public Runnable action;
	}
}
