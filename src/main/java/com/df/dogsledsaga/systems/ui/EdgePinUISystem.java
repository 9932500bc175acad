/*
 * Pins entity positions relative to a screen edge or centre. Work is done only when the screen
 * size differs from the previous frame or the component is marked dirty. The screen anchor comes
 * from hLocation and vLocation using GameRes origin and size. The object anchor comes from hAlign
 * and vAlign and the entity's width and height. The position is offset plus screen anchor minus
 * object anchor, and end stores the size for the next frame's comparison.
 */
package com.df.dogsledsaga.systems.ui;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Wire;
import com.artemis.systems.EntityProcessingSystem;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.ui.EdgePinUI;

@Wire
public class EdgePinUISystem extends EntityProcessingSystem {

    ComponentMapper<Position> pMapper;
    ComponentMapper<Display> dMapper;
    ComponentMapper<EdgePinUI> epuMapper;

    /**
     * Both start at 0, so every entity is placed on the first frame unless GameRes reports a zero
     * size.
     */
    private float prevScreenH, prevScreenW;

    public EdgePinUISystem() {
        super(Aspect.all(EdgePinUI.class, Position.class));
    }

    /**
     * Places the entity as soon as it joins rather than waiting for the next pass.
     */
    @Override public void inserted(Entity e) {
        process(e);
    }

    @Override protected void process(Entity e) {
        EdgePinUI epui = epuMapper.get(e);

        if (prevScreenW != GameRes.currentWidth
                || prevScreenH != GameRes.currentHeight
                || epui.dirty) {

            Position p = pMapper.get(e);

            int screenAnchorX, screenAnchorY;
            int objectAnchorX, objectAnchorY;
            screenAnchorX = screenAnchorY = objectAnchorX = objectAnchorY = 0;

            boolean remainDirty = false;

            // A size is only needed when the anchor is not left-bottom, where both object anchors
            // are 0. It is read once from the displayable. If there is no displayable yet, the
            // size stays 0 and the entity stays dirty so it retries next frame.
            if (!epui.dimensionsSet) {
                if (epui.hAlign != EdgePinUI.HAlign.LEFT || epui.vAlign != EdgePinUI.VAlign.BOTTOM) {
                    Display d = dMapper.get(e);

                    if (d != null && d.displayable != null) {
                        epui.w = (int) d.displayable.getWidth();
                        epui.h = (int) d.displayable.getHeight();
                        epui.dimensionsSet = true;
                    }
                    else {
                        epui.w = epui.h = 0;
                        remainDirty = true;
                    }
                }
            }
            // A NONE location matches no case and leaves the anchor at 0, but the guarded
            // assignments below then leave that axis untouched.
            switch (epui.hLocation) {
                case LEFT: screenAnchorX = (int) GameRes.screenOriginX; break;
                case CENTER: screenAnchorX = GameRes.MIDDLE_X; break;
                case RIGHT: screenAnchorX = (int) (GameRes.currentWidth + GameRes.screenOriginX); break;
            }
            switch (epui.vLocation) {
                case BOTTOM: screenAnchorY = (int) GameRes.screenOriginY; break;
                case CENTER: screenAnchorY = GameRes.MIDDLE_Y; break;
                case TOP: screenAnchorY = (int) (GameRes.currentHeight + GameRes.screenOriginY); break;
            }

            // Centre alignment truncates, so w 15 gives an anchor of 7.
            switch (epui.hAlign) {
                case LEFT: objectAnchorX = 0; break;
                case CENTER: objectAnchorX = (int) (epui.w / 2f); break;
                case RIGHT: objectAnchorX = epui.w; break;
            }
            switch (epui.vAlign) {
                case BOTTOM: objectAnchorY = 0; break;
                case CENTER: objectAnchorY = (int) (epui.h / 2f); break;
                case TOP: objectAnchorY = epui.h; break;
            }

            // Example: RIGHT location with width 320 and origin 0, RIGHT align with w 40, and
            // xOffset -4 give x = -4 + 320 - 40 = 276.
            if (epui.hLocation != EdgePinUI.HAlign.NONE) p.x = epui.xOffset + screenAnchorX - objectAnchorX;
            if (epui.vLocation != EdgePinUI.VAlign.NONE) p.y = epui.yOffset + screenAnchorY - objectAnchorY;

            epui.dirty = remainDirty;
        }
    }
    
    /**
     * Stored after every entity has been processed, so a resize triggers recomputation for all
     * pinned entities on that one frame.
     */
    @Override protected void end() {
        prevScreenW = GameRes.currentWidth;
        prevScreenH = GameRes.currentHeight;
    }


}
