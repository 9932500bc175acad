package com.df.dogsledsaga.controllers.gamepad;

import com.badlogic.gdx.controllers.PovDirection;

/**
 * The Xbox 360 pad reports its d-pad on the POV.
 */
public class Xbox360Mappings {
	public static final PovDirection BUTTON_DPAD_UP = PovDirection.north;
	public static final PovDirection BUTTON_DPAD_DOWN = PovDirection.south;
	public static final PovDirection BUTTON_DPAD_LEFT = PovDirection.west;
	public static final PovDirection BUTTON_DPAD_RIGHT = PovDirection.east;
}
