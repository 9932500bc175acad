package com.df.dogsledsaga.display.displayables.buttons;

import com.badlogic.gdx.graphics.Color;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.spritebatch.DSSBatch;
import com.df.dogsledsaga.enums.CommonColor;

public class ButtonDisplay extends WiggleButtonDisplay implements IDisplayable, IButtonDisplay {

    /**
     * With the default 32 by 32, the outer quad is 30 by 30 and the inner quad 26 by 26.
     */
    private static final int DEFAULT_H = 32;
    private static final int DEFAULT_W = 32;
    public static final float WIGGLE_ANIM_DIST = 0.75f;
    public static final float WIGGLE_ANIM_DUR = 0.7f / 3f;
    public static final Color UP_DEFAULT = CommonColor.MENU_LIGHT_ENTITY.create();
    public static final Color DOWN_DEFAULT = CommonColor.MENU_ENTITY.create();
    public static final Color HOVER_DEFAULT = CommonColor.MENU_ENTITY.create();
    public static final Color DISABLED_DEFAULT = Color.valueOf("9d9d9d");
    public static final Color DISABLED_OUTLINE_DEFAULT = Color.valueOf("bebebe");
    public static final float FLASH_CYCLE_TIME = 1 / 3f;
    protected static final int DEFAULT_PAD_Y = 8;
    protected static final int DEFAULT_PAD_X = 6;
    /**
     * Border width in pixels, and also the distance the face can sink onto its shadow.
     */
    protected static final int OUTLINE = 2;
    /**
     * The ordinals are used as sprite indices and match the addSprite order in the constructor
     * (shadow copies 0 to 2, outer 3, inner 4, icon 5), so this order must not change.
     */
    enum DisplayPart {
        SHADOW, SHADOW2, SHADOW3, OUTER, INNER, ICON
    }

    protected boolean enabled = true;
    protected boolean down;
    protected boolean hover;
    protected float x;
    protected float y;
    protected Color upColor = UP_DEFAULT.cpy();
    protected Color downColor = DOWN_DEFAULT.cpy();
    protected Color hoverColor = HOVER_DEFAULT.cpy();
    protected Color disabledColor = DISABLED_DEFAULT.cpy();
    protected Color flashColor = Color.WHITE.cpy();
    protected Quad innerQuad, outerQuad, shadowQuad;
    protected NestedSprite ns;
    protected IDisplayable icon;
    protected int iconXOffset;
    protected int iconYOffset;

    public ButtonDisplay(IDisplayable icon, float quadW, float quadH, Color upColor, Color downColor) {
        super(upColor);
        this.icon = icon;
        // Trimmed by OUTLINE so that getWidth, which adds it back, returns the requested size: 32
        // gives outer 30, inner 26 and a width of 32.
        quadW -= OUTLINE;
        quadH -= OUTLINE;
        this.innerQuad = new Quad(quadW - (OUTLINE * 2), quadH - (OUTLINE * 2), upColor);
        this.outerQuad = new Quad(quadW, quadH, upColor);
        this.shadowQuad = new Quad(quadW, quadH, CommonColor.MENU_SHADOW_COLOR.get());
        this.upColor = upColor;
        this.downColor = downColor;
        ns = new NestedSprite();
        // The same shadowQuad instance is added three times at diagonal offsets, so resizing it
        // resizes all three shadow steps.
        ns.addSprite(shadowQuad, 2, 0);
        ns.addSprite(shadowQuad, 1, 1);
        ns.addSprite(shadowQuad, 0, 2);
        ns.addSprite(outerQuad);
        ns.addSprite(innerQuad);
        // Added even when null so that the icon keeps index ICON.
        ns.addSprite(icon);
        update(0);
        this.setPivot(pivot);
    }

    public ButtonDisplay() {
        this(null, DEFAULT_W, DEFAULT_H, UP_DEFAULT, DOWN_DEFAULT);
    }

    public ButtonDisplay(IDisplayable icon) {
        // The icon must not be null because its size is read here; a 20 by 10 icon gives a 32 by
        // 26 button.
        this(icon, (int) icon.getWidth() + (DEFAULT_PAD_X * 2), (int) icon.getHeight() + (DEFAULT_PAD_Y * 2));
    }

    public ButtonDisplay(IDisplayable icon, float quadW, float quadH) {
        this(icon, quadW, quadH, UP_DEFAULT, DOWN_DEFAULT);
    }

    public void setIcon(IDisplayable newIcon) {
        setIcon(newIcon, true);
    }
    /**
     * With resize false the quads keep their size and setPivot only re-centres the new icon.
     */
    public void setIcon(IDisplayable newIcon, boolean resize) {
        icon = newIcon;
        if (resize) {
            setSize((int) (newIcon.getWidth() + DEFAULT_PAD_X * 2),
                (int) (newIcon.getHeight() + DEFAULT_PAD_Y * 2));
        }
        ns.setSprite(DisplayPart.ICON.ordinal(), newIcon);
        this.setPivot(pivot);
    }

    public IDisplayable getIcon() {
        return icon;
    }

    @Override
    public void draw(DSSBatch batch, float parentAlpha) {
        ns.draw(batch, parentAlpha);
    }

    @Override
    public void setDown(boolean down) {
        super.setDown(down);
        // The superclass is told on every call, but colours are only recomputed when the local
        // flag actually changes.
        if (this.down != down) {
            this.down = down;
            updateState();
        }
    }

    @Override
    public void setHover(boolean hover) {
        super.setHover(hover);
        if (this.hover != hover) {
            this.hover = hover;
            updateState();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (this.enabled != enabled) {
            this.enabled = enabled;
            updateState();
        }
    }

    @Override
    protected void setFlash(Color flashColor) {
        // Only the inner face takes the flash colour; updateState sets the face colour again on
        // the next state change.
        innerQuad.setColor(flashColor);
    }

    @Override
    protected void setPivot(int pivot) {
        // Shadow i is shown only while enabled and not pressed and OUTLINE - pivot > i: pivot 0
        // shows shadows 0 and 1, pivot 1 shows only 0, and pivot 2 shows none.
        boolean shadows = enabled && !down;
        int xOff = pivot;
        // Pivot 0 puts the outer quad at (0, 2) and pivot 2 at (2, 0), so a higher pivot moves the
        // face diagonally onto the shadow offsets.
        int yOff = OUTLINE - pivot;
        for (int i = 0; i < 3; i++) {
            ns.setSpriteVisible(i, shadows && OUTLINE - pivot > i);
        }
        ns.setSpritePos(DisplayPart.OUTER.ordinal(), xOff, yOff);
        ns.setSpritePos(DisplayPart.INNER.ordinal(), xOff + OUTLINE, yOff + OUTLINE);
        if (icon != null) {
            // Centres the icon on the outer quad and adds the icon offsets, rounded to whole
            // pixels: a 30-wide outer quad and a 10-wide icon place it at xOff + 10.
            ns.setSpritePos(DisplayPart.ICON.ordinal(),
                    Math.round(iconXOffset + xOff + outerQuad.getWidth() / 2 - (icon.getWidth() / 2)),
                    Math.round(iconYOffset + yOff + outerQuad.getHeight() / 2 - icon.getHeight() / 2));
        }
    }

    private void updateState() {
        // When disabled, the outer quad takes the fixed DISABLED_OUTLINE_DEFAULT; when enabled,
        // the outer quad uses hoverColor while pressed or hovered and upColor otherwise.
        if (!this.enabled) {
            innerQuad.setColor(disabledColor);
            outerQuad.setColor(DISABLED_OUTLINE_DEFAULT);
        } else {
            innerQuad.setColor(upColor);
            outerQuad.setColor(down || hover ? hoverColor : upColor);
        }
    }

    @Override
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        ns.setPosition(x, y);
    }
    public void setWidth(float width) {
        setSize(width, getHeight());
    }
    public void setHeight(float height) {
        setSize(getWidth(), height);
    }
    public void setSize(float width, float height) {
        // Uses the same OUTLINE trimming as the constructor, so getWidth and getHeight give back
        // the width and height passed in.
        width -= OUTLINE;
        height -= OUTLINE;
        this.innerQuad.setScale(width - (OUTLINE * 2), height - (OUTLINE * 2));
        this.outerQuad.setScale(width, height);
        this.shadowQuad.setScale(width, height);
        this.setPivot(pivot);
    }

    /**
     * The transform methods are empty, and the scale getters return 0.
     */
    @Override
    public void setScale(float scaleX, float scaleY) {

    }

    @Override
    public float getScaleX() {
        return 0;
    }

    @Override
    public float getScaleY() {
        return 0;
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
        return this.outerQuad.getWidth() + OUTLINE;
    }

    @Override
    public float getHeight() {
        return this.outerQuad.getHeight() + OUTLINE;
    }

    @Override
    public void setColor(Color color) {
        // Keeps the passed object itself and also hands it to the superclass as its normal colour
        // before recolouring.
        upColor = color;
        setNormalColor(upColor);
        updateState();
    }

    @Override
    public void setColor(float r, float g, float b, float a) {

    }

    @Override
    public void setColor(float color) {

    }

    @Override
    public void setAlpha(float alpha) {

    }

    @Override
    public void setLightenColor(Color color) {

    }

    public Color getHoverColor() {
        return hoverColor;
    }

    public void setHoverColor(Color hoverColor) {
        // Applied at once, so a button that is hovered or pressed changes its outer colour
        // immediately.
        this.hoverColor = hoverColor;
        updateState();
    }

    @Override
    public void setFlashColor(Color c) {
        this.flashColor = c;
        super.setFlashColor(c);
        // Runs a zero-delta update so the new flash colour is used before the next frame's update.
        update(0);
    }

    public void setDisabledColor(Color disabledColor) {
        // Copied into the existing object and not applied until the next state change, because
        // updateState is not called here.
        this.disabledColor.set(disabledColor);
    }

    public Color getUpColor() {
        return upColor;
    }
}
