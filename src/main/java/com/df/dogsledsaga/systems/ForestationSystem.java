/*
 * Lays forest scenery along a parallax layer ahead of the camera, alternating tree segments and
 * empty gaps. Each Forestation tracks how far it has generated, whether the next piece is trees,
 * and that piece's width. Each tree segment becomes one nested sprite of trunk and foliage pairs,
 * handed to TrackEntityFactory at the segment's world position. The working arrays are fields
 * reused on every cluster build.
 */
package com.df.dogsledsaga.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.ShuffleBag;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.scenery.Forestation;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.factories.TrackEntityFactory;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.utils.FloatPair;
import com.df.dogsledsaga.utils.WorldPosUtils;

public class ForestationSystem extends GamePausableProcessingSystem {

	ComponentMapper<Forestation> fMapper;
	private TerrainCamera terrain;
	private IntArray screenPositionsQueued = new IntArray();
	private Array<Forestation.Foliage> foliagesQueued = new Array<Forestation.Foliage>();
	private Array<Forestation.Trunk> trunksQueued = new Array<Forestation.Trunk>();
	private ShuffleBag zShuffleBag = new ShuffleBag();

	public ForestationSystem(IPausableScreen screen) {
		super(Aspect.all(Forestation.class), screen);
	}

	@Override
	protected void begin() {
		if (this.terrain == null) {
			this.terrain = this.world.getSystem(TagManager.class).getEntity("Terrain").getComponent(TerrainCamera.class);
		}
	}

	@Override
	 protected void process(int e) {
		// Pieces are generated until progress reaches the world x that screen x 660.3 maps to on
		// this layer, so a large camera jump can emit several pieces in one pass.
		Forestation forest = this.fMapper.get(e);

		// For every time a forest segment or gap is completed:
		while (forest.worldPosProgress < WorldPosUtils.screenToWorldX(660.3F, this.terrain.x, forest.layer.layerList.getParallaxRatio())) {
			// Create a forest.
			if (forest.forestOn) {

				// The cluster is built from remainingSegmentWorldWidth, so it must run before that
				// width is consumed below.
				TrackEntityFactory.createForestationClusterDisplay(this.world, createForestClusterNestedSprite(forest), forest.worldPosProgress, forest.layer);

				forest.worldPosProgress += forest.remainingSegmentWorldWidth;
				forest.remainingSegmentWorldWidth = 0;

			} else {
				forest.worldPosProgress += forest.remainingSegmentWorldWidth;
				forest.remainingSegmentWorldWidth = 0;
			}
			// Toggle trees/gap.
			forest.forestOn = !forest.forestOn;

			// Choose next width of segment or gap.
			float range = Rand.range(forest.minSegW, forest.maxSegW);
			// Width is chosen after the toggle, so it applies to the next piece. For example, a
			// random 100 with gapRatio 0.5 gives a 50-wide gap.
			forest.remainingSegmentWorldWidth = range * (forest.forestOn ? 1 : forest.gapRatio);
		}

	}

	/**
	 * Picks trunk and foliage pairs and records each tree's screen offset, stepping by a random
	 * world gap scaled by the parallax ratio. It then adds the trees as sprites in shuffled order.
	 */
	private NestedSprite createForestClusterNestedSprite(Forestation forest) {
		NestedSprite ns = new NestedSprite();

		// Initialize working variables.
		this.screenPositionsQueued.clear();
		this.foliagesQueued.clear();
		this.trunksQueued.clear();
		this.zShuffleBag.clear();

		// Keep track of progress.

		float parallaxRatio = forest.layer.layerList.getParallaxRatio();
		int segmentScreenPos = 0;

		float worldWRemaining = forest.remainingSegmentWorldWidth;
		// Populate working variables.
		int prevFoliageIndex = -1;
		int prevTrunkIndex = -1;
		while (worldWRemaining > 0) {
			int trunkIndex = Rand.intRange(forest.trunkArray.size - 1);
			int foliageIndex = Rand.intRange(forest.foliageArray.size - 1);
			while (trunkIndex == prevTrunkIndex && foliageIndex == prevFoliageIndex) { // Avoid doubles.
				trunkIndex = Rand.intRange(forest.trunkArray.size - 1);
				foliageIndex = Rand.intRange(forest.foliageArray.size - 1);
			}
			prevFoliageIndex = foliageIndex;
			prevTrunkIndex = trunkIndex;
			this.trunksQueued.add(forest.trunkArray.get(trunkIndex));
			this.foliagesQueued.add(forest.foliageArray.get(foliageIndex));
			this.screenPositionsQueued.add(segmentScreenPos);
			float nextTreeWorldGap = Rand.range(forest.minTreeGap, forest.maxTreeGap);
			worldWRemaining -= nextTreeWorldGap;
			segmentScreenPos += nextTreeWorldGap * parallaxRatio;
		}

		// Need to find the first half W.
		int firstHalfW = this.foliagesQueued.get(0).anchorX;

		// SET RNG Z-DEPTH
		this.zShuffleBag.fillIncrementally(this.screenPositionsQueued.size);
		// BUILD NESTED SPRITE
		int l = this.screenPositionsQueued.size;
		// Tree indices are drawn from the shuffle bag filled for this tree count, so trees are
		// layered in random order rather than left to right.
		for (int i = 0; i < l; i++) {
			int n = this.zShuffleBag.grab();
			// Offsetting by the first foliage's anchorX keeps the first canopy from starting left
			// of the sprite origin. The world x follows from it: offset 30 at ratio 0.5 with
			// progress 1000 gives 1060.
			float treeNSPos = this.screenPositionsQueued.get(n) + firstHalfW;
			float treeWPosX = (treeNSPos / parallaxRatio) + forest.worldPosProgress;
			Array<FloatPair> blankOnlyRanges = forest.layer.blankOnlyRanges;
			boolean tooClose = TerrainTileSystem.checkBlankOnlyCollision(treeWPosX, treeWPosX, blankOnlyRanges);
			// A skipped tree still uses up its shuffle bag draw.
			if (tooClose) {
				continue;
			}
			Forestation.Trunk trunk = this.trunksQueued.get(n);
			Forestation.Foliage foliage = this.foliagesQueued.get(n);

			Sprite trunkSprite = trunk.sprite;
			Sprite foliageSprite = foliage.sprite;
			// The trunk sits at y 0, and the foliage is shifted so its anchor meets the trunk's
			// anchor.
			ns.addSprite(trunkSprite, treeNSPos - trunk.anchorX, 0);
			ns.addSprite(foliageSprite, treeNSPos - foliage.anchorX, trunk.anchorY - foliage.anchorY);
		}

		ns.setLightenColor(Color.BLACK);
		return ns;
	}
}
