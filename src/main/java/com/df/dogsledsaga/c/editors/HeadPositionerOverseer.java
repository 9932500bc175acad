/*
 * Artemis editor-state component with no logic. It holds animation, bop and zero-out flags,
 * integer deltas for body state, position, head state and frames, a dog entity with its breed
 * type, and two text holders of different Text types.
 */
package com.df.dogsledsaga.c.editors;

import com.artemis.Component;
import com.artemis.Entity;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.dogfields.traits.BreedType;

public class HeadPositionerOverseer extends Component {
	public boolean animating, queueBop, shouldZeroOut;
	public int bodyStateDelta, dX, dY;
	public int headStateDelta, headFrameDelta, headStateIdx;
	public int frameDelta;
	public Entity dogEntity;
	public Array<com.df.dfgdxshared.display.Text.TextSegment> textSegments;
	public Text text;
	public BreedType breedType;
}
