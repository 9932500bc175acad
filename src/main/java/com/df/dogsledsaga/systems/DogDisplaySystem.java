/*
 * For every entity with a RaceDog, each frame advances the dog's body, tail and head animations,
 * swaps body and harness sprites when speed or state changes, and plays footfall sounds and spawns
 * snow spray and footprints on set frames. It then repositions the head sprite, rope anchor and
 * hitbox from the current body state and frame. The mute, forceUpdate and lockHeadState flags are
 * set from outside and read on every process call. The terrain camera is looked up lazily in
 * begin, and run sounds are preloaded in initialize. The static setBodyState and setHeadState
 * methods are public and are also used inside process.
 */
package com.df.dogsledsaga.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.FileUtils;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.DogHead;
import com.df.dogsledsaga.c.dogs.DogHitbox;
import com.df.dogsledsaga.c.dogs.Harness;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.dogs.faults.Fault;
import com.df.dogsledsaga.c.dogs.positioners.CoordinatesPerHeadStateFrame;
import com.df.dogsledsaga.c.dogs.positioners.CoordinatesPerStateFrame;
import com.df.dogsledsaga.c.dogs.skills.Skill;
import com.df.dogsledsaga.c.team.Jumper;
import com.df.dogsledsaga.c.team.RopeAnchor;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.enums.dogfields.race.DogSpeed;
import com.df.dogsledsaga.enums.states.DogBodyState;
import com.df.dogsledsaga.enums.states.DogHeadState;
import com.df.dogsledsaga.factories.SnowSprayFactory;
import com.df.dogsledsaga.factories.TrackEntityFactory;
import com.df.dogsledsaga.managers.SoundEffectManager;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.utils.ColorUtils;

import java.util.EnumMap;

@Wire
public class DogDisplaySystem extends GamePausableProcessingSystem {

	/**
	 * Loaded once when the class loads and shared by every instance; it gives rope anchor offsets
	 * per body state and frame.
	 */
	final static CoordinatesPerStateFrame ropeAnchorCoords = FileUtils.loadJson(CoordinatesPerStateFrame.class, "ropeAnchorCoords", true);
	ComponentMapper<DogBody> dbm;
	ComponentMapper<DogData> ddMapper;
	ComponentMapper<DogHitbox> dhMapper;
	ComponentMapper<DogHead> dhm;
	ComponentMapper<RaceDog> dm;
	/**
	 * When true, every processed dog gets its head and rope anchor repositioned, even if nothing
	 * changed.
	 */
	private boolean forceUpdate;
	ComponentMapper<Harness> hm;
	ComponentMapper<Jumper> jm;
	/**
	 * When true, process neither starts nor advances head states.
	 */
	private boolean lockHeadState;
	private boolean mute;
	ComponentMapper<Position> pm;
	ComponentMapper<RopeAnchor> ram;

	/**
	 * process plays the entry at SoundEffect.RUN.getVarietyIndex(), so that index must fall within
	 * this array.
	 */
	private Sound[] runSounds;
	/**
	 * Maps each of the three running speeds to its body state; used when a dog's speed level
	 * differs from its body's current speed.
	 */
	private EnumMap<DogSpeed, DogBodyState> speedMapToBodyState;
	TagManager tagManager;
	private TerrainCamera terrainCam;

	/**
	 * A null screen makes checkProcessing always return true, so this instance never pauses.
	 */
	public DogDisplaySystem() {
		this(null);
	}

	public DogDisplaySystem(IPausableScreen screen) {
		super(Aspect.all(RaceDog.class), screen);
	}

	@Override
	protected void initialize() {
		super.initialize();
		this.speedMapToBodyState = new EnumMap<DogSpeed, DogBodyState>(DogSpeed.class);
		this.speedMapToBodyState.put(DogSpeed.FAST, DogBodyState.RUNNING_FAST);
		this.speedMapToBodyState.put(DogSpeed.MID, DogBodyState.RUNNING_MID);
		this.speedMapToBodyState.put(DogSpeed.SLOW, DogBodyState.RUNNING_SLOW);
		// Preload sounds
		String[] runSoundNames = SoundEffect.RUN.getAllNames();
		this.runSounds = new Sound[runSoundNames.length];
		SoundEffectManager sfxManager = SoundEffectManager.get();
		for (int i = 0; i < runSoundNames.length; i++) {
			Sound soundInstance = sfxManager.getSoundInstance(runSoundNames[i]);
			this.runSounds[i] = soundInstance;
		}
	}

	public static CoordinatesPerStateFrame getRopeAnchorCoords() {
		return ropeAnchorCoords;
	}

	@Override
	protected void begin() {
		// The Terrain tag may not be registered yet, so the lookup is retried each pass. Until it
		// succeeds, snow spray and footprints receive a null camera.
		if (this.terrainCam == null && this.tagManager.isRegistered("Terrain")) {
			this.terrainCam = this.tagManager.getEntity("Terrain").getComponent(TerrainCamera.class);
		}
	}

	@Override
	protected void process(int e) {

		// Only RaceDog is required by the aspect, but body, head, data and position are
		// dereferenced without checks, so dog entities must carry them.
		RaceDog dog = this.dm.get(e);
		DogBody body = this.dbm.get(e);
		DogHead head = this.dhm.get(e);
		DogData dogData = this.ddMapper.get(e);
		Harness harness = hm.get(e);
		Position position = this.pm.get(e);
		RopeAnchor ropeAnchor = this.ram.get(e);
		Jumper jumper = this.jm.get(e);
		DogHitbox hitbox = this.dhMapper.get(e);
		float d = this.world.getDelta();

		boolean midJump;
		if (jumper != null && jumper.height != 0) {
			midJump = true;
		} else {
			midJump = false;
		}

		int frame = 0;
		// Captured before any advance, so a frame change this pass can be detected when deciding
		// whether to reposition.
		int prevFrame = body.currentAnimatedSprite.getCurrentFrame();
		if (body.state.running()) {
			DogSpeed speed = dog.speedLevel;
			if (dog.animate) {
				if (!midJump) {

					float measuredSpeed = dog.teamSpeed;
					// Animation rate follows team speed: teamSpeed 5 with a body coefficient of 1
					// gives 0.5, and teamSpeed 1 is floored to 0.2. A speedCoefficient above 1
					// multiplies the result by 1.75.
					float fpsCoefficent = Math.max(measuredSpeed / 10F, 0.2F) * body.frameRateCoefficient;
					if (dog.speedCoefficient > 1F) {
						fpsCoefficent *= 1.75F;
					}
					body.currentAnimatedSprite.advanceTime(d * fpsCoefficent);

					// SFX while running
					if (body.currentAnimatedSprite.changedLastUpdate() && (body.currentAnimatedSprite.getCurrentFrame() == 3 || body.currentAnimatedSprite.getCurrentFrame() == 6) && !this.mute) {
						// Footfall sounds play only on the update where the frame becomes 3 or 6,
						// so each step sounds once.
						this.runSounds[SoundEffect.RUN.getVarietyIndex()].play();
					}

					// Snow spray
					frame = body.currentAnimatedSprite.getCurrentFrame();
					// Spray fires once per stride, on the update that reaches frame 5 at FAST or
					// frame 4 at other speeds, 8 units right and 1 unit up from the dog's
					// position.
					if (dog.spraySnow && body.currentAnimatedSprite.changedLastUpdate() && (speed == DogSpeed.FAST && frame == 5 || (speed != DogSpeed.FAST && frame == 4))) {
						// -1 means no spray entity exists yet. The first trigger creates one and
						// stores its id, and later triggers reuse it through SnowSpraySystem.
						if (dog.snowSprayID == -1) {
							dog.snowSprayID = SnowSprayFactory.createSnowSpray(this.world, position.x + 8F, position.y + 1F, dog.teamSpeed * dog.spraySpeedFactor, this.terrainCam).getId();
						} else {
							SnowSpraySystem sss = this.world.getSystem(SnowSpraySystem.class);
							sss.retriggerDogSnowSpray(dog.snowSprayID, position.x + 8F, position.y + 1F, dog.teamSpeed * dog.spraySpeedFactor, this.terrainCam);
						}
						TrackEntityFactory.createFootprint(this.world, position.x + 8F, terrainCam);
					}
				} else { // In air, jumping
					// The share of jump frames left picks a fixed pose. For example, 0.8 is above
					// 0.75 but not above 0.875, so frame 4 is used, and the final stretch shows
					// frame 6.
					float jumpProg = jumper.framesLeft / Jumper.JUMP_FRAMES;
					if (jumpProg > 0.875F) {
						frame = 3;
					} else if (jumpProg > 0.75F) {
						frame = 4;
					} else if (jumpProg > 0.015625F) {
						frame = 5;
					} else {
						frame = 6;
					}
					body.currentAnimatedSprite.setCurrentFrame(frame);
					// Airborne dogs are treated as FAST, so a jump switches to the fast running
					// sprites through the speed check below.
					speed = DogSpeed.FAST;
				}
			}
			frame = body.currentAnimatedSprite.getCurrentFrame();
			// Sprites are swapped only when the speed level changes. setBodyState copies the
			// current frame onto the new running sprite before it advances it.
			if (body.currentSpeed != speed) {
				setBodyState(this.speedMapToBodyState.get(speed), body, harness);
				body.currentSpeed = speed;
			}

			if (harness != null) {
				// The cast assumes harness sprites for running states are AnimatedSprites. The
				// harness frame follows the body frame.
				AnimatedSprite harnessSprite = (AnimatedSprite) harness.currentHarness;
				if (harnessSprite.getCurrentFrame() != frame) {
					harnessSprite.setCurrentFrame(frame);
				}
			}

			// Stop dog at appropriate frame if going slow.
			if (dog.teamSpeed < 0.8933334F && dog.isTeamStopping && (frame == 2 || frame == 6)) {
				// A stopping team halts dogs only on frame 2 or 6, so the cut to standing happens
				// at a stride boundary. The frame is then re-read from the standing sprite.
				setBodyState(DogBodyState.STANDING, body, harness);
				frame = body.currentAnimatedSprite.getCurrentFrame();
			}
		} else { // Not running
			// Standing animates at normal speed. Sitting still advances but reports frame 0 for
			// positioning, and any other non-running state keeps frame 0.
			if (body.state == DogBodyState.STANDING) {
				if (dog.animate) {
					body.currentAnimatedSprite.advanceTime(d);
				}
				frame = body.currentAnimatedSprite.getCurrentFrame();
			} else if (body.state == DogBodyState.SITTING) {
				if (dog.animate) {
					body.currentAnimatedSprite.advanceTime(d);
				}
				frame = 0;
			}
		}

		if (body.tailAnimatedSprite != null && dog.animate) {
			float happiness = dogData.happiness;
			// Below 0.33 happiness, or when forced sad, the tail stays on frame 0. Otherwise tail
			// speed scales with happiness, so 0.5 plays at half rate.
			if (happiness < 0.33F || body.forceSadTail) {
				body.tailAnimatedSprite.setCurrentFrame(0);
			} else {
				body.tailAnimatedSprite.advanceTime(d * happiness);
			}
		}

		// While the head is resting, one queued bark is consumed before any yelp, one per pass.
		// Failing both, it returns to its rest state. The bark sound plays even if setHeadState
		// declines the new state on priority.
		if (head.state.resting() && dog.animate && !this.lockHeadState) {
			if (head.barksQueued > 0) {
				head.barksQueued--;
				setHeadState(DogHeadState.BARK, head);
				SoundEffect barkSound = dogData.breed.getBarkSound();
				barkSound.play();
			} else if (head.yelpsQueued > 0) {
				head.yelpsQueued--;
				setHeadState(DogHeadState.YELP, head);
			} else {
				if (head.restState != head.state) {
					setHeadState(head.restState, head);
				}
			}
		}

		if (dog.animate && !this.lockHeadState) {
			// A false return means the head state has finished, so the rest state is forced in
			// regardless of priority.
			if (!head.state.update(head, d)) {
				setHeadState(head.restState, head, true);
			}
		}

		boolean changed;
		// Repositioning is needed when head or body state changed since the last pass, when the
		// frame changed, or when the head state always demands it.
		if (head.state != head.prevState || body.state != body.prevState || frame != prevFrame || head.state.forceReposition()) {
			changed = true;
		} else {
			changed = false;
		}

		if (changed || this.forceUpdate) {
			changed = true;
		} else {
			changed = false;
		}

		if (changed) {
			// The head offset depends on head state, body state and frame, plus the head state's
			// vertical fudge.
			CoordinatesPerHeadStateFrame.Coords headPosition = head.positioner.getCoordinate(head, body.state, frame);
			head.display.setSpritePos(0, headPosition.x, headPosition.y + head.state.fudgeY());
		}

		if (ropeAnchor != null) {
			// The rope offset is cached on the body and recomputed only on change or first use.
			// The anchor itself is updated every pass because the dog's position moves.
			if (changed || body.ropeCoord == null) {
				body.ropeCoord = ropeAnchorCoords.getCoordinate(body.state, frame);
			}
			ropeAnchor.x = body.ropeCoord.x + position.x;
			ropeAnchor.y = body.ropeCoord.y + position.y + dogData.breed.getRopeHeightOffset();
		}

		// Recorded last so the next pass compares against this pass's final states.
		body.prevState = body.state;
		head.prevState = head.state;
		if (hitbox != null) {
			// The hitbox tracks position every pass, sized to the dog's nested sprite.
			hitbox.rectangle.set(position.x, position.y, dog.nestedSprite.getWidth(), dog.nestedSprite.getHeight());
		}
	}

	@Override
	protected void inserted(int id) {
		super.inserted(id);
		// Processing on insertion gives a new dog its sprites, anchor and hitbox positions before
		// the next regular pass.
		this.process(id);
	}

	/**
	 * Resets tint on the outgoing sprite and installs the sprite for the new state. Running states
	 * inherit the current frame, and a random 1 to 10 advance keeps dogs that enter a state
	 * together out of step. The harness is recoloured from its hsv, and the tail for the state may
	 * be null, which clears the tail layer. body.state is assigned last.
	 */
	public static void setBodyState(DogBodyState state, DogBody dogBody, Harness harness) {

		dogBody.currentAnimatedSprite.setLightenColor(Color.BLACK);
		dogBody.currentAnimatedSprite.setColor(Color.WHITE);
		AnimatedSprite sprite = dogBody.spritesPerState.get(state);
		if (state.running()) {
			int frame = dogBody.currentAnimatedSprite.getCurrentFrame();
			sprite.setCurrentFrame(frame);
		}
		dogBody.display.setSprite(DogBody.NSLayer.BODY.ordinal(), sprite);
		sprite.advanceTime(Rand.range(1F, 10F));
		sprite.setLightenColor(Color.BLACK);
		sprite.setColor(Color.WHITE);
		dogBody.currentAnimatedSprite = sprite;

		// Harness.
		if (harness != null) {
			Sprite harnessSprite = harness.spritesPerState.get(state);
			Color harnessColor = harnessSprite.getColor();
			ColorUtils.harnessTranslate(harness.hsv, harnessColor);

			Sprite prevHarnessSprite = harness.currentHarness;
			prevHarnessSprite.setLightenColor(Color.BLACK);
			prevHarnessSprite.setColor(harnessColor);
			harness.display.setSprite(0, harnessSprite);

			harnessSprite.setLightenColor(Color.BLACK);
			harnessSprite.setColor(harnessColor);
			harness.currentHarness = harnessSprite;
		}

		// Tail.
		AnimatedSprite tailSprite = dogBody.tailsPerState.get(state);
		dogBody.tailAnimatedSprite = tailSprite;
		if (tailSprite != null) {
			// A random starting frame keeps tails from wagging in unison.
			tailSprite.setCurrentFrame(Rand.intRange(tailSprite.getNumFrames() - 1));
		}
		dogBody.display.setSprite(DogBody.NSLayer.TAIL.ordinal(), tailSprite);
		dogBody.display.setColor(Color.WHITE);
		dogBody.display.setLightenColor(Color.BLACK);

		dogBody.state = state;

	}

	/**
	 * A fault outranks a skill, and with neither active the head rests in IDLE.
	 */
	public static void regressHeadRestState(DogHead head, Skill skill, Fault fault) {
		if (fault.active) {
			head.restState = DogHeadState.EARS_BACK;
		} else if (skill.active) {
			head.restState = DogHeadState.TONGUE;
		} else {
			head.restState = DogHeadState.IDLE;
		}
	}

	public static void setHeadState(DogHeadState state, DogHead head) {
		setHeadState(state, head, false);
	}

	/**
	 * A new state starts only if its priority is at least the current one, so ties replace the
	 * current state. ignorePriority bypasses the check.
	 */
	public static void setHeadState(DogHeadState state, DogHead head, boolean ignorePriority) {
		if (state.priority() >= head.state.priority() || ignorePriority) {
			state.start(head);
		}
	}

	public boolean isMute() {
		return this.mute;
	}

	public void setMute(boolean mute) {
		this.mute = mute;
	}

	public boolean isForceUpdate() {
		return this.forceUpdate;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public boolean isLockHeadState() {
		return this.lockHeadState;
	}

	public void setLockHeadState(boolean lockHeadState) {
		this.lockHeadState = lockHeadState;
	}
}
