/*
 * Holds, for each abstract ButtonInput, a list of gamepad inputs, each a mapping type plus a code.
 * The outer array is indexed by the input's ordinal. Factories build presets for particular pads.
 * A preset may list several entries for one input, for example a d-pad and a stick axis both
 * giving UP. Entries are added with map and removed per input with clear.
 */
package com.df.dogsledsaga.controllers.gamepad;

import static com.df.dogsledsaga.controllers.InputListener.GamepadInputListener.getAxisCode;
import static com.df.dogsledsaga.controllers.gamepad.Xbox360Mappings.BUTTON_DPAD_DOWN;
import static com.df.dogsledsaga.controllers.gamepad.Xbox360Mappings.BUTTON_DPAD_LEFT;
import static com.df.dogsledsaga.controllers.gamepad.Xbox360Mappings.BUTTON_DPAD_RIGHT;
import static com.df.dogsledsaga.controllers.gamepad.Xbox360Mappings.BUTTON_DPAD_UP;

import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.controllers.InputListener.GamepadInputListener.MappingType;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings.ButtonInput;

public class GamepadMappings {
	/**
	 * Slot i belongs to ButtonInput with ordinal i. A null slot means the input has no mappings.
	 */
	public Array<Array<MappingEntry>> mappings;
	
	public GamepadMappings(){
		int size = ButtonInput.values().length;
		// The capacity alone is not enough. Setting size fills every slot with null so get and set
		// by ordinal stay in range.
		mappings = new Array<>(size);
		mappings.size = size;
	}
	
	public void map(ButtonInput field, MappingType type, int code){
		// The inner list is created lazily, unordered, with capacity 1. Duplicates are not
		// checked, so mapping the same pair twice stores it twice.
		if (mappings.get(field.ordinal()) == null) mappings.set(field.ordinal(), new Array<>(false, 1));
		mappings.get(field.ordinal()).add(new MappingEntry(type, code));
	}
	
	public void clear(ButtonInput field){
		// Drops every entry for that input, returning its slot to null.
		mappings.set(field.ordinal(), null);
	}
	
	public static class MappingEntry {
		public MappingType type;
		public int code;
		
		/**
		 * Leaves type null and code 0.
		 */
		public MappingEntry(){}
		
		public MappingEntry(MappingType type, int code){
			this.type = type;
			this.code = code;
		}
	}
	
	/**
	 * A stub has every slot null, so no gamepad input maps to anything.
	 */
	public static GamepadMappings createStub(){
		return new GamepadMappings();
	}
	
	public static GamepadMappings createXbox360GamepadMappings(){
		GamepadMappings gamePadMappings = new GamepadMappings();
		
		// D-pad directions are matched as POV input, using the ordinal of the matching
		// Xbox360Mappings constant as the code.
		gamePadMappings.map(ButtonInput.UP, MappingType.POV, BUTTON_DPAD_UP.ordinal());
		gamePadMappings.map(ButtonInput.RIGHT, MappingType.POV, BUTTON_DPAD_RIGHT.ordinal());
		gamePadMappings.map(ButtonInput.DOWN, MappingType.POV, BUTTON_DPAD_DOWN.ordinal());
		gamePadMappings.map(ButtonInput.LEFT, MappingType.POV, BUTTON_DPAD_LEFT.ordinal());

		// The same four directions also get axis entries, so each has two mappings. getAxisCode
		// pairs an axis index with a sign, and axis 0 drives UP and DOWN while axis 1 drives LEFT
		// and RIGHT.
		gamePadMappings.map(ButtonInput.UP, MappingType.AXIS, getAxisCode(0,-1));
		gamePadMappings.map(ButtonInput.RIGHT, MappingType.AXIS, getAxisCode(1,1));
		gamePadMappings.map(ButtonInput.DOWN, MappingType.AXIS, getAxisCode(0,1));
		gamePadMappings.map(ButtonInput.LEFT, MappingType.AXIS, getAxisCode(1,-1));

		gamePadMappings.map(ButtonInput.FIRST, MappingType.BUTTON, 0); // A button
		gamePadMappings.map(ButtonInput.SECOND, MappingType.BUTTON, 2); // X button
		gamePadMappings.map(ButtonInput.THIRD, MappingType.BUTTON, 1); // B button
		
		// START and BACK take separate button indices, yet RaceInputActions binds both to pause.
		gamePadMappings.map(ButtonInput.START, MappingType.BUTTON, 7);
		gamePadMappings.map(ButtonInput.BACK, MappingType.BUTTON, 6);
		
		return gamePadMappings;
	}

	public static GamepadMappings createRazerServalMappings(){
		GamepadMappings gamePadMappings = new GamepadMappings();
		
		// On this pad the d-pad arrives as two axes rather than as POV, so directions are mapped
		// through getAxisCode with these indices.
		int dpadXAxisIndex = 8;
		int dpadYAxisIndex = 9;
		gamePadMappings.map(ButtonInput.UP, MappingType.AXIS, getAxisCode(dpadYAxisIndex,-1));
		gamePadMappings.map(ButtonInput.RIGHT, MappingType.AXIS, getAxisCode(dpadXAxisIndex,1));
		gamePadMappings.map(ButtonInput.DOWN, MappingType.AXIS, getAxisCode(dpadYAxisIndex,1));
		gamePadMappings.map(ButtonInput.LEFT, MappingType.AXIS, getAxisCode(dpadXAxisIndex,-1));

		int leftStickXAxisIndex = 0;
		int leftStickYAxisIndex = 1;
		// The left stick adds a second axis entry for each direction, as in the Xbox preset.
		gamePadMappings.map(ButtonInput.UP, MappingType.AXIS, getAxisCode(leftStickYAxisIndex,-1));
		gamePadMappings.map(ButtonInput.RIGHT, MappingType.AXIS, getAxisCode(leftStickXAxisIndex,1));
		gamePadMappings.map(ButtonInput.DOWN, MappingType.AXIS, getAxisCode(leftStickYAxisIndex,1));
		gamePadMappings.map(ButtonInput.LEFT, MappingType.AXIS, getAxisCode(leftStickXAxisIndex,-1));

		// Per the notes, these codes are key-code values rather than the small button indices used
		// in the Xbox preset.
		gamePadMappings.map(ButtonInput.FIRST, MappingType.BUTTON, 96); // A button // KEYCODE_BUTTON_A
		gamePadMappings.map(ButtonInput.SECOND, MappingType.BUTTON, 99); // X button // KEYCODE_BUTTON_X
		gamePadMappings.map(ButtonInput.THIRD, MappingType.BUTTON, 97); // B button // KEYCODE_BUTTON_B
		
		gamePadMappings.map(ButtonInput.START, MappingType.BUTTON, 108); // KEYCODE_BUTTON_START
		gamePadMappings.map(ButtonInput.BACK, MappingType.BUTTON, 109); // KEYCODE_BUTTON_SELECT
		
		return gamePadMappings;
	}
}
