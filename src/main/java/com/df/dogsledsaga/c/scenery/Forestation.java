/*
 * Holds one terrain layer's settings and running state for generating forest scenery: segment
 * width ranges, tree gap ranges, a gap-to-forest ratio, the world x reached so far, the width left
 * in the current segment, and whether that segment is forest or open. The constructor seeds that
 * state at random and loads the layer's foliage and trunk sprites from the atlas. It reads each
 * sprite's anchor point out of the sprite's name.
 */
package com.df.dogsledsaga.c.scenery;

import com.artemis.Component;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.utils.WorldPosUtils;

public class Forestation extends Component {

	public TerrainLayer layer;

	public float worldPosProgress;

	public float minSegW;
	public float maxSegW;
	public float minTreeGap;
	public float maxTreeGap;

	public float gapRatio;

	public float remainingSegmentWorldWidth;

	public boolean forestOn;

	public Array<Foliage> foliageArray;
	public Array<Trunk> trunkArray;

	public Forestation() {
	}

	public Forestation(TerrainLayer layer, float gapRatio, float minSegW, float maxSegW, float minTreeGap, float maxTreeGap) {
		this.layer = layer;

		// Generation starts at the world x that screen x -213 maps to for this layer's parallax
		// ratio, with the camera at 0.
		worldPosProgress = WorldPosUtils.screenToWorldX(-213f, 0, layer.layerList.getParallaxRatio());

		this.minSegW = minSegW;
		this.maxSegW = maxSegW;
		this.minTreeGap = minTreeGap;
		this.maxTreeGap = maxTreeGap;
		this.gapRatio = gapRatio;

		// The first segment's width and whether it is forest are both random.
		remainingSegmentWorldWidth = Rand.range(minSegW, maxSegW);

		forestOn = Rand.chance();

		LightingScheme.LightLayer lightLayer = LightingScheme.LightLayer.valueOf("LAYER" + layer.layerList.number());

		Array<String> names = DogSledSaga.instance.atlasManager.getNamesInCurrentSprites("terrain" + layer.number + "-forestation-foliage");

		foliageArray = new Array<Foliage>(names.size);
		for (int i = 0, l = names.size; i < l; i++) {
			String name = names.get(i);
			Sprite sprite = DogSledSaga.instance.atlasManager.createSprite(name, lightLayer);
			// Drops everything up to the end of "foliage" plus two more characters. The rest must
			// read "X-Y", or parseInt throws: for example "12-5" gives anchorX 12 and anchorY 5.
			name = name.substring(name.indexOf("foliage") + "foliage".length() + 2, name.length());
			int anchorX = Integer.parseInt(name.substring(0, name.indexOf("-")));
			int anchorY = Integer.parseInt(name.substring(name.indexOf("-") + 1, name.length()));
			foliageArray.add(new Foliage(sprite, anchorX, anchorY));
		}

		names = DogSledSaga.instance.atlasManager.getNamesInCurrentSprites("terrain" + layer.number + "-forestation-trunk");

		trunkArray = new Array<Trunk>(names.size);
		for (int i = 0, l = names.size; i < l; i++) {
			String name = names.get(i);
			Sprite sprite = DogSledSaga.instance.atlasManager.createSprite(name, lightLayer);

			// Trunk names end with the anchor Y after the last hyphen. The X anchor comes from the
			// sprite width instead.
			int anchorY = Integer.parseInt(name.substring(name.lastIndexOf("-") + 1, name.length()));
			trunkArray.add(new Trunk(sprite, anchorY));
		}
	}

	public static class Trunk {
		public Sprite sprite;
		public int anchorX, anchorY;

		public Trunk(Sprite sprite, int anchorY) {
			this.sprite = sprite;
			// The horizontal anchor is the rounded middle of the sprite: a width of 15 gives 7.5,
			// rounded to 8.
			anchorX = Math.round(sprite.getWidth() / 2f);
			this.anchorY = anchorY;
		}
	}

	public static class Foliage {
		public Sprite sprite;
		public int anchorX, anchorY;

		public Foliage(Sprite sprite, int anchorX, int anchorY) {
			this.sprite = sprite;
			this.anchorX = anchorX;
			this.anchorY = anchorY;
		}
	}

}
