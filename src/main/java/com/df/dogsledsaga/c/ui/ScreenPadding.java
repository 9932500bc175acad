/*
 * Component holding padding size, screen size, horizontal and vertical quads, and the nested
 * sprite that contains them.
 */
package com.df.dogsledsaga.c.ui;

import com.artemis.Component;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;

public class ScreenPadding extends Component {
    public int w, h;
    public float screenW, screenH;

    public Quad hQuads, vQuads;
    public NestedSprite ns;

    /**
     * No-argument constructor for Artemis; it leaves the quads and sprite null.
     */
    public ScreenPadding() {
    }

    public ScreenPadding(int w, int h, Quad hSprite, Quad vSprite, NestedSprite ns) {
        this.w = w;
        this.h = h;
        hQuads = hSprite;
        vQuads = vSprite;
        this.ns = ns;
    }
}
