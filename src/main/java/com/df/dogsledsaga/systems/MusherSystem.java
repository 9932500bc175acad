/*
 * Drives each musher entity's animation every frame. It advances the head, torso, leg, arm and
 * knot animations at a rate scaled by team speed and wind. It switches the sled between flat and
 * tilted poses around a jump, starts head turns and the thumbs-up when the team places or finishes
 * first, and keeps the rope anchor fixed to the musher. The team, racer, camera target, wind and
 * terrain camera are cached by tag in begin. Any of them may be missing, and process falls back to
 * defaults when they are null. setForceUpdate and setPlayAnimations let callers force sprite
 * repositioning or freeze the animations.
 */
package com.df.dogsledsaga.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.math.Vector2;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.camera.CameraTarget;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.musher.Musher;
import com.df.dogsledsaga.c.team.Jumper;
import com.df.dogsledsaga.c.team.Racer;
import com.df.dogsledsaga.c.team.RopeAnchor;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.c.track.trackEntities.Wind;
import com.df.dogsledsaga.enums.states.MusherHeadState;
import com.df.dogsledsaga.enums.states.MusherLegState;
import com.df.dogsledsaga.enums.states.MusherRightArmState;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.utils.Objects;

public class MusherSystem extends GamePausableProcessingSystem {
	ComponentMapper<Musher> mm;
	ComponentMapper<Position> pMapper;
	ComponentMapper<RopeAnchor> raMapper;
	ComponentMapper<Jumper> jMapper;

	/**
	 * These are filled from tagged entities and stay null until their tag is registered. Once set
	 * they are never looked up again.
	 */
	private Team team;
	private Wind wind;
	private CameraTarget cameraTarget;
	private TerrainCamera terrainCam;
	private Racer racer;

	/**
	 * Team speed as of the last frame in which the camera condition held. It is used to spot the
	 * frame in which the team comes to a stop.
	 */
	private float prevTeamSpeed;
	private boolean forceUpdate;
	private boolean playAnimations = true;

	public MusherSystem (IPausableScreen screen) {
		super(Aspect.all(Musher.class), screen);
	}

	public MusherSystem () {
		this(null);
	}

	/**
	 * Each lookup is retried every frame while its field is still null, so entities tagged later
	 * are still picked up.
	 */
	@Override protected void begin () {
		TagManager tagManager = world.getSystem(TagManager.class);
		if (team == null && tagManager.isRegistered("Team")) {
			Entity e = tagManager.getEntity("Team");
			team = e.getComponent(Team.class);
			racer = e.getComponent(Racer.class);
			cameraTarget = e.getComponent(CameraTarget.class);
		}
		if (wind == null && tagManager.isRegistered("Wind"))
			wind = tagManager.getEntity("Wind").getComponent(Wind.class);
		if (terrainCam == null && tagManager.isRegistered("Terrain"))
			terrainCam = tagManager.getEntity("Terrain").getComponent(TerrainCamera.class);
	}

	@Override protected void process (int e) {
		// The delta is capped at 0.1 seconds (100 × 1/1000), so one long frame does not make the
		// animations jump far ahead.
		float delta = Math.min(100f * 1f/1000f, world.getDelta());
		Musher musher = mm.get(e);
		Position position = pMapper.get(e);
		RopeAnchor ropeAnchor = raMapper.get(e);
		Jumper jumper = jMapper.get(e);

		float windCoefficient;
		if (wind == null) windCoefficient = 1;
		else windCoefficient = Range.toRange(wind.strength / Wind.MAX_STRENGTH, 1f, 2f);
		// For example, a team speed of 3 with a coefficient of 1.5 gives 4.5. With no team, 4 is
		// used as the speed.
		float breezeCoefficient = (team != null ? team.speed : 4f) * windCoefficient;
		if (playAnimations) {
			musher.headState.update(musher, delta, breezeCoefficient);
			musher.torsoState.update(musher, delta, breezeCoefficient);
			musher.legState.update(musher, delta, breezeCoefficient);
			// The right arm gets no breeze factor, so wind and speed do not change its pace.
			musher.rightArmState.update(musher, delta);
			musher.knotDisplay.advanceTime((delta * breezeCoefficient * .2f));
		}

		// Start turning head if placed
		if (team != null) {
			if ((racer.placedUp || racer.placedDown) && team.raceActive) MusherHeadState.TURNING_AWAY.start(musher);
			// This only applies while the terrain camera follows this team's camera target and the
			// musher is more than 8 units past the screen origin.
			if (terrainCam != null && Objects.equals(terrainCam.target, cameraTarget) && position.x > GameRes.screenOriginX + 8) {
				// The speed test is true only on the frame the speed drops to zero, and the THUMB
				// check keeps this from firing again once the thumbs-up has started.
				if (racer.finished && racer.place == 1 && team.speed == 0 && prevTeamSpeed != 0 && musher.rightArmState != MusherRightArmState.THUMB) {
					MusherHeadState.TURNING_TOWARDS.start(musher);
					MusherRightArmState.THUMB.start(musher);
				}
				// prevTeamSpeed is updated only while the camera condition above holds.
				prevTeamSpeed = team.speed;
			}
		}

		// Sledpack / jump animation
		if (musher.sledState == Musher.SledState.FLAT) {
			// The sled tilts while the jumper's remaining-frame fraction is inside the 0.55–0.95
			// window. The sledpack only animates while the sled is flat.
			if (jumper != null && Range.check(jumper.framesLeft / Jumper.JUMP_FRAMES, 0.55f, 0.95f)) { // jump animaions
				musher.sledState = Musher.SledState.TILTED;
				setSledNSVisiblity(musher);
				MusherLegState.JUMP_PRECROUCH.start(musher, true);
			} else if (playAnimations) musher.sledpackAnimSprite.advanceTime((delta * breezeCoefficient * .2f));
		} else if (jumper != null && !Range.check(jumper.framesLeft / Jumper.JUMP_FRAMES, 0.55f, 0.95f)) { // reset to flat legs
			musher.sledState = Musher.SledState.FLAT;
			setSledNSVisiblity(musher);
			// The update is called with zero delta and zero coefficient, so the leg state is
			// refreshed without advancing animation time.
			musher.legState.update(musher, 0, 0);
		}

		if (forceUpdate) updateAllPositions(musher);
		musher.airborne = jumper != null && jumper.height > 0;

		// The rope anchor is rewritten every frame at a fixed offset of (+75, +10) from the
		// musher's position.
		ropeAnchor.x = position.x + 75f;
		ropeAnchor.y = position.y + 10f;
	}

	/**
	 * Places the head, both arms, torso and whole-musher sprites at offsets from
	 * musher.coordinates. The head also adds the master head offsets, and the body offset depends
	 * on whether the sled is tilted.
	 */
	private void updateAllPositions (Musher musher) {
		Vector2 headOffset = musher.coordinates.getHeadOffset(musher);
		musher.headDisplay.setSpritePos(0, headOffset.x + musher.masterHeadOffsetX, headOffset.y + musher.masterHeadOffsetY);
		Vector2 leftArmOffset = musher.coordinates.getLeftArmOffset(musher);
		musher.leftArmDisplay.setSpritePos(0, leftArmOffset.x, leftArmOffset.y);
		Vector2 rightArmOffset = musher.coordinates.getRightArmOffset(musher);
		musher.rightArmDisplay.setSpritePos(0, rightArmOffset.x, rightArmOffset.y);
		Vector2 torsoOffset = musher.coordinates.getTorsoOffset(musher);
		musher.musherDisplay.setSpritePos(Musher.MusherPart.TORSO.ordinal(), torsoOffset.x, torsoOffset.y);
		Vector2 bodyOffset;
		if (musher.sledState == Musher.SledState.TILTED) bodyOffset = musher.coordinates.getTiltedSledOffset(musher);
		else bodyOffset = musher.coordinates.getFlatSledOffset(musher);
		musher.fullDisplay.setSpritePos(Musher.FullDisplayPart.MUSHER.ordinal(), bodyOffset.x, bodyOffset.y);
	}

	/**
	 * Child sprites alternate: even indices are visible when the sled is flat and odd ones when it
	 * is tilted. For example, with 4 children and a flat sled, children 0 and 2 are shown.
	 */
	public static void setSledNSVisiblity (Musher musher) {
		boolean flatSled = musher.sledState == Musher.SledState.FLAT;
		for (int i = 0; i < musher.sledNS.getChildCount(); i++)
			musher.sledNS.setSpriteVisible(i, (i % 2 == 0) == flatSled);
	}

	public void setForceUpdate (boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public void setPlayAnimations (boolean b) {
		playAnimations = b;
	}

	public boolean getPlayAnimations () {
		return playAnimations;
	}

}
