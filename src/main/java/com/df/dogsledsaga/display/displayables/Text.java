/*
 * Wraps the shared text displayable so it can sit in this game's display tree, with RONDA as the
 * default font and no support for rotation, packed-float colour or lighten colour. Colour is
 * applied per segment in applyColors, where each segment's glyph range in the font caches gets a
 * colour with halved RGB and the stored alpha factor. getBounds turns the inherited position and
 * offsets into a rectangle whose y is the bottom edge of the text.
 */
package com.df.dogsledsaga.display.displayables;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.display.spritebatch.DSSBatch;
import com.df.dogsledsaga.enums.Font;

public class Text extends com.df.dfgdxshared.display.Text implements IDisplayable {

    static {
        // Assigns an inherited static field when this class is initialised, so the shared default
        // font becomes RONDA only once this subclass has been loaded.
        defaultFont = Font.RONDA;
    }

    /**
     * Created on the first getBounds call and reused after that, so every caller receives the same
     * Rectangle instance.
     */
    protected Rectangle bounds;

    public Text() {
        // Delegates through Text(String), so an empty text also uses RONDA.
        this("");
    }

    public Text(String s, Font font) {
        super(s, font);
    }

    public Text(String s, Font font, HAlignment halign) {
        super(s, font, halign);
    }

    public Text(String s, Font font, boolean outline) {
        super(s, font, outline);
    }

    public Text(String s) {
        this(s, Font.RONDA);
    }

    public Text(TextSegment... segments) {
        super(segments);
    }

    public Text(TextConfig config, String string) {
        super(config, string);
    }

    public Text(TextConfig config, Array<TextSegment> segments) {
        super(config, segments);
    }

    public Text(TextConfig config, TextSegment... segments) {
        super(config, segments);
    }

    public Text(TextPayload payload) {
        super(payload);
    }

    @Override
    public void rotate(float rot) {

    }

    @Override
    public void setRotation(float rot) {

    }

    @Override
    public float getRotation() {
        return 0;
    }

    @Override
    public void setColor(float color) {

    }

    @Override
    public void setAlpha(float alpha) {
        // Only stores the factor, which applyColors multiplies into every glyph colour.
        alphaModulation = alpha;
    }

    @Override
    public void setLightenColor(Color color) {

    }

    @Override
    protected void applyColors() {
        // Running glyph offset: segments holding 3 and 5 glyphs colour the ranges 0 to 3 and 3 to
        // 8.
        int startIdx = 0;
        for (int i = 0; i < segments.size; i++) {
            TextSegment segment = segments.get(i);
            int glyphs = glyphsPerSegment.get(i);
            int endIndex = startIdx + glyphs;
            // Precedence is the segment's own colour, then the config's outline font colour if the
            // segment is outlined and one is set, then the config font colour.
            Color color = tmpColor.set(segment.color != null ? segment.color : segment.outline && config.outlineFontColor != null ? config.outlineFontColor : config.fontColor);
            // tmpColor is shared scratch, so only the copy is changed: white with alpha 0.8
            // becomes (0.5, 0.5, 0.5, 0.8).
            color.mul(0.5f, 0.5f, 0.5f, alphaModulation);
            fontCache.setColors(color, startIdx, endIndex);
            if (outline) {
                // Segments without outline get CLEAR here, so only outlined segments show an
                // outline.
                color = tmpColor.set(segment.outline ? segment.outlineColor != null ? segment.outlineColor : config.outlineColor : Color.CLEAR);
                color.mul(0.5f, 0.5f, 0.5f, alphaModulation);
                outlineFontCache.setColors(color, startIdx, endIndex);
            }
            startIdx += glyphs;
        }
        colorDirty = false;
    }

    public Rectangle getBounds() {
        if (bounds == null) bounds = new Rectangle();
        bounds.width = getWidth();
        bounds.height = getHeight();
        // With y = 100, yOffset = 0 and height 20, bounds.y is 80, so this.y is treated as the top
        // edge.
        bounds.x = this.x - this.xOffset;
        bounds.y = this.y + this.yOffset - getHeight();
        return bounds;
    }

    @Override
    public void draw(DSSBatch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }
}
