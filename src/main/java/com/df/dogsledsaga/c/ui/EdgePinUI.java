/*
 * Component pinning an entity to a screen edge, with a size, offsets, an edge location and an
 * alignment; dirty starts true.
 */
package com.df.dogsledsaga.c.ui;

import com.artemis.Component;

public class EdgePinUI extends Component {
    public int w, h;
    public int xOffset, yOffset;
    public VAlign vLocation = VAlign.NONE;
    public HAlign hLocation = HAlign.NONE;
    public VAlign vAlign = VAlign.BOTTOM;
    public HAlign hAlign = HAlign.LEFT;
    public boolean dirty = true, dimensionsSet;

    public EdgePinUI() {

    }

    /**
     * Only this constructor sets dimensionsSet; the no-argument constructor leaves w and h at 0.
     */
    public EdgePinUI(int width, int height) {
        w = width;
        h = height;

        dimensionsSet = true;
    }

    public enum VAlign {
        TOP, CENTER, BOTTOM, NONE
    }

    public enum HAlign {
        LEFT, CENTER, RIGHT, NONE
    }
}
