/*
 * Holds one layer's shrub placement settings (cluster count cap, vertical jitter, cluster and
 * shrub gap ranges), the world x reached so far, and that layer's shrub sprites. The constructor
 * picks a random start position and builds the sprite pool from atlas names, leaving out
 * night-light variants. xmas and nite are not set here, so they stay false.
 */
package com.df.dogsledsaga.c.scenery;

import com.artemis.Component;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.utils.WorldPosUtils;

public class Shrubbery extends Component {

	public TerrainLayer layer;

	public int maxClusterCount;
	public int maxYOffset;
	public float minClusterGap, maxClusterGap;
	public int minShrubGap, maxShrubGap;

	public float posProgress;

	public Array<Shrub> shrubArray;

	public boolean xmas, nite;

	public Shrubbery() {
	}

	public Shrubbery(TerrainLayer layer, int maxClusterCount, int maxYOffset, float minClusterGap, float maxClusterGap, int minShrubGap,
			int maxShrubGap) {
		this.layer = layer;

		this.maxClusterCount = maxClusterCount;
		this.maxYOffset = maxYOffset;
		this.minClusterGap = minClusterGap;
		this.maxClusterGap = maxClusterGap;
		this.minShrubGap = minShrubGap;
		this.maxShrubGap = maxShrubGap;

		posProgress = WorldPosUtils.screenToWorldX(-213f, 0, layer.layerList.getParallaxRatio());
		// The first cluster begins one random cluster gap past the world x that screen x -213 maps
		// to.
		posProgress += Rand.range(minClusterGap, maxClusterGap);

		LightingScheme.LightLayer lightLayer = LightingScheme.LightLayer.valueOf("LAYER" + layer.layerList.number());

		Array<String> names = DogSledSaga.instance.atlasManager.getNamesInCurrentSprites("terrain" + layer.number + "-shrub");
		Array<String> litNames = new Array<String>(names.size);
		for (String name : names) {
			// Names containing "nitelite" are left out of the pool.
			if (!name.contains("nitelite")) {
				litNames.add(name);
			}
		}

		shrubArray = new Array<Shrub>(litNames.size);
		for (int i = 0; i < litNames.size; i++) {
			String name = litNames.get(i);
			Sprite sprite = DogSledSaga.instance.atlasManager.createSprite(name, lightLayer);

			name = name.substring(name.indexOf("shrub"), name.length());
			// The anchor Y is the number after the final hyphen: a name ending in "-7" gives 7.
			int anchorY = Integer.parseInt(name.substring(name.lastIndexOf("-") + 1, name.length()));
			// The full atlas name is passed from litNames, because the local name was trimmed
			// above.
			shrubArray.add(new Shrub(litNames.get(i), sprite, anchorY));
		}

	}

	public static class Shrub {
		public String name;
		public Sprite sprite;
		public int anchorY;

		public Shrub(String name, Sprite sprite, int anchorY) {
			this.name = name;
			this.sprite = sprite;
			this.anchorY = anchorY;
		}
	}

}
