/*
 * Holds one layer's mound settings (vertical jitter and overlap range), a progress position, a
 * NestedSprite to build the mounds into, and the pool of mound sprites loaded from the atlas.
 */
package com.df.dogsledsaga.c.scenery;

import com.artemis.Component;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;

public class Mounds extends Component {

	public float posProgress;

	public TerrainLayer layer;
	public int maxYOffset;
	public int minOverlap, maxOverlap;
	public NestedSprite ns;
	public Array<Mound> options;

	public Mounds() {
	}

	public Mounds(TerrainLayer layer, int maxYOffset, int minOverlap, int maxOverlap) {
		this.layer = layer;

		this.maxYOffset = maxYOffset;
		this.minOverlap = minOverlap;
		this.maxOverlap = maxOverlap;

		ns = new NestedSprite();

		options = new Array<Mound>();
		LightingScheme.LightLayer lightLayer = LightingScheme.LightLayer.valueOf("LAYER" + layer.layerList.number());
		Array<String> names = DogSledSaga.instance.atlasManager.getNamesInCurrentSprites("terrain" + layer.number + "-mound");
		// Each atlas name adds two options, plain and then mirrored. Ids are list indices, so even
		// ids are plain and odd ids are flipped.
		for (String name : names) {
			options.add(new Mound(options.size, name, false, DogSledSaga.instance.atlasManager.createSprite(name, lightLayer)));
			// A separate sprite is created for the mirrored option, so setScale(-1, 1) leaves the
			// plain option's sprite unchanged.
			Sprite sprite = DogSledSaga.instance.atlasManager.createSprite(name, lightLayer);
			sprite.setScale(-1, 1);
			options.add(new Mound(options.size, name, true, sprite));
		}

	}

	public static class Mound {
		public int id;
		public String name;
		public boolean flipped;
		public Sprite sprite;

		public Mound(int id, String name, boolean flipped, Sprite sprite) {
			this.id = id;
			this.name = name;
			this.flipped = flipped;
			this.sprite = sprite;
		}
	}

}
