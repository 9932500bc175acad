/*
 * Draws a text button without a box: an upper text with a lower copy behind it acting as a drop
 * shadow, both held in one NestedSprite. The text setters apply each change to both copies, so
 * they always wrap, scale and align alike. updateColors picks the normal or disabled font and
 * outline colours for the upper text, and always gives the lower text the drop colour. setPivot
 * offsets the upper text by the alignment width and the pivot, so a larger pivot moves it onto the
 * shadow.
 */
package com.df.dogsledsaga.display.displayables.buttons;

import com.badlogic.gdx.graphics.Color;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.spritebatch.DSSBatch;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.utils.ColorUtils;

public class LooseTextButtonDisplay extends WiggleButtonDisplay implements IButtonDisplay, IDisplayable {

    public static final Color FONT_DEFAULT_COLOR = Color.valueOf("c6cbcf");
    public static final Color OUTLINE_DEFAULT_COLOR = Color.valueOf("5a748f");
    public static final Color DROP_DEFAULT_COLOR = CommonColor.MENU_SHADOW_COLOR.create();
    public static final Color DISABLED_DEFAULT = Color.LIGHT_GRAY.cpy();
    public static final Color DISABLED_OUTLINE_DEFAULT = Color.GRAY.cpy();

    /**
     * Sprite indices are 0 for lowerText, 1 for upperText and 2 for a transparent quad; setPivot
     * addresses them by these numbers.
     */
    NestedSprite ns = new NestedSprite();
    Text upperText = new Text();
    Text lowerText = new Text();
    boolean enabled = true;
    Color fontColor = new Color(FONT_DEFAULT_COLOR);
    Color outlineColor = new Color(OUTLINE_DEFAULT_COLOR);
    Color dropColor = new Color(DROP_DEFAULT_COLOR);
    Color disabledFontColor = new Color(DISABLED_DEFAULT);
    Color disabledOutlineColor = new Color(DISABLED_OUTLINE_DEFAULT);
    /**
     * Scratch colour reused for both comparisons in updateColors.
     */
    Color tmpColor = new Color();
    private boolean useDisabledColors = true;

    public LooseTextButtonDisplay() {
        super(FONT_DEFAULT_COLOR);
        setOutline(true);
        // The shadow copy sits at (2, 0) and the upper text at (0, 2), which gives a diagonal drop
        // of 2 pixels.
        ns.addSprite(lowerText, 2, 0);
        ns.addSprite(upperText, 0, 2);
        // Uses CLEAR, so this quad draws nothing visible.
        ns.addSprite(new Quad(2, 1, Color.CLEAR));
        lowerText.setColor(dropColor);
        lowerText.setOutlineColor(dropColor);
        updateColors();
    }

    public void setString(String string) {
        upperText.setString(string);
        lowerText.setString(string);
        // Marks the NestedSprite's size as outdated, because getWidth and getHeight read it from
        // ns and the text has changed.
        ns.setDimensionsDirty();
    }

    public String getString() {
        return upperText.getString();
    }

    public void setFontType(Font font) {
        upperText.setFontType(font);
        lowerText.setFontType(font);
    }

    public Font getFontType() {
        // The cast assumes the config font is this game's Font enum.
        return (Font) upperText.getConfig().font;
    }

    public void setScale(float scale) {
        upperText.setScale(scale);
        lowerText.setScale(scale);
    }

    public float getScale() {
        return upperText.getScale();
    }

    public void setOutlineColor(Color outlineColor) {
        this.outlineColor.set(outlineColor);
        updateColors();
    }

    public Color getOutlineColor() {
        return this.outlineColor;
    }

    public void setOutline(boolean turnOn) {
        upperText.setOutline(turnOn);
        lowerText.setOutline(turnOn);
    }

    @Override
    public void setColor(float color) {
        // Decodes the packed float into fontColor in place, then uses the result as both the
        // normal colour and the current font colour.
        ColorUtils.floatBitsToColor(color, this.fontColor);
        setNormalColor(this.fontColor);
        updateColors();
    }

    @Override
    public void setAlpha(float alpha) {
        // Applies to the whole NestedSprite, so the text and its shadow fade together.
        ns.setAlpha(alpha);
    }

    @Override
    public void setLightenColor(Color color) {

    }

    @Override
    public void draw(DSSBatch batch, float parentAlpha) {
        ns.draw(batch, parentAlpha);
    }

    @Override
    public void setColor(Color tint) {
        setNormalColor(tint);
        // Copies the tint so that later changes to the caller's object do not affect the button.
        this.fontColor.set(tint);
        updateColors();
    }

    @Override
    public void setColor(float r, float g, float b, float a) {

    }

    public Color getColor() {
        return fontColor;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The superclass is always told, but colours are only recomputed when the flag changes.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            updateColors();
        }
    }

    protected void updateColors() {
        // The disabled colours are used only when the button is disabled and useDisabledColors is
        // true; the upper text is changed only if its config does not already hold that colour.
        tmpColor.set(enabled || !useDisabledColors ? fontColor : disabledFontColor);
        if (!upperText.getConfig().fontColor.equals(tmpColor)) {
            upperText.setColor(tmpColor);
        }
        tmpColor.set(enabled || !useDisabledColors ? outlineColor : disabledOutlineColor);
        if (!upperText.getConfig().outlineColor.equals(tmpColor)) {
            upperText.setOutlineColor(tmpColor);
        }
        // The shadow copy takes the drop colour whether the button is enabled or not.
        lowerText.setColor(dropColor);
        lowerText.setOutlineColor(dropColor);
    }

    @Override
    protected void setFlash(Color flashColor) {
        // Only the upper text takes the flash colour; the shadow keeps the drop colour.
        upperText.setColor(flashColor);
    }

    @Override
    protected void setPivot(int pivot) {
        int offset = 0;
        switch (upperText.getAlignment()) {
            case CENTER:
                // For centred text 40 wide the offset is 20, for right-aligned text it is 40, and
                // other alignments keep 0.
                offset = (int) (upperText.getWidth() / 2);
                break;
            case RIGHT:
                offset = (int) upperText.getWidth();
                break;
            default:
                break;
        }
        // The upper text sits at (offset + pivot, 2 - pivot), so pivot 2 places it exactly over
        // the shadow at (offset + 2, 0).
        ns.setSpritePos(1, offset + pivot, 2 - pivot);
        ns.setSpritePos(0, offset + 2, 0);
    }

    @Override
    public void setPosition(float x, float y) {
        ns.setPosition(x, y);
    }

    /**
     * setScale(float, float) is empty and the scale getters return 1; setScale(float) scales both
     * texts.
     */
    @Override
    public void setScale(float scaleX, float scaleY) {

    }

    @Override
    public float getScaleX() {
        return 1;
    }

    @Override
    public float getScaleY() {
        return 1;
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
    public float getWidth() {
        return ns.getWidth();
    }

    @Override
    public float getHeight() {
        return ns.getHeight();
    }

    public void setAlignment(com.df.dfgdxshared.display.Text.HAlignment alignment) {
        upperText.setAlignment(alignment);
        lowerText.setAlignment(alignment);
        // Re-runs setPivot because the alignment changes the offset that setPivot adds.
        setPivot(pivot);
    }

    public void setLineHeight(int lineHeight) {
        upperText.setLineHeight(lineHeight);
        lowerText.setLineHeight(lineHeight);
        // Re-runs setPivot so the offset is computed again from the new layout.
        setPivot(pivot);
    }

    public void setUseDisabledColors(boolean useDisabledColors) {
        this.useDisabledColors = useDisabledColors;
        updateColors();
    }

    public void setDropColor(Color c) {
        // Copied into the existing object; updateColors then sets it on the shadow text.
        this.dropColor.set(c);
        updateColors();
    }

    public Color getDropColor() {
        return this.dropColor;
    }

    public void setWrapWidth(int wrapWidth) {
        // Both copies wrap at the same width, so the shadow breaks its lines exactly like the
        // upper text.
        upperText.setWrapW(wrapWidth);
        lowerText.setWrapW(wrapWidth);
    }
}
