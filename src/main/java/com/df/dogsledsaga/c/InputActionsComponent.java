/*
 * Artemis component holding an entity's list of InputActions; it has no logic or defaults.
 */
package com.df.dogsledsaga.c;

import com.artemis.Component;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.controllers.abstracts.InputActions;

public class InputActionsComponent extends Component {
    public Array<InputActions> actions;
}
