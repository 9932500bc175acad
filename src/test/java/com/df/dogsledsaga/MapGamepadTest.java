/*
 * Drives the gamepad mapping screen and checks what ends up in the GAMEPAD_MAPPINGS pref. The
 * helpers pov and button send one press and one release, with short waits between them.
 * openAndMapToFirst walks through Options and maps LEFT, RIGHT, UP, DOWN and FIRST, in that order.
 * The tests read the saved JSON back into GamepadMappings and compare type and code for each
 * ButtonInput. The fields h and listener are set by openAndMapToFirst and must be set before pov
 * or button runs.
 */
package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.PovDirection;
import com.df.dfgdxshared.utils.FileUtils;
import com.df.dogsledsaga.controllers.InputListener.GamepadInputListener.MappingType;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings.ButtonInput;
import com.df.dogsledsaga.controllers.gamepad.GamepadMappings;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.utils.PrefsUtils;

import org.junit.Test;

/** Options → Set Gamepad Mappings, driven by the controller listener's own events (no pad here). */
public class MapGamepadTest {
	ControllerListener listener;
	GameHarness h;

	/**
	 * Sends the hat to dir and then back to center, so the screen sees one whole move; the
	 * controller is passed as null, with pov index 0.
	 */
	void pov(PovDirection dir) {
		h.frames(15); // the prompt fades in first
		listener.povMoved(null, 0, dir);
		h.frames(2);
		listener.povMoved(null, 0, PovDirection.center);
		h.frames(2);
	}

	/**
	 * Same wait and press-release pattern as pov, but for a button code.
	 */
	void button(int code) {
		h.frames(15);
		listener.buttonDown(null, code);
		h.frames(2);
		listener.buttonUp(null, code);
		h.frames(2);
	}

	/**
	 * mappings is indexed by the ButtonInput's ordinal, and only the first entry recorded for that
	 * input is read.
	 */
	static MappingType type(GamepadMappings m, ButtonInput input) {
		return m.mappings.get(input.ordinal()).first().type;
	}

	static int code(GamepadMappings m, ButtonInput input) {
		return m.mappings.get(input.ordinal()).first().code;
	}

	/** Opens the mapping screen and maps LEFT, RIGHT, UP, DOWN on the hat and FIRST on button 3. */
	void openAndMapToFirst() {
		h = new GameHarness();
		h.toMainMenu();
		assertEquals(ScreenList.OPTIONS, h.toOptions());
		h.frames(30);
		h.input().mouseMoved(400, 240);
		// Scrolling before the click is needed for the click below to land on the Set Gamepad
		// Mappings row.
		h.input().scrolled(0, 10);
		h.frames(60);
		h.click(240, 63); // Set Gamepad Mappings
		assertEquals(ScreenList.MAP_GAMEPAD, h.waitFor(ScreenList.MAP_GAMEPAD, 200));
		// Exactly one controller listener must be registered while the mapping screen is up; every
		// event below goes to that listener.
		assertEquals(1, GameHarness.controllerListeners().size);
		listener = GameHarness.controllerListeners().first();
		pov(PovDirection.west);
		pov(PovDirection.east);
		pov(PovDirection.north);
		pov(PovDirection.south);
		button(3);
	}

	@Test public void mappingRecordedFromControllerEvents() {
		// Then SECOND, THIRD, START, BACK on buttons.
		openAndMapToFirst();
		// Maps SECOND, THIRD, START and BACK to buttons 4, 5, 9 and 8; after the last one the
		// screen must return to OPTIONS with the mappings saved.
		button(4);
		button(5);
		button(9);
		button(8);
		assertEquals(ScreenList.OPTIONS, h.waitFor(ScreenList.OPTIONS, 200));

		String json = PrefsUtils.StringPref.GAMEPAD_MAPPINGS.get();
		assertNotNull(json);
		GamepadMappings saved = FileUtils.deserializeJsonString(GamepadMappings.class, json);
		// Hat inputs are stored with type POV and the PovDirection ordinal as code; buttons are
		// stored with type BUTTON and their raw code.
		assertEquals(MappingType.POV, type(saved, ButtonInput.LEFT));
		assertEquals(PovDirection.west.ordinal(), code(saved, ButtonInput.LEFT));
		assertEquals(PovDirection.south.ordinal(), code(saved, ButtonInput.DOWN));
		assertEquals(MappingType.BUTTON, type(saved, ButtonInput.FIRST));
		assertEquals(3, code(saved, ButtonInput.FIRST));
		assertEquals(8, code(saved, ButtonInput.BACK));
		// The game's own gamepad listener is back, and the stored mappings are what it generates.
		assertSame(DogSledSaga.inputListener.getGamepadListener(), GameHarness.controllerListeners().peek());
		GamepadMappings generated = DogSledSaga.inputListener.generateGamepadMappings();
		// START was mapped to button 9, so the generated mappings must agree with what was saved.
		assertEquals(9, code(generated, ButtonInput.START));
		h.dispose();
	}

	/**
	 * Skip is clicked while button 4 is still down. START and BACK must still take 9 and 8, so the
	 * skip moved the prompt on by exactly one input, and releasing 4 afterwards was not taken as a
	 * press.
	 */
	@Test public void skipWhileTheLastButtonIsStillHeldMovesOn() {
		openAndMapToFirst();
		h.frames(15);
		listener.buttonDown(null, 4); // maps SECOND; held, so THIRD's popup is not up yet
		h.frames(3);
		h.click(395, 30); // Skip, enabled for THIRD
		listener.buttonUp(null, 4);
		button(9);
		button(8);
		assertEquals(ScreenList.OPTIONS, h.waitFor(ScreenList.OPTIONS, 200));
		GamepadMappings saved = FileUtils.deserializeJsonString(GamepadMappings.class, PrefsUtils.StringPref.GAMEPAD_MAPPINGS.get());
		assertEquals(4, code(saved, ButtonInput.SECOND));
		assertEquals(9, code(saved, ButtonInput.START));
		assertEquals(8, code(saved, ButtonInput.BACK));
		h.dispose();
	}

	/**
	 * Runs without a harness: the Xbox 360 defaults put UP and LEFT on the hat, by PovDirection
	 * ordinal, FIRST on button 0 and START on button 7.
	 */
	@Test public void defaultXbox360MappingsPutTheDpadOnThePov() {
		GamepadMappings x360 = GamepadMappings.createXbox360GamepadMappings();
		assertEquals(MappingType.POV, type(x360, ButtonInput.UP));
		assertEquals(PovDirection.north.ordinal(), code(x360, ButtonInput.UP));
		assertEquals(PovDirection.west.ordinal(), code(x360, ButtonInput.LEFT));
		assertEquals(0, code(x360, ButtonInput.FIRST));
		assertEquals(7, code(x360, ButtonInput.START));
	}
}
