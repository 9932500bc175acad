/*
 * Artemis component that builds a left and right arrow pair once, at construction, and keeps the
 * drag-arrow state and state time. Each arrow is a NestedSprite of two "arrow-right" sprites, an
 * under copy added first and the main one added after it. The left pair is mirrored with scale
 * (-1, 1). Both pairs go into ns, with the left pair shifted left by one arrow width.
 */
package com.df.dogsledsaga.c.dogs.statuseffects;

import com.artemis.Component;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.LightingScheme.LightLayer;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;

public class DragArrows extends Component {
	public enum State {
		OFF,
		HOLDING,
		DRAG_LEFT,
		DRAG_RIGHT,
		FADE_OUT
	}

	public static final int REST_POS = 4, OUT_POS = 12;

	public State state = State.OFF;
	public boolean enabled = true;
	
	public NestedSprite ns = new NestedSprite(), leftArrowNS, rightArrowNS;
	public Sprite leftArrowUnder, rightArrowUnder;
	public float stateTime, arrowWidth;

	/**
	 * Requires DogSledSaga.instance and its atlasManager to exist before any DragArrows is
	 * created.
	 */
	public DragArrows() {
		Sprite leftArrow = DogSledSaga.instance.atlasManager.createSprite("arrow-right", LightLayer.NONE);
		leftArrow.setScale(-1, 1);
		leftArrowUnder = DogSledSaga.instance.atlasManager.createSprite("arrow-right", LightLayer.NONE);
		leftArrowUnder.setScale(-1, 1);
		leftArrowNS = new NestedSprite();
		leftArrowNS.addSprite(leftArrowUnder);
		leftArrowNS.addSprite(leftArrow);

		Sprite rightArrow = DogSledSaga.instance.atlasManager.createSprite("arrow-right", LightLayer.NONE);
		rightArrowUnder = DogSledSaga.instance.atlasManager.createSprite("arrow-right", LightLayer.NONE);
		rightArrowNS = new NestedSprite();
		rightArrowNS.addSprite(rightArrowUnder);
		rightArrowNS.addSprite(rightArrow);
		
		arrowWidth = leftArrow.getWidth();
		
		ns.addSprite(leftArrowNS, -arrowWidth, 0);
		ns.addSprite(rightArrowNS);
	}
}
