/*
 * Updates each cursor entity's Display. When the cursor state changes, it swaps the displayable
 * and pivot. It fades the cursor out shortly after mouse input stops being predicted, and sets
 * visibility from alpha, the cursor helper, the hide flag and whether the mouse is in the window.
 * forceOn overrides all of these.
 */
package com.df.dogsledsaga.systems.ui;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Wire;
import com.artemis.systems.EntityProcessingSystem;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.ICursorHelper;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.ui.Cursor;
import com.df.dogsledsaga.controllers.ControlMode;

@Wire
public class CursorSystem extends EntityProcessingSystem {

	ComponentMapper<Cursor> cMapper;
	ComponentMapper<Display> dMapper;

	private final ICursorHelper cursorHelper = DogSledSaga.cursorHelper;

	public CursorSystem() {
		super(Aspect.all(Cursor.class));
	}

	@Override
	protected void process(Entity e) {
		Cursor c = cMapper.get(e);
		Display d = dMapper.get(e);

		// prevState records the last applied state, so the displayable and pivot are rebuilt only
		// on a change.
		if (c.state != c.prevState) {
			d.displayable = c.state.getDisplay(c);
			d.pivotX = c.state.getPivotX(c);
			d.pivotY = c.state.getPivotY(c);
			c.prevState = c.state;
		}

		ControlMode controlMode = DogSledSaga.inputListener.getPredictedControlMode();
		if (controlMode == ControlMode.MOUSE
			|| controlMode == ControlMode.MOUSE_AND_KEYBOARD) {
			c.timeSinceActive = 0;
		}

		// Alpha drops as timeSinceActive moves through 0 to 0.1 seconds on Range.toScale, limited
		// to 0 to 1.
		if (c.allowFade) d.alpha = 1 - Range.limit(Range.toScale(c.timeSinceActive, 0, .1f), 0f, 1f);
		else d.alpha = 1;

		d.visible = d.alpha > 0 && cursorHelper.gameCursorAllowed() && !c.hide && cursorHelper.isMouseInWindow();

		if (c.forceOn) {
			d.visible = true;
			d.alpha = 1;
		}

		// Advanced after alpha is computed, so a frame in mouse mode, which zeroes the timer,
		// shows full alpha.
		c.timeSinceActive += world.delta;
	}
}
