/*
 * Keeps a dog's paw sprites in step with its DogBody. When the body state differs from the paw's,
 * setPawState rebuilds the sprites and the display pattern is told about the new state. Each frame
 * the pattern is updated and told of frame changes. The main and trail sprites then follow the
 * body frame, with the trail one frame behind.
 */
package com.df.dogsledsaga.systems.statuseffects;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.Paw;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

public class PawDisplaySystem extends GamePausableProcessingSystem {
	ComponentMapper<DogBody> dbMapper;
	ComponentMapper<Paw> pMapper;
	
	public PawDisplaySystem(IPausableScreen screen) {
		super(Aspect.all(Paw.class), screen);
	}

	@Override
	protected void process(int e) {
		Paw paw = pMapper.get(e);
		DogBody dogBody = dbMapper.get(e);
		
		if (paw.state != dogBody.state) {
			setPawState(paw, dogBody);
			paw.displayPattern.stateChanged(dogBody.state);
		}
		
		int dogBodyFrame = dogBody.currentAnimatedSprite.getCurrentFrame();
		paw.displayPattern.update(world.delta);
		
		// This comparison must come before the main sprite is set to the body frame below; after
		// that the two would always match and frameChanged would never fire.
		if (paw.mainASprite != null && paw.mainASprite.getCurrentFrame() != dogBodyFrame) {
			paw.displayPattern.frameChanged(dogBodyFrame);
		}

		if (paw.mainASprite != null) {
			paw.mainASprite.setCurrentFrame(dogBodyFrame);
			paw.mainASprite.setColor(paw.mainColor);
		}
		
		if (paw.trailASprite != null) {
			// The trail runs one frame behind and wraps, so body frame 0 of 4 gives trail frame 3.
			int trailFrame = Range.mod(dogBodyFrame - 1, dogBody.currentAnimatedSprite.getNumFrames());
			paw.trailASprite.setColor(paw.trailColor);
			paw.trailASprite.setCurrentFrame(trailFrame);
		}
	}
	
	/**
	 * Only the three running states have paw art, named suffix + "-paw-" + speed. Any other state
	 * clears the PAW layer and both sprite references, so process skips them.
	 */
	private void setPawState(Paw paw, DogBody dogBody) {
		paw.state = dogBody.state;
		boolean hasPaw = true;
		String string = paw.suffix + "-paw-";
		
		switch (paw.state) {
		case RUNNING_FAST:
			string+= "fast";
			break;
		case RUNNING_MID:
			string+= "mid";
			break;
		case RUNNING_SLOW:
			string+= "slow";
			break;
		default:
			hasPaw = false;
			break;
		}
		
		if (hasPaw) {
			paw.mainASprite = DogSledSaga.instance.atlasManager.createAnimatedSprite(string, LightingScheme.LightLayer.LAYER2);
			paw.mainASprite.setColor(paw.mainColor);
			// Slot 0 of ns holds the main paw and slot 1 the trail.
			paw.ns.setSprite(0, paw.mainASprite);
			
			if (paw.showTrail) {
				paw.trailASprite = DogSledSaga.instance.atlasManager.createAnimatedSprite(string, LightingScheme.LightLayer.LAYER2);
				paw.trailASprite.setColor(paw.trailColor);
				paw.ns.setSprite(1, paw.trailASprite);
			} else{
				paw.ns.setSprite(1, null);
				
			}
			
			dogBody.display.setSprite(DogBody.NSLayer.PAW.ordinal(), paw.ns);
		} else {
			dogBody.display.setSprite(DogBody.NSLayer.PAW.ordinal(), null);
			paw.mainASprite = null;
			paw.trailASprite = null;
		}
	}

	/**
	 * Clears the PAW layer and removes the Paw component if there is one; the entity must still
	 * have a DogBody.
	 */
	public void removePawDisplay(Entity e) {
		DogBody dogBody = dbMapper.get(e);
		dogBody.display.setSprite(DogBody.NSLayer.PAW.ordinal(), null);
		if (pMapper.has(e)) e.edit().remove(pMapper.get(e));
	}
}
