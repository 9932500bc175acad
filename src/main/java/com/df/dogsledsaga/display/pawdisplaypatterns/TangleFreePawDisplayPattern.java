/*
 * Colours a paw lime with a green trail, fades the main colour from clear to opaque over each
 * 0.25-second cycle, and shows a trail for half a second after each frame change. setPaw must run
 * before update, which writes to the paw's colours.
 */
package com.df.dogsledsaga.display.pawdisplaypatterns;

import com.badlogic.gdx.graphics.Color;
import com.df.dogsledsaga.c.dogs.Paw;

public class TangleFreePawDisplayPattern extends PawDisplayPattern {
	private static final float TOTAL_TRAIL_TIME = 0.5f;
	private static float FLASH_RATE = 0.25f;
	
	private float flashTimer;
	private float trailLifespan;

	@Override
	public void setPaw(Paw paw) {
		super.setPaw(paw);
		
		paw.mainColor.set(169f/255f, 248f/255f, 31f/255f, 1);
		paw.trailColor.set(Color.GREEN);
		paw.showTrail = true;
	}

	@Override
	public void update(float delta) {
		flashTimer += delta;
		paw.mainColor.a = (flashTimer % FLASH_RATE) / FLASH_RATE;
		
		trailLifespan = Math.max(trailLifespan - delta, 0);
		// Trail alpha runs half a cycle behind the main colour and scales with the remaining
		// lifespan; at full lifespan and the start of a cycle it is 0.67 × 1 × 0.5 = 0.335.
		paw.trailColor.a = 0.67f * (trailLifespan / TOTAL_TRAIL_TIME) * ((flashTimer + FLASH_RATE / 2) % FLASH_RATE) / FLASH_RATE;
	}
	
	@Override
	public void frameChanged(int frame) {
		trailLifespan = TOTAL_TRAIL_TIME;
	}
}
