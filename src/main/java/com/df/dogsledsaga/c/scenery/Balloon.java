/*
 * Builds a scenery balloon for one terrain layer. It picks a random balloon sprite from that
 * layer, hangs a gray string one unit wide from the balloon's horizontal centre, and sets a
 * vertical speed.
 */
package com.df.dogsledsaga.c.scenery;

import com.artemis.Component;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.enums.TerrainLayerList;

public class Balloon extends Component {

  public Balloon() { }

  public Balloon(int layer) {
    this.layer = layer;
    display = new NestedSprite();
    final Sprite balloonSprite = DogSledSaga.instance.atlasManager.createSprite("layer" + layer + "-balloon-" + Rand.intRange(3));
    display.addSprite(balloonSprite);
    // The string length and vY both scale by the layer's parallax ratio, so a ratio of 0.5 gives
    // an 18-unit string.
    final float totalLength = 36 * TerrainLayerList.getParallaxRationByNum(layer);
    final Quad stringQuad = new Quad(1, totalLength, Color.GRAY);
    // A y offset equal to minus the string's height puts the whole quad below the balloon sprite's
    // origin.
    display.addSprite(stringQuad, balloonSprite.getWidth() / 2f, -stringQuad.getHeight());

    vY = Rand.range(0.15f, 0.75f) * TerrainLayerList.getParallaxRationByNum(layer);
  }

  public NestedSprite display;
  public float vY;
  public int layer;
}
