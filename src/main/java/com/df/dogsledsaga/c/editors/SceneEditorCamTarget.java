/*
 * Artemis data component with queued x and y integer inputs and a move speed of 4.
 */
package com.df.dogsledsaga.c.editors;

import com.artemis.Component;
import com.badlogic.gdx.utils.IntArray;

public class SceneEditorCamTarget extends Component {
	public IntArray xInputs = new IntArray(), yInputs = new IntArray();
	public float speed = 4;
}
