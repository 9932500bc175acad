/*
 * Sets the lighten colour of every race dog's display to black each frame, clearing any flash tint
 * set earlier until another system sets it again.
 */
package com.df.dogsledsaga.systems.race;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.systems.IteratingSystem;
import com.badlogic.gdx.graphics.Color;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.RaceDog;

@Wire
public class DogClearColorSystem extends IteratingSystem {
	ComponentMapper<Display> dMapper;
	
	public DogClearColorSystem() {
		super(Aspect.all(RaceDog.class));
	}
	
	@Override
	protected void process(int e) {
		dMapper.get(e).displayable.setLightenColor(Color.BLACK);
	}
}
