/*
 * Builds a breath-puff entity in front of a dog's head, on the team's depth layer. The entity
 * follows the team. The `Breath` component records where the puff started and its speed, and it
 * holds both sprite sizes. The factory wires one of those sprites into `Display`.
 */
package com.df.dogsledsaga.factories;

import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.worldpos.FollowsTeam;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.enums.TerrainLayerList;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.enums.dogfields.traits.BreedType;
import com.df.dogsledsaga.systems.race.BreathSystem;
import com.df.dogsledsaga.utils.WorldPosUtils;

public class BreathFactory {
	public static Entity createBreath(World world, Position dogPos, BreedType breed, TerrainCamera camera, int level) {
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();

		BreathSystem.Breath breath = e.create(BreathSystem.Breath.class);
		// Start point is the dog position plus fixed offsets and the breed's offsets; dog x 100
		// with width offset 4 gives 162.
		breath.startX = dogPos.x + 58 + breed.getWidthOffset();
		breath.startY = dogPos.y + 7 + breed.getHeightOffset();
		breath.xSpeed = 6;
		// Only level 2 gives a big breath; every other level is small.
		breath.big = level == 2;

		Position position = e.create(Position.class);
		position.set(breath.startX, breath.startY);
		// The world position is derived from the screen position just set, so `Position` must be
		// filled first.
		WorldPosUtils.setupWorldPosFromScreenPos(e.create(WorldPos.class), position, camera, TerrainLayerList.L2);

		Display display = e.create(Display.class);
		display.z = ZList.TEAM;
		// The sprite comes from the breath's own pair, and `aSprite` keeps the chosen one for
		// later use.
		AnimatedSprite aSprite = breath.big ? breath.bigASprite : breath.smallASprite;
		breath.aSprite = aSprite;
		display.displayable = aSprite;

		e.create(FollowsTeam.class);
		return entity;
	}
}
