/*
 * Reads the latest input type and predicted control mode once per pass in begin. Each
 * InputTypeConditional's action fires only when either value differs from what that entity last
 * saw, and its action receives the mode and type.
 */
package com.df.dogsledsaga.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Wire;
import com.artemis.systems.EntityProcessingSystem;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.InputTypeConditional;
import com.df.dogsledsaga.controllers.ControlMode;
import com.df.dogsledsaga.controllers.InputType;

/**
 * Provides data about which input mode is currently being used.
 */
@Wire
public class InputTypeConditionalSystem extends EntityProcessingSystem {

	public ControlMode controlMode;
	public InputType inputType;
	ComponentMapper<InputTypeConditional> itcMapper;

	public InputTypeConditionalSystem() {
		super(Aspect.all(InputTypeConditional.class));
	}

	@Override
	protected void begin() {
		this.inputType = DogSledSaga.inputListener.getLatestInputType();
		this.controlMode = DogSledSaga.inputListener.getPredictedControlMode();
	}

	@Override
	protected void process(Entity e) {
		InputTypeConditional conditional = this.itcMapper.get(e);
		// Fire action if changed.
		if (conditional.prevInputType != this.inputType || conditional.prevControlMode != this.controlMode) {
			conditional.action.act(this.controlMode, this.inputType);
		}
		// Stored after the check so the action fires once per change, not every pass.
		conditional.prevInputType = this.inputType;
		conditional.prevControlMode = this.controlMode;
	}
}
