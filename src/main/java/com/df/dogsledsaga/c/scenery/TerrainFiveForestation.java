/*
 * Generates the fifth terrain layer's distant forest as it scrolls into view. The component holds
 * the fixed layout settings, the blob and peak sprite pools, and the running state: the world x
 * reached, the width left in the current segment, and whether that segment is forest. Its system
 * moves each entity forward until posProgress passes the world x of screen x 660.3, alternating
 * forest and gap segments. For each forest segment it builds one NestedSprite of overlapping blobs
 * and spaced peaks, then hands it to TrackEntityFactory at the segment's start.
 */
package com.df.dogsledsaga.c.scenery;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.artemis.systems.IteratingSystem;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.ShuffleBag;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.factories.TrackEntityFactory;
import com.df.dogsledsaga.systems.TerrainTileSystem;
import com.df.dogsledsaga.utils.WorldPosUtils;

public class TerrainFiveForestation extends Component {

	public int posProgress;

	public int minBlobOverlap = 2;
	public int maxBlobOverlap = 8;
	public int maxExtraYOffset = 2;

	public int minPeakGap = 16;
	/**
	 * Field initializers run in order, so minPeakGap is already 16 here and this gives 48.
	 */
	public int maxPeakGap = minPeakGap * 3;

	public int minSegW = 82;
	public int maxSegW = 328;
	public float gapRatio = 2f;

	public Array<Entry> blobs, peaks;

	public int remainingSegmentWidth;

	public boolean forestOn;

	public TerrainFiveForestation() {
		Array<String> namesB = DogSledSaga.instance.atlasManager.getNamesInCurrentSprites("terrain5-forestation-blob");
		Array<String> namesP = DogSledSaga.instance.atlasManager.getNamesInCurrentSprites("terrain5-forestation-peak");

		blobs = new Array<Entry>(namesB.size);
		for (String name : namesB) {
			Sprite sprite = TextureAtlasManager.get().createSprite(name, LightingScheme.LightLayer.LAYER5);
			// The anchor Y is the last character of the name, parsed as a single digit.
			int anchorY = Integer.valueOf(name.substring(name.length() - 1));
			blobs.add(new Entry(sprite, anchorY));
		}
		peaks = new Array<Entry>(namesP.size);
		for (String name : namesP) {
			Sprite sprite = TextureAtlasManager.get().createSprite(name, LightingScheme.LightLayer.LAYER5);
			int anchorY = Integer.valueOf(name.substring(name.length() - 1));
			peaks.add(new Entry(sprite, anchorY));
		}

		// This width is in screen pixels. The system divides it by the parallax ratio to get world
		// units.
		remainingSegmentWidth = Rand.intRange(minSegW, maxSegW);
		forestOn = Rand.chance();
	}

	@Wire
	public static class TerrainFiveForestationSystem extends IteratingSystem {

		ComponentMapper<TerrainFiveForestation> tffMapper;
		ComponentMapper<TerrainLayer> tlMapper;
		ComponentMapper<TerrainCamera> tcMapper;
		TagManager tagManager;

		/**
		 * Scratch lists reused by every cluster build and cleared at its start. A position and a
		 * sprite at the same index belong together.
		 */
		IntArray blobPositionsQueued = new IntArray(), peakPositionsQueued = new IntArray();
		Array<Entry> blobsQueued = new Array<Entry>(), peaksQueued = new Array<Entry>();

		ShuffleBag zShuffleBag = new ShuffleBag();

		public TerrainFiveForestationSystem() {
			super(Aspect.all(TerrainFiveForestation.class));
		}

		@Override
		protected void process(int id) {
			TerrainFiveForestation forest = tffMapper.get(id);
			TerrainLayer layer = tlMapper.get(id);
			// The camera comes from the entity tagged "Terrain", not from the entity being
			// processed.
			TerrainCamera cam = tcMapper.get(tagManager.getEntity("Terrain"));

			float parallaxRatio = layer.layerList.getParallaxRatio();

			// Each pass finishes one segment, so a single call can emit several segments when the
			// view has moved far.
			while (forest.posProgress < WorldPosUtils.screenToWorldX(660.3f, cam.x, parallaxRatio)) {

				if (forest.forestOn) {
					TrackEntityFactory.createForestationClusterDisplay(world, createForestClusterNestedSprite(forest, layer),
							forest.posProgress, layer, ZList.LAYER5_F);
					// posProgress is an int, so the compound assignment truncates the sum: 10 plus
					// 100 / 0.3 gives 343.
					forest.posProgress += forest.remainingSegmentWidth / parallaxRatio;
					forest.remainingSegmentWidth = 0;
				} else {
					forest.posProgress += forest.remainingSegmentWidth / parallaxRatio;
					forest.remainingSegmentWidth = 0;
				}

				forest.forestOn = !forest.forestOn;

				float f = Rand.intRange(forest.minSegW, forest.maxSegW);
				// Forest segments get a width between minSegW and maxSegW. Gaps are stretched by a
				// random factor from 1 to gapRatio: f = 100 with a factor of 1.5 gives 150.
				forest.remainingSegmentWidth = (int) (f * (forest.forestOn ? 1 : Rand.range(1, forest.gapRatio)));
			}

		}

		private NestedSprite createForestClusterNestedSprite(TerrainFiveForestation forest, TerrainLayer layer) {
			NestedSprite ns = new NestedSprite();

			blobPositionsQueued.clear();
			blobsQueued.clear();

			int nsPos = 0;
			// Layout is in the nested sprite's own pixels, starting at 0. A blob is added while
			// any width remains, so the last blob can overhang the segment.
			float segment = forest.remainingSegmentWidth;
			int prevBlobIndex = -1;
			Array<Entry> blobs = forest.blobs;
			while (segment > 0) {
				int blobIndex;
				// Rerolls so that no blob uses the same sprite as the one just before it.
				do {
					blobIndex = Rand.intRange(blobs.size - 1);
				} while (blobIndex == prevBlobIndex);
				prevBlobIndex = blobIndex;

				Entry blob = blobs.get(blobIndex);
				blobsQueued.add(blob);
				blobPositionsQueued.add(nsPos);

				float nextBlobOverlap = Rand.intRange(forest.minBlobOverlap, forest.maxBlobOverlap);
				// The next blob starts its width minus the overlap further on: a width of 30 with
				// an overlap of 5 gives 25.
				float advance = blob.sprite.getWidth() - nextBlobOverlap;
				segment -= advance;
				nsPos += advance;
			}

			// shuffle draw order
			zShuffleBag.clear();
			zShuffleBag.fillIncrementally(blobPositionsQueued.size);

			// blobs
			for (int i = 0, l = blobPositionsQueued.size; i < l; i++) {
				int n = zShuffleBag.grab();
				int blobPos = blobPositionsQueued.get(n);
				// Converts the local offset to world units for the blank-only check: 40 at a ratio
				// of 0.5 lands 80 past posProgress. Blobs that land in a blank-only range are not
				// added.
				float blobWorldPos = blobPos / layer.layerList.getParallaxRatio() + forest.posProgress;
				if (!TerrainTileSystem.checkBlankOnlyCollision(blobWorldPos, blobWorldPos, layer.blankOnlyRanges)) {
					Entry blob = blobsQueued.get(n);
					// The y offset subtracts the anchor and a random jitter of up to
					// maxExtraYOffset.
					ns.addSprite(blob.sprite, blobPos, -(blob.anchorY + Rand.intRange(forest.maxExtraYOffset)));
				}
			}

			peakPositionsQueued.clear();
			peaksQueued.clear();

			// peaks
			nsPos = Rand.intRange(forest.minPeakGap, forest.maxPeakGap);
			segment = forest.remainingSegmentWidth - nsPos;
			int prevPeakIndex = -1;
			Array<Entry> peaks = forest.peaks;
			while (segment > 0) {

				int peakIndex;
				do {
					peakIndex = Rand.intRange(peaks.size - 1);
				} while (peakIndex == prevPeakIndex);
				prevPeakIndex = peakIndex;

				Entry peak = peaks.get(peakIndex);
				peaksQueued.add(peak);
				peakPositionsQueued.add(nsPos);

				float nextPeakGap = Rand.intRange(forest.minPeakGap, forest.maxPeakGap);
				float advance = peak.sprite.getWidth() + nextPeakGap;
				segment -= advance;
				nsPos += advance;
			}

			// shuffle draw order
			zShuffleBag.clear();
			zShuffleBag.fillIncrementally(peakPositionsQueued.size);

			for (int i = 0, l = peakPositionsQueued.size; i < l; i++) {
				int n = zShuffleBag.grab();
				int peakPos = peakPositionsQueued.get(n);
				float peakWorldPos = peakPos / layer.layerList.getParallaxRatio() + forest.posProgress;
				if (!TerrainTileSystem.checkBlankOnlyCollision(peakWorldPos, peakWorldPos, layer.blankOnlyRanges)) {
					Entry peak = peaksQueued.get(n);
					ns.addSprite(peak.sprite, peakPos, -(peak.anchorY + Rand.intRange(forest.maxExtraYOffset)));
				}
			}

			ns.setLightenColor(Color.BLACK);

			return ns;
		}

	}

	/**
	 * Pairs a sprite with the vertical anchor parsed from its name. Blobs and peaks both use it.
	 */
	class Entry {
		public Sprite sprite;
		public int anchorY;

		public Entry(Sprite sprite, int anchorY) {
			this.sprite = sprite;
			this.anchorY = anchorY;
		}
	}

}
