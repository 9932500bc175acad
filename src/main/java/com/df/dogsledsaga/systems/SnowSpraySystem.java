/*
 * Animates snow-spray particle bursts. Each flake steps by its last movement (current minus
 * previous position) plus gravity, and is shown while y > 0 and hidden once it reaches 0. When
 * every flake is down, the entity is deleted if autoDelete is set, or else marked dead if
 * shouldSetDead is set. A dead spray is skipped until retriggerDogSnowSpray revives it with fresh
 * flakes and a new position.
 */
package com.df.dogsledsaga.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.dogs.SnowSpray;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.enums.TerrainLayerList;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.utils.WorldPosUtils;

public class SnowSpraySystem extends GamePausableProcessingSystem {
	ComponentMapper<Position> pMapper;
	ComponentMapper<WorldPos> wpMapper;
	ComponentMapper<SnowSpray> ssMapper;

	public SnowSpraySystem (IPausableScreen raceScreen) {
		super(Aspect.all(SnowSpray.class), raceScreen);
	}

	@Override protected void process (int e) {
		SnowSpray snowSpray = ssMapper.get(e);
		if (!snowSpray.dead) {
			NestedSprite ns = snowSpray.ns;
			// Gravity is multiplied by d × 60, so grav is the per-frame amount at 60 frames per
			// second.
			float d = world.getDelta();
			int deadParticles = 0, count = snowSpray.flakes.size;
			for (int i = 0; i < count; i++) {
				SnowSpray.Flake flake = snowSpray.flakes.get(i);
				if (flake.y > 0) {
					float tempX = flake.x;
					float tempY = flake.y;
					// For example, with x 0.5 and prevX 0, the next x is 1.0. With y 0.5, prevY 0,
					// grav -0.1 and d 1/60, the next y is 0.9.
					flake.x += (flake.x - flake.prevX);
					flake.y += (flake.y - flake.prevY) + flake.grav * d * 60;
					flake.prevX = tempX;
					flake.prevY = tempY;

					// Sprite index i belongs to flake index i.
					ns.setSpritePos(i, flake.x, flake.y);
					ns.setSpriteVisible(i, true);
				} else {
					deadParticles++;
					ns.setSpriteVisible(i, false);
				}
			}
			// With no flakes, both values are 0, so the spray is deleted or marked dead at once.
			if (deadParticles == count) {
				if (snowSpray.autoDelete) world.delete(e);
				else if (snowSpray.shouldSetDead) snowSpray.dead = true;
			}
		}
	}

	/**
	 * Restarts every flake near the origin, with ranges scaled by teamSpeedRatio. A ratio of 1
	 * gives x in 0.5–2.4 and y in 0.25–0.95, while 0.5 gives x in 0–1.2 and y in 0.25–0.475. It
	 * then sets the position and derives WorldPos on layer L2.
	 */
	public void retriggerDogSnowSpray (int id, float x, float y, float teamSpeedRatio, TerrainCamera camera) {
		SnowSpray snowSpray = ssMapper.get(id);
		snowSpray.dead = false;
		NestedSprite ns = snowSpray.ns;
		for (int i = 0; i < snowSpray.flakes.size; i++) {
			SnowSpray.Flake flake = snowSpray.flakes.get(i);
			float spriteX = Rand.range(.5f - (1 - teamSpeedRatio), 2.4f * teamSpeedRatio);
			float spriteY = Rand.range(.25f, .95f * teamSpeedRatio);
			// With the previous position at 0, the first step moves each flake by its full start
			// offset, flinging it outward and upward.
			flake.prevY = 0;
			flake.prevX = 0;
			flake.x = spriteX;
			flake.y = spriteY;
			ns.setSpritePos(i, spriteX, spriteY);
			ns.setSpriteVisible(i, true);
		}
		Position position = pMapper.get(id);
		position.set(x, y);
		WorldPosUtils.setupWorldPosFromScreenPos(wpMapper.get(id), position, camera, TerrainLayerList.L2);
	}

}
