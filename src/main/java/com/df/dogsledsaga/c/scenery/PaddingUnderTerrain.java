/*
 * Describes a solid strip in the layer's padding color, as wide as the screen, together with the
 * light layer that matches the terrain layer.
 */
package com.df.dogsledsaga.c.scenery;

import com.artemis.Component;
import com.badlogic.gdx.graphics.Color;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.enums.TerrainLayerList;

public class PaddingUnderTerrain extends Component {

	public Color lightColor = new Color(Color.GRAY);
	public TerrainLayerList layer;
	public LightingScheme.LightLayer lightLayer;
	public Quad quad;

	public PaddingUnderTerrain() {
	}

	public PaddingUnderTerrain(TerrainLayerList layer) {
		this.layer = layer;
		// Ordinals count from 0, so ordinal 0 maps to LAYER1.
		lightLayer = LightingScheme.LightLayer.valueOf("LAYER" + (layer.ordinal() + 1));
		// The height is half the extra screen height minus 16, but never below 1. An extra 40
		// pixels gives 20 - 16 = 4, and a small or negative difference gives 1.
		quad = new Quad(GameRes.currentWidth, Math.max((GameRes.currentHeight - GameRes.VIRTUAL_HEIGHT) / 2f - 16, 1), layer.getPaddingColor());
	}

}
