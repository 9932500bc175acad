/*
 * Draws a journal tab as a NestedSprite of seven sprites at fixed indices, where selection, press
 * and hover change its width, position, shadows and halo. Each state setter stores its flag and
 * then calls the private update(), which recomputes every scale, position and visibility from all
 * the flags together. The setters can therefore be called in any order. The journal fade only
 * changes the label alpha, and update() reapplies that alpha whenever the enabled colour is set
 * again.
 */
package com.df.dogsledsaga.display.displayables.buttons;

import com.badlogic.gdx.graphics.Color;
import com.df.dogsledsaga.c.menu.JournalDisplay;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.Font;

public class JournalTabButtonDisplay extends NestedSprite implements IButtonDisplay, JournalDisplay.IJournalFadable {

    private static final Color BODY_COLOR = new Color(0.866666675F, 0.792156875F, 0.447058827F, 1);
    public static final int BODY_W = 63;
    public static final int BODY_H = 22;
    private static final Color PAGE_SHADOW_COLOR = new Color(0.741176486F, 0.67843163F, 0.388235331F, 1);
    private static final Color SHADOW_COLOR = new Color(0.419607848F, 0.419607848F, 0.384313732F, 1);
    private static final Color HALO_COLOR = new Color(0.909803987F, 0.874509811F, 0.721568644F, 0.5F);
    private static final Color TEXT_COLOR = new Color(0.0823529437F, 0.0823529437F, 0.0823529437F, 1);
    private boolean down;
    private boolean hover;
    private boolean selected;
    private boolean enabled = true;
    private float fade = 1;
    /**
     * The body is BODY_W - offset wide, so a larger offset gives a narrower tab; when selected,
     * the body is shifted left by this amount.
     */
    private int offset;
    private Text label;
    private Quad pageShadow, body, halo, shadow1, shadow2, shadow3;

    public JournalTabButtonDisplay(String labelString, int offset) {
        this.offset = offset;
        if (labelString != null) {
            this.label = new Text(labelString, Font.RONDA);
            // Wraps at 53 pixels, which leaves a margin inside the 63-pixel body.
            label.setWrapW(BODY_W - 10);
            label.setColor(TEXT_COLOR);
        }
        this.pageShadow = new Quad(2, BODY_H, PAGE_SHADOW_COLOR);
        this.body = new Quad(BODY_W - offset, BODY_H, BODY_COLOR);
        this.halo = new Quad(BODY_W - offset + 2, BODY_H + 4, HALO_COLOR);
        this.shadow1 = new Quad(offset - 1, 1, SHADOW_COLOR);
        this.shadow2 = new Quad(3, 1, SHADOW_COLOR);
        this.shadow3 = new Quad(2, 2, SHADOW_COLOR);
        // Sprite indices: 0 shadow3, 1 shadow2, 2 shadow1, 3 halo, 4 body, 5 pageShadow, 6 label
        addSprite(shadow3, 3, -2);
        addSprite(shadow2, 0, -1);
        addSprite(shadow1, -offset + 1, -1);
        addSprite(halo, 0, -2);
        addSprite(body);
        addSprite(pageShadow);
        // A null label is still added so that it keeps index 6; the y value centres it, so a label
        // 12 high sits at (22 - 12) / 2 = 5.
        addSprite(label, 3, label != null ? (int) ((BODY_H - label.getHeight()) / 2) : 0);
        // Applies the initial flags, which hides the halo and shadow1 because both hover and
        // selected start false.
        update();
    }

    public JournalTabButtonDisplay(int offset) {
        // Has no label and adds 20 to the offset, so an offset of 5 gives a body 38 wide.
        this(null, offset + 20);
    }

    private void update() {
        // Pressing reduces the offset by 2: with offset 20, the unselected body grows from 43 to
        // 45 pixels while pressed.
        int w = down ? offset - 2 : offset;
        if (label != null) {
            if (this.enabled) label.setColor(TEXT_COLOR.r, TEXT_COLOR.g, TEXT_COLOR.b, fade);
            else label.setColor(Color.GRAY.r, Color.GRAY.g, Color.GRAY.b, fade);
            // The label x is 3, plus 2 while pressed, minus 3 while selected.
            setSpriteX(6, 3 + (down ? 2 : 0) - (selected ? 3 : 0));
        }
        setSpriteVisible(5, !selected);
        if (selected) {
            // When selected, the body is always 60 wide and is placed at -w, so with w = 20 it
            // spans -20 to 40.
            body.setScale(BODY_W - 3, BODY_H);
            setSpritePos(4, -w, 0);
        } else {
            body.setScale(BODY_W - w, BODY_H);
            setSpritePos(4, 0, 0);
        }
        setSpriteVisible(3, hover);
        // With w = 20, the halo is 45 wide when unselected and 42 wide when selected, starting at
        // x 0 in both cases.
        halo.setScale(BODY_W - w + 2 - (selected ? 3 : 0), BODY_H + 4);
        setSpriteVisible(2, selected);
        if (selected) {
            // Stretches shadow1 from -w + 1 to 0, along the part of the body that is shifted left.
            shadow1.setScale(w - 1, 1);
            setSpritePos(2, -w + 1, -1);
        }
        // When selected, the two corner shadows grow by one pixel downward.
        if (selected) {
            shadow2.setScale(3, 2);
            setSpritePos(1, 0, -2);
        } else {
            shadow2.setScale(3, 1);
            setSpritePos(1, 0, -1);
        }
        if (selected) {
            shadow3.setScale(2, 3);
            setSpritePos(0, 3, -3);
        } else {
            shadow3.setScale(2, 2);
            setSpritePos(0, 3, -2);
        }
    }

    @Override
    public void setDown(boolean down) {
        this.down = down;
        update();
    }

    @Override
    public void setHover(boolean hover) {
        this.hover = hover;
        update();
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        update();
    }

    /**
     * Empty, because every state change is applied at once in its setter.
     */
    @Override
    public void update(float delta) {
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        update();
    }

    public boolean isSelected() {
        return selected;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * fade becomes the label alpha over TEXT_COLOR, or gray while disabled; the quads keep their
     * colours.
     */
    @Override
    public void setJournalFade(float fade) {
        // Kept so that update() reuses the same alpha when enabled later changes.
        this.fade = fade;
        if (this.label != null) {
            if (this.enabled) label.setColor(TEXT_COLOR.r, TEXT_COLOR.g, TEXT_COLOR.b, fade);
            else label.setColor(Color.GRAY.r, Color.GRAY.g, Color.GRAY.b, fade);
        }
    }
}
