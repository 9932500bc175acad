/*
 * Runs a dog's head as a small state machine over a DogHead. start shows the state's cached sprite
 * in display slot 0 and zeroes the timer. update is then called each frame until it returns false,
 * which happens when a non-looping animation finishes or a nonzero duration expires. Each state
 * also reports a priority, whether it counts as resting, and which state's coordinate entry to use
 * through coordsIndex, so several states borrow another state's sprite or position. The DogHead
 * fields state, stateTime, spritesPerState and display are shared, and these methods write them
 * directly.
 */
package com.df.dogsledsaga.enums.states;

import com.badlogic.gdx.graphics.Color;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.dogs.DogHead;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.enums.SoundEffect;

public enum DogHeadState {
	IDLE {
		@Override
		public int priority() {
			return 0;
		}

		@Override
		public boolean resting() {
			return true;
		}

		// A duration of 0 means no time limit. IDLE is also not animated, so the base update keeps
		// returning true until another state is started.
		@Override
		public float duration() {
			return 0f;
		}

		@Override
		public boolean animated() {
			return false;
		}

		@Override
		public Sprite getSpriteInstance(String neutralName) {
			return DogSledSaga.instance.atlasManager.createSprite(neutralName + "-head-idle", LightingScheme.LightLayer.LAYER2);
		}
	},
	READY {
		@Override
		public int priority() {
			return 1;
		}

		@Override
		public boolean resting() {
			return false;
		}

		@Override
		public float duration() {
			return 0f;
		}

		@Override
		public boolean animated() {
			return false;
		}

		@Override
		public Sprite getSpriteInstance(String neutralName) {
			return DogSledSaga.instance.atlasManager.createSprite(neutralName + "-head-ready", LightingScheme.LightLayer.LAYER2);
		}
	},
	BITE {
		@Override
		public int priority() {
			return 3;
		}

		@Override
		public boolean resting() {
			return false;
		}

		@Override
		public float duration() {
			return 0f;
		}

		@Override
		public boolean animated() {
			return true;
		}

		@Override
		public Sprite getSpriteInstance(String neutralName) {
			AnimatedSprite bite = DogSledSaga.instance.atlasManager.createAnimatedSprite(neutralName + "-head-bite",
					LightingScheme.LightLayer.LAYER2);
			// Looping is off so the animation can complete and let update return false. Frame 0
			// gets a duration ratio of 2 against the 8 fps base.
			bite.setFps(8);
			bite.setFrameDurationRatio(0, 2);
			bite.setLoop(false);
			return bite;
		}
	},
	WINCE {
		@Override
		public int priority() {
			return 1;
		}

		@Override
		public boolean resting() {
			return false;
		}

		@Override
		public float duration() {
			// WINCE ends once stateTime passes 0.5 s. With 0.2 s frames, update returns false on
			// the third call, since 0.6 > 0.5.
			return 0.5f;
		}

		@Override
		public boolean animated() {
			return false;
		}

		@Override
		public Sprite getSpriteInstance(String neutralName) {
			return DogSledSaga.instance.atlasManager.createSprite(neutralName + "-head-wince", LightingScheme.LightLayer.LAYER2);
		}
	},
	BARK {
		@Override
		public int priority() {
			return 2;
		}

		@Override
		public boolean resting() {
			return false;
		}

		@Override
		public float duration() {
			return 0f;
		}

		@Override
		public boolean animated() {
			return true;
		}

		@Override
		public Sprite getSpriteInstance(String neutralName) {
			AnimatedSprite bark = DogSledSaga.instance.atlasManager.createAnimatedSprite(neutralName + "-head-bark",
					LightingScheme.LightLayer.LAYER2);
			bark.setFps(8);
			// Frames 1 and 2 get their own ratios. With looping off, the bark plays once and then
			// ends the state.
			bark.setFrameDurationRatio(1, 1);
			bark.setFrameDurationRatio(2, 1.5f);
			bark.setLoop(false);
			return bark;
		}
	},
	EARS_BACK {
		@Override
		public int priority() {
			return 0;
		}

		@Override
		public boolean resting() {
			return true;
		}

		@Override
		public float duration() {
			return 0f;
		}

		@Override
		public boolean animated() {
			return false;
		}

		@Override
		public Sprite getSpriteInstance(String neutralName) {
			return DogSledSaga.instance.atlasManager.createSprite(neutralName + "-head-ears-back", LightingScheme.LightLayer.LAYER2);
		}
	},
	TONGUE {
		@Override
		public int priority() {
			return 0;
		}

		@Override
		public boolean resting() {
			return true;
		}

		@Override
		public float duration() {
			return 0f;
		}

		@Override
		public boolean animated() {
			return true;
		}

		@Override
		public Sprite getSpriteInstance(String neutralName) {
			AnimatedSprite tongue = DogSledSaga.instance.atlasManager
					.createAnimatedSprite(neutralName + "-head-tongue", LightingScheme.LightLayer.LAYER2);
			tongue.setFps(6f);
			return tongue;
		}

		// TONGUE reuses IDLE's coordinate entry, and fudgeY adds a -1 adjustment on top of it.
		@Override
		public int coordsIndex(DogHead head) {
			return IDLE.ordinal();
		}

		@Override
		public int fudgeY() {
			return -1;
		}
	},
	YELP {
		@Override
		public int priority() {
			return 2;
		}

		@Override
		public boolean resting() {
			return false;
		}

		@Override
		public float duration() {
			return 0.75f;
		}

		@Override
		public boolean animated() {
			return false;
		}

		// YELP has no sprite of its own. getHeadSprite shows the WINCE sprite and coordsIndex uses
		// WINCE's entry, so the WINCE sprite must be cached for YELP to show anything.
		@Override
		public Sprite getSpriteInstance(String neutralName) {
			return null;
		}

		@Override
		protected Sprite getHeadSprite(DogHead head) {
			return head.spritesPerState.get(WINCE);
		}

		@Override
		public void start(DogHead head) {
			// super.start runs first so the state, timer and sprite are set before the sound
			// plays. The sound plays once per start, not once per update.
			super.start(head);
			DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.YELP);
		}

		@Override
		public int coordsIndex(DogHead head) {
			return WINCE.ordinal();
		}

	},
	LOOK_BACK {
		@Override
		public int priority() {
			return 1;
		}

		@Override
		public boolean resting() {
			return false;
		}

		@Override
		public float duration() {
			return 1.5f;
		}

		@Override
		public boolean animated() {
			return false;
		}

		@Override
		public Sprite getSpriteInstance(String neutralName) {
			return DogSledSaga.instance.atlasManager.createSprite(neutralName + "-head-away", LightingScheme.LightLayer.LAYER2);
		}

		// LOOK_BACK uses BITE's coordinate entry, and SHAKE relies on this when it shows the
		// LOOK_BACK sprite.
		@Override
		public int coordsIndex(DogHead head) {
			return BITE.ordinal();
		}
	},
	SHAKE {
		// Seconds per shake step
		private final float FRAME_TIME = 1f / 15f;

		@Override
		public int priority() {
			return 2;
		}

		@Override
		public boolean resting() {
			return false;
		}

		@Override
		public float duration() {
			return 0f;
		}

		@Override
		public boolean animated() {
			return false;
		}

		@Override
		public Sprite getSpriteInstance(String neutralName) {
			return null;
		}

		// SHAKE is the only state that returns true here. This matches its coordsIndex, which is
		// the only one that changes with stateTime.
		@Override
		public boolean forceReposition() {
			return true;
		}

		@Override
		protected Sprite getHeadSprite(DogHead head) {
			return head.spritesPerState.get(LOOK_BACK);
		}

		@Override
		public boolean update(DogHead head, float delta) {
			// The step is counted before and after adding delta, so the sprite is swapped only
			// when a 1/15 s boundary is crossed. For example, stateTime 0.13 with delta 0.02 moves
			// from step 1 (1.95) to step 2 (2.25).
			int step0 = (int) (head.stateTime / FRAME_TIME);
			head.stateTime += delta;
			int step1 = (int) (head.stateTime / FRAME_TIME);
			if (step1 != step0) {
				// Six steps make one cycle: steps 0-1 show LOOK_BACK, steps 3-4 show BITE, and
				// steps 2 and 5 show IDLE between them. Step 0 needs no swap on entry because
				// start already shows the LOOK_BACK sprite through getHeadSprite.
				int stepMod = step1 % 6;
				if (stepMod == 0 || stepMod == 1) {
					head.display.setSprite(0, head.spritesPerState.get(LOOK_BACK));
				} else if (stepMod == 3 || stepMod == 4) {
					// The cached BITE sprite is pinned to frame 1 rather than advanced. When BITE
					// itself starts, start rewinds it to frame 0.
					AnimatedSprite aSprite = (AnimatedSprite) head.spritesPerState.get(BITE);
					aSprite.setCurrentFrame(1);
					head.display.setSprite(0, aSprite);
				} else {
					head.display.setSprite(0, head.spritesPerState.get(IDLE));
				}
				head.display.setLightenColor(Color.BLACK);
			}
			// SHAKE ends once 22 steps have passed, which is 22/15 ≈ 1.47 s, or nearly four
			// cycles. Its duration of 0 plays no part, because the base update is never called.
			return step1 < 22;
		}

		@Override
		public int coordsIndex(DogHead head) {
			// A null head counts as step 0, which gives BITE's entry. Steps 2 and 5 show the IDLE
			// sprite and take IDLE's entry. The other steps show the LOOK_BACK or BITE sprite, and
			// both of those use BITE's entry.
			int stepMod;
			if (head == null)
				stepMod = 0;
			else
				stepMod = (int) (head.stateTime / FRAME_TIME) % 6;
			if (stepMod == 2 || stepMod == 5)
				return IDLE.ordinal();
			else
				return BITE.ordinal();
		}
	},
	PET {
		@Override
		public int priority() {
			return 1;
		}

		@Override
		public boolean resting() {
			return false;
		}

		@Override
		public float duration() {
			return 0f;
		}

		@Override
		public boolean animated() {
			return false;
		}

		@Override
		public int coordsIndex(DogHead head) {
			return BARK.ordinal();
		}

		@Override
		public Sprite getSpriteInstance(String neutralName) {
			// PET shows a still sprite from the bark region, passing 1 as an extra argument, and
			// reuses BARK's coordinate entry.
			return DogSledSaga.instance.atlasManager.createSprite(neutralName + "-head-bark", 1, LightingScheme.LightLayer.LAYER2);
		}
	};

	public void start(DogHead dogHead) {
		// The tint is reset on every cached head sprite, not only the one about to be shown, so no
		// state's leftover tint carries over. States with no cached sprite are skipped.
		for (DogHeadState state : DogHeadState.values) {
			Sprite sprite = dogHead.spritesPerState.get(state);
			if (sprite == null)
				continue;
			sprite.setLightenColor(Color.BLACK);
			sprite.setColor(Color.WHITE);
		}
		dogHead.state = this;
		dogHead.stateTime = 0f;
		Sprite headSprite = getHeadSprite(dogHead);
		// Animated states restart from frame 0, because the cached sprite may still sit on the
		// last frame of an earlier run.
		if (this.animated()) {
			((AnimatedSprite) headSprite).setCurrentFrame(0);
		}
		dogHead.display.setSprite(0, headSprite);
	}

	/**
	 * Overridden by states that show another state's sprite.
	 */
	protected Sprite getHeadSprite(DogHead dogHead) {
		return dogHead.spritesPerState.get(this);
	}

	/**
	 * Returns true if more updates need to occur.
	 */
	public boolean update(DogHead dogHead, float delta) {
		boolean result = false;
		dogHead.stateTime += delta;
		if (this.animated()) {
			// This advances the sprite cached for dogHead.state, not for this, so it assumes
			// update is called on the current state.
			AnimatedSprite aSprite = (AnimatedSprite) dogHead.spritesPerState.get(dogHead.state);
			aSprite.advanceTime(delta);
			if (aSprite.isComplete()) {
				return result;
			}
		}
		// A nonzero duration ends the state once stateTime strictly exceeds it.
		if (this.duration() != 0 && dogHead.stateTime > this.duration()) {
			return result;
		}
		result = true;
		return result;
	}

	/**
	 * Should return values coinciding with the return values of the list of values,
	 * ie. a fixed map.
	 */
	public int coordsIndex(DogHead dogHead) {
		return this.ordinal();
	}

	public int fudgeY() {
		return 0;
	}

	public abstract int priority();

	public abstract Sprite getSpriteInstance(String neutralName);

	public abstract boolean resting();

	public abstract boolean animated();

	public abstract float duration();

	public boolean forceReposition() {
		return false;
	}

	/**
	 * A cached copy of values(), which returns a new array on every call. start loops over this
	 * copy each time a state begins.
	 */
	private static DogHeadState[] values = DogHeadState.values();
}
