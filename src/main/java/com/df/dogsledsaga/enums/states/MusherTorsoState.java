/*
 * Defines the musher's torso poses: each constant carries a sprite-name suffix and flags saying
 * whether its sprite is animated, continuous or breeze-affected. `start` switches the `Musher` to
 * this pose's sprite from `spritesPerTorsoState` and moves the head to match. `update` is then
 * called each frame and returns false once a non-continuous animation finishes.
 */
package com.df.dogsledsaga.enums.states;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.musher.Musher;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;

public enum MusherTorsoState {
	/**
	 * Only this pose overrides the defaults, so it is the only animated, breeze-driven torso;
	 * LEAN_FORWARD keeps a static sprite.
	 */
	STRAIGHT("-torso") {
		public boolean isAnimated() {
			return true;
		}
		public boolean isBreezeAffected() {
			return true;
		}
	},
	LEAN_FORWARD("-torso-lean");

	private final String spriteSuffix;

	MusherTorsoState(String spriteName) {
		this.spriteSuffix = spriteName;
	}

	public boolean isAnimated() {
		return false;
	}

	public boolean isContinuous() {
		return false;
	}

	public boolean isBreezeAffected() {
		return false;
	}

	public Sprite getSprite(String prefix) {
		// The casts in `start` and `update` rely on this: an animated state's stored sprite must
		// have come from the animated branch.
		return isAnimated() ? DogSledSaga.instance.atlasManager.createAnimatedSprite(prefix + spriteSuffix, LightingScheme.LightLayer.LAYER2) :
								DogSledSaga.instance.atlasManager.createSprite(prefix + spriteSuffix, LightingScheme.LightLayer.LAYER2);
	}

	public void start(Musher musher) {
		musher.torsoState = this;
		musher.currentTorso = musher.spritesPerTorsoState.get(this);
		musher.currentTorso.setLightenColor(Color.BLACK);
		musher.torsoBaseDisplay.setSprite(0, musher.currentTorso);
		if (isAnimated()) ((AnimatedSprite) musher.currentTorso).setCurrentFrame(0);
		musher.torsoStateTime = 0f;

		// The head offset takes the whole musher, so it is read only after the new torso state and
		// sprite are in place.
		Vector2 headOffset = musher.coordinates.getHeadOffset(musher);
		musher.headDisplay.setSpritePos(0, headOffset.x + musher.masterHeadOffsetX, headOffset.y + musher.masterHeadOffsetY);
	}

	public boolean update(Musher musher, float delta, float breezeCoefficient) {
		boolean keepUpdating = true;
		if (isAnimated()) {
			AnimatedSprite aSprite = (AnimatedSprite) musher.currentTorso;
			// Playback runs at 0.4 of real time, scaled by breeze when affected; delta 0.1 with
			// coefficient 1.5 advances 0.06.
			aSprite.advanceTime(delta * (!isBreezeAffected() ? 1f : breezeCoefficient) * 0.4f);
			// When a frame changes and `Rand.intRange(6)` returns 0, one extra frame is skipped.
			if (isBreezeAffected() && aSprite.changedLastUpdate() && Rand.intRange(6) == 0) aSprite.advanceFrame(1);
			// No constant overrides `isContinuous`, so every animated state calls `end` and stops
			// once its animation completes.
			if (!isContinuous() && aSprite.isComplete()) {
				end(musher);
				keepUpdating = false;
			}
		}
		return keepUpdating;
	}

	public void end(Musher musher) {

	}
}
