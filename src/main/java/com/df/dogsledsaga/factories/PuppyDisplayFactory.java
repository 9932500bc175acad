/*
 * Creates a sitting puppy entity whose Display is a NestedSprite of body, head and tail regions
 * named from the breed's internal name. Each part and the group get a zero origin before the group
 * is scaled, and the entity is placed at x and y. An Update action advances the looping tail
 * animation by world.delta on every update. The method returns the entity id, not an Entity.
 */
package com.df.dogsledsaga.factories;

import com.artemis.EntityEdit;
import com.artemis.World;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.data.BreedingTask;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;

public class PuppyDisplayFactory {

	public static int createPuppyDisplay(World world, BreedingTask.PuppyData puppyData, int x, int y, int scale) {
		final int id = world.create();
		EntityEdit edit = world.edit(id);

		Display display = edit.create(Display.class);
		Position position = edit.create(Position.class);
		Update update = edit.create(Update.class);

		Sprite body = TextureAtlasManager.get().createSprite(puppyData.breedType.getInternalName() + "-puppy-sit", LightingScheme.LightLayer.NONE);
		body.setOrigin(0f, 0f);

		Sprite head = TextureAtlasManager.get().createSprite(puppyData.breedType.getInternalName() + "-puppy-sit-head", LightingScheme.LightLayer.NONE);
		head.setOrigin(0f, 0f);

		final AnimatedSprite tail = TextureAtlasManager.get().createAnimatedSprite(puppyData.breedType.getInternalName() + "-puppy-sit-tail", LightingScheme.LightLayer.NONE);
		tail.setLoop(true);
		tail.setOrigin(0f, 0f);

		NestedSprite ns = new NestedSprite();
		ns.addSprite(body);
		ns.addSprite(head);
		ns.addSprite(tail);

		ns.setOrigin(0f, 0f);
		ns.setScale(scale);
		display.displayable = ns;

		position.set(x, y);

		// The tail is the only animated part, so advancing it is all the per-update work; it is
		// declared final so this anonymous class can capture it.
		update.action = new Update.Action() {
			@Override
			public void update(World world) {
				tail.advanceTime(world.delta);
			}
		};

		return id;
	}

}
