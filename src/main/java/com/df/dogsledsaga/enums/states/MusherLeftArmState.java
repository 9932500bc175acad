/*
 * Selects the musher's left-arm pose. Each constant names an atlas region suffix, and start
 * records the pose and its cached sprite on the musher, then places that sprite on the left-arm
 * display. NONE has no region, so it yields a null sprite.
 */
package com.df.dogsledsaga.enums.states;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.musher.Musher;
import com.df.dogsledsaga.display.displayables.Sprite;

public enum MusherLeftArmState {
	NONE(null),
	DOWN("-leftarm-down"),
	DOWN_BENT("-leftarm-down-bent"),
	STRAIGHT("-leftarm-straight"),
	UP("-leftarm-up"),
	STRAIGHT_BENT("-leftarm-straight-bent");

	MusherLeftArmState(String spriteName) {
		this.spriteName = spriteName;
	}

	public Sprite getSprite(String name) {
		return this.spriteName != null
				? DogSledSaga.instance.atlasManager.createSprite(name + this.spriteName, LightingScheme.LightLayer.LAYER2)
				: null;
	}

	private String spriteName;

	public void start(Musher musher) {
		start(musher, musher.coordinates.getLeftArmOffset(musher));
	}

	public void start(Musher musher, Vector2 offset) {
		// The int cast truncates offsets toward zero, so (3.7, -2.5) places the arm at (3, -2).
		start(musher, (int)offset.x, (int)offset.y);
	}

	public void start(Musher musher, int x, int y) {
		musher.leftArmState = this;
		musher.currentLeftArm = musher.spritesPerLeftArmState.get(this);
		// NONE's cached sprite is null. The tint step is skipped, but null is still put on the
		// display and its position is still set.
		if (musher.currentLeftArm != null)
			musher.currentLeftArm.setLightenColor(Color.BLACK);
		musher.leftArmDisplay.setSprite(0, musher.currentLeftArm);
		musher.leftArmDisplay.setSpritePos(0, x, y);
	}
}
