/*
 * Holds the dog-selection cursor's animated sprite, tinted cursor red with no lighting layer,
 * together with its icon and position states, their timers, a move start point, the selected dog
 * index and a hide flag.
 */
package com.df.dogsledsaga.c.team;

import com.artemis.Component;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.enums.CommonColor;

public class DogSelector extends Component {
    public enum IconState {
        DOT,
        TO_ARROW,
        ARROW,
        TO_DOT
    }

    public enum PositionState {
        STILL, MOVING
    }

    public AnimatedSprite display;
    public IconState iconState;
    public PositionState positionState;
    public float iconStateTime;
    public float posStateTime;
    public float moveStartX;
    public float moveStartY;
    public int selectedDogIndex;
    public boolean hide;

    /**
     * Starts as a still DOT; the sprite is made from the atlas on construction, so
     * DogSledSaga.instance and its atlasManager must already exist.
     */
    public DogSelector() {
        iconState = IconState.DOT;
        positionState = PositionState.STILL;
        display = DogSledSaga.instance.atlasManager.createAnimatedSprite("dog-selector", LightingScheme.LightLayer.NONE);
        display.setColor(CommonColor.CURSOR_RED.get());
    }
}
