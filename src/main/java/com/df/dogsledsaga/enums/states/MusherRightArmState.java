/*
 * Drives the musher's right-arm pose as a state machine: each constant supplies a sprite, an
 * optional next state and duration, and whether it animates or counts as a grab. start() installs
 * the pose's sprite at an arm offset and resets its time. update() runs once per frame, advances
 * time and animation and, on completion or timeout, calls end(), which starts nextState(). The
 * five grab poses hold until something else starts one, as leg states do through their grip.
 * WIND_UP runs into AIMING, which holds, while THROW and THUMB fall back to GRAB_DOWN.
 */
package com.df.dogsledsaga.enums.states;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.musher.Musher;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;

public enum MusherRightArmState {

	/**
	 * The grab poses are the only ones with grabbing() true, and that is what lets leg states
	 * replace them.
	 */
	GRAB_DOWN {
		@Override
		public Sprite getSprite(String name) {
			return DogSledSaga.instance.atlasManager.createSprite(name + "-rightarm-grab-idle", LightingScheme.LightLayer.LAYER2);
		}

		@Override
		public boolean grabbing() {
			return true;
		}

		@Override
		public MusherRightArmState nextState() {
			return null;
		}
	},
	GRAB_DOWN_BENT {
		@Override
		public Sprite getSprite(String name) {
			return DogSledSaga.instance.atlasManager.createSprite(name + "-rightarm-grab-down-bent", LightingScheme.LightLayer.LAYER2);
		}

		@Override
		public MusherRightArmState nextState() {
			return null;
		}

		@Override
		public boolean grabbing() {
			return true;
		}
	},
	GRAB_STRAIGHT {
		@Override
		public Sprite getSprite(String name) {
			return DogSledSaga.instance.atlasManager.createSprite(name + "-rightarm-grab-straight", LightingScheme.LightLayer.LAYER2);
		}

		@Override
		public MusherRightArmState nextState() {
			return null;
		}

		@Override
		public boolean grabbing() {
			return true;
		}
	},
	GRAB_STRAIGHT_BENT {
		@Override
		public Sprite getSprite(String name) {
			return DogSledSaga.instance.atlasManager.createSprite(name + "-rightarm-grab-straight-bent", LightingScheme.LightLayer.LAYER2);
		}

		@Override
		public MusherRightArmState nextState() {
			return null;
		}

		@Override
		public boolean grabbing() {
			return true;
		}
	},
	GRAB_UP {
		@Override
		public Sprite getSprite(String name) {
			return DogSledSaga.instance.atlasManager.createSprite(name + "-rightarm-grab-up", LightingScheme.LightLayer.LAYER2);
		}

		@Override
		public MusherRightArmState nextState() {
			return null;
		}

		@Override
		public boolean grabbing() {
			return true;
		}
	},
	WIND_UP {
		@Override
		public Sprite getSprite(String name) {
			AnimatedSprite aSprite = DogSledSaga.instance.atlasManager.createAnimatedSprite(name + "-rightarm-windup", LightingScheme.LightLayer.LAYER2);
			// Plays at 12 fps without looping; on completion update() moves on to AIMING.
			aSprite.setFps(12);
			aSprite.setLoop(false);
			return aSprite;
		}

		@Override
		public boolean animated() {
			return true;
		}

		@Override
		public MusherRightArmState nextState() {
			return AIMING;
		}
	},
	AIMING {
		@Override
		public Sprite getSprite(String name) {
			return DogSledSaga.instance.atlasManager.createSprite(name + "-rightarm-aiming", LightingScheme.LightLayer.LAYER2);
		}

		@Override
		public boolean animated() {
			return false;
		}

		@Override
		public MusherRightArmState nextState() {
			return null;
		}
	},
	THROW {
		@Override
		public Sprite getSprite(String name) {
			AnimatedSprite aSprite = DogSledSaga.instance.atlasManager.createAnimatedSprite(name + "-rightarm-throw", LightingScheme.LightLayer.LAYER2);
			aSprite.setFps(12);
			// Frame 0 is held three times as long as the others before the throw completes and
			// GRAB_DOWN starts.
			aSprite.setFrameDurationRatio(0, 3);
			aSprite.setLoop(false);
			return aSprite;
		}

		@Override
		public boolean animated() {
			return true;
		}

		@Override
		public MusherRightArmState nextState() {
			return GRAB_DOWN;
		}
	},
	THUMB {
		@Override
		public Sprite getSprite(String name) {
			AnimatedSprite aSprite = DogSledSaga.instance.atlasManager.createAnimatedSprite(name + "-rightarm-thumb", LightingScheme.LightLayer.LAYER2);
			aSprite.setFps(2);
			aSprite.setFrameDurationRatio(1, 4);
			aSprite.setLoop(false);
			return aSprite;
		}

		@Override
		public boolean animated() {
			return true;
		}

		// THUMB is the only animated pose with a duration, so completing its 2 fps animation does
		// not end it; it ends once more than 1.5 s has passed.
		@Override
		public float duration() {
			return 1.5f;
		}

		@Override
		public MusherRightArmState nextState() {
			return GRAB_DOWN;
		}
	};

	public abstract Sprite getSprite(String name);

	public abstract MusherRightArmState nextState();

	public boolean animated() {
		return false;
	}

	public float duration() {
		return 0;
	}

	public boolean grabbing() {
		return false;
	}

	public void start(Musher musher) {
		// rightArmState is set before the offset lookup so the lookup happens with the new pose in
		// place; start(musher, x, y) sets it again.
		musher.rightArmState = this;
		start(musher, musher.coordinates.getRightArmOffset(musher));
	}

	public void start(Musher musher, Vector2 offset) {
		// The cast truncates toward zero, e.g. 3.7 becomes 3 and -2.5 becomes -2.
		start(musher, (int) offset.x, (int) offset.y);
	}

	public void start(Musher musher, int armOffsetX, int armOffsetY) {
		musher.rightArmState = this;
		// Each pose reuses one sprite instance from the musher's map, so the lighten color, frame
		// and state time are reset on every start.
		musher.currentRightArm = musher.spritesPerRightArmState.get(this);
		musher.currentRightArm.setLightenColor(Color.BLACK);
		musher.rightArmDisplay.setSprite(0, musher.currentRightArm);
		musher.rightArmDisplay.setSpritePos(0, armOffsetX, armOffsetY);
		if (animated()) {
			((AnimatedSprite) musher.currentRightArm).setCurrentFrame(0);
		}
		musher.rightArmStateTime = 0;
	}

	/**
	 * Returns false on the update that ends the pose, true otherwise; unlike the legs, arm
	 * animation always advances by raw deltaTime.
	 */
	public boolean update(Musher musher, float deltaTime) {
		musher.rightArmStateTime += deltaTime;
		float duration = duration();
		if (animated()) {
			AnimatedSprite aSprite = (AnimatedSprite) musher.currentRightArm;
			aSprite.advanceTime(deltaTime);
			if (aSprite.isComplete()) {
				if(duration == 0) {
					end(musher);
					return false;
				}
			}
		}

		if (duration != 0 && musher.rightArmStateTime > duration) {
			end(musher);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Poses with no next state stay until something else starts a new one.
	 */
	public void end(Musher musher) {
		if(nextState() != null) {
			nextState().start(musher);
		}
	}
}
