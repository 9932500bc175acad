/*
 * Artemis component that keeps a previous control mode and input type together with a callback to
 * run with a mode and type.
 */
package com.df.dogsledsaga.c.display;

import com.artemis.Component;
import com.df.dogsledsaga.controllers.ControlMode;
import com.df.dogsledsaga.controllers.InputType;

public class InputTypeConditional extends Component {
    public ControlMode prevControlMode;
    public InputType prevInputType;
    public Action action;

    /**
     * Subclasses implement act, which receives a control mode and an input type.
     */
    public static abstract class Action {
        public abstract void act(ControlMode controlMode, InputType inputType);
    }
}
