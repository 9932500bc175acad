/*
 * Spawns scenery shrub clusters ahead of the terrain camera for each Shrubbery entity. Each
 * cluster sprite is taken from a pool and shown by a new display entity at posProgress. That
 * entity gets a dispose action which clears the sprite and returns it to the pool. posProgress
 * then moves on by the cluster's parallax-scaled width plus a random gap, so clusters are laid out
 * left to right. The terrain camera is looked up once by the "Terrain" tag, so that tag must exist
 * before the first processed frame.
 */
package com.df.dogsledsaga.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Pool;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.scenery.Shrubbery;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.factories.TrackEntityFactory;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.utils.WorldPosUtils;

public class ShrubberySystem extends GamePausableProcessingSystem {
	ComponentMapper<Shrubbery> sMapper;

	private TerrainCamera terrain;
	private Pool<NestedSprite> nsPool = new Pool<NestedSprite>() {
		@Override protected NestedSprite newObject () {
			return new NestedSprite();
		}
	};

	public ShrubberySystem (IPausableScreen screen) {
		super(Aspect.all(Shrubbery.class), screen);
	}

	@Override protected void begin () {
		if (terrain == null) terrain = world.getSystem(TagManager.class).getEntity("Terrain").getComponent(TerrainCamera.class);
	}

	@Override protected void process (int e) {
		Shrubbery shrubbery = sMapper.get(e);
		// The loop runs until posProgress passes the world x matching screen x 660.3 on this
		// layer. Several clusters can therefore be made in one frame, for example at the start.
		while (shrubbery.posProgress < WorldPosUtils.screenToWorldX(660.3f, terrain.x, shrubbery.layer.layerList.getParallaxRatio())) {
			NestedSprite ns = createShrubberyNestedSprite(shrubbery);
			Entity entity = TrackEntityFactory.createShrubberyClusterDisplay(world, ns, shrubbery.posProgress, shrubbery.layer);
			// Ties the pooled sprite's lifetime to the display entity, so the sprite goes back to
			// the pool only when the entity is disposed.
			entity.edit().create(DisposeActionSystem.DisposeAction.class).action = new Runnable() {
				@Override public void run () {
					ns.clearChildren();
					nsPool.free(ns);
				}
			};

			float w = ns.getWidth() * shrubbery.layer.layerList.getParallaxRatio();
			// A negative width ends the loop for this frame without advancing posProgress.
			if (w < 0) break;
			shrubbery.posProgress += w;
			shrubbery.posProgress += Rand.range(shrubbery.minClusterGap, shrubbery.maxClusterGap);
		}
	}

	private NestedSprite createShrubberyNestedSprite (Shrubbery shrubbery) {
		NestedSprite ns = nsPool.obtain();
		int prevShrubIdx = -1, x = 0;
		// Each cluster gets a random count of shrubs, between 1 and maxClusterCount.
		int l = Rand.intRange(1, shrubbery.maxClusterCount);
		for (int i = 0; i < l; i++) {
			int shrubIdx;
			// The draw is repeated until it differs from the previous shrub, so two neighbouring
			// shrubs are never the same.
			do {
				shrubIdx = Rand.intRange(shrubbery.shrubArray.size - 1);
			} while (shrubIdx == prevShrubIdx);
			prevShrubIdx = shrubIdx;

			Shrubbery.Shrub shrub = shrubbery.shrubArray.get(shrubIdx);
			int yRandOffset = Rand.intRange(shrubbery.maxYOffset);
			// xR is the shrub's right edge within the cluster, scaled by parallax. Adding
			// posProgress turns the edges into world positions for the blank-only check. A shrub
			// that collides is skipped, but x still advances.
			float xR = x + shrub.sprite.getWidth() * shrubbery.layer.layerList.getParallaxRatio();
			if (!TerrainTileSystem.checkBlankOnlyCollision(x + shrubbery.posProgress, shrubbery.posProgress + xR, shrubbery.layer.blankOnlyRanges)) {
				ns.addSprite(shrub.sprite, x, -shrub.anchorY - yRandOffset);
				if (shrubbery.xmas && shrubbery.nite) {
					// The part of the name after the last '-' is replaced. For example, "pine-3"
					// becomes "pine-nitelite-xmas".
					String xmasName = shrub.name.substring(0, shrub.name.lastIndexOf("-")) + "-nitelite-xmas";
					// The overlay is added with a 67% chance, and only if the atlas holds that
					// sprite. It is drawn at the shrub's own position.
					if (Rand.chance(.67f) && DogSledSaga.instance.atlasManager.getNamesInCurrentSprites().contains(xmasName, false)) {
						Sprite xmasSprite = DogSledSaga.instance.atlasManager.createSprite(xmasName);
						ns.addSprite(xmasSprite, x, -shrub.anchorY - yRandOffset);
					}
				}
			}
			// x advances only by the random shrub gap, not by the shrub's width, so shrubs overlap
			// when the gap is smaller than a shrub.
			x += Rand.intRange(shrubbery.minShrubGap, shrubbery.maxShrubGap);
		}
		ns.setLightenColor(Color.BLACK);
		return ns;
	}

}
