/*
 * Turns accumulated drag distance into discrete scroll steps, and each vertical step plays a sound
 * through scroll. Dragging mode blocks enter/exit and bubbling on the button until the press is
 * released, which resets all counters.
 */
package com.df.dogsledsaga.uiactions;

import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.managers.SoundEffectManager;

public class ScrollButtonAction extends ButtonAction{

	float totalDX = 0;
	float totalDY = 0;
	protected boolean dragging;
	
	float timeDown;
	@Override
	public void act() {		
	}
	
	public void drag(float dX, float dY) {
		// Holding longer than 0.25 s lowers the step threshold from 36 to 24.
		boolean held = timeDown > .25f; 
		float thresh = held ? 24 : 36; 
		// Once dragging, new movement counts only after the hold time, so a quick flick produces
		// its first steps and then stops.
		if(!dragging || held){
			totalDX += dX;
		}
		if(!dragging || held){
			totalDY += dY;
		}
		// Each threshold crossed gives one step and keeps the remainder; for example, totalDY 80
		// with threshold 36 gives two steps of +1 and leaves 8.
		while(Math.abs(totalDY) > thresh){
			if(!dragging){
				dragging = true;
				setDragging(dragging);
			}
			int dir = (int) Math.signum(totalDY);
			scrollVert(dir);
			totalDY -= dir * thresh;
		}
		while(Math.abs(totalDX) > thresh){
			if(!dragging){
				dragging = true;
				setDragging(dragging);
			}
			int dir = (int) Math.signum(totalDX);
			scrollHor(dir);
			totalDX -= dir * thresh;
		}
	}
	
	/**
	 * Does nothing to the button if none has been set; display state is left unchanged.
	 */
	protected void setDragging(boolean isDragging) {
		if (button!= null) {
			button.blockEnterExit = isDragging;
			button.bubbleEvents = !isDragging;
		}
	}
	
	public void setDown(boolean down) {
		super.setDown(down);
		if(!down){
			dragging = false;
			setDragging(dragging);
			totalDX = 0;
			totalDY = 0;
			timeDown = 0;
		}
	}
	
	public void update(float delta) {
		super.update(delta);
		if(isDown()){
			timeDown += delta;
		}
	}
	
	/**
	 * Vertical steps go through scroll, while horizontal steps do nothing unless a subclass
	 * overrides them.
	 */
	protected void scrollVert(int dir) {
		scroll(dir);
	}

	protected void scrollHor(int dir) {
	}
	
	public void scroll(int amount){
		super.scroll(amount);
		SoundEffectManager.get().playSound(SoundEffect.BUTTON_DOWN, 0.67f);
	}
}
