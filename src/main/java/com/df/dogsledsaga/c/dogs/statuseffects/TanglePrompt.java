/*
 * Artemis component that creates its "tangle-icon" sprite on construction and keeps an active flag
 * and an animation time.
 */
package com.df.dogsledsaga.c.dogs.statuseffects;

import com.artemis.Component;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.LightingScheme.LightLayer;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;

public class TanglePrompt extends Component {
	public boolean active;
	public AnimatedSprite display;
	public float animTime;
	
	public TanglePrompt() {
		// The cast expects an AnimatedSprite back for this name.
		display = (AnimatedSprite) DogSledSaga.instance.atlasManager.createFullFeaturedSprite("tangle-icon", LightLayer.NONE);
	}
}
