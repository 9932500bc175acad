/*
 * Drives the musher's head through short chains of turn animations. start installs a state's
 * cached sprite, positions it and resets the timer. update then advances the sprite each frame,
 * and when the sprite completes or lifeSpan runs out, end starts nextState. The turn-away chain
 * goes from TURNING_AWAY to TURNED_AWAY to RETURNING_AWAY and back to IDLE, the turn-towards chain
 * mirrors it, and IDLE has no successor. The state, current sprite, timer and display all live on
 * the Musher and are written directly.
 */
package com.df.dogsledsaga.enums.states;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.musher.Musher;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;

public enum MusherHeadState {
	IDLE {
		public boolean isContinuous() {
			return true;
		}

		@Override
		public AnimatedSprite getAnimatedSprite(String name) {
			return DogSledSaga.instance.atlasManager.createAnimatedSprite(name + "-idle", LightingScheme.LightLayer.LAYER2);
		}

		@Override
		public MusherHeadState nextState() {
			return null;
		}
	},
	TURNING_AWAY {
		@Override
		public AnimatedSprite getAnimatedSprite(String name) {
			AnimatedSprite aSprite = DogSledSaga.instance.atlasManager.createAnimatedSprite(name + "-turning",
					LightingScheme.LightLayer.LAYER2);
			aSprite.setLoop(false);
			return aSprite;
		}

		@Override
		public MusherHeadState nextState() {
			return TURNED_AWAY;
		}
	},
	TURNED_AWAY {
		public boolean isContinuous() {
			return true;
		}

		@Override
		public AnimatedSprite getAnimatedSprite(String name) {
			return DogSledSaga.instance.atlasManager.createAnimatedSprite(name + "-turned", LightingScheme.LightLayer.LAYER2);
		}

		// TURNED_AWAY ends into RETURNING_AWAY once headStateTime passes 1 s. Without a lifeSpan,
		// a continuous state would depend only on sprite completion to end.
		@Override
		public float lifeSpan() {
			return 1f;
		}

		@Override
		public MusherHeadState nextState() {
			return RETURNING_AWAY;
		}
	},
	RETURNING_AWAY {
		@Override
		public AnimatedSprite getAnimatedSprite(String name) {
			// RETURNING_AWAY plays the same region as TURNING_AWAY, reversed and not looping, so
			// when it completes the head goes back to IDLE.
			AnimatedSprite aSprite = DogSledSaga.instance.atlasManager.createAnimatedSprite(name + "-turning",
					LightingScheme.LightLayer.LAYER2);
			aSprite.setLoop(false);
			aSprite.reverse();
			return aSprite;
		}

		@Override
		public MusherHeadState nextState() {
			return IDLE;
		}
	},
	TURNING_TOWARDS {
		@Override
		public AnimatedSprite getAnimatedSprite(String name) {
			AnimatedSprite aSprite = DogSledSaga.instance.atlasManager.createAnimatedSprite(name + "-turningtoward",
					LightingScheme.LightLayer.LAYER2);
			aSprite.setLoop(false);
			return aSprite;
		}

		@Override
		public MusherHeadState nextState() {
			return TURNED_TOWARDS;
		}
	},
	TURNED_TOWARDS {
		@Override
		public boolean isContinuous() {
			return true;
		}

		@Override
		public AnimatedSprite getAnimatedSprite(String name) {
			return DogSledSaga.instance.atlasManager.createAnimatedSprite(name + "-turnedtoward", LightingScheme.LightLayer.LAYER2);
		}

		@Override
		public float lifeSpan() {
			return 1f;
		}

		@Override
		public MusherHeadState nextState() {
			return RETURNING_TOWARDS;
		}
	},
	RETURNING_TOWARDS {
		@Override
		public AnimatedSprite getAnimatedSprite(String name) {
			AnimatedSprite aSprite = DogSledSaga.instance.atlasManager.createAnimatedSprite(name + "-turningtoward",
					LightingScheme.LightLayer.LAYER2);
			aSprite.setLoop(false);
			aSprite.reverse();
			return aSprite;
		}

		@Override
		public MusherHeadState nextState() {
			return IDLE;
		}
	};

	public boolean isContinuous() {
		return false;
	}

	public abstract AnimatedSprite getAnimatedSprite(String name);

	public abstract MusherHeadState nextState();

	public float lifeSpan() {
		return 0f;
	}

	public void start(Musher musher) {
		musher.headState = this;
		musher.currentHead = musher.spritesPerHeadState.get(this);
		// The tint is reset and the frame rewound because the cached sprite may still hold state
		// from an earlier run.
		musher.currentHead.setLightenColor(Color.BLACK);
		musher.currentHead.setCurrentFrame(0);
		musher.headDisplay.setSprite(0, musher.currentHead);
		// The offset is read after headState and currentHead are updated, so anything it reads
		// from the musher reflects the new state. The master offsets are added on top.
		Vector2 headOffset = musher.coordinates.getHeadOffset(musher);
		musher.headDisplay.setSpritePos(0, headOffset.x + musher.masterHeadOffsetX,
				headOffset.y + musher.masterHeadOffsetY);
		musher.headStateTime = 0f;
	}

	public boolean update(Musher musher, float delta, float breezePercentage) {
		boolean result = false;
		musher.headStateTime += delta;
		// This checks musher.headState rather than this, so the branch follows the musher's
		// current state.
		if (musher.headState.isContinuous()) {
			// Continuous states play at a fifth of the breeze-scaled time, so delta 0.016 at
			// breeze 0.5 advances 0.0016 s. When a frame changes and Rand.intRange(4) returns 0,
			// the head jumps two more frames.
			musher.currentHead.advanceTime(delta * breezePercentage * 0.2f);
			if (musher.currentHead.changedLastUpdate() && Rand.intRange(4) == 0) {
				musher.currentHead.advanceFrame(2);
			}
		} else {
			musher.currentHead.advanceTime(delta);
		}
		// A completed non-looping turn or an expired lifeSpan calls end, which starts the next
		// state, and update returns false. Otherwise update returns true.
		if (musher.currentHead.isComplete()) {
			end(musher);
		} else if (lifeSpan() != 0f && musher.headStateTime > lifeSpan()) {
			end(musher);
		} else {
			result = true;
		}
		return result;
	}

	public void end(Musher musher) {
		// IDLE's nextState is null, so ending IDLE leaves the head unchanged.
		if (nextState() != null) {
			nextState().start(musher);
		}
	}
}
