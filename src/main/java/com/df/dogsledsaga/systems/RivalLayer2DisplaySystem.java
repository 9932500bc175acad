/*
 * Builds and animates a rival musher with a sled and a rope-linked line of dogs on the second
 * terrain layer, for a cutscene, a race start or a race end. createRivalLayer2 creates the entity
 * with its RivalLayer2 component, builds the dogs through createRivalLayer2Dog, chains them with
 * ropes and attaches one of three Update actions chosen by mode. Each frame, process swaps the
 * body-part sprites when the rival's state changes and advances its sway, wave and mad animations.
 * The attached action moves the rival in world space, triggers snow spray, dog winces and camera
 * takeovers, and sets the state to WAVING or MAD. The cutscene and race-start actions delete the
 * rival and every entity in the extras group once their scene is over.
 */
package com.df.dogsledsaga.systems;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.utils.Bag;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.Opponent;
import com.df.dogsledsaga.c.camera.CameraTarget;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.display.CameraFlashTarget;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.DogHead;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.dogs.positioners.CoordinatesPerHeadStateFrame;
import com.df.dogsledsaga.c.team.Racer;
import com.df.dogsledsaga.c.team.RopeAnchor;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.c.worldpos.FollowsTeam;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.display.data.AnimationDescriptor;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.enums.SledType;
import com.df.dogsledsaga.enums.Song;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.enums.TerrainLayerList;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.enums.dogfields.race.DogDuty;
import com.df.dogsledsaga.enums.dogfields.traits.BreedType;
import com.df.dogsledsaga.enums.states.DogBodyState;
import com.df.dogsledsaga.enums.states.DogHeadState;
import com.df.dogsledsaga.factories.DogDataFactory;
import com.df.dogsledsaga.factories.DogFactory;
import com.df.dogsledsaga.factories.HitEffectFactory;
import com.df.dogsledsaga.factories.SnowSprayFactory;
import com.df.dogsledsaga.factories.TeamFactory;
import com.df.dogsledsaga.managers.MusicManager;
import com.df.dogsledsaga.managers.RaceTrackManager;
import com.df.dogsledsaga.managers.SoundEffectManager;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.race.CameraFlashSystem;
import com.df.dogsledsaga.utils.AccelUtils;
import com.df.dogsledsaga.utils.WorldPosUtils;

/**
 * Processes only entities that carry a RivalLayer2 component. The three actions call this system's
 * checkProcessing before moving anything, so they stop whenever the system itself is not
 * processing.
 */
public class RivalLayer2DisplaySystem extends GamePausableProcessingSystem {
	public static final String TAG = RivalLayer2DisplaySystem.class.getSimpleName();

	/**
	 * tag
	 */
	public static final String RIVAL_TAG = "Rival";

	/**
	 * The Artemis world fills in these mappers and the two managers when the system is added. The
	 * factory methods and the inner actions all use them, so neither may run before the world is
	 * initialized.
	 */
	ComponentMapper<RivalLayer2> rlMapper;
	ComponentMapper<Display> dMapper;
	ComponentMapper<Position> pMapper;
	ComponentMapper<WorldPos> wpMapper;
	ComponentMapper<RopeAnchor> raMapper;
	ComponentMapper<RaceDog> rdMapper;
	ComponentMapper<DogHead> dhMapper;

	TagManager tagManager;
	GroupManager groupManager;

	@Wire
	InputMultiplexer inputMultiplexer;

	/**
	 * group
	 */
	private static final String EXTRAS_GROUP = "RivalLayer2Extras";
	/**
	 * Rival dogs go into both groups. EXTRAS_GROUP also holds the ropes and is deleted as a whole
	 * when the scene ends. RIVAL_DOGS_GROUP holds only the dogs, whose speed the race-end action
	 * updates every frame.
	 */
	private static final String RIVAL_DOGS_GROUP = "RivalLayer2Dogs";
	/**
	 * color
	 */
	static Color rivalRedColor;
	/**
	 * Cached once, in enum order. The component constructor adds one sprite per part in this same
	 * order, so a part's ordinal is also its slot index in bodyDisplay, which process relies on
	 * when it calls setSprite(ordinal, ...).
	 */
	static RivalLayer2.RivalLayer2BodyPart [] bodyParts = RivalLayer2.RivalLayer2BodyPart.values();

	/**
	 * no IPausableScreen
	 */
	public RivalLayer2DisplaySystem() {
		// Passes a null screen to the pausable base class.
		this(null);
	}

	public RivalLayer2DisplaySystem(final IPausableScreen screen) {
		super(Aspect.all(RivalLayer2.class), screen);
	}

	@Override
	protected void begin() {
		super.begin();
	}

	@Override
	protected void process(final int id) {
		final RivalLayer2 rival = rlMapper.get(id);

		// if the state changed, change the sprites and reset the state timer
		if (rival.state != rival.prevState) {
			// prevState starts as null, so the first call always takes this branch and loads the
			// sprites for the initial IDLE state. After that, the branch runs once per state
			// change; for example, WAVING swaps the torso, head and right arm and shifts each of
			// them 10 px left.
			for (final RivalLayer2.RivalLayer2BodyPart bodyPart : bodyParts) {
				rival.bodyDisplay.setSprite(bodyPart.ordinal(), bodyPart.getSprite(rival), bodyPart.getXOffset(rival), 0);
			}
			rival.prevState = rival.state;
			// The race-end action's timed checks on rival.stateTime count from this reset.
			rival.stateTime = 0;
		}

		// board swaying
		final float delta = world.delta;
		// A factor of 0 freezes the torso, head, legs, sledpack and knot sway once an animation
		// state begins. The normal factor of 4 makes the torso idle run at delta * 2 and the head
		// at delta * 0.8.
		final float animScale = rival.shouldBlockWindAnimations ? 0f : 4f;

		final AnimatedSprite torsoIdleAS = rival.torsoIdleAS;
		torsoIdleAS.advanceTime(delta * animScale * 0.5f);
		// On a frame where the torso animation stepped, a roll of 0 from Rand.intRange(6) skips
		// one extra frame, so the sway never settles into a fixed rhythm. The two head animations
		// do the same with Rand.intRange(4) and a two-frame skip.
		if (torsoIdleAS.changedLastUpdate() && Rand.intRange(6) == 0) {
			torsoIdleAS.advanceFrame(1);
		}
		final AnimatedSprite headIdleAS = rival.headIdleAS;
		headIdleAS.advanceTime(delta * animScale * 0.2f);
		if (headIdleAS.changedLastUpdate() && Rand.intRange(4) == 0) {
			headIdleAS.advanceFrame(2);
		}
		final AnimatedSprite headTurnedAS = rival.headTurnedAS;
		headTurnedAS.advanceTime(delta * animScale * 0.2f);
		if (headTurnedAS.changedLastUpdate() && Rand.intRange(4) == 0) {
			headTurnedAS.advanceFrame(2);
		}
		final AnimatedSprite legsIdleAS = rival.legsIdleAS;
		legsIdleAS.advanceTime(delta * animScale * 0.3f);
		// The wave arm ignores animScale, so it keeps moving while the wind animations are frozen
		// during the wave.
		rival.rightArmWaveAS.advanceTime(delta * 0.75f);
		rival.sledpackAS.advanceTime(delta * animScale * 0.2f);
		rival.knotDisplay.advanceTime(delta * animScale * 0.2f);

		// The three mad animations share one non-looping descriptor and advance by the same delta,
		// so they stay frame-aligned. The arm's completion therefore stands for all three.
		if (rival.state == RivalLayer2.RivalLayer2State.MAD) {
			rival.rightArmMadAS.advanceTime(delta);
			rival.headMadAS.advanceTime(delta);
			rival.torsoMadAS.advanceTime(delta);
			// Switching back to IDLE makes the next call's state-change branch load the idle
			// sprites again and reset stateTime.
			if (rival.rightArmMadAS.isComplete()) {
				rival.state = RivalLayer2.RivalLayer2State.IDLE;
			}
			// Runs on each frame where the arm animation has just changed to frame 1. It places a
			// hit effect at 12, 36 from the rival's position, at the rival's z, and plays the bash
			// sound.
			if (rival.rightArmMadAS.getCurrentFrame() == 1 && rival.rightArmMadAS.changedLastUpdate()) {
				HitEffectFactory.createParentedHitEffect(world, 12, 36, dMapper.get(id).z, pMapper.get(id));
				SoundEffectManager.get().playSound(SoundEffect.BASH, 0.67f, 1.5f, false);
			}
		}
		rival.stateTime += world.delta;
	}

	/**
	 * create rival layer 2
	 * 
	 * @param mode in what mode the rival appears
	 */
	public int createRivalLayer2(final RivalLayer2.Mode mode) {
		// Requires an entity tagged "Team", and in RACE_END mode one tagged "RivalOpponent",
		// because their WorldPos components are read below.
		final int id = world.create();
		final EntityEdit e = world.edit(id);

		final RivalLayer2 rival = e.create(RivalLayer2.class);
		final Display display = e.create(Display.class);
		final Position position = e.create(Position.class);
		final WorldPos worldPos = e.create(WorldPos.class);
		final CameraFlashTarget target = e.create(CameraFlashTarget.class);
		final CameraTarget cameraTarget = e.create(CameraTarget.class);

		if (mode != RivalLayer2.Mode.RACE_END) {
			e.create(FollowsTeam.class);
		}

		// The actions reset this anchor every frame to the position plus 75, 10 (74 here), so the
		// rope from the sled follows the rival from the first update on.
		final RopeAnchor ropeAnchor = new RopeAnchor(74f + position.x, 10f + position.y);
		e.add(ropeAnchor);

		final Update update = e.create(Update.class);
		final WorldPos teamWorldPos = wpMapper.get(tagManager.getEntity("Team"));
		final TerrainCamera terrainCam = world.getSystem(TerrainCameraSystem.class).getTerrainCam();

		display.displayable = rival.fullDisplay;
		// In race-end mode the rival and its dogs are drawn at the WARNING_SIGNS z and the ropes
		// at LAYER2_C. The other modes use LAYER2_F for the rival and dogs and TEAM for the ropes.
		display.z = mode == RivalLayer2.Mode.RACE_END ? ZList.WARNING_SIGNS : ZList.LAYER2_F;

		worldPos.terrainLayer = TerrainLayerList.L2;

		// The rival starts at screen x -593 by default. In RACE_END it starts at the rival racer's
		// projected screen x instead, truncated to an int, but only when that x lies past
		// screenOriginX + currentWidth.
		float x = -593;
		if (mode == RivalLayer2.Mode.RACE_END) {
			final Entity rivalRacerEntity = tagManager.getEntity("RivalOpponent");
			final WorldPos rivalRacerWorldPos = wpMapper.get(rivalRacerEntity);
			final float screenX = WorldPosUtils.worldToScreenX(rivalRacerWorldPos.x, terrainCam.x, TerrainLayerList.L2.getParallaxRatio());
			if (screenX > GameRes.screenOriginX + GameRes.currentWidth) {
				x = (int) screenX;
			}
		}
		// The rival is placed two units below the top of layer L2, then converted to a world
		// position using the camera's current x and y. The converted worldPos.y is then overridden
		// with -1.
		position.set(x, TerrainLayerList.L2.getTop() - 2);
		WorldPosUtils.createWorldPosFromScreenPos(worldPos, position.x, position.y, terrainCam.x, terrainCam.y, TerrainLayerList.L2);
		worldPos.y = -1;

		// The cutscene always builds four dogs; the other modes take the team size of the current
		// race track.
		final int teamSize = mode == RivalLayer2.Mode.CUTSCENE ? 4 : RaceTrackManager.getRaceTrack().teamSize;
		// The offset shrinks by 12 for each dog below five. Four dogs give 213 - (15 + 12) = 186,
		// three give 213 - (15 + 24) = 174, and five give 198.
		cameraTarget.offsetFromWorldPosX = 213 - (15 + (5 - teamSize) * 12);
		cameraTarget.offsetFromWorldPosY = 1f;

		// Each action keeps references to this entity's components and to the team's WorldPos, and
		// mutates them directly on every update.
		switch (mode) {
		case CUTSCENE:
			update.action = new RivalLayer2CutsceneAction(ropeAnchor, position, worldPos, teamWorldPos, terrainCam, cameraTarget, rival, id);
			break;
		case RACE_START:
			update.action = new RivalLayer2RaceStartAction(ropeAnchor, position, worldPos, teamWorldPos, terrainCam, rival, id);
			break;
		case RACE_END:
			update.action = new RivalLayer2RaceEndAction(world, ropeAnchor, position, worldPos, teamWorldPos, terrainCam, cameraTarget, rival, id);
			break;
		}

		// The loop first ties the sled's anchor to dog 0, then each dog to the next. fromAnchor
		// and prevDogEntity move forward by one dog on each pass.
		RopeAnchor fromAnchor = ropeAnchor;
		Entity prevDogEntity = null;
		final Color ropeColor = RivalLayer2.ROPE_COLOR;
		// length varies by team size
		float ropeLength = 50;
		// Team sizes other than 3 and 4 keep the length of 50.
		if (teamSize == 3) {
			ropeLength = 57;
		} else if (teamSize == 4) {
			ropeLength = 52.5f;
		}
		for (int i = 0; i < teamSize; i++) {
			final Entity dogEntity = createRivalLayer2Dog(i, teamSize, position);
			final RopeAnchor toAnchor = raMapper.get(dogEntity);
			// The rope from the sled to the lead dog has one segment; every rope between two dogs
			// has four.
			final int ropeSegments = i == 0 ? 1 : 4;
			final Entity ropeEntity = TeamFactory.createRope(world, fromAnchor, toAnchor, ropeSegments, ropeLength, prevDogEntity, dogEntity, ropeColor);
			final ZList ropeZ = mode == RivalLayer2.Mode.RACE_END ? ZList.LAYER2_C : ZList.TEAM;
			ropeEntity.getComponent(Display.class).z = ropeZ;
			final ZList dogZ = mode == RivalLayer2.Mode.RACE_END ? ZList.WARNING_SIGNS : ZList.LAYER2_F;
			dogEntity.getComponent(Display.class).z = dogZ;
			// Ropes join EXTRAS_GROUP so that the scene-end deletion removes them together with
			// the dogs.
			groupManager.add(ropeEntity, EXTRAS_GROUP);

			prevDogEntity = dogEntity;
			fromAnchor = toAnchor;
		}

		if (mode == RivalLayer2.Mode.CUTSCENE) {
			// Fades out the current music; the cutscene action switches to a new song later, when
			// the rival's snow spray fires.
			MusicManager.get().fadeOutMusic();
		}

		tagManager.register(RIVAL_TAG, id);

		return id;
	}

	/**
	 * create one of the rival's dogs
	 * 
	 * @param linePos line position
	 * @param teamSize team size
	 * @param teamPosition position of the rival the dog follows
	 */
	public Entity createRivalLayer2Dog(final int linePos, final int teamSize, final Position teamPosition) {
		// Every rival dog is a fresh husky whose first harness HSV value is set to 0.
		final DogData dogData = DogDataFactory.createFreshDogData();
		dogData.breed = BreedType.HUSKY;
		dogData.harnessHSV[0] = 0;
		final Entity entity = DogFactory.createDog(world, dogData);
		final EntityEdit e = entity.edit();

		final RaceDog dog = entity.getComponent(RaceDog.class);
		dog.linePos = linePos;
		dog.spraySnow = true;
		// The dog's duty comes from its place in the line and the team size.
		dog.duty = DogDuty.getByLinePos(linePos, teamSize);

		final Position position = entity.getComponent(Position.class);
		// The dog is first placed at the rival's position plus its line offset. ParentPosition
		// then ties it to the rival's Position with an x offset of dogX minus the team x for this
		// team size.
		final float dogX = DogFactory.getDogX(linePos, teamSize);
		position.x = teamPosition.x + dogX;
		position.y = teamPosition.y;

		final ParentPosition parentPosition = new ParentPosition(teamPosition);
		parentPosition.xOffset = dogX - TeamFactory.getTeamX(teamSize);
		e.add(parentPosition);

		final DogBody dogBody = entity.getComponent(DogBody.class);
		final int startFrame = dogBody.currentAnimatedSprite.getCurrentFrame();
		// The rope anchor starts at the RUNNING_FAST anchor coordinates for the body's current
		// frame. It is shifted by the dog's position and by the breed's rope height offset.
		final CoordinatesPerHeadStateFrame.Coords ropeCoord = DogDisplaySystem.getRopeAnchorCoords().getCoordinate(DogBodyState.RUNNING_FAST, startFrame);
		e.add(new RopeAnchor(ropeCoord.x + position.x, ropeCoord.y + position.y + dogData.breed.getRopeHeightOffset()));

		e.add(new CameraFlashTarget());

		final GroupManager groupManager = world.getSystem(GroupManager.class);

		// The dog is added to both groups: the extras group so it is deleted at scene end, and the
		// rival dogs group so it receives the race-end speed updates.
		groupManager.add(entity, EXTRAS_GROUP);
		groupManager.add(entity, RIVAL_DOGS_GROUP);

		return entity;
	}

	/**
	 * The component identifying that the rival's layer 2 sprite should be displayed
	 */
	public static class RivalLayer2 extends Component {
		/** The color of rope in the rival scenes */
		public static final Color ROPE_COLOR = Color.valueOf("888888");

		/**
		 * The mode selects which action createRivalLayer2 attaches, the z layers used, and whether
		 * FollowsTeam is added.
		 */
		public static enum Mode {
			CUTSCENE, RACE_START, RACE_END
		}

		/** the display use in the cutscene and race */
		public NestedSprite fullDisplay = new NestedSprite();

		/**
		 * IDLE shows the swaying idle parts. WAVING shows the turned torso and head with the
		 * waving arm. MAD plays the one-shot mad animation, after which process switches back to
		 * IDLE.
		 */
		enum RivalLayer2State {
			IDLE, WAVING, MAD
		}

		/**
		 * The rival's current state
		 */
		public RivalLayer2State state;
		/**
		 * previous state
		 */
		public RivalLayer2State prevState;
		/**
		 * The amount of time that has elapsed since entering the current state. Resets at the beginning of every state.
		 */
		public float stateTime;
		/**
		 * flag to block swaying while animation is in flight
		 */
		public boolean shouldBlockWindAnimations;
		/** the mode the rival appears in */
		public Mode mode = Mode.RACE_START;

		/**
		 * The display for the parts of the body
		 */
		public NestedSprite bodyDisplay = new NestedSprite();
		/**
		 * Built in the constructor from the "sledpack-custom" regions with the last region
		 * removed, and tinted with rivalRedColor.
		 */
		public AnimatedSprite sledpackAS;
		/** the display for the sled */
		public NestedSprite sledNS = new NestedSprite();

		/**
		 * These field initializers run before the constructor body, so every sprite already exists
		 * when the constructor loops over the body parts.
		 */
		public AnimatedSprite torsoIdleAS = TextureAtlasManager.get().createAnimatedSprite("rival-torso", LightingScheme.LightLayer.LAYER2);
		public Sprite torsoTurnedSprite = TextureAtlasManager.get().createSprite("rival-torso-turned", LightingScheme.LightLayer.LAYER2);

		public AnimatedSprite headIdleAS = TextureAtlasManager.get().createAnimatedSprite("rival-head-idle", LightingScheme.LightLayer.LAYER2);
		public AnimatedSprite headTurnedAS = TextureAtlasManager.get().createAnimatedSprite("rival-head-turned", LightingScheme.LightLayer.LAYER2);

		public AnimatedSprite legsIdleAS = TextureAtlasManager.get().createAnimatedSprite("rival-legs-idle", LightingScheme.LightLayer.LAYER2);

		public Sprite leftArmSprite = TextureAtlasManager.get().createSprite("rival-leftarm-grab", LightingScheme.LightLayer.LAYER2);
		public Sprite rightArmIdleSprite = TextureAtlasManager.get().createSprite("rival-rightarm-grab", LightingScheme.LightLayer.LAYER2);
		public AnimatedSprite rightArmWaveAS = TextureAtlasManager.get().createAnimatedSprite("rival-rightarm-wave", LightingScheme.LightLayer.LAYER2);

		public AnimatedSprite knotDisplay;
		public AnimatedSprite rightArmMadAS;
		public AnimatedSprite headMadAS;
		public AnimatedSprite torsoMadAS;

		public RivalLayer2() {
			state = RivalLayer2State.IDLE;

			// Adds one sprite per part, in enum order, with the offsets for the IDLE state. This
			// makes each slot index equal to its part's ordinal.
			for (final RivalLayer2BodyPart bodyPart : bodyParts) {
				bodyDisplay.addSprite(bodyPart.getSprite(this), bodyPart.getXOffset(this), 0);
			}

			// custom sledpack without its last frame, tinted red
			final Array<TextureAtlas.AtlasRegion> packRegions = TextureAtlasManager.get().findRegions("sledpack-custom");
			packRegions.pop();
			sledpackAS = new AnimatedSprite(packRegions);
			sledpackAS.setLightIndex(LightingScheme.LightLayer.LAYER2.ordinal());
			sledpackAS.setOrigin(0, 0);
			// rivalRedColor is assigned in the outer class's static block. That class is already
			// initialized at this point, because this constructor has just read its bodyParts.
			sledpackAS.setColor(rivalRedColor);

			sledNS.addSprite(sledpackAS);
			final Sprite sledFrame = TextureAtlasManager.get().createSprite(SledType.LVL1.getSpriteName(), 0, LightingScheme.LightLayer.LAYER2);
			sledFrame.setOrigin(0, 0);
			sledNS.addSprite(sledFrame);

			knotDisplay = DogSledSaga.instance.atlasManager.createAnimatedSprite("knot", LightingScheme.LightLayer.LAYER2);
			knotDisplay.setOrigin(0, 0);
			knotDisplay.setColor(RivalLayer2.ROPE_COLOR);

			// One descriptor is shared by the arm, head and torso. It does not loop, visits frames
			// 0, 1, 2, 1, 2, 1, 2, 1 at 30 fps, and weights the first entry 9 and the last 30
			// against 1 for each of the others, so the three parts move together and end together.
			final AnimationDescriptor madAnimDescriptor = new AnimationDescriptor();
			madAnimDescriptor.loop = false;
			madAnimDescriptor.sequence = IntArray.with(0, 1, 2, 1, 2, 1, 2, 1);
			madAnimDescriptor.durationRatios = FloatArray.with(9, 1, 1, 1, 1, 1, 1, 30);
			madAnimDescriptor.fps = 30;
			rightArmMadAS = new AnimatedSprite(TextureAtlasManager.get().findRegions("rival-rightarm-mad"), madAnimDescriptor);
			rightArmMadAS.setLightIndex(LightingScheme.LightLayer.LAYER2.ordinal());
			headMadAS = new AnimatedSprite(TextureAtlasManager.get().findRegions("rival-head-mad"), madAnimDescriptor);
			headMadAS.setLightIndex(LightingScheme.LightLayer.LAYER2.ordinal());
			torsoMadAS = new AnimatedSprite(TextureAtlasManager.get().findRegions("rival-torso-mad"), madAnimDescriptor);
			torsoMadAS.setLightIndex(LightingScheme.LightLayer.LAYER2.ordinal());

			// Draw order is the sled, then the knot at 68, 6, then the body at 1, 3. The origin
			// sits at half the combined width, truncated to an int, on the bottom edge.
			fullDisplay.addSprite(sledNS);
			fullDisplay.addSprite(knotDisplay, 68, 6);
			fullDisplay.addSprite(bodyDisplay, 1, 3);
			fullDisplay.setIntOrigin(true);
			fullDisplay.setOrigin((int) (fullDisplay.getWidth() / 2), 0);
		}

		/**
		 * Each constant maps the rival's current state to the sprite for its slot and an x shift.
		 * The constructor and process both read these for the same rival.
		 */
		static enum RivalLayer2BodyPart {
			LEFT_ARM {
				@Override
				public Sprite getSprite(final RivalLayer2 rival) {
					return rival.leftArmSprite;
				}
			},
			LEGS {
				@Override
				public Sprite getSprite(final RivalLayer2 rival) {
					return rival.legsIdleAS;
				}
			},
			TORSO {
				@Override
				public Sprite getSprite(final RivalLayer2 rival) {
					Sprite s;
					// Any state other than WAVING and MAD falls through to the idle animation.
					switch (rival.state) {
					default:
					case IDLE:
						s = rival.torsoIdleAS;
						break;
					case WAVING:
						s = rival.torsoTurnedSprite;
						break;
					case MAD:
						s = rival.torsoMadAS;
						break;
					}
					return s;
				}

				@Override
				public int getXOffset(final RivalLayer2 rival) {
					// The turned and mad torso shift 10 px left of the idle position; the head and
					// right arm apply the same rule.
					return (rival.state == RivalLayer2State.WAVING || rival.state == RivalLayer2State.MAD) ? -10 : super.getXOffset(rival);
				}
			},
			HEAD {
				@Override
				public Sprite getSprite(final RivalLayer2 rival) {
					Sprite s;
					switch (rival.state) {
					default:
					case IDLE:
						s = rival.headIdleAS;
						break;
					case WAVING:
						s = rival.headTurnedAS;
						break;
					case MAD:
						s = rival.headMadAS;
						break;
					}
					return s;
				}

				@Override
				public int getXOffset(final RivalLayer2 rival) {
					return (rival.state == RivalLayer2State.WAVING || rival.state == RivalLayer2State.MAD) ? -10 : super.getXOffset(rival);
				}
			},
			RIGHT_ARM {
				@Override
				public Sprite getSprite(final RivalLayer2 rival) {
					Sprite s;
					switch (rival.state) {
					// IDLE and any unlisted state use the still grabbing arm.
					case IDLE:
						s = rival.rightArmIdleSprite;
						break;
					// goes to rival handwave
					case WAVING:
						s = rival.rightArmWaveAS;
						break;
					case MAD:
						s = rival.rightArmMadAS;
						break;
					default:
						s = rival.rightArmIdleSprite;
						break;
					}
					return s;
				}

				@Override
				public int getXOffset(final RivalLayer2 rival) {
					return (rival.state == RivalLayer2State.WAVING || rival.state == RivalLayer2State.MAD) ? -10 : super.getXOffset(rival);
				}
			};

			/**
			 * get sprite
			 * 
			 * @param rival rival
			 */
			public abstract Sprite getSprite(RivalLayer2 rival);

			/**
			 * get x offset
			 * 
			 * @param rival rival
			 */
			public int getXOffset(final RivalLayer2 rival) {
				// The default offset for parts with no per-state shift, which LEFT_ARM and LEGS
				// use unchanged.
				return 0;
			}
		}
	}

	/**
	 * cutscene action of rival layer 2
	 */
	public class RivalLayer2CutsceneAction extends Update.Action {
		/**
		 * Counts seconds only once the rival is 240 units ahead of the team, so every timed step
		 * below is measured from that moment.
		 */
		float elapsed;

		final RopeAnchor ropeAnchor;
		final Position position;
		final WorldPos worldPos;
		final WorldPos teamWorldPos;
		final TerrainCamera terrainCam;
		final CameraTarget cameraTarget;
		final RivalLayer2 rival;
		final int id;

		/**
		 * @param ropeAnchor rope anchor
		 * @param position position
		 * @param worldPos worldPos
		 * @param teamWorldPos teamWorldPos
		 * @param terrainCam terrainCam
		 * @param cameraTarget cameraTarget
		 * @param rival rival
		 * @param id id
		 */
		public RivalLayer2CutsceneAction(final RopeAnchor ropeAnchor, final Position position, final WorldPos worldPos, final WorldPos teamWorldPos,
				final TerrainCamera terrainCam, final CameraTarget cameraTarget, final RivalLayer2 rival, final int id) {
			this.ropeAnchor = ropeAnchor;
			this.position = position;
			this.worldPos = worldPos;
			this.teamWorldPos = teamWorldPos;
			this.terrainCam = terrainCam;
			this.cameraTarget = cameraTarget;
			this.rival = rival;
			this.id = id;
		}

		@Override
		public void update(final World world) {
			if (RivalLayer2DisplaySystem.this.checkProcessing()) {
				// translate position to rope anchor position
				ropeAnchor.x = position.x + 75f;
				ropeAnchor.y = position.y + 10f;

				final float prevWorldX = worldPos.x;
				// speed goes from the peak down to a lower value over the first second after passing
				final float peakSpeed = 8f;
				final float lowSpeed = 3f;
				// Until the rival has passed, elapsed stays 0 and speed stays at the peak of 8,
				// which is 8 * 60 = 480 world units per second. Speed then moves toward 3 by
				// elapsed 1 s and is clamped there afterward.
				final float speed = Range.toRange(Range.clamp(elapsed / 1f), peakSpeed, lowSpeed);
				worldPos.x += (world.delta) * (speed) * 60;
				final int camStealDist = 240;
				// hasPassed uses the position after this frame's move, but elapsed only advances
				// at the end, so the time checks below see the value from before this frame.
				final boolean hasPassed = worldPos.x - teamWorldPos.x >= camStealDist;

				// Fires on the single frame where the rival's offset from the team crosses -120,
				// which is when it is 120 units behind the team. That frame starts the snow spray,
				// the sound and the song change.
				if (crossedDistThresh(prevWorldX, worldPos.x, teamWorldPos.x, -120)) {
					// the rival sprays snow here
					SnowSprayFactory.createRivalSnowSpray(world, position);
					// also trigger sound effect
					SoundEffect.RIVAL_SPRAY.play();
					MusicManager.get().switchSong(Song.kindaspooky);
				}

				// The thresholds are computed for a three-dog line. Dog i of the Dogs group winces
				// when the rival reaches 80 units behind that dog's x; only indices 0 to 2 are
				// used.
				final int dogDistOffset = 80;
				if (crossedDistThresh(prevWorldX, worldPos.x, teamWorldPos.x, DogFactory.getDogX(0, 3) - dogDistOffset)) {
					triggerDogYelp(0);
				}
				if (crossedDistThresh(prevWorldX, worldPos.x, teamWorldPos.x, DogFactory.getDogX(1, 3) - dogDistOffset)) {
					triggerDogYelp(1);
				}
				if (crossedDistThresh(prevWorldX, worldPos.x, teamWorldPos.x, DogFactory.getDogX(2, 3) - dogDistOffset)) {
					triggerDogYelp(2);
				}
				// At 240 units ahead, the camera follows the rival's target with a slow lerp of
				// 0.035 and keeps its tiles.
				if (crossedDistThresh(prevWorldX, worldPos.x, teamWorldPos.x, camStealDist)) {
					terrainCam.target = cameraTarget;
					terrainCam.overrideLerp = true;
					terrainCam.lerpOverrideVal = 0.035f;
					terrainCam.keepTiles = true;
				}

				// Two seconds after passing, the rival turns to wave; process swaps the sprites on
				// its next call.
				if (crossedTimeThresh(elapsed, world.delta, 2f)) {
					rival.state = RivalLayer2.RivalLayer2State.WAVING;
				}

				// At 3.5 s the camera returns to the team with a lerp of 0.07. The track's end is
				// moved to the team's current x, racing stops, and the team's end destination is
				// set 400 units further on.
				if (crossedTimeThresh(elapsed, world.delta, 3.5f)) {
					final Entity teamEntity = tagManager.getEntity("Team");
					// camera goes back to the team
					terrainCam.target = teamEntity.getComponent(CameraTarget.class);
					terrainCam.overrideLerp = true;
					terrainCam.lerpOverrideVal = 0.07f;
					// the race ends where the team is now
					tagManager.getEntity("Terrain").getComponent(RaceTrack.class).endPos = teamWorldPos.x;
					final Team team = teamEntity.getComponent(Team.class);
					team.raceEnding = true;
					team.raceActive = false;
					team.endDest = teamWorldPos.x + 400;
				}

				// At 7 s the camera is released, and the rival entity is deleted together with
				// everything in EXTRAS_GROUP, which are its dogs and ropes.
				if (crossedTimeThresh(elapsed, world.delta, 7f)) {
					// release the camera and remove the rival with its dogs and ropes
					terrainCam.keepTiles = false;

					terrainCam.overrideLerp = false;

					world.delete(id);
					for (final Entity e : groupManager.getEntities(EXTRAS_GROUP)) {
						e.deleteFromWorld();
					}
				}

				if (hasPassed) {
					elapsed += world.delta;
				}
			}
		}

		/**
		 * did we cross a distance threshold
		 * 
		 * @param prevX previous x
		 * @param x x
		 * @param destX x of destination
		 * @param distThres distance threshold
		 */
		boolean crossedDistThresh(final float prevX, final float x, final float destX, final float distThres) {
			// Returns true only on the frame where the offset goes from below the threshold to at
			// or above it. For example, with the team at 0 and a threshold of -120, prevX -125 and
			// x -117 return true; the next frame, with prevX -117, returns false. Each event
			// therefore fires once while the rival moves forward.
			return (x - destX) >= distThres && (prevX - destX) < distThres;
		}

		/**
		 * trigger dog yelp
		 * 
		 * @param i index of the dog in the team
		 */
		void triggerDogYelp(final int i) {
			// Forces the head of the i-th entity in the Dogs group to WINCE; the group must hold
			// at least i + 1 entities.
			final Entity entity = groupManager.getEntities("Dogs").get(i);
			DogDisplaySystem.setHeadState(DogHeadState.WINCE, dhMapper.get(entity), true);
		}
	}

	/**
	 * race end action of rival layer 2
	 */
	public class RivalLayer2RaceEndAction extends Update.Action {
		/**
		 * The fields hold, in order: timers, the motion state for coasting and stopping after the
		 * finish, flags that make each event fire once, and values fixed at construction.
		 */
		float elapsed;
		float timeSincePlayerFinished;
		float timeSinceRivalFinished;
		float timeSinceRivalStopped;

		float vAtFinish;
		float speed;
		/**
		 * Starts at -96 units per second squared. Once braking begins, it is replaced by the value
		 * AccelUtils returns for the current speed and the distance left to stopWorldX.
		 */
		float deceleration = -96;
		boolean hasFinished;
		boolean hasStartedAnimState;
		boolean hasStartedDecel;
		boolean hasRivalStoleCam;

		final float initialWorldX;
		final float endWorldX;
		final float stopWorldX;
		final float initialTimeRemaining;

		final WorldPos rivalRacerWorldPos;
		final Racer rivalRacer;
		final Opponent rivalOpponent;
		final Team team;
		final CameraTarget teamCamTarget;

		final RopeAnchor ropeAnchor;
		final Position position;
		final WorldPos worldPos;
		final WorldPos teamWorldPos;
		final TerrainCamera terrainCam;
		final CameraTarget cameraTarget;
		final RivalLayer2 rival;
		final int id;

		/**
		 * @param world world
		 * @param ropeAnchor rope anchor
		 * @param position position
		 * @param worldPos worldPos
		 * @param teamWorldPos teamWorldPos
		 * @param terrainCam terrainCam
		 * @param cameraTarget cameraTarget
		 * @param rival rival
		 * @param id id
		 */
		public RivalLayer2RaceEndAction(final World world, final RopeAnchor ropeAnchor, final Position position, final WorldPos worldPos,
				final WorldPos teamWorldPos, final TerrainCamera terrainCam, final CameraTarget cameraTarget, final RivalLayer2 rival, final int id) {

			final TagManager tagManager = world.getSystem(TagManager.class);
			// retrieve opponent entity and team entity
			final Entity rivalRacerEntity = tagManager.getEntity("RivalOpponent");
			rivalRacerWorldPos = wpMapper.get(rivalRacerEntity);
			rivalRacer = rivalRacerEntity.getComponent(Racer.class);
			rivalOpponent = rivalRacerEntity.getComponent(Opponent.class);

			final Entity teamEntity = tagManager.getEntity("Team");
			team = teamEntity.getComponent(Team.class);
			teamCamTarget = teamEntity.getComponent(CameraTarget.class);

			this.ropeAnchor = ropeAnchor;
			this.position = position;
			this.worldPos = worldPos;
			this.teamWorldPos = teamWorldPos;
			this.terrainCam = terrainCam;
			this.cameraTarget = cameraTarget;
			this.rival = rival;
			this.id = id;

			initialWorldX = worldPos.x;
			endWorldX = RaceTrackManager.getRaceTrack().endPos;
			// The rival comes to rest 426 units beyond the team's end destination.
			stopWorldX = team.endDest + 426;

			// Converts the opponent's remaining frames to seconds at 60 frames per second; for
			// example, 120 frames gives 2 s.
			initialTimeRemaining = rivalOpponent.framesUntilFinish / 60f;
		}

		@Override
		public void update(final World world) {
			if (RivalLayer2DisplaySystem.this.checkProcessing()) {
				// translate position to rope anchor position
				ropeAnchor.x = position.x + 75f;
				ropeAnchor.y = position.y + 10f;

				final float delta = world.delta;

				float v;
				final float prevWorldX = worldPos.x;
				// For the first half of the time the opponent still needs, the rival eases from
				// its start toward the racer with sineOut. With 2 s remaining, that phase lasts 1
				// s, and using elapsed + delta lets the eased position reach the racer's x on the
				// last frame of the phase.
				final float adjustDur = 0.5f * initialTimeRemaining;
				if (elapsed < adjustDur) {
					// ease toward the rival racer's position
					worldPos.x = Interpolation.sineOut.apply(initialWorldX, rivalRacerWorldPos.x, Range.clamp((elapsed + delta) / adjustDur));
				} else {
					// After the finish, the rival moves at its own speed until it passes
					// stopWorldX. Before the finish, it copies the racer's x exactly.
					if (hasFinished) {
						if (worldPos.x <= stopWorldX) {
							worldPos.x += speed * delta;
							if (hasStartedDecel) {
								speed += deceleration * delta;
							} else {
								// Before braking, speed closes 1.5% of the gap to 360 on each
								// frame; for example, 300 becomes 300.9. Braking starts once the
								// distance needed to stop at the current deceleration reaches the
								// distance left.
								speed += (360 - speed) * 0.015f;
								// start slowing down once the stop point is within braking distance
								final float decelDist = AccelUtils.getDistForAccel(speed, 0, deceleration);
								if (decelDist >= (stopWorldX - worldPos.x)) {
									hasStartedDecel = true;
									deceleration = AccelUtils.getAccelForDist(speed, 0, stopWorldX - worldPos.x);
								}
							}
						}
					} else {
						worldPos.x = rivalRacerWorldPos.x;
					}
				}
				// Velocity in units per second, taken from this frame's displacement. It feeds the
				// finish speed, the stopped check and the dogs' speed.
				v = (worldPos.x - prevWorldX) / delta;

				// The finish is detected when the racer reports finished or when the rival passes
				// the track's end. Speed starts from the velocity at that moment, so the motion
				// does not jump.
				if (!hasFinished && (rivalRacer.finished || worldPos.x > endWorldX)) {
					hasFinished = true;
					vAtFinish = v;
					speed = v;
				}

				final boolean isRivalFirstPlace = rivalRacer.place == 1;
				final float camStealDelay = isRivalFirstPlace ? 2.25f : 1f;
				// The camera moves to the rival once the player has been finished longer than the
				// delay (2.25 s if the rival is first, otherwise 1 s) and the rival is at least
				// 120 units ahead of the team.
				if (!hasRivalStoleCam && timeSincePlayerFinished > camStealDelay && worldPos.x - teamWorldPos.x >= 120) {
					hasRivalStoleCam = true;
					terrainCam.target = cameraTarget;
					terrainCam.overrideLerp = true;
					terrainCam.maintainVelocity = false;
					terrainCam.lerpOverrideVal = isRivalFirstPlace ? 0.04f : 0.07f;
					terrainCam.keepTiles = true;
				}

				// once stopped, the rival waves if first, otherwise gets mad
				final float animDelay = isRivalFirstPlace ? 3f : 2f;
				// Once the rival is no longer moving forward and enough time has passed since the
				// player finished, the rival reacts a further 1/3 s later. It waves if it is in
				// first place and gets mad otherwise, and its wind animations freeze from then on.
				if (v <= 0 && timeSincePlayerFinished > animDelay) {
					if (!hasStartedAnimState) {
						if (crossedTimeThresh(timeSinceRivalStopped, delta, 0.33333334f)) {
							rival.state = isRivalFirstPlace ? RivalLayer2.RivalLayer2State.WAVING : RivalLayer2.RivalLayer2State.MAD;
							hasStartedAnimState = true;
							rival.shouldBlockWindAnimations = true;
						}
						timeSinceRivalStopped += world.delta;
					}
				}

				// Sends the camera back to the team in one of two cases: 1/3 s after the mad
				// animation has returned the rival to IDLE, or 1.5 s into the wave. Both times
				// count from the stateTime reset in process.
				if (hasStartedAnimState && (rival.state == RivalLayer2.RivalLayer2State.IDLE && crossedTimeThresh(rival.stateTime, delta, 0.33333334f))
						|| (rival.state == RivalLayer2.RivalLayer2State.WAVING && crossedTimeThresh(rival.stateTime, delta, 1.5f))) {
					// camera goes back to the team
					terrainCam.target = teamCamTarget;
					terrainCam.overrideLerp = true;
					terrainCam.lerpOverrideVal = 0.07f;
				}

				if (team.raceEnding) {
					// timeSincePlayerFinished is exactly 0 only until the first ending frame adds
					// delta. On that frame, if the rival did not win, a flash is triggered over
					// the rival's extras, the Musher entity and the Dogs group.
					if (timeSincePlayerFinished == 0 && !isRivalFirstPlace) {
						final Bag<Entity> flashEntities = new Bag<Entity>();
						flashEntities.addAll(groupManager.getEntities(EXTRAS_GROUP));
						flashEntities.add(tagManager.getEntity("Musher"));
						flashEntities.addAll(groupManager.getEntities("Dogs"));
						world.getSystem(CameraFlashSystem.class).triggerFlash(3, flashEntities);
					}
					timeSincePlayerFinished += delta;
				}

				if (rivalRacer.finished) {
					timeSinceRivalFinished += delta;
				}

				// Each rival dog receives this frame's state. It is marked as stopping once
				// braking begins, its speed is set per frame at 60 fps (v / 60), and its spray
				// factor is 1 / (team size * 1.34); for example, four dogs give about 0.19.
				final ImmutableBag<Entity> dogsGroup = groupManager.getEntities(RIVAL_DOGS_GROUP);
				for (final Entity e : dogsGroup) {
					final RaceDog raceDog = rdMapper.get(e);
					raceDog.isTeamStopping = hasStartedDecel;
					raceDog.teamSpeed = v / 60;
					raceDog.spraySpeedFactor = 1f / ((team.size) * 2 * 0.67f);
				}

				elapsed += world.delta;
			}
		}
	}

	/**
	 * rival layer 2 race start action
	 */
	public class RivalLayer2RaceStartAction extends Update.Action {
		/**
		 * Uses the same timing rule as the cutscene: seconds count only once the rival is 240
		 * units ahead of the team.
		 */
		float elapsed;

		final RopeAnchor ropeAnchor;
		final Position position;
		final WorldPos worldPos;
		final WorldPos teamWorldPos;
		final TerrainCamera terrainCam;
		final RivalLayer2 rival;
		final int id;

		/**
		 * @param ropeAnchor rope anchor
		 * @param position position
		 * @param worldPos worldPos
		 * @param teamWorldPos teamWorldPos
		 * @param terrainCam terrainCam
		 * @param rival rival
		 * @param id id
		 */
		public RivalLayer2RaceStartAction(final RopeAnchor ropeAnchor, final Position position, final WorldPos worldPos, final WorldPos teamWorldPos,
				final TerrainCamera terrainCam, final RivalLayer2 rival, final int id) {
			this.ropeAnchor = ropeAnchor;
			this.position = position;
			this.worldPos = worldPos;
			this.teamWorldPos = teamWorldPos;
			this.terrainCam = terrainCam;
			this.rival = rival;
			this.id = id;
		}

		@Override
		public void update(final World world) {
			// Runs the same movement, spray and wince steps as the cutscene action, but without
			// the song change, the camera takeover, the wave or the race ending.
			if (RivalLayer2DisplaySystem.this.checkProcessing()) {
				// translate position to rope anchor position
				ropeAnchor.x = position.x + 75f;
				ropeAnchor.y = position.y + 10f;

				final float prevWorldX = worldPos.x;
				// speed goes from the peak down to a lower value over the first second after passing
				final float peakSpeed = 8f;
				final float lowSpeed = 3f;
				final float speed = Range.toRange(Range.clamp(elapsed / 1f), peakSpeed, lowSpeed);
				worldPos.x += (world.delta) * (speed) * 60;
				final int camStealDist = 240;
				final boolean hasPassed = worldPos.x - teamWorldPos.x >= camStealDist;

				if (crossedDistThresh(prevWorldX, worldPos.x, teamWorldPos.x, -120)) {
					// the rival sprays snow here
					SnowSprayFactory.createRivalSnowSpray(world, position);
					// also trigger sound effect
					SoundEffect.RIVAL_SPRAY.play();
				}

				final int dogDistOffset = 80;
				if (crossedDistThresh(prevWorldX, worldPos.x, teamWorldPos.x, DogFactory.getDogX(0, 3) - dogDistOffset)) {
					triggerDogYelp(0);
				}
				if (crossedDistThresh(prevWorldX, worldPos.x, teamWorldPos.x, DogFactory.getDogX(1, 3) - dogDistOffset)) {
					triggerDogYelp(1);
				}
				if (crossedDistThresh(prevWorldX, worldPos.x, teamWorldPos.x, DogFactory.getDogX(2, 3) - dogDistOffset)) {
					triggerDogYelp(2);
				}

				// remove the rival with its dogs and ropes
				if (crossedTimeThresh(elapsed, world.delta, 7f)) {
					// At 7 s after passing, deletes the rival together with all entities in
					// EXTRAS_GROUP, which are the dogs and ropes created with it.
					world.delete(id);
					for (final Entity e : groupManager.getEntities(EXTRAS_GROUP)) {
						e.deleteFromWorld();
					}
				}

				if (hasPassed) {
					elapsed += world.delta;
				}
			}
		}

		/**
		 * crossed distance threshold
		 * 
		 * @param prevX previous x
		 * @param x x
		 * @param destX x of destination
		 * @param distThres distance threshold
		 */
		boolean crossedDistThresh(final float prevX, final float x, final float destX, final float distThres) {
			// The same one-frame crossing test as the cutscene action: true only while the offset
			// moves from below the threshold to at or above it.
			return (x - destX) >= distThres && (prevX - destX) < distThres;
		}

		/**
		 * trigger dog yelp
		 * 
		 * @param i index of the dog in the team
		 */
		void triggerDogYelp(final int i) {
			// The Dogs group must hold at least i + 1 entities for get(i) to succeed.
			final Entity entity = groupManager.getEntities("Dogs").get(i);
			DogDisplaySystem.setHeadState(DogHeadState.WINCE, dhMapper.get(entity), true);
		}
	}

	static {
		// Runs when the class is initialized, after the bodyParts initializer above. The component
		// constructor reads this color for the sledpack tint.
		rivalRedColor = Color.valueOf("911616");
	}
}
