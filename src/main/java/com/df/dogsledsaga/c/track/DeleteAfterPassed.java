/*
 * Component holding a single width, rWidth, set by the caller or defaulting to 20.
 */
package com.df.dogsledsaga.c.track;

import com.artemis.Component;

public class DeleteAfterPassed extends Component {
    public float rWidth;

    public DeleteAfterPassed(float width) {
        rWidth = width;
    }

    public DeleteAfterPassed() {
        this(20);
    }
}
