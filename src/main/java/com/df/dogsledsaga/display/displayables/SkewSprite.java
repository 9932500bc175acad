/*
 * Draws an atlas sprite as a parallelogram by shifting its top edge sideways by the skew.
 */
package com.df.dogsledsaga.display.displayables;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class SkewSprite extends Sprite.AtlasSprite {
    private float skew;

    public SkewSprite(TextureAtlas.AtlasRegion region) {
        super(region);
    }

    public SkewSprite(AtlasSprite sprite) {
        super(sprite);
    }

    @Override
    public float[] getVertices() {
        float[] vertices = super.getVertices();

        // X2 and X3, the top corners, are rebuilt from the bottom corners X1 and X4 on each call.
        // For example, skew 4 over a bottom-left x of 10 puts the top-left at 14.
        vertices[SpriteBatch.X2] = vertices[SpriteBatch.X1] + skew;
        vertices[SpriteBatch.X3] = vertices[SpriteBatch.X4] + skew;
        return vertices;
    }

    public float getSkew() {
        return skew;
    }

    public void setSkew(float skew) {
        this.skew = skew;
    }
}
