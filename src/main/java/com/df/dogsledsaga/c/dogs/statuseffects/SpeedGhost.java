/*
 * Artemis data component with no logic: an active flag, an AnimatedSprite and a DogBodyState.
 */
package com.df.dogsledsaga.c.dogs.statuseffects;

import com.artemis.Component;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.enums.states.DogBodyState;

public class SpeedGhost extends Component {
	public boolean active;
	public AnimatedSprite animatedSprite;
	public DogBodyState state;
}
