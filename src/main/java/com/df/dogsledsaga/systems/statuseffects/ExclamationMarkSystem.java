/*
 * Shows an exclamation-mark sprite over a dog while its ExclamationMark is active, fading and
 * sliding it in and out over ANIM_DUR. The mark lives on a separate display entity that is created
 * on first processing and tied to the dog's Position through ParentPosition. Its offset is set
 * each frame from the dog's DogFoodCollision hit point. Spawn and despawn timers refill each
 * other, so every activation or deactivation plays a full animation.
 */
package com.df.dogsledsaga.systems.statuseffects;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.World;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.c.dogs.DogFoodCollision;
import com.df.dogsledsaga.c.dogs.statuseffects.ExclamationMark;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;
import com.df.dogsledsaga.utils.Tweens;

public class ExclamationMarkSystem extends GamePausableProcessingSystem {
	private static final float ANIM_DUR = 1f / 3f;
	
	ComponentMapper<Display> dMapper;
	ComponentMapper<DogFoodCollision> dfcMapper;
	ComponentMapper<ExclamationMark> exmMapper;
	ComponentMapper<Position> pMapper;
	ComponentMapper<ParentPosition> ppMapper;

	public ExclamationMarkSystem(IPausableScreen screen) {
		super(Aspect.all(ExclamationMark.class), screen);
	}

	@Override
	protected void process(int e) {
		ExclamationMark excMark = exmMapper.get(e);
		// Creating the mark here requires the dog entity to have a Position; the display entity is
		// then reused for every later activation.
		if (excMark.displayEntity == null) {
			excMark.displayEntity = createDisplayEntity(world, pMapper.get(e));
		}
		
		boolean active = excMark.active;
		if (active) {
			if (excMark.spawnTimer > 0) {
				excMark.spawnTimer = Math.max(excMark.spawnTimer - world.delta, 0f);
				// prog climbs from 0 to 1 as the timer drains; for example, after one 1/60 s frame
				// the timer is about 0.317 and prog about 0.05.
				float prog = 1f - (excMark.spawnTimer / ANIM_DUR);
				
				Display display = dMapper.get(excMark.displayEntity);
				display.alpha = Range.limit(prog, 0f, 1f);
				display.visible = true;
				excMark.offset = (int)Tweens.easeOutCube(prog, ExclamationMark.OFFSET_RANGE, -ExclamationMark.OFFSET_RANGE, 1f);
			}
			// Refilled on every active frame, so a later deactivation always fades over the full
			// ANIM_DUR.
			excMark.despawnTimer = ANIM_DUR;
		} else {
			if (excMark.despawnTimer > 0) {
				excMark.despawnTimer -= world.delta;
				
				// The sprite is hidden only once the timer drops below zero; until then alpha
				// equals despawnTimer / ANIM_DUR.
				if (excMark.despawnTimer < 0) {
					dMapper.get(excMark.displayEntity).visible = false;
				} else {
					float prog = 1f - (excMark.despawnTimer / ANIM_DUR);
					dMapper.get(excMark.displayEntity).alpha = 1 - prog;
					excMark.offset = (int)Tweens.easeInCube(prog, 0, ExclamationMark.OFFSET_RANGE, 1f);
				}
				
				
			}
			// Refilled while inactive, so the next activation replays the spawn starting from
			// alpha 0.
			excMark.spawnTimer = ANIM_DUR;
		}
		
		// Position is updated only while the mark can be seen, and this needs a DogFoodCollision
		// on the entity. x sits 3 left of the hit point and y moves with the animated offset.
		if (active || excMark.despawnTimer > 0) {
			ParentPosition parentPosition = ppMapper.get(excMark.displayEntity);
			
			DogFoodCollision collision = dfcMapper.get(e);
			parentPosition.xOffset = collision.hitX - 3;
			parentPosition.yOffset = collision.hitY + excMark.offset;
		}
	}
	
	/**
	 * Builds the hidden, red-tinted mark sprite at team depth; the returned entity follows dogPos
	 * through ParentPosition and carries its own Position.
	 */
	public static Entity createDisplayEntity(World world, Position dogPos) {
		Entity e = world.createEntity();
		
		Sprite sprite = DogSledSaga.instance.atlasManager.createSprite("overhead-exclamation", LightingScheme.LightLayer.NONE);
		sprite.setColor(Color.RED);
		
		Display display = e.edit().create(Display.class);
		display.displayable = sprite;
		display.visible = false;
		display.z = ZList.TEAM;
		
		ParentPosition parentPosition = new ParentPosition(dogPos);
		e.edit().add(parentPosition);
		
		e.edit().create(Position.class);
		
		return e;
	}
}
