/*
 * Builds a solid rectangle from the rectBase region by using the requested width and height as the
 * sprite's scale, which getWidth and getHeight report back.
 */
package com.df.dogsledsaga.display.displayables;

import com.badlogic.gdx.graphics.Color;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.utils.ColorUtils;

import org.jetbrains.annotations.NonNls;

public class Quad extends Sprite.AtlasSprite {
    public Quad(float w, float h) {
        this(w, h, false);
    }

    public Quad(float w, float h, Color color) {
        this(w, h);
        setColor(color);
    }

    public Quad(float w, float h, boolean center, Color color) {
        this(w, h, center);
        setColor(color);
    }

    /**
     * Without centering, the origin moves to the bottom-left corner, so scaling grows the
     * rectangle up and right from its position; otherwise it grows around the region's middle.
     */
    public Quad(float w, float h, boolean center) {
        super(DogSledSaga.instance.atlasManager.findRegion("rectBase"));
        if (!center)
            setOrigin(0, 0);
        setScale(w, h);
    }

    public Quad(float w, float h, @NonNls String hex) {
        this(w, h);
        setColor(ColorUtils.setFromHex(getColor(), hex));
    }

    @Override
    public float getWidth() {
        return super.getScaleX();
    }

    @Override
    public float getHeight() {
        return super.getScaleY();
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        super.setScale(scaleX, scaleY);
    }

    @Override
    public void setScale(float scaleXY) {
        super.setScale(scaleXY);
    }
}
