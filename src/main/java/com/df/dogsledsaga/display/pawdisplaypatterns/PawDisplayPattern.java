/*
 * Base for per-paw display behaviour: setPaw attaches the Paw that update and the optional
 * frameChanged and stateChanged hooks act on.
 */
package com.df.dogsledsaga.display.pawdisplaypatterns;

import com.df.dogsledsaga.c.dogs.Paw;
import com.df.dogsledsaga.enums.states.DogBodyState;

public abstract class PawDisplayPattern {
	protected Paw paw;
	
	public void setPaw(Paw paw) {
		this.paw = paw;
	}
	
	public void frameChanged(int frame) {
	}
	
	public void stateChanged(DogBodyState newState) {
	}
	
	public abstract void update(float delta);
}
