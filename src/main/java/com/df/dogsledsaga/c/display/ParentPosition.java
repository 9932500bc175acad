/*
 * Artemis component tying an entity to another Position with x and y offsets, flags to ignore
 * either axis, and a rounding flag.
 */
package com.df.dogsledsaga.c.display;

import com.artemis.Component;
import com.df.dfgdxshared.components.Position;

public class ParentPosition extends Component {
    public Position position;
    public float xOffset, yOffset;
    /**
     * Only roundToInt starts true; ignoreX and ignoreY start false.
     */
    public boolean ignoreX, ignoreY, roundToInt = true;

    public ParentPosition() {
    }

    public ParentPosition(Position position) {
        this.position = position;
    }
}
