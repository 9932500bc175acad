/*
 * Component that builds and holds a musher's layered sprite tree and the animation state of each
 * body part. The constructor loads one sprite per state for the head, torso, arms and legs into
 * EnumMaps. It nests these into torso, musher, sled and full displays, then starts the leg and
 * head states. The current state enums pick the active sprite from each map, and MusherCoordinates
 * turns those states into offsets that position the parts.
 */
package com.df.dogsledsaga.c.musher;

import com.artemis.Component;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.enums.MusherType;
import com.df.dogsledsaga.enums.SledType;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.enums.states.MusherHeadState;
import com.df.dogsledsaga.enums.states.MusherLeftArmState;
import com.df.dogsledsaga.enums.states.MusherLegState;
import com.df.dogsledsaga.enums.states.MusherRightArmState;
import com.df.dogsledsaga.enums.states.MusherTorsoState;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screenlayout.supportpack.SledPackColorEditSupportPack;
import com.df.dogsledsaga.systems.MusherSystem;
import com.df.dogsledsaga.utils.ColorUtils;
import com.df.dogsledsaga.utils.DateUtils;

import java.util.EnumMap;

public class Musher extends Component {
	/**
	 * The constructor sets this to -8 for the ORIGINAL type at Halloween; otherwise it leaves it
	 * at 0.
	 */
	public int masterHeadOffsetX;
	public int masterHeadOffsetY;

	public MusherHeadState headState;
	public MusherTorsoState torsoState;
	public MusherRightArmState rightArmState;
	public MusherLeftArmState leftArmState;
	public MusherLegState legState;
	public SledState sledState;

	public float headStateTime;
	public float torsoStateTime;
	public float rightArmStateTime;
	public float legStateTime;
	public boolean airborne;

	public EnumMap<MusherHeadState, AnimatedSprite> spritesPerHeadState;
	public AnimatedSprite currentHead;
	public NestedSprite headDisplay;

	public EnumMap<MusherTorsoState, Sprite> spritesPerTorsoState;
	public Sprite currentTorso;
	public NestedSprite torsoBaseDisplay;

	public EnumMap<MusherRightArmState, Sprite> spritesPerRightArmState;
	public Sprite currentRightArm;
	public NestedSprite rightArmDisplay;

	public EnumMap<MusherLeftArmState, Sprite> spritesPerLeftArmState;
	public Sprite currentLeftArm;
	public NestedSprite leftArmDisplay;

	public NestedSprite torsoDisplay;

	public EnumMap<MusherLegState, Sprite> spritesPerLegsState;
	public Sprite currentLegs;
	public NestedSprite legsDisplay;

	public AnimatedSprite sledpackAnimSprite;
	public NestedSprite sledNS;
	public AnimatedSprite knotDisplay;
	public NestedSprite musherDisplay;

	public NestedSprite fullDisplay;

	public enum SledState {
		FLAT, TILTED;
	}

	/**
	 * Declared in the same order that fullDisplay's children are added: sled, knot, musher.
	 */
	public enum FullDisplayPart {
		SLED, KNOT, MUSHER;
	}

	/**
	 * Declared in the same order that musherDisplay's children are added: legs, then torso.
	 */
	public enum MusherPart {
		LEGS, TORSO;
	}

	/**
	 * Declared in the same order that torsoDisplay's children are added: left arm, base, head,
	 * right arm.
	 */
	public enum TorsoPart {
		LEFT_ARM, BASE, HEAD, RIGHT_ARM;
	}

	/**
	 * Matches sledNS's six children in add order; the two funding-logo slots hold null, and
	 * getTiltedSledOffset reads FRAME_TILTED's position by its ordinal.
	 */
	public static enum SledPart {
		PACK, PACK_TILTED, FUNDING_LOGO, FUNDING_LOGO_TILTED, FRAME, FRAME_TILTED
	}

	public MusherType type;
	public MusherCoordinates coordinates;

	public SoundEffect[] jumpSounds;
	public SoundEffect forwardSound;
	public SoundEffect backSound;

	/**
	 * Uses the original musher and sled types; the null colour selects the default sledpack art.
	 */
	public Musher() {
		this(MusherType.ORIGINAL, SledType.ORIGINAL, null);
	}

	public Musher(MusherType type) {
		this(type, SledType.ORIGINAL, null);
	}

	/**
	 * Fields are set in dependency order: states before the sprites looked up from them, sprites
	 * before the nested displays holding them, and all parts before the coordinates offsets, which
	 * read legState and currentLegs. A non-null sledpackColor switches to the custom pack art
	 * tinted with that colour.
	 */
	public Musher(MusherType type, SledType sledType, float[] sledpackColor) {
		jumpSounds = type.getJumpSounds();
		forwardSound = type.getForwardSound();
		backSound = type.getBackSound();

		this.type = type;
		coordinates = type.getCoordinates();
		headState = MusherHeadState.IDLE;
		torsoState = MusherTorsoState.STRAIGHT;
		rightArmState = MusherRightArmState.GRAB_DOWN;
		leftArmState = MusherLeftArmState.DOWN;
		legState = MusherLegState.PUSH_OFF;
		sledState = SledState.FLAT;

		spritesPerHeadState = new EnumMap<MusherHeadState, AnimatedSprite>(MusherHeadState.class);
		// Halloween is judged from the saved team data, so SaveDataManager must already hold team
		// data when a Musher is built.
		final boolean isHalloween = DateUtils.isHalloween(SaveDataManager.get().getTeamData());
		if (isHalloween && MusherType.ORIGINAL.equals(type)) {
			masterHeadOffsetX = -8;
		}
		// For a data name "x", the head prefix is "musher-x-head", or "musher-x-head-halloween"
		// during Halloween; each head state's animated sprite is looked up from it.
		final String headPrefix = "musher-" + type.getDataName() + "-head" + (isHalloween ? "-halloween" : "");
		for (MusherHeadState headState : MusherHeadState.values()) {
			AnimatedSprite sprite = headState.getAnimatedSprite(headPrefix);
			sprite.setOrigin(0, 0);
			spritesPerHeadState.put(headState, sprite);
		}
		currentHead = spritesPerHeadState.get(headState);
		// Unlike the torso and arm displays, no sprite is added to headDisplay here, though it
		// still takes the HEAD slot in torsoDisplay.
		headDisplay = new NestedSprite();

		spritesPerTorsoState = new EnumMap<MusherTorsoState, Sprite>(MusherTorsoState.class);
		final String torsoPrefix = "musher-" + type.getDataName();
		for (MusherTorsoState torsoState : MusherTorsoState.values()) {
			Sprite sprite = torsoState.getSprite(torsoPrefix);
			sprite.setOrigin(0, 0);
			spritesPerTorsoState.put(torsoState, sprite);
		}
		currentTorso = spritesPerTorsoState.get(torsoState);
		torsoBaseDisplay = new NestedSprite();
		torsoBaseDisplay.addSprite(currentTorso);

		spritesPerRightArmState = new EnumMap<MusherRightArmState, Sprite>(MusherRightArmState.class);
		for (MusherRightArmState rightArmState : MusherRightArmState.values()) {
			Sprite sprite = rightArmState.getSprite(torsoPrefix);
			sprite.setOrigin(0, 0);
			spritesPerRightArmState.put(rightArmState, sprite);
		}
		currentRightArm = spritesPerRightArmState.get(rightArmState);
		rightArmDisplay = new NestedSprite();
		rightArmDisplay.addSprite(currentRightArm);

		spritesPerLeftArmState = new EnumMap<MusherLeftArmState, Sprite>(MusherLeftArmState.class);
		for (MusherLeftArmState leftArmState : MusherLeftArmState.values()) {
			Sprite sprite = leftArmState.getSprite(torsoPrefix);
			// getSprite can yield null for a left-arm state; the origin call is skipped, but the
			// null is still stored in the map.
			if (sprite != null) sprite.setOrigin(0, 0);
			spritesPerLeftArmState.put(leftArmState, sprite);
		}
		currentLeftArm = spritesPerLeftArmState.get(leftArmState);
		leftArmDisplay = new NestedSprite();
		leftArmDisplay.addSprite(currentLeftArm);

		torsoDisplay = new NestedSprite();
		torsoDisplay.addSprite(leftArmDisplay);
		torsoDisplay.addSprite(torsoBaseDisplay);
		torsoDisplay.addSprite(headDisplay);
		torsoDisplay.addSprite(rightArmDisplay);

		spritesPerLegsState = new EnumMap<MusherLegState, Sprite>(MusherLegState.class);
		for (MusherLegState legsState : MusherLegState.values()) {
			Sprite sprite = legsState.getSprite(torsoPrefix);
			// The same null handling applies to leg states; currentLegs comes from legState, and
			// getLegIndex casts it to AnimatedSprite during PUSH_OFF.
			if (sprite != null) sprite.setOrigin(0, 0);
			spritesPerLegsState.put(legsState, sprite);
		}
		currentLegs = spritesPerLegsState.get(legState);
		legsDisplay = new NestedSprite();
		legsDisplay.addSprite(currentLegs);

		final String sledpackName = sledpackColor == null ? "sledpack-default" : "sledpack-custom";
		final String frameSpriteName = sledType.getSpriteName();

		final Array<TextureAtlas.AtlasRegion> packRegions = TextureAtlasManager.get().findRegions(sledpackName);
		// The last atlas region is popped off as the single jump-pack frame, and the remaining
		// regions become the pack animation.
		final TextureAtlas.AtlasRegion jumpPack = packRegions.pop();
		sledpackAnimSprite = new AnimatedSprite(packRegions);
		sledpackAnimSprite.setLightIndex(LightingScheme.LightLayer.LAYER2.ordinal());
		sledpackAnimSprite.setOrigin(0, 0);
		sledNS = new NestedSprite();
		sledNS.addSprite(sledpackAnimSprite);
		final Sprite sledpackJumpSprite = new Sprite.AtlasSprite(jumpPack);
		sledpackJumpSprite.setLightIndex(LightingScheme.LightLayer.LAYER2.ordinal());
		sledpackJumpSprite.setOrigin(0, 0);
		// The jump pack sits at (2, -19) within sledNS, the same offset the tilted frame uses
		// below.
		sledNS.addSprite(sledpackJumpSprite, 2, -19);

		// Two null placeholders fill the FUNDING_LOGO slots, so the frames land at the FRAME and
		// FRAME_TILTED ordinals, 4 and 5.
		sledNS.addSprite(null);
		sledNS.addSprite(null);

		if (sledpackColor != null) {
			// The stored colour is converted to true HSV and then to RGB. The layer-2 light is
			// applied first only when shouldApplyLightBeforeShift allows it, and the same colour
			// tints both pack sprites.
			sledpackColor = SledPackColorEditSupportPack.toTrueHSV(new float[3], sledpackColor);
			Color light = TextureAtlasManager.get().getLightingScheme().getByLayer(LightingScheme.LightLayer.LAYER2);
			Color color = ColorUtils.HSVtoRGB(sledpackColor[0], sledpackColor[1], sledpackColor[2]);
			if (ColorUtils.shouldApplyLightBeforeShift(light)) ColorUtils.applyLight(color, light);
			sledpackAnimSprite.setColor(color);
			sledpackJumpSprite.setColor(color);
		}

		// Atlas frame 0 fills the FRAME slot and frame 1 fills the FRAME_TILTED slot, both lit on
		// layer 2.
		Sprite sledFrame = TextureAtlasManager.get().createSprite(frameSpriteName, 0, LightingScheme.LightLayer.LAYER2);
		sledFrame.setOrigin(0, 0);
		sledNS.addSprite(sledFrame);
		Sprite sledJumpFrame = TextureAtlasManager.get().createSprite(frameSpriteName, 1, LightingScheme.LightLayer.LAYER2);
		sledJumpFrame.setOrigin(0, 0);
		sledNS.addSprite(sledJumpFrame, 2, -19);
		// Runs only after all six sled children exist.
		MusherSystem.setSledNSVisiblity(this);

		knotDisplay = DogSledSaga.instance.atlasManager.createAnimatedSprite("knot", LightingScheme.LightLayer.LAYER2);
		knotDisplay.setOrigin(0, 0);

		musherDisplay = new NestedSprite();
		musherDisplay.addSprite(legsDisplay);
		// The torso offset depends on legState and, during PUSH_OFF, on the current leg frame, so
		// the legs must be set up before this call.
		Vector2 offset = coordinates.getTorsoOffset(this);
		musherDisplay.addSprite(torsoDisplay, offset.x, offset.y);

		fullDisplay = new NestedSprite();
		fullDisplay.addSprite(sledNS);
		// The knot is fixed at (68, 6), and the musher starts at the flat-sled offset for its leg
		// state, matching sledState FLAT.
		fullDisplay.addSprite(knotDisplay, 68, 6);
		offset = coordinates.getFlatSledOffset(this);
		fullDisplay.addSprite(musherDisplay, offset.x, offset.y);
		fullDisplay.setIntOrigin(true);
		// The origin is the horizontal centre, truncated to an int, at y 0; a width of 101 gives
		// an origin x of 50.
		fullDisplay.setOrigin((int) (fullDisplay.getWidth() / 2f), 0);

		// The leg and head states start only after the whole sprite tree and its offsets are
		// built.
		legState.start(this, true);
		headState.start(this);
	}
}
