/*
 * Artemis component holding the settings and live state of a clickable UI element: its hit
 * rectangle and padding, the enabled, pressed and hovered flags, options that block input, the
 * action it runs, and a layer number.
 */
package com.df.dogsledsaga.c.ui;

import com.artemis.Component;
import com.artemis.annotations.DelayedComponentRemoval;
import com.badlogic.gdx.math.Rectangle;
import com.df.dogsledsaga.uiactions.ButtonAction;

/**
 * Delayed removal keeps this data readable by removal listeners until the removal is processed.
 */
@DelayedComponentRemoval
public class Button extends Component {
    public Rectangle rectangle = new Rectangle();

    public int
            xPad, yPad;

    public boolean
            enabled = true,
            down,
            hovered,
            ignoreEntityPos,
            clickAnywhere,
            blockButtonInput,
            blockPointerInput,
            blockEnterExit,
            hoverWhileDisabled,
            blockTouchGravity,
            buttonNavInVertList,
            bubbleEvents,
            playSound = true;

    public ButtonAction action;
    public int layer = 0;

    public Rectangle buttonNavRectangle;

}
