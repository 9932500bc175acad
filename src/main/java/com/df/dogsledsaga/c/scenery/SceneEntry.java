/*
 * Records one placed scenery sprite: its atlas name, position, width, z slot, terrain layer and
 * mirror flag.
 */
package com.df.dogsledsaga.c.scenery;

import com.artemis.Component;
import com.df.dogsledsaga.enums.TerrainLayerList;
import com.df.dogsledsaga.enums.ZList;

public class SceneEntry extends Component {

	public String spriteName;

	public float x, y, w;
	public ZList z;
	public TerrainLayerList layer;

	public boolean flip;

	public SceneEntry(String spriteName) {
		this.spriteName = spriteName;
	}

	public SceneEntry() {
	}

	@Override
	public SceneEntry clone() {
		SceneEntry clone = new SceneEntry();
		clone.spriteName = spriteName;
		clone.x = x;
		clone.y = y;
		clone.z = z;
		clone.layer = layer;
		clone.flip = flip;

		return clone;
	}
}
