/*
 * Component pairing a sprite with an index, show and shown flags, and a progress value.
 */
package com.df.dogsledsaga.c.track.trackEntities;

import com.artemis.Component;
import com.df.dogsledsaga.display.displayables.Sprite;

public class Popup extends Component {
    public Sprite sprite;
    public int index;
    public boolean show, shown;
    public float prog;

    public Popup(Sprite sprite) {
        this.sprite = sprite;
    }

    public Popup() {
    }
}
