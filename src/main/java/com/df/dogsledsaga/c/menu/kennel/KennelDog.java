/*
 * Artemis component holding one kennel dog's sprites, its popup position and timers, pet-reaction
 * state, slot index and DogData.
 */
package com.df.dogsledsaga.c.menu.kennel;

import com.artemis.Component;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.display.displayables.NestedSprite;

public class KennelDog extends Component {
	public NestedSprite fullNS;

	public NestedSprite popupNS;
	public int popupY;
	public boolean shouldShowPopup, isReactingToPet;
	public float popupAnimTime;
	public float reactingToPetTime;
	public int index;
	public DogData dogData;
}
