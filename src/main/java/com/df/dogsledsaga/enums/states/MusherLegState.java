/*
 * Drives the musher's legs as a state machine: each constant supplies a leg sprite, a follow-up
 * state, an optional duration and the torso, left-arm and grabbing right-arm poses that go with
 * it. start() switches legs under priority and airborne rules, then calls reposition(), which
 * moves the body, torso and arms to fit the new legs and switches their poses. update() runs once
 * per frame, advances time and animation and, through end(), starts nextState() with the rules
 * ignored. The jump states form one chain from JUMP_PRECROUCH through the landing crouches back to
 * IDLE, and several of them borrow another state's sprite. IDLE and AIMING follow the right arm's
 * AIMING pose, and THROWING lasts as long as the arm's THROW.
 */
package com.df.dogsledsaga.enums.states;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.musher.Musher;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;

public enum MusherLegState {

	/**
	 * Lowest priority, so without ignoreRules it can only replace itself; with no next state and
	 * no duration, it runs until another state is started.
	 */
	IDLE {
		@Override
		public Sprite getSprite(String name) {
			return DogSledSaga.instance.atlasManager.createAnimatedSprite(name + "-legs-idle", LightingScheme.LightLayer.LAYER2);
		}

		@Override
		public boolean isContinuous() {
			return true;
		}

		@Override
		public boolean isAnimated() {
			return true;
		}

		@Override
		public MusherLegState nextState() {
			return null;
		}

		@Override
		public boolean allowedAirborne() {
			return false;
		}

		@Override
		public int priority() {
			return 0;
		}

		@Override
		public boolean update(Musher musher, float deltaTime, float breezeCoefficient) {
			// After the arm has held AIMING for more than 2/30 s (about 0.067 s), grounded legs
			// switch to AIMING; in the air nothing changes, and false is returned without
			// advancing time or animation.
			if (musher.rightArmState == MusherRightArmState.AIMING && musher.rightArmStateTime > (2f / 30)) {
				if (!musher.airborne) {
					AIMING.start(musher, true);
				}
				return false;
			}
			return super.update(musher, deltaTime, breezeCoefficient);
		}
	},
	/**
	 * Counterpart of IDLE: it holds while the arm aims and gives way to IDLE on the ground once
	 * the arm stops; priority 1 lets THROWING (also 1) replace it, but not IDLE unless ignoreRules
	 * is set.
	 */
	AIMING {
		@Override
		public Sprite getSprite(String name) {
			return DogSledSaga.instance.atlasManager.createAnimatedSprite(name + "-legs-aiming", LightingScheme.LightLayer.LAYER2);
		}

		@Override
		public boolean isContinuous() {
			return true;
		}

		@Override
		public boolean isAnimated() {
			return true;
		}

		@Override
		public boolean allowedAirborne() {
			return false;
		}

		@Override
		public MusherLegState nextState() {
			return null;
		}

		@Override
		public int priority() {
			return 1;
		}

		@Override
		public boolean update(Musher musher, float deltaTime, float breezeCoefficient) {
			if (musher.rightArmState != MusherRightArmState.AIMING) {
				if (!musher.airborne) {
					IDLE.start(musher, true);
				}
				return false;
			}
			return super.update(musher, deltaTime, breezeCoefficient);
		}
	},
	THROWING {
		@Override
		public Sprite getSprite(String name) {
			return DogSledSaga.instance.atlasManager.createAnimatedSprite(name + "-legs-throw", LightingScheme.LightLayer.LAYER2);
		}

		@Override
		public boolean isContinuous() {
			return true;
		}

		@Override
		public boolean isAnimated() {
			return true;
		}

		@Override
		public boolean allowedAirborne() {
			return false;
		}

		@Override
		public MusherLegState nextState() {
			return IDLE;
		}

		@Override
		public int priority() {
			return 1;
		}

		@Override
		public boolean update(Musher musher, float deltaTime, float breezeCoefficient) {
			// Being continuous, this state is never ended by animation completion, so this check
			// is what ends it, through end() to IDLE, once the arm leaves THROW.
			if (musher.rightArmState != MusherRightArmState.THROW) {
				end(musher);
				return false;
			}
			return super.update(musher, deltaTime, breezeCoefficient);
		}
	},
	/**
	 * First step of the jump chain: it holds for 0.1 s with the sled reported as TILTED and shows
	 * IDLE's legs.
	 */
	JUMP_PRECROUCH {
		@Override
		public Sprite getSprite(String name) {
			return null;
		}

		@Override
		public MusherLegState nextState() {
			return JUMP_ASCEND;
		}

		@Override
		public float duration() {
			return .1f;
		}

		@Override
		public Musher.SledState sledState() {
			return Musher.SledState.TILTED;
		}

		@Override
		public boolean start(Musher musher, boolean ignoreRules) {
			// token crouch: keeps the idle legs
			IDLE.start(musher, true);
			// IDLE.start is forced so its legs load even mid-air and legStateTime is reset;
			// overwriting legState afterwards makes this constant's duration, next state and poses
			// govern, and reposition applies them. The later borrowing states follow the same
			// order.
			musher.legState = this;
			reposition(musher);
			return true;
		}
	},
	JUMP_ASCEND {
		@Override
		public Sprite getSprite(String name) {
			return DogSledSaga.instance.atlasManager.createSprite(name + "-legs-crouch", LightingScheme.LightLayer.LAYER2);
		}

		@Override
		public MusherLegState nextState() {
			return JUMP_PRE_AIRBORNE;
		}

		@Override
		public MusherRightArmState rightGrabState() {
			return MusherRightArmState.GRAB_UP;
		}

		@Override
		public MusherLeftArmState leftArmState() {
			return MusherLeftArmState.UP;
		}

		@Override
		public Musher.SledState sledState() {
			return Musher.SledState.TILTED;
		}

		@Override
		public boolean update(Musher musher, float deltaTime, float breezeCoefficient) {
			// With no duration, the crouch holds until the sled reports FLAT, however long that
			// takes.
			if (musher.sledState == Musher.SledState.FLAT) {
				// sled went back to the flat position, move on to the next state
				end(musher);
				return false;
			}
			return super.update(musher, deltaTime, breezeCoefficient);
		}
	},
	JUMP_PRE_AIRBORNE {
		@Override
		public Sprite getSprite(String name) {
			return null;
		}

		@Override
		public MusherLegState nextState() {
			return JUMP_AIRBORNE_TUCKED;
		}

		@Override
		public float duration() {
			return .1f;
		}

		@Override
		public MusherRightArmState rightGrabState() {
			return MusherRightArmState.GRAB_STRAIGHT;
		}

		@Override
		public MusherLeftArmState leftArmState() {
			return MusherLeftArmState.STRAIGHT;
		}

		@Override
		public boolean start(Musher musher, boolean ignoreRules) {
			// reuse crouching legs
			JUMP_ASCEND.start(musher, ignoreRules);
			// The JUMP_ASCEND.start call above always succeeds, since priority 2 is the highest
			// and it allows airborne, so passing ignoreRules changes nothing; the arms then switch
			// to GRAB_STRAIGHT and STRAIGHT.
			musher.legState = this;
			reposition(musher);
			return true;
		}
	},
	JUMP_AIRBORNE_TUCKED {
		@Override
		public Sprite getSprite(String name) {
			return null;
		}

		@Override
		public MusherLegState nextState() {
			return JUMP_AIRBORNE_RELAXED;
		}

		@Override
		public boolean start(Musher musher, boolean ignoreRules) {
			// reuse crouching animation, delayed
			JUMP_ASCEND.start(musher, ignoreRules);
			musher.legState = this;
			reposition(musher);
			return true;
		}

		@Override
		public MusherTorsoState torsoState() {
			return MusherTorsoState.LEAN_FORWARD;
		}

		// Held 0.5 s on the crouch sprite with the torso leaning forward, then the relaxed
		// airborne pose takes over.
		@Override
		public float duration() {
			return .5f;
		}
	},
	JUMP_AIRBORNE_RELAXED {
		@Override
		public Sprite getSprite(String name) {
			return DogSledSaga.instance.atlasManager.createSprite(name + "-legs-airborne", LightingScheme.LightLayer.LAYER2);
		}

		@Override
		public MusherLegState nextState() {
			return JUMP_PRE_LANDING;
		}

		@Override
		public boolean update(Musher musher, float deltaTime, float breezeCoefficient) {
			// Untimed: the airborne pose lasts until the musher lands, however long the flight.
			if (!musher.airborne) {
				end(musher);
				return false;
			}
			return super.update(musher, deltaTime, breezeCoefficient);
		}
	},
	JUMP_PRE_LANDING {
		@Override
		public Sprite getSprite(String name) {
			return null;
		}

		@Override
		public MusherLegState nextState() {
			return JUMP_LANDING_RELAXED;
		}

		@Override
		public boolean start(Musher musher, boolean ignoreRules) {
			// reuse airborne animation but delayed
			JUMP_AIRBORNE_RELAXED.start(musher, ignoreRules);
			musher.legState = this;
			reposition(musher);
			return true;
		}

		@Override
		public float duration() {
			// This state (1/60 s) and JUMP_LANDING_RELAXED (2/60 s) keep the airborne legs with
			// the default GRAB_DOWN, DOWN and STRAIGHT poses before the landing crouch.
			return 1f / 60;
		}
	},
	JUMP_LANDING_RELAXED {
		@Override
		public Sprite getSprite(String name) {
			return null;
		}

		@Override
		public MusherLegState nextState() {
			return JUMP_LANDING_DESCENDING_CROUCH;
		}

		@Override
		public boolean start(Musher musher, boolean ignoreRules) {
			// reuse airborne animation but delayed
			JUMP_AIRBORNE_RELAXED.start(musher, ignoreRules);
			musher.legState = this;
			reposition(musher);
			return true;
		}

		@Override
		public float duration() {
			return 2f / 60;
		}
	},
	/**
	 * Landing crouch: descending 0.05 s, low 0.25 s and ascending 0.1 s, about 0.4 s in all before
	 * IDLE; the ascending step reuses this sprite.
	 */
	JUMP_LANDING_DESCENDING_CROUCH {
		@Override
		public Sprite getSprite(String name) {
			return DogSledSaga.instance.atlasManager.createSprite(name + "-legs-landing", LightingScheme.LightLayer.LAYER2);
		}

		@Override
		public MusherLegState nextState() {
			return JUMP_LANDING_CROUCH_LOW;
		}

		@Override
		public float duration() {
			return .05f;
		}

		@Override
		public MusherRightArmState rightGrabState() {
			return MusherRightArmState.GRAB_DOWN_BENT;
		}

		@Override
		public MusherLeftArmState leftArmState() {
			return MusherLeftArmState.DOWN_BENT;
		}
	},
	JUMP_LANDING_CROUCH_LOW {
		@Override
		public Sprite getSprite(String name) {
			return DogSledSaga.instance.atlasManager.createSprite(name + "-legs-landing-low", LightingScheme.LightLayer.LAYER2);
		}

		@Override
		public MusherLegState nextState() {
			return JUMP_LANDING_ASCENDING_CROUCH;
		}

		@Override
		public MusherTorsoState torsoState() {
			return MusherTorsoState.LEAN_FORWARD;
		}

		@Override
		public MusherRightArmState rightGrabState() {
			return MusherRightArmState.GRAB_STRAIGHT_BENT;
		}

		@Override
		public MusherLeftArmState leftArmState() {
			return MusherLeftArmState.STRAIGHT_BENT;
		}

		@Override
		public float duration() {
			return .25f;
		}
	},
	JUMP_LANDING_ASCENDING_CROUCH {
		@Override
		public Sprite getSprite(String name) {
			return null;
		}

		@Override
		public MusherLegState nextState() {
			// end() starts IDLE with ignoreRules true, so its priority 0 does not block the return
			// from this priority-2 state.
			return IDLE;
		}

		@Override
		public MusherRightArmState rightGrabState() {
			return MusherRightArmState.GRAB_DOWN_BENT;
		}

		@Override
		public MusherLeftArmState leftArmState() {
			return MusherLeftArmState.DOWN_BENT;
		}

		@Override
		public float duration() {
			return .1f;
		}

		@Override
		public boolean start(Musher musher, boolean ignoreRules) {
			// reuse landing crouch legs
			JUMP_LANDING_DESCENDING_CROUCH.start(musher, ignoreRules);
			musher.legState = this;
			reposition(musher);
			return true;
		}
	},
	PUSH_OFF {
		@Override
		public Sprite getSprite(String name) {
			AnimatedSprite aSprite = DogSledSaga.instance.atlasManager.createAnimatedSprite(name + "-legs-pushoff", LightingScheme.LightLayer.LAYER2);
			aSprite.setFps(5);
			// Plays at 5 fps and does not loop; frame 0 gets ratio 2.5 and frames 1 and 3 get .67,
			// and completing the animation is what ends the state.
			aSprite.setFrameDurationRatio(0, 2.5f);
			aSprite.setFrameDurationRatio(1, .67f);
			aSprite.setFrameDurationRatio(3, .67f);
			aSprite.setLoop(false);
			return aSprite;
		}

		// Animated but not continuous, so update() advances it by raw deltaTime and, having no
		// duration, ends it on completion and starts IDLE.
		@Override
		public boolean isAnimated() {
			return true;
		}

		@Override
		public boolean allowedAirborne() {
			return false;
		}

		@Override
		public MusherLegState nextState() {
			return IDLE;
		}

		@Override
		public MusherRightArmState rightGrabState() {
			return MusherRightArmState.GRAB_STRAIGHT;
		}

		@Override
		public MusherLeftArmState leftArmState() {
			return MusherLeftArmState.NONE;
		}

		@Override
		public boolean update(Musher musher, float deltaTime, float breezeCoefficient) {
			boolean updateResult = super.update(musher, deltaTime, breezeCoefficient);
			AnimatedSprite animatedSprite = (AnimatedSprite) musher.currentLegs;
			// The arms follow a new leg frame only while the state is still running; if update()
			// just ended it, IDLE's start has already repositioned everything.
			if (animatedSprite.changedLastUpdate() && updateResult) {
				reposition(musher);
			}
			return updateResult;
		}

		@Override
		public void reposition(Musher musher) {
			super.reposition(musher);
			AnimatedSprite aSprite = (AnimatedSprite) musher.currentLegs;
			// super.reposition has already switched a grabbing arm to GRAB_STRAIGHT; frames 2 and
			// 3 then replace that with the bent grips.
			switch (aSprite.getCurrentFrame()) {
				case 2:
					MusherRightArmState.GRAB_STRAIGHT_BENT.start(musher);
					break;
				case 3:
					MusherRightArmState.GRAB_DOWN_BENT.start(musher);
					break;
				default:
					// keep previous right arm state
					break;
			}
		}
	};

	/**
	 * The default of 2 is the highest priority used, so jump states and PUSH_OFF can replace any
	 * state without ignoreRules.
	 */
	public int priority() {
		return 2;
	}

	public boolean isAnimated() {
		return false;
	}

	/**
	 * Continuous animations advance by breeze-scaled time and never end on completion.
	 */
	public boolean isContinuous() {
		return false;
	}

	public boolean allowedAirborne() {
		return true;
	}

	/**
	 * Zero means untimed: the state ends on animation completion (animated, non-continuous),
	 * through its own update override, or not at all.
	 */
	public float duration() {
		return 0;
	}

	/**
	 * Every state that returns null here overrides start to load another state's sprite.
	 */
	public abstract Sprite getSprite(String name);

	public abstract MusherLegState nextState();

	public boolean start(Musher musher, boolean ignoreRules) {
		// Example: from AIMING (1), THROWING (1) passes and IDLE (0) fails; while airborne, IDLE,
		// AIMING, THROWING and PUSH_OFF fail; ignoreRules bypasses both checks.
		if ((priority() >= musher.legState.priority() || ignoreRules) && !(musher.airborne && !allowedAirborne() && !ignoreRules)) {
			//   Changing animation priority: ^  |  Do not animate legs while in the air    ^

			musher.legState = this;
			// Sprites come from the musher's per-state map, so the same instance returns on every
			// start; its lighten color, frame and the state time are reset here.
			musher.currentLegs = musher.spritesPerLegsState.get(this);
			musher.currentLegs.setLightenColor(Color.BLACK);
			musher.legsDisplay.setSprite(0, musher.currentLegs);
			if (isAnimated()) {
				((AnimatedSprite) musher.currentLegs).setCurrentFrame(0);
			}
			musher.legStateTime = 0;
			reposition(musher);
			return true;
		}
		return false;
	}

	public void reposition(Musher musher) {
		Vector2 bodyOffset;
		// The body offset follows the sled's current position, not this state's sledState().
		if (musher.sledState == Musher.SledState.TILTED) {
			bodyOffset = musher.coordinates.getTiltedSledOffset(musher);
		} else {
			bodyOffset = musher.coordinates.getFlatSledOffset(musher);
		}
		// Display parts are addressed by enum ordinal, so the display's sprite order must match
		// FullDisplayPart and MusherPart; the torso pose is restarted only when it differs from
		// this state's.
		musher.fullDisplay.setSpritePos(Musher.FullDisplayPart.MUSHER.ordinal(), bodyOffset.x, bodyOffset.y);

		// adjust torso given new legs position
		Vector2 torsoOffset = musher.coordinates.getTorsoOffset(musher);
		musher.musherDisplay.setSpritePos(Musher.MusherPart.TORSO.ordinal(), torsoOffset.x, torsoOffset.y);
		// adjust torso state
		if (musher.torsoState != torsoState()) {
			torsoState().start(musher);
		}

		// adjust left arm offsets given new legs position
		Vector2 leftArmOffset = musher.coordinates.getLeftArmOffset(musher);
		if (musher.leftArmState != leftArmState()) {
			leftArmState().start(musher, leftArmOffset);
		} else {
			// keep previous $leftArmState
			musher.leftArmDisplay.setSpritePos(0, leftArmOffset.x, leftArmOffset.y);
		}

		// adjust right arm offsets given new legs position
		if (musher.rightArmState.grabbing() && musher.rightArmState != rightGrabState()) {
			rightGrabState().start(musher);
		} else {
			// Only grabbing poses are swapped for this state's grip; WIND_UP, AIMING, THROW and
			// THUMB keep their sprite and are only moved here, so legs never interrupt them.
			Vector2 rightArmOffset = musher.coordinates.getRightArmOffset(musher);
			musher.rightArmDisplay.setSpritePos(0, rightArmOffset.x, rightArmOffset.y);
		}
	}

	/**
	 * Returns false on the update that ends or hands off the state, and true while it keeps
	 * running.
	 */
	public boolean update(Musher musher, float deltaTime, float breezeCoefficient) {
		musher.legStateTime += deltaTime;
		float duration = duration();
		if (isAnimated()) {
			// Example: deltaTime 1/60 s with breeze 1 advances the loop by 1/60 × 0.3 = 0.005 s.
			if (isContinuous()) {
				((AnimatedSprite) musher.currentLegs).advanceTime(deltaTime * breezeCoefficient * 0.3f);
			} else {
				AnimatedSprite aSprite = (AnimatedSprite) musher.currentLegs;
				aSprite.advanceTime(deltaTime);
				if (duration == 0 && aSprite.isComplete()) {
					end(musher);
					return false;
				}
			}
		}
		// The comparison is strict, so with duration .1 the state ends on the first update after
		// more than 0.1 s has accumulated.
		if (duration != 0 && musher.legStateTime > duration) {
			end(musher);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Rules are ignored so chained states always take over; with no next state, the current state
	 * simply stays.
	 */
	public void end(Musher musher) {
		if (nextState() != null) {
			nextState().start(musher, true);
		}
	}

	public MusherRightArmState rightGrabState() {
		return MusherRightArmState.GRAB_DOWN;
	}

	public MusherLeftArmState leftArmState() {
		return MusherLeftArmState.DOWN;
	}

	public MusherTorsoState torsoState() {
		return MusherTorsoState.STRAIGHT;
	}

	/**
	 * Only JUMP_PRECROUCH and JUMP_ASCEND report TILTED.
	 */
	public Musher.SledState sledState() {
		return Musher.SledState.FLAT;
	}
}
