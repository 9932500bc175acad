/*
 * Turns raw keyboard, mouse, touch and gamepad events into ButtonInput presses and lifts and
 * pointer actions, and routes them to a list of InputActions. Each list entry is offered the event
 * in order, and the first that accepts it consumes it. InputListener keeps a running clock,
 * advanced by update, and stamps the time of the latest keyboard, mouse, pointer and gamepad
 * event, from which it guesses the current control mode. The nested GamepadInputListener shares
 * that clock and action list. It uses GamepadMappings to turn buttons, POV hats and axes into the
 * same ButtonInput events, so keyboard and gamepad drive identical bindings.
 */
package com.df.dogsledsaga.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerAdapter;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BooleanArray;
import com.badlogic.gdx.utils.IntFloatMap;
import com.badlogic.gdx.utils.IntMap;
import com.df.dfgdxshared.utils.FileUtils;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings.ButtonInput;
import com.df.dogsledsaga.controllers.abstracts.InputActions;
import com.df.dogsledsaga.controllers.gamepad.GamepadMappings;
import com.df.dogsledsaga.utils.PrefsUtils;

public class InputListener extends InputAdapter {

	private static final boolean LOG_ALL_INPUTS = false;
	private static final String TAG = InputListener.class.getSimpleName();
	public static final float TIME_THRESH = 15f;

	/**
	 * One ButtonInput per key code; several keys can share an input, as SPACE and CENTER both give
	 * FIRST, and binding a key again replaces its earlier input.
	 */
	private IntMap<ButtonInput> keyBindings = new IntMap<ButtonInput>();

	/**
	 * Every timestamp starts at -1, meaning "never used", and is later set from time; checks
	 * against 0 or -1 rely on this.
	 */
	private float lastGamepadTime = -1;
	private float lastKeyboardTime = -1;
	private float lastMouseTime = -1;
	private float lastMouseMovedTime = -1;
	private float lastPointerTime = -1;
	private float time;
	/**
	 * Order matters: each event goes to the entries in turn and stops at the first that consumes
	 * it.
	 */
	private Array<InputActions> actionsArray = new Array<InputActions>();
	/**
	 * Created during field initialisation, before the constructor body runs; its constructor
	 * already calls generateGamepadMappings on this listener.
	 */
	private GamepadInputListener gamepadInputListener = new GamepadInputListener(this);

	public InputListener() {
		// keyboard/button bindings
		bindKey(Keys.SPACE, ButtonInput.FIRST);
		bindKey(Keys.Z, ButtonInput.SECOND);
		bindKey(Keys.X, ButtonInput.THIRD);
		bindKey(Keys.BACK, ButtonInput.BACK);

		// arrow keys as dpad
		bindKey(Keys.LEFT, ButtonInput.LEFT);
		bindKey(Keys.RIGHT, ButtonInput.RIGHT);
		bindKey(Keys.UP, ButtonInput.UP);
		bindKey(Keys.DOWN, ButtonInput.DOWN);

		bindKey(Keys.CENTER, ButtonInput.FIRST);
		bindKey(Keys.P, ButtonInput.START);
		bindKey(Keys.ESCAPE, ButtonInput.BACK);
	}

	private static void log(String s) {
		Gdx.app.debug(TAG, s);
	}

	private void bindKey(int keyCode, ButtonInput input) {
		keyBindings.put(keyCode, input);
	}

	public void setActionsArray(Array<InputActions> actionsArray) {
		this.actionsArray = actionsArray;
	}

	/**
	 * Gamepad wins only if it is newer than both keyboard and pointer and has been used at all.
	 * Otherwise recency within TIME_THRESH decides. For example, with the gamepad never used, time
	 * 30, keyboard at 20 and mouse at 25, both are within 15, giving MOUSE_AND_KEYBOARD. With no
	 * mouse ever, TOUCH is the fallback.
	 */
	public ControlMode getPredictedControlMode() {
		return lastGamepadTime > lastKeyboardTime && lastGamepadTime > lastPointerTime && lastGamepadTime > 0 ? ControlMode.GAMEPAD
			: (
			usedMouseRecently() && usedKeyboardRecently() ? ControlMode.MOUSE_AND_KEYBOARD
				: (
				usedKeyboardRecently() ? ControlMode.KEYBOARD
					: (
					lastMouseTime > 0 ? ControlMode.MOUSE : ControlMode.TOUCH
				)
			)
		);
	}

	public boolean usedMouseRecently() {
		return getTimeSinceLastMouseInput() < TIME_THRESH && lastMouseTime > 0;
	}

	public boolean usedKeyboardRecently() {
		return time - lastKeyboardTime < TIME_THRESH && lastKeyboardTime > 0;
	}

	/**
	 * Not time-limited: true while the gamepad is the newest source and at least one controller is
	 * connected.
	 */
	public boolean usedGamepadRecently() {
		return lastGamepadTime != -1 && lastGamepadTime > lastKeyboardTime && lastGamepadTime > lastPointerTime &&
			Controllers.getControllers().size != 0;
	}

	public boolean usedPointerRecently() {
		return time - lastPointerTime < TIME_THRESH && lastPointerTime > -1;
	}

	public float getTimeSinceLastMouseInput() {
		return time - lastMouseTime;
	}

	public float getTimeSinceLastPointerInput() {
		return time - lastPointerTime;
	}

	public float getTimeSinceLastKeyboardInput() {
		return time - lastKeyboardTime;
	}

	public float getTimeSinceLastGamepadInput() {
		return time - lastGamepadTime;
	}

	/**
	 * Ties go to BUTTON, so before any input (all stamps -1) the result is BUTTON.
	 */
	public InputType getLatestInputType() {
		return (getTimeSinceLastPointerInput() < getTimeSinceLastKeyboardInput()
			&& getTimeSinceLastPointerInput() < getTimeSinceLastGamepadInput()
		) ? InputType.POINTER : InputType.BUTTON;
	}

	/**
	 * Advances the shared clock used by every timestamp and TIME_THRESH check, so TIME_THRESH is
	 * in the same units as delta.
	 */
	public void update(float delta) {
		time += delta;
		for (InputActions actions : actionsArray) actions.update(delta);
	}

	@Override
	public boolean keyDown(int keycode) {
		// Stamped before the binding lookup, so even unbound keys count as keyboard use.
		lastKeyboardTime = time;
		if (keyBindings.containsKey(keycode)) {
			ButtonInput button = keyBindings.get(keycode);
			for (InputActions actions : actionsArray) {
				if (actions.getButtonBindings().pressButton(button)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		lastKeyboardTime = time;
		if (keyBindings.containsKey(keycode)) {
			ButtonInput button = keyBindings.get(keycode);
			for (InputActions actions : actionsArray) {
				if (actions.getButtonBindings().liftButton(button)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// A touch counts as mouse use only if the mouse was already recent; on a pure touch device
		// lastMouseTime stays -1 and the predicted mode remains TOUCH.
		lastPointerTime = time;
		// If mouse was used recently, report that mouse was involved in this
		// touch event
		if (usedMouseRecently()) {
			lastMouseTime = time;
		}
		for (InputActions actions : actionsArray) {
			// Screen coordinates are converted to local game coordinates before reaching the
			// bindings.
			if (actions.getPointerBindings().press((int) GameRes.globalToLocalX(screenX),
				(int) GameRes.globalToLocalY(screenY))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		lastPointerTime = time;
		// If mouse was used recently, report that mouse was involved in this
		// touch event
		if (usedMouseRecently()) {
			lastMouseTime = time;
		}
		for (InputActions actions : actionsArray) {
			if (actions.getPointerBindings().drag((int) GameRes.globalToLocalX(screenX),
				(int) GameRes.globalToLocalY(screenY))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		lastMouseTime = lastPointerTime = lastMouseMovedTime = time;
		for (InputActions actions : actionsArray) {
			if (actions.getPointerBindings().move((int) GameRes.globalToLocalX(screenX),
				(int) GameRes.globalToLocalY(screenY))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		lastPointerTime = time;
		// If mouse was used recently, report that mouse was involved in this
		// touch event
		if (usedMouseRecently()) {
			lastMouseTime = time;
		}
		for (InputActions actions : actionsArray) {
			if (actions.getPointerBindings().lift((int) GameRes.globalToLocalX(screenX),
				(int) GameRes.globalToLocalY(screenY))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		// Only the vertical amount is used, truncated toward zero, so 0.5 becomes 0 and -1.7
		// becomes -1.
		int amount = (int) amountY;
		lastMouseTime = lastPointerTime = time;
		for (InputActions actions : actionsArray) {
			if (actions.getPointerBindings().scroll(amount)) {
				return true;
			}
		}
		return false;
	}

	public GamepadInputListener getGamepadListener() {
		return gamepadInputListener;
	}

	public void setGamepadMappings(GamepadMappings gamepadMappings) {
		// A null argument keeps the current mappings.
		if (gamepadMappings != null) gamepadInputListener.mappings = gamepadMappings;
	}

	/**
	 * Priority is: a stub when the gamepad is blocked, then, unless Xbox 360 mappings are forced,
	 * saved JSON, then a name match for Serval pads, and finally Xbox 360 mappings as the
	 * fallback.
	 */
	public GamepadMappings generateGamepadMappings() {
		if (PrefsUtils.BooleanPref.BLOCK_GAMEPAD.get()) {
			return GamepadMappings.createStub();
		}
		GamepadMappings gpm = null;
		if (!PrefsUtils.BooleanPref.X360_MAPPINGS.get()) {
			String mapJson = PrefsUtils.StringPref.GAMEPAD_MAPPINGS.get();
			if (mapJson != null) {
				try {
					// Any parse failure is swallowed and leaves gpm null, so the name check and
					// the default still apply.
					gpm = FileUtils.deserializeJsonString(GamepadMappings.class, mapJson);
				} catch (Exception ignored) {
				}
			}
			if (gpm != null) {
				log("loaded custom gamepad mappings");
			} else {
				// Returns "" with no controller connected, which matches neither name and falls
				// through to the Xbox 360 mappings.
				String name = GamepadInputListener.getControllerName();
				if (name.contains("Serval") || name.equals("ASUS Gamepad")) {
					log("loaded Serval gamepad mappings");
					gpm = GamepadMappings.createRazerServalMappings();
				}
			}
		}
		if (gpm == null) {
			log("loaded x360 gamepad mappings");
			gpm = GamepadMappings.createXbox360GamepadMappings();
		}
		return gpm;
	}

	public static class GamepadInputListener extends ControllerAdapter {
		private static final boolean DEBUG_GAMEPAD = false;

		private static final String TAG = GamepadInputListener.class.getSimpleName();

		static MappingType[] mappingTypes = MappingType.values();
		static ButtonInput[] buttonInputs = ButtonInput.values();
		private InputListener inputListener;
		private GamepadMappings mappings;
		private BooleanArray povNESW;
		private BooleanArray prevPovNESW;
		/**
		 * Last value seen per axis index; unseen axes read as 0.
		 */
		private IntFloatMap prevAxisPosMap = new IntFloatMap();
		private float deadZone = .5f;
		final Array<ButtonInput> directionalInputs = Array.with(
			ButtonInput.RIGHT, ButtonInput.UP, ButtonInput.LEFT, ButtonInput.DOWN);
		/**
		 * The last combined joystick components, kept so that a move on one axis can be paired
		 * with the other axis's latest value.
		 */
		float prevJoyX;
		float prevJoyY;
		ButtonInput prevDirInput;

		public GamepadInputListener(InputListener inputListener) {
			this.inputListener = inputListener;
			mappings = inputListener.generateGamepadMappings();
			povNESW = new BooleanArray(4);
			prevPovNESW = new BooleanArray(4);
			// BooleanArray.set only accepts indexes below size, so size is forced to 4 before
			// filling both arrays.
			prevPovNESW.size = 4;
			povNESW.size = 4;
			for (int i = 0; i < 4; i++) {
				povNESW.set(i, false);
				prevPovNESW.set(i, false);
			}
		}

		@Override
		public boolean buttonDown(Controller controller, int code) {
			inputListener.lastGamepadTime = inputListener.time;
			for (ButtonInput input : buttonInputs) {
				Array<GamepadMappings.MappingEntry> maps = mappings.mappings.get(input.ordinal());
				if (maps == null) continue;
				for (GamepadMappings.MappingEntry entry : maps) {
					if (entry.type == MappingType.BUTTON) {
						if (entry.code == code) {
							if (processButtonInputEvent(input, true)) return true;
						}
					}
				}
			}
			return false;
		}

		@Override
		public boolean buttonUp(Controller controller, int code) {
			inputListener.lastGamepadTime = inputListener.time;
			for (ButtonInput input : buttonInputs) {
				Array<GamepadMappings.MappingEntry> maps = mappings.mappings.get(input.ordinal());
				if (maps == null) continue;
				for (GamepadMappings.MappingEntry entry : maps) {
					if (entry.type == MappingType.BUTTON) {
						if (entry.code == code) {
							if (processButtonInputEvent(input, false)) return true;
						}
					}
				}
			}
			return false;
		}

		@Override
		public boolean povMoved(Controller controller, int povIndex, PovDirection value) {
			inputListener.lastGamepadTime = inputListener.time;
			// Split the POV direction into separate N/E/S/W flags
			for (int i = 0; i < 4; i++) povNESW.set(i, false);
			switch (value) {
				case north:
					povNESW.set(0, true);
					break;
				case south:
					povNESW.set(2, true);
					break;
				case east:
					povNESW.set(1, true);
					break;
				case west:
					povNESW.set(3, true);
					break;
				case northEast:
					povNESW.set(0, true);
					povNESW.set(1, true);
					break;
				case southEast:
					povNESW.set(1, true);
					povNESW.set(2, true);
					break;
				case northWest:
					povNESW.set(0, true);
					povNESW.set(3, true);
					break;
				case southWest:
					povNESW.set(2, true);
					povNESW.set(3, true);
					break;
			}
			boolean acted = false;
			for (int i = 0; i < 4; i++) {
				boolean pressed = povNESW.get(i);
				boolean wasPressed = prevPovNESW.get(i);
				// Only changed flags fire, so moving from north to northEast presses east while
				// north stays held, and returning to center lifts whatever was held.
				if (pressed != wasPressed) {
					// Change detected
					PovDirection dir = PovDirection.center;
					switch (i) {
						case 0:
							dir = PovDirection.north;
							break;
						case 1:
							dir = PovDirection.east;
							break;
						case 2:
							dir = PovDirection.south;
							break;
						case 3:
							dir = PovDirection.west;
							break;
					}
					acted = povPressed(dir, pressed);
				}
			}
			// The snapshot is taken after processing so that the next event diffs against this
			// state.
			prevPovNESW.clear();
			prevPovNESW.addAll(povNESW);
			return acted;
		}

		private boolean povPressed(PovDirection dir, boolean pressed) {
			inputListener.lastGamepadTime = inputListener.time;
			for (ButtonInput input : buttonInputs) {
				Array<GamepadMappings.MappingEntry> maps = mappings.mappings.get(input.ordinal());
				if (maps == null) continue;
				for (GamepadMappings.MappingEntry entry : maps) {
					if (entry.type == MappingType.POV) {
						// POV mapping codes are compared with PovDirection ordinals.
						if (entry.code == dir.ordinal()) {
							processButtonInputEvent(input, pressed);
						}
					}
				}
			}
			return false;
		}

		/**
		 * The first InputActions that accepts the press or lift consumes it, and later entries are
		 * not notified.
		 */
		private boolean processButtonInputEvent(ButtonInput input, boolean pressed) {
			for (InputActions actions : inputListener.actionsArray) {
				if (pressed && actions.getButtonBindings().pressButton(input)) {
					return true;
				} else if (!pressed && actions.getButtonBindings().liftButton(input)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean axisMoved(Controller controller, int axisIndex, float value) {
			float prevAxisPos = prevAxisPosMap.get(axisIndex, 0);
			// Movement inside the dead zone does not stamp gamepad use, so small stick drift
			// cannot switch the predicted mode to GAMEPAD.
			if (Math.abs(value) > deadZone) inputListener.lastGamepadTime = inputListener.time;
			boolean acted = false;
			if (isDirectional(axisIndex)) {
				// Axis mapped to directions: combine into a joystick vector
				float joyX = 0, joyY = 0;
				// When the axis reports 0, the last non-zero position is kept, so the sign still
				// picks the mapping this axis belongs to.
				if (value != 0) {
					prevAxisPos = value;
				}
				// Dead zone 0 here means any non-zero position gives a sign; if both are 0,
				// direction 1 is assumed.
				int dirPressed = axisPosToDirPress(prevAxisPos, 0);
				if (dirPressed == 0) dirPressed = 1;
				ButtonInput movedButtonInput = getButtonInputMappingForAxis(axisIndex, dirPressed);
				if (movedButtonInput != null) {
					switch (movedButtonInput) {
						case UP:
							joyX = prevJoyX;
							// The mapping's direction sets the sign and the axis magnitude sets
							// the length, while the other component is carried over from the
							// previous event.
							joyY = Math.abs(value);
							break;
						case DOWN:
							joyX = prevJoyX;
							joyY = -Math.abs(value);
							break;
						case RIGHT:
							joyX = Math.abs(value);
							joyY = prevJoyY;
							break;
						case LEFT:
							joyX = -Math.abs(value);
							joyY = prevJoyY;
							break;
						default:
							break;
					}
					ButtonInput resultInput = null;
					// Below deadZone (0.5) the stick counts as centred, resultInput stays null and
					// any held direction is lifted.
					float dst = Vector2.dst(0, 0, joyX, joyY);
					if (dst > deadZone) {
						float angle = MathUtils.atan2(joyY, joyX) * MathUtils.radiansToDegrees;
						// Adding 45 degrees centres each 90-degree sector on an axis, so after
						// taking the angle mod 360 the indexes 0 to 3 map to RIGHT, UP, LEFT and
						// DOWN as in directionalInputs; for example joy (0.8, 0.8) gives 45+45=90,
						// index 1, UP.
						angle += 45;
						angle = Range.mod(angle, 360);
						int index = (int) (angle / 90);
						resultInput = directionalInputs.get(index);
					}
					// A change of sector lifts the old direction before pressing the new one, so
					// at most one direction is held.
					if (resultInput != prevDirInput) {
						if (prevDirInput != null) {
							processButtonInputEvent(prevDirInput, false);
						}
						if (resultInput != null) {
							processButtonInputEvent(resultInput, true);
						}
					}
					prevDirInput = resultInput;
					prevJoyX = joyX;
					prevJoyY = joyY;
				}
			} else {
				// Axis used as a pair of buttons
				int direction = axisPosToDirPress(value);
				int prevDirection = axisPosToDirPress(prevAxisPos);
				if (direction != prevDirection) {
					// Press or lift
					if (direction != 0) {
						// On a lift, prevDirection keeps the old sign so that the input for the
						// half just released is the one lifted.
						prevDirection = direction;
					}
					acted = axisDirPressed(axisIndex, prevDirection, direction != 0);
				}
			}
			// Stored raw, including 0, which is what the non-directional branch compares against
			// next time.
			prevAxisPosMap.put(axisIndex, value);
			return acted;
		}

		/**
		 * An axis is directional if either of its halves maps to RIGHT, UP, LEFT or DOWN.
		 */
		private boolean isDirectional(int axisIndex) {
			ButtonInput input;
			if ((
				(input = getButtonInputMappingForAxis(axisIndex, -1)) != null
					&& directionalInputs.contains(input, false)
			) || (
				(input = getButtonInputMappingForAxis(axisIndex, 1)) != null
					&& directionalInputs.contains(input, false)
			)) return true;
			return false;
		}

		private ButtonInput getButtonInputMappingForAxis(int axisIndex, int dir) {
			int code = getAxisCode(axisIndex, dir);
			for (ButtonInput input : buttonInputs) {
				Array<GamepadMappings.MappingEntry> maps = mappings.mappings.get(input.ordinal());
				if (maps == null) continue;
				for (GamepadMappings.MappingEntry mapping : maps)
					if (mapping.type == MappingType.AXIS && mapping.code == code) {
						return input;
					}
			}
			return null;
		}

		private boolean axisDirPressed(int axisIndex, int dir, boolean pressed) {
			ButtonInput buttonInput;
			if (
				(buttonInput = getButtonInputMappingForAxis(axisIndex, dir)) != null
			) {
				return processButtonInputEvent(buttonInput, pressed);
			}
			return false;
		}

		public static int getAxisCode(int axisIndex, int dir) {
			// The +1 keeps axis 0 distinct by sign: axis 0 gives -1 and 1, axis 2 gives -3 and 3;
			// a code of 0 would otherwise stand for both halves.
			return (axisIndex + 1) * dir;
		}

		private int axisPosToDirPress(float val) {
			return axisPosToDirPress(val, deadZone);
		}

		private int axisPosToDirPress(float val, float deadZone) {
			// For example, with deadZone 0.5, -0.7 gives -1, 0.3 gives 0 and 0.6 gives 1.
			return val < -deadZone ? -1 : (val > deadZone ? 1 : 0);
		}

		@Override
		public void connected(Controller controller) {
			// Regenerating on connect lets the new controller's name choose its mappings, and
			// replaces any set through setGamepadMappings.
			mappings = inputListener.generateGamepadMappings();
			super.connected(controller);
		}

		@Override
		public void disconnected(Controller controller) {
			super.disconnected(controller);
		}

		public static String getControllerName() {
			Array<Controller> controllers = Controllers.getControllers();
			return controllers.size > 0 ? controllers.first().getName() : "";
		}

		public enum MappingType {
			BUTTON,
			POV,
			AXIS,
			SLIDER,
		}
	}
}
