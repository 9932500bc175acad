/*
 * Per-musher-type offset tables indexed by body-part state, with getters that choose entries from
 * a Musher's current states. Some getters return one shared static Vector2, so each result must be
 * used or copied before the next such call. Others return the table element itself, and changing
 * it changes the table.
 */
package com.df.dogsledsaga.c.musher;

import com.badlogic.gdx.math.Vector2;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.enums.states.MusherLegState;

public class MusherCoordinates {
	public Vector2[] torsoOffsetByLeg;
	public Vector2[] headOffsetByTorso;
	public Vector2[] armOffsetByTorso;
	public Vector2[] armOffsetByLeg;
	public Vector2[] flatSledOffsetByLeg;
	public Vector2[] tiltedSledOffsetByLeg;

	public Vector2 getHeadOffset(Musher musher) {
		return headOffsetByTorso[musher.torsoState.ordinal()];
	}

	/**
	 * Scratch vector overwritten by getLeftArmOffset, getTiltedSledOffset and getRightArmOffset
	 * while grabbing.
	 */
	private static final Vector2 tmp = new Vector2();

	public Vector2 getLeftArmOffset(Musher musher) {
		return tmp.set(armOffsetByTorso[musher.torsoState.ordinal()]).add(armOffsetByLeg[getLegIndex(musher)]);
	}

	public Vector2 getRightArmOffset(Musher musher) {
		// While grabbing, the right arm adds the leg offset to the torso offset like the left arm;
		// otherwise it uses only the torso entry.
		return musher.rightArmState.grabbing() ? tmp.set(armOffsetByTorso[musher.torsoState.ordinal()]).add(armOffsetByLeg[getLegIndex(musher)]) : armOffsetByTorso[musher.torsoState.ordinal()];
	}

	public Vector2 getTorsoOffset(Musher musher) {
		return torsoOffsetByLeg[getLegIndex(musher)];
	}

	public Vector2 getFlatSledOffset(Musher musher) {
		// The sled tables are indexed by legState ordinal, not getLegIndex, so all PUSH_OFF frames
		// share one entry.
		return flatSledOffsetByLeg[musher.legState.ordinal()];
	}

	public Vector2 getTiltedSledOffset(Musher musher) {
		// Adds FRAME_TILTED's position within sledNS, plus 2 on x, to the tilted table entry.
		float tiltOffsetX = musher.sledNS.getSpriteX(Musher.SledPart.FRAME_TILTED.ordinal()) + 2;
		float tiltOffsetY = musher.sledNS.getSpriteY(Musher.SledPart.FRAME_TILTED.ordinal());
		return tmp.set(tiltedSledOffsetByLeg[musher.legState.ordinal()]).add(tiltOffsetX, tiltOffsetY);
	}

	/**
	 * In PUSH_OFF the current animation frame is added, so its frames use consecutive slots from
	 * its ordinal: ordinal 2 on frame 1 gives index 3. Tables indexed this way need those extra
	 * slots.
	 */
	public static int getLegIndex(Musher musher) {
		int index = musher.legState.ordinal();
		if (musher.legState == MusherLegState.PUSH_OFF) {
			index += ((AnimatedSprite) musher.currentLegs).getCurrentFrame();
		}
		return index;
	}
}
