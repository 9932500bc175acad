/*
 * Scroll container state: drag, button and selection flags, computed height and row count, screen
 * margins of 16 each, scroll offsets, and the arrow entities. heightDirty starts true, which marks
 * the height as not yet computed.
 */
package com.df.dogsledsaga.c.ui;

import com.artemis.Component;
import com.artemis.Entity;

public class ScrollParent extends Component {
    public boolean
            heightDirty = true,
            liftedDrag,
            dragging,
            buttonDown,
            selectedChildMode;
    public int
            height,
            rows,
            screenTopMargin = 16,
            screenBottomMargin = 16;

    public float
            delta,
            vY,
            topOffset,
            currentPercent,
            prevTopOffset;
    public Entity
            upArrowEntity,
            downArrowEntity;
}
