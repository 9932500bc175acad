/*
 * Makes a paw flicker by stepping its main and trail colours through white, black and clear, one
 * step every fifteenth of a second, with the trail's steps offset by half a step. The trail fades
 * out over half a second after each frame change, and setPaw must run before update.
 */
package com.df.dogsledsaga.display.pawdisplaypatterns;

import com.badlogic.gdx.graphics.Color;
import com.df.dogsledsaga.c.dogs.Paw;

public class TanglePronePawDisplayPattern extends PawDisplayPattern {
	private static final float TOTAL_TRAIL_TIME = 0.5f;
	private static float FLASH_RATE = 1/15f;
	
	private float flashTimer;
	private float trailLifespan;
	private ColorState mainColorState = ColorState.WHITE;
	private ColorState trailColorState = ColorState.BLACK;
	private final ColorState[] colorStates = ColorState.values();

	@Override
	public void setPaw(Paw paw) {
		super.setPaw(paw);
		
		paw.showTrail = true;
	}

	@Override
	public void update(float delta) {
		float prevFlashTimer = flashTimer;
		flashTimer += delta;
		// The main colour advances once each time the timer crosses a multiple of FLASH_RATE; a
		// delta spanning several steps still advances it only once.
		if ((int) (prevFlashTimer / FLASH_RATE) != (int) (flashTimer / FLASH_RATE)) {
			mainColorState = colorStates[(mainColorState.ordinal() + 1) % colorStates.length]; 
			paw.mainColor.set(mainColorState.getColor());
		}
		// Adding half a step to both times shifts the trail's crossings to the middle of each
		// main-colour step.
		if ((int) ((prevFlashTimer + FLASH_RATE / 2) / FLASH_RATE) != (int) ((flashTimer + FLASH_RATE / 2) / FLASH_RATE)) {
			trailColorState = colorStates[(trailColorState.ordinal() + 1) % colorStates.length]; 
			paw.trailColor.set(trailColorState.getColor());
		}
		
		trailLifespan = Math.max(trailLifespan - delta, 0);
		// Alpha is written after any colour copy because set() replaces alpha with the state
		// colour's own, and the fade must win.
		paw.trailColor.a = 0.67f * (trailLifespan / TOTAL_TRAIL_TIME);
	}
	
	@Override
	public void frameChanged(int frame) {
		trailLifespan = TOTAL_TRAIL_TIME;
	}
	
	private static enum ColorState {
		WHITE(Color.WHITE),
		BLACK(Color.BLACK),
		OFF(Color.CLEAR);
		
		private final Color color;
		
		private ColorState(Color color) {
			this.color = color;
		}
		
		public Color getColor() {
			return color;
		}
	}
}
