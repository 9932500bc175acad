/*
 * Scroll list entry: position index, height, top and bottom padding, and a selection flag.
 */
package com.df.dogsledsaga.c.ui;

import com.artemis.Component;

public class ScrollChild extends Component {
    public int vIdx, height, paddingTop, paddingBottom;
    public boolean
            selected;

    public ScrollChild() {
    }

    public ScrollChild(int vIdx, int height) {
        this.vIdx = vIdx;
        this.height = height;
    }
}
