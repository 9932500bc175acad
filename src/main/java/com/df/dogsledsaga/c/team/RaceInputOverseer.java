package com.df.dogsledsaga.c.team;

import com.artemis.Component;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.DogSledSaga;

public class RaceInputOverseer extends Component {
    public static enum Event {
        AIM_START, AIM_RELEASE, AIM_CANCEL, JUMP_YELL, ACT_ON_DOG, DRAG_DOG, RELEASE_DOG, PAUSE
    }

    public Array<Event> eventQueue; //Whenever input is applicable to raceinput systems, they create Events for it.
    public boolean showOnscreenSelector;
    public boolean blockOncreenSelector;//for stuff like inventory that remove/replace input listener
    public int dogMoveDir;
    public boolean isDogGrabbed;
    public int dogSelectIdx;
    /**
     * Not created in the constructor; it stays null until assigned.
     */
    public Array<Rectangle> dogHitboxes;
    public boolean bypassDogHitboxes;
    public RaceInputOverseer () {
        eventQueue = new Array<> ();
        // The on-screen selector is hidden only when the pointer was used recently and the gamepad
        // was not.
        showOnscreenSelector = DogSledSaga.inputListener.usedGamepadRecently () || !DogSledSaga.inputListener.usedPointerRecently ();
    }
}
