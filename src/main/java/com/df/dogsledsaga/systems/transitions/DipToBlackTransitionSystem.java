/*
 * Fills in the shared fade of DipToColorTransitionSystem with black as the dip colour and
 * DIP_TO_BLACK as its key; injectInherited lets the parent's mappers be injected.
 */
package com.df.dogsledsaga.systems.transitions;

import com.artemis.annotations.Wire;
import com.badlogic.gdx.graphics.Color;
import com.df.dogsledsaga.managers.ScreenTransitionManager;

@Wire(injectInherited=true)
public class DipToBlackTransitionSystem extends DipToColorTransitionSystem {

	@Override
	protected Color getDipColor () {
		return Color.BLACK;
	}

	@Override
	protected ScreenTransitionManager.ScreenTransition getTransition () {
		return ScreenTransitionManager.ScreenTransition.DIP_TO_BLACK;
	}

}
