/*
 * Ages every layout element by one each frame through framesActive, which the sync systems use to
 * limit writes to an element's first frames. It deletes an element once its data entity is no
 * longer active.
 */
package com.df.dogsledsaga.screenlayout.systems.sync;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.systems.IteratingSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.DataToElementLayoutSystem.LayoutElement;

@Wire
public class LayoutElementSystem extends IteratingSystem {

	ComponentMapper<LayoutElement> leMapper;
	
	
	@SuppressWarnings("unchecked")
	public LayoutElementSystem() {
		super(Aspect.all(LayoutElement.class));
	}

	@Override
	protected void process(int elementId) {
		LayoutElement element = leMapper.get(elementId);
		element.framesActive++;
		if (!world.getEntityManager().isActive(element.dataEntityID)) {
			world.delete(elementId);
		}
	}

}
