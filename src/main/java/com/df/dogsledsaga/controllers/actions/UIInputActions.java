/*
 * Turns directional and confirm/back button input, plus pointer input, into hover, down, act, drag
 * and scroll calls on a list of UI buttons, limited by the ButtonsSystem's current layer. With
 * button input, one currentButton is selected, and direction presses move it by casting square
 * probes outward from its edge. Pointer handlers walk the list from the end, so later entries act
 * as the top-most, and a button that does not bubble events stops lower ones. In touch control
 * mode, pointer coordinates are first pulled toward nearby button centers. An act needs a press
 * that marks a button down, then a lift that finds it still down.
 */
package com.df.dogsledsaga.controllers.actions;

import com.artemis.World;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Collision;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.controllers.ControlMode;
import com.df.dogsledsaga.controllers.InputType;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings;
import com.df.dogsledsaga.controllers.abstracts.InputActions;
import com.df.dogsledsaga.controllers.abstracts.PointerInputActionBindings;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.LayoutStackManagerSystem;
import com.df.dogsledsaga.screens.abstracts.AbstractMenuScreen;
import com.df.dogsledsaga.systems.ui.ButtonRayHitboxDebugSystem;
import com.df.dogsledsaga.systems.ui.ButtonsSystem;
import com.df.dogsledsaga.utils.Objects;

public class UIInputActions extends InputActions {
	/**
	 * Gravity runs only in touch control mode unless this flag is set.
	 */
	private static final boolean TESTING_GRAVITY = false;
	/**
	 * Side of the square probe centered on the pointer; buttons overlapping it pull the pointer,
	 * and their distance is scaled against this width.
	 */
	static final int gravityHitboxW = 80;
	/**
	 * Shared by every instance and returned by gravitate, so callers copy x and y out before the
	 * next call overwrites it.
	 */
	static final GridPoint2 tmpXY = new GridPoint2();
	static final Vector2 tmpV2 = new Vector2();
	private Button currentButton;
	private Position cursorPos;
	private boolean usingPointerInput;
	/**
	 * Reused as the moving probe rectangle in changeSelectedButton.
	 */
	Rectangle buttonSelectHitbox = new Rectangle();
	Vector2 originV2 = new Vector2();
	private World world;
	private ButtonsSystem buttonSystem;
	/**
	 * Order matters: pointer handling treats later entries as drawn above earlier ones.
	 */
	private Array<Button> buttons;


	public UIInputActions (World world, ButtonsSystem buttonSystem, Array<Button> buttons) {
		this.world = world;
		this.buttonSystem = buttonSystem;
		this.buttons = buttons;
	}


	@Override
	public void update (float delta) {
		InputType latestInputType = DogSledSaga.inputListener.getLatestInputType();
		int currentLayer = world.getSystem(ButtonsSystem.class).getCurrentLayer();
		if (latestInputType == InputType.BUTTON) {
			if (!validForButtonInput(currentButton, currentLayer)) setToFirstValidButtonByLayer(world.getSystem(ButtonsSystem.class).getCurrentLayer());
			updateHovers(currentButton);
		}
		// The pointer path runs only while the mouse is in recent use and nothing is touched, so
		// hover follows a mouse cursor but not a finger.
		if (latestInputType == InputType.POINTER && DogSledSaga.inputListener.usedMouseRecently() && !Gdx.input.isTouched()) {
			int x = (int)GameRes.globalToLocalX(Gdx.input.getX());
			int y = (int)GameRes.globalToLocalY(Gdx.input.getY());
			if (shouldProcessGravity()) {
				GridPoint2 v2 = gravitate(buttons, (float)x, (float)y);
				x = v2.x;
				y = v2.y;
			}
			updateHovers(x, y);
		}
	}


	/**
	 * Only each action's hover state changes here; the hovered field that scroll reads is left as
	 * it was.
	 */
	private void updateHovers (Button currentButton) {
		for (Button b : buttons) {
			b.action.setHovered(Objects.equals(currentButton, b));
		}
	}


	public void setAllButtonsEnabled (boolean enabled) {
		for (Button b : buttons) b.enabled = enabled;
	}


	public Position getCursorPos () {
		return cursorPos;
	}


	public void setCursorPos (Position cursorPos) {
		this.cursorPos = cursorPos;
	}


	/**
	 * Moves the selection one step toward the pressed direction and returns true whenever a step
	 * was attempted, even if no new button was found.
	 */
	private boolean changeSelectedButton (int dirX, int dirY) {
		boolean success;
		// Input down is +1, so negating it makes down move toward lower y and up toward higher y.
		dirY = dirY * -1;
		if (buttons.size <= 0 || !(dirX == 1 || dirX == -1 || dirY == 1 || dirY == -1)) return false;
		int currentLayer = buttonSystem.getCurrentLayer();
		// With no valid selection, the first press only selects a starting button instead of
		// moving.
		if (!validForButtonInput(currentButton, currentLayer)) return setToFirstValidButtonByLayer(currentLayer);
		Button prevButton = currentButton;
		int moveAmount; // Depends on initial direction
		int checkRayW = 18; // Step length between successive rays
		float checkRayHIncrement = 0.5f;
		boolean vertical = dirY != 0;
		// For horizontal moves, dirY is reused as the sign of the x direction.
		if (!vertical) dirY = dirX;
		// Number of probe steps needed to cross the screen along the move axis; a span of 360, for
		// example, gives 360 / 18 = 20 steps.
		moveAmount = (int)(((float)(vertical ? GameRes.VIRTUAL_HEIGHT : GameRes.VIRTUAL_WIDTH) / checkRayW));
		Rectangle r = buttonSelectHitbox;
		Rectangle prevButtonRectangle = prevButton.buttonNavRectangle != null ? prevButton.buttonNavRectangle : prevButton.rectangle;
		// buttonNavRectangle is stored relative to the button's rectangle, so it is shifted to
		// screen space for the search and shifted back after the loop.
		if (prevButton.buttonNavRectangle != null) {
			prevButton.buttonNavRectangle.x += prevButton.rectangle.x;
			prevButton.buttonNavRectangle.y += prevButton.rectangle.y;
		}
		originV2 = prevButtonRectangle.getCenter(originV2);
		// The origin is the midpoint of the edge facing the move, so probes start at the button's
		// border.
		if (vertical) originV2.y += dirY * (prevButtonRectangle.height / 2);
		else originV2.x += dirY * (prevButtonRectangle.width / 2);
		// Cast rays outward from the edge of the previous button, stepping further each iteration
		doHorizontalVertical:
		for (int i = 0; i < moveAmount; i++) {
			boolean overlap = false;
			// The first pass probes with an 18 by 18 square; a second pass on the same step widens
			// it.
			for (int r2Mult = 0; r2Mult < 2; r2Mult++) { // Second pass widens the ray if the first found nothing
				// Buttons flagged buttonNavInVertList get no widened pass for vertical moves, so
				// only buttons straight above or below are reached.
				if (overlap || (prevButton.buttonNavInVertList && r2Mult == 1
					&& vertical)) break;
				r.setSize(checkRayW);
				r.setCenter(originV2);
				float dist;
				if (vertical) {
					// Each step pushes the probe 18 units further; for example, with origin y 100
					// moving up, step 3 gives r.y = 91 + 54 = 145.
					r.y += (float)(dirY * checkRayW * i);
					r.y = Range.mod(r.y, GameRes.screenOriginY, GameRes.screenOriginY + GameRes.currentHeight);
					// ^ Wraps around the screen edges.
					dist = Math.abs(originV2.y - r.y);
				}
				else /* horizontal */ {
					r.x += (float)(dirY * checkRayW * i);
					r.x = Range.mod(r.x, GameRes.screenOriginX, GameRes.screenOriginX + GameRes.currentWidth);
					dist = Math.abs(originV2.x - r.x);
				}
				if (r2Mult == 1) {
					// Width grows with distance and is stretched further for vertical moves; at
					// dist 45 moving vertically, w = (int)(0.5 × 45 × 2 × 1.775) = 79.
					int w = (int)(((checkRayHIncrement * dist * 2)) * (vertical ? 1.775f : 1f));  // Widen the ray across its travel direction
					if (vertical) {
						float centerX = r.x + (r.width / 2f);
						r.setWidth(w);
						r.x = centerX - (r.width / 2f);
					} else {
						float centerY = r.y + (r.height / 2f);
						r.setHeight(w);
						r.y = centerY - (r.height / 2f);
					}
				}
				for (Button b : buttons) {
					// The starting button is skipped so it cannot select itself.
					if (Objects.equals(b, prevButton)) continue;
					Rectangle otherButtChecking = b.buttonNavRectangle != null ? b.buttonNavRectangle : b.rectangle;
					if (b.buttonNavRectangle != null) {
						b.buttonNavRectangle.x += b.rectangle.x;
						b.buttonNavRectangle.y += b.rectangle.y;
					}
					if (r.overlaps(otherButtChecking)) {
						// Overlapping buttons that cannot take input are passed over, and the
						// search continues.
						if (validForButtonInput(b, currentLayer)) {
							currentButton = b;
							ButtonRayHitboxDebugSystem.createButtonRayHitbox(world, otherButtChecking, false, true);
							overlap = true;
						}
					}
					// Restores the relative offset before any break, so nav rectangles are never
					// left shifted.
					if (b.buttonNavRectangle != null) { // Undo
						b.buttonNavRectangle.x -= b.rectangle.x;
						b.buttonNavRectangle.y -= b.rectangle.y;
					}
					if (overlap) break;
				}
				// Records each probe for the debug hitbox system, marked by whether it hit.
				ButtonRayHitboxDebugSystem.createButtonRayHitbox(world, r, overlap, false);
			}
			// The search stops at the first hit; if no step hits, currentButton stays the previous
			// button.
			if (overlap) break doHorizontalVertical;
		}
		// Undo the offset applied to the previous button's nav rectangle.
		if (prevButton.buttonNavRectangle != null) {
			prevButton.buttonNavRectangle.x -= prevButton.rectangle.x;
			prevButton.buttonNavRectangle.y -= prevButton.rectangle.y;
		}
		// Clears every hover so only the resulting selection shows as hovered.
		for (Button b : buttons) {
			b.action.setHovered(false);
		}
		currentButton.action.setHovered(true);
		return true;
	}


	private boolean validForButtonInput (Button button, int layer) {
		// A button qualifies on the current layer or any higher one; click-anywhere buttons and
		// those blocking button input are excluded, and it must still be in the list (compared
		// with equals).
		return button != null && button.enabled && layer <= button.layer && !button.clickAnywhere && !button.blockButtonInput && buttons.contains(button, false);
	}


	private Button getFirstValidButtonByLayer (int layer) {
		for (Button b : buttons) {
			if (validForButtonInput(b, layer)) return b;
		}
		return null;
	}


	/**
	 * Prefers the ButtonsSystem's home button and falls back to the first valid button in list
	 * order; when none qualifies, currentButton becomes null and false is returned.
	 */
	public boolean setToFirstValidButtonByLayer (int layer) {
		boolean buttonSelected = true;
		ButtonsSystem bs = world.getSystem(ButtonsSystem.class);
		Button firstValidButton = bs.getHomeButton();
		if (firstValidButton == null || !validForButtonInput(firstValidButton, layer)) firstValidButton = getFirstValidButtonByLayer(layer);
		currentButton = firstValidButton;
		if (currentButton == null) buttonSelected = false;
		else  currentButton.action.setHovered(true);
		return buttonSelected;
	}


	/**
	 * Plays the down or up sound when enabled and returns true when the button does not bubble
	 * events, meaning the event is consumed.
	 */
	public static boolean setButtonDown (Button button, boolean b) {
		if (button.playSound) DogSledSaga.instance.soundEffectManager.playSound(b ? SoundEffect.BUTTON_DOWN:SoundEffect.BUTTON_UP);
		button.down = b;
		button.action.setDown(b);
		return !button.bubbleEvents;
	}

	private boolean pressClickAnywhereButton () {
		boolean clickAnywhereEnabled = false;
		boolean buttonClicked = false;
		if (buttonSystem.getClickAnywhereButton() != null) {
			// Unlike validForButtonInput, the click-anywhere button must sit exactly on the
			// current layer.
			if (buttonSystem.getClickAnywhereButton().layer == buttonSystem.getCurrentLayer()) {
				clickAnywhereEnabled = buttonSystem.getClickAnywhereButton().action.isEnabled();
				if (clickAnywhereEnabled) {
					buttonClicked = true;
					buttonSystem.getClickAnywhereButton().action.act();
				}
			}
		}
		return buttonClicked;
	}

	@Override
	protected ButtonInputActionBindings createButtonBindings () {
		final ButtonInputActionBindings b = new ButtonInputActionBindings();
		b.bind(ButtonInputActionBindings.ButtonInput.LEFT, new ButtonInputActionBindings.Binding() {
			@Override public boolean press () {
				// Each direction switches out of pointer mode before moving the selection.
				usingPointerInput = false;
				return changeSelectedButton(-1, 0);
			}
		});
		b.bind(ButtonInputActionBindings.ButtonInput.RIGHT, new ButtonInputActionBindings.Binding() {
			@Override public boolean press () {
				usingPointerInput = false;
				return changeSelectedButton(1, 0);
			}
		});
		b.bind(ButtonInputActionBindings.ButtonInput.UP, new ButtonInputActionBindings.Binding() {
			@Override public boolean press () {
				usingPointerInput = false;
				return changeSelectedButton(0, -1);
			}
		});
		b.bind(ButtonInputActionBindings.ButtonInput.DOWN, new ButtonInputActionBindings.Binding() {
			@Override public boolean press () {
				usingPointerInput = false;
				return changeSelectedButton(0, 1);
			}
		});
		// FIRST only marks buttons down on press; the act happens on lift.
		b.bind(ButtonInputActionBindings.ButtonInput.FIRST, new ButtonInputActionBindings.Binding() {
			@Override public boolean press () {
				boolean eventWasCaught = false;
				if (buttons.size == 0) return false;
				usingPointerInput = false;
				if (buttonSystem.isScreenActive()) {
					// When the current button cannot take input (another layer, or gone with its
					// layout), this reselects; false means no button can take input.
					if (validForButtonInput(currentButton, buttonSystem.getCurrentLayer()) || setToFirstValidButtonByLayer(buttonSystem.getCurrentLayer())) { // If it doesn't work, must mean there are no available buttons to use.
						eventWasCaught = setButtonDown(currentButton, true);
						Button ca = buttonSystem.getClickAnywhereButton();
						// A click-anywhere button that bubbles events is pressed together with the
						// selected button.
						if (ca != null) if (ca.bubbleEvents) setButtonDown(ca, true);
					}
				}
				return eventWasCaught;
			}


			@Override public boolean lift () {
				boolean eventWasCaught = false;
				usingPointerInput = false;
				if (buttonSystem.isScreenActive()) {
					// With an empty list, the click-anywhere button gets the lift instead.
					if (buttons.size == 0) {
						eventWasCaught = pressClickAnywhereButton();
					} else {
						if (validForButtonInput(currentButton, buttonSystem.getCurrentLayer()) || setToFirstValidButtonByLayer(buttonSystem.getCurrentLayer())) { // If it doesn't work, must mean there are no available buttons to use.
							// Acting needs the button to still be down, so a lift with no matching
							// press does nothing.
							if (currentButton.enabled && currentButton.down) currentButton.action.act();
							Button ca = buttonSystem.getClickAnywhereButton();
							if (ca != null) {
								if (ca.bubbleEvents) {
									setButtonDown(ca, false);
									ca.action.act();
								}
							}
							// The selected button acts before it is released, and a bubbling
							// click-anywhere button is released and acts in between.
							eventWasCaught = setButtonDown(currentButton, false);
						} else {
							eventWasCaught = pressClickAnywhereButton();
						}
					}
				}
				return eventWasCaught;
			}
		});
		// On lift, a back request tries in turn the click-anywhere button, a button entity tagged
		// LayoutBackButton, the top layout on the layout stack, and then the current screen if it
		// is a menu screen.
		ButtonInputActionBindings.Binding backButtonBinding = new ButtonInputActionBindings.Binding() {
			@Override public boolean lift () {
				boolean eventWasCaught = false;
				usingPointerInput = false;
				if (buttonSystem.isScreenActive()) {
					eventWasCaught = pressClickAnywhereButton();
					if (!eventWasCaught) {
						// Check for layout back button and use that instead.
						TagManager tagManager = world.getSystem(TagManager.class);
						if (tagManager.isRegistered("LayoutBackButton")) {
							com.df.dogsledsaga.c.ui.Button layBB = LayoutSupportPack
								.getComponent(world, Button.class, tagManager.getEntityId("LayoutBackButton"));
							layBB.action.act();
							eventWasCaught = true;
						} else {
							// Check for the current layout on the layout stack and ask it to go back.
							LayoutStackManagerSystem ss = world.getSystem(LayoutStackManagerSystem.class);
							if (ss != null && ss.size() > 0) {
								ss.peek().goBack(world);
								eventWasCaught = true;
							} else {
								Screen s = ScreenManager.getInstance().getCurrentScreenInstance();
								if (s instanceof AbstractMenuScreen) {
									((AbstractMenuScreen)s).goBack();
									eventWasCaught = true;
								}
							}
						}
					}
				}
				return eventWasCaught;
			}
		};
		b.bind(ButtonInputActionBindings.ButtonInput.SECOND, backButtonBinding);
		b.bind(ButtonInputActionBindings.ButtonInput.THIRD, backButtonBinding);
		b.bind(ButtonInputActionBindings.ButtonInput.BACK, backButtonBinding);
		return b;
	}

	// Pulls the pointer position toward the centers of nearby buttons.
	private GridPoint2 gravitate (Array<Button> buttons, float x, float y) {
		float newX = x;
		float newY = y;
		for (Button b : buttons) {
			boolean validForCheck = !b.clickAnywhere && b.rectangle != null && b.layer == buttonSystem.getCurrentLayer() && b.enabled
				&& !b.blockPointerInput && !b.bubbleEvents && !b.blockTouchGravity;
			if (validForCheck) {
				// Capture and distance use the raw pointer, but each captured button moves the
				// running result, so pulls from several buttons compound.
				boolean capturedByHitbox = Collision.checkRectCollision(
				x - (gravityHitboxW / 2f), y - (gravityHitboxW / 2f), gravityHitboxW, gravityHitboxW,
				b.rectangle.x, b.rectangle.y, b.rectangle.width, b.rectangle.height);
				if (capturedByHitbox) {
					Vector2 buttonCenter = b.rectangle.getCenter(tmpV2);
					// The distance to the button's edge, scaled by gravityHitboxW and clamped, is
					// mapped between 0.65 and 0 and then used to move the point toward the button
					// center.
					float dist2Edge = Collision.getPointDist2FromRectangleEdge(x, y, b.rectangle.x, b.rectangle.y, b.rectangle.width, b.rectangle.height);
					float pullAmt = Range.clamp(Range.toScale(dist2Edge, 0f, gravityHitboxW));
					pullAmt = Range.toRange(pullAmt, 0.65f, 0f);
					newX = Range.toRange(pullAmt, newX, buttonCenter.x);
					newY = Range.toRange(pullAmt, newY, buttonCenter.y);
				}
			}
		}
		// Coordinates are truncated to ints.
		tmpXY.set((int)newX, (int)newY);
		return tmpXY;
	}

	private boolean shouldProcessGravity() {
		return TESTING_GRAVITY || DogSledSaga.inputListener.getPredictedControlMode() == ControlMode.TOUCH;
	}

	@Override
	protected PointerInputActionBindings createPointerBindings () {
		return new PointerInputActionBindings() {
			// Last pointer position after gravity, used by drag to compute movement deltas.
			private float prevX;
			private float prevY;
			// True between press and lift; while set, move does not update hovers.
			public boolean down;

			@Override
			public boolean press (int x, int y) {
				if (shouldProcessGravity()) {
					GridPoint2 v2 = gravitate(buttons, x, y);
					x = v2.x;
					y = v2.y;
				}
				boolean eventWasCaught = false;
				down = true;
				usingPointerInput = true;
				prevX = x;
				prevY = y;
				int currentLayer = buttonSystem.getCurrentLayer();
				if (cursorPos != null) cursorPos.set(x, y);
				if (buttonSystem.isScreenActive()) {
					// Iterate from the top-most button down.
					for (int i = buttons.size - 1; i >= 0; i--) {
						Button b = buttons.get(i);
						if (b.layer == currentLayer && !b.clickAnywhere) {
							if (Collision.checkPointInRect(x, y, b.rectangle) && b.enabled && (!eventWasCaught || b.bubbleEvents)) {
								if (setButtonDown(b, true)) {
									eventWasCaught = true;
								} else if (!eventWasCaught) {
									// Both else branches leave eventWasCaught as it was.
									eventWasCaught = false;
								} else {
									eventWasCaught = true;
								}
							}
						}
					}
					Button b = buttonSystem.getClickAnywhereButton();
					// The click-anywhere button goes down if nothing caught the press or it
					// bubbles events.
					if (b != null && b.enabled && (!eventWasCaught || b.bubbleEvents)) {
						if (setButtonDown(b, true)) {
							eventWasCaught = true;
						} else if (!eventWasCaught) {
							eventWasCaught = false;
						} else {
							eventWasCaught = true;
						}
					}
				}
				return eventWasCaught;
			}


			@Override
			public boolean lift (int x, int y) {
				if (shouldProcessGravity()) {
					GridPoint2 v2 = gravitate(buttons, x, y);
					x = v2.x;
					y = v2.y;
				}
				boolean eventWasCaught = false;
				down = false;
				usingPointerInput = true;
				int currentLayer = buttonSystem.getCurrentLayer();
				if (cursorPos != null) cursorPos.set(x, y);
				if (buttonSystem.isScreenActive()) {
					for (int i = buttons.size - 1; i >= 0; i--) {
						Button b = buttons.get(i);
						if (!b.clickAnywhere) {
							if (b.layer == currentLayer && b.down) {
								// A down button on the current layer acts if the lift is inside it
								// or it ignores enter and exit.
								if (Collision.checkPointInRect(x, y, b.rectangle) || b.blockEnterExit) {
									setButtonDown(b, false);
									b.action.act();
									if (!b.bubbleEvents) eventWasCaught = true;
								}
							}
							// Every non-click-anywhere button is cleared to up, on any layer and
							// without sound, so none stays down after a lift.
							b.down = false;
							b.action.setDown(false);
						}
					}
					Button b = buttonSystem.getClickAnywhereButton();
					if (b != null && b.enabled && b.down && (!eventWasCaught || b.bubbleEvents)) {
						setButtonDown(b, false);
						b.action.act();
						if (!b.bubbleEvents) eventWasCaught = true;
					}
				}
				return eventWasCaught;
			}


			@Override
			public boolean move (int x, int y) {
				if (shouldProcessGravity()) {
					GridPoint2 v2 = gravitate(buttons, x, y);
					x = v2.x;
					y = v2.y;
				}
				usingPointerInput = true;
				if (cursorPos != null) cursorPos.set(x, y);
				// Hover follows the pointer only while no press is in progress.
				return down ? false:updateHovers(x, y);
			}


			@Override
			public boolean drag (int x, int y) {
				if (shouldProcessGravity()) {
					GridPoint2 v2 = gravitate(buttons, x, y);
					x = v2.x;
					y = v2.y;
				}
				usingPointerInput = true;
				float deltaX = x - prevX;
				float deltaY = y - prevY;
				prevX = x;
				prevY = y;
				int currentLayer = buttonSystem.getCurrentLayer();
				if (cursorPos != null) cursorPos.set(x, y);
				if (buttonSystem.isScreenActive()) {
					for (int i = buttons.size - 1; i >= 0; i--) {
						Button b = buttons.get(i);
						if (b.layer == currentLayer && b.down) {
							// A down button keeps receiving drag deltas while the pointer stays
							// inside it, or always when it is click-anywhere or ignores enter and
							// exit.
							if (b.clickAnywhere || b.blockEnterExit || Collision.checkPointInRect(x, y, b.rectangle)) {
								if (b.enabled) {
									b.action.drag(deltaX, deltaY);
								}
							} else setButtonDown(b, false); // ^ Release the button once the pointer leaves it.
						}
					}
				}
				return false;
			}


			@Override
			public boolean scroll (int amount) {
				boolean eventWasCaught = false;
				int currentLayer = buttonSystem.getCurrentLayer();
				for (int i = buttons.size - 1; i >= 0; i--) {
					Button b = buttons.get(i);
					// Relies on the hovered field set by the coordinate version of updateHovers;
					// below a non-bubbling hovered button, only bubbling ones still scroll.
					if (b.layer == currentLayer && b.enabled && b.hovered && !b.clickAnywhere && (!eventWasCaught || b.bubbleEvents)) {
						b.action.scroll(amount);
						if (!b.bubbleEvents) eventWasCaught = true;
					}
				}
				return eventWasCaught;
			}


		};
	}


	/**
	 * Returns true when a non-bubbling button ends up hovered; buttons on other layers, or
	 * disabled without hoverWhileDisabled, keep their previous hover state.
	 */
	private boolean updateHovers (int x, int y) {
		boolean caughtOnButton = false;
		int currentLayer = buttonSystem.getCurrentLayer();
		for (int i = buttons.size - 1; i >= 0; i--) {
			Button b = buttons.get(i);
			if (b.layer == currentLayer && (b.enabled || b.hoverWhileDisabled)) {
				boolean pointerCloseEnoughToButton = Collision.checkPointInRect(x, y, b.rectangle);
				// Click-anywhere buttons are never hovered, and below a non-bubbling hovered
				// button only bubbling buttons can hover.
				boolean hover = pointerCloseEnoughToButton && !b.clickAnywhere && (!caughtOnButton || b.bubbleEvents);
				b.hovered = hover;
				b.action.setHovered(hover);
				if (hover && !b.bubbleEvents) caughtOnButton = true;
			}
		}
		return caughtOnButton;
	}


	public void setCurrentButton (Button currentButton) {
		// Setting the same button does nothing; null clears the selection and its hover.
		if (!Objects.equals(currentButton, this.currentButton)) {
			if (this.currentButton != null) this.currentButton.action.setHovered(false);
			this.currentButton = currentButton;
			if (currentButton != null) currentButton.action.setHovered(true);
		}
	}


	public Button getCurrentButton () {
		return currentButton;
	}
}
