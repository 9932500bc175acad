/*
 * Builds Artemis entities and components that make on-screen elements clickable. The create
 * methods make a new entity with a Display, a Button and a Position at the placement point. The
 * Button's hit rectangle is the displayable's size grown by the button's xPad and yPad on each
 * side. The attach methods add a Button to an existing entity instead. In most paths the action is
 * linked back to the display it drives, so the displayable must be sized before the rectangle is
 * computed.
 */
package com.df.dogsledsaga.factories.ui;

import com.artemis.Entity;
import com.artemis.World;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.c.ui.EdgePinUI;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.ButtonDisplay;
import com.df.dogsledsaga.display.displayables.buttons.IButtonDisplay;
import com.df.dogsledsaga.display.displayables.buttons.TextButtonDisplay;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.uiactions.ButtonAction;

public class ButtonFactory {

	/**
	 * Anchors the label's bottom left corner at x, y.
	 */
	public static Entity createButton(World world, String label, ButtonAction action, float x, float y) {
		return createButton(world, label, action, x, y, false, false);
	}
	/** Centers the button on the given point along each axis that is flagged; otherwise it is anchored at the bottom left. */
	public static Entity createButton(World world, String label, ButtonAction action, float x, float y, boolean centerX, boolean centerY) {
		return createButton(world, label, action, x, y, centerX ? EdgePinUI.HAlign.CENTER : EdgePinUI.HAlign.LEFT, centerY ? EdgePinUI.VAlign.CENTER : EdgePinUI.VAlign.BOTTOM);
	}
	
	/**
	 * Shifts x and y so the label box sits on the requested side of the given point. The shifted
	 * point then feeds both the hit rectangle and the Position, so the two stay aligned.
	 */
	public static Entity createButton(World world, String label, ButtonAction action, float x, float y, EdgePinUI.HAlign hAlign, EdgePinUI.VAlign vAlign) {
		Entity e = world.createEntity();
		
		TextButtonDisplay buttonDisplay = new TextButtonDisplay(label);
		Display display = e.edit().create(Display.class);
		display.displayable = buttonDisplay;
		// action must be non-null here because it is dereferenced at once. Unlike
		// createCustomButton, this path never calls action.setButton.
		action.setDisplay(buttonDisplay);
		
		// Handle alignment
		switch (hAlign) {
		// Example: a 40-wide label with CENTER at x = 100 starts at x = 80, and with RIGHT at x =
		// 60. LEFT leaves x unchanged.
		case CENTER: x -= (buttonDisplay.getWidth() / 2f); break;
		case RIGHT: x -= (buttonDisplay.getWidth()); break;
			default: break;
		}
		switch (vAlign) {
		// TOP moves y down by the full height so the label's top edge lands on y. BOTTOM leaves y
		// unchanged.
		case TOP: y -= (buttonDisplay.getHeight()); break;
		case CENTER: y -= (buttonDisplay.getHeight() / 2f); break;
			default: break;
		}

		
		Button button = new Button();
		// With label width 40 and padding p, the rectangle spans from x - p to x + 40 + p, so its
		// width is 40 + 2p. The same rule applies vertically.
		button.rectangle.x = x - button.xPad;
		button.rectangle.y = y - button.yPad;
		button.rectangle.width = buttonDisplay.getWidth() + (button.xPad * 2);
		button.rectangle.height = buttonDisplay.getHeight() + (button.yPad * 2);
		button.action = action;
		e.edit().add(button);
		
		Position p = e.edit().create(Position.class);
		p.set(x, y);
		
		return e;
	}
	
	/**
	 * Places the displayable at x, y with no alignment shift. action may be null, in which case
	 * neither linking call below runs.
	 */
	public static Entity createCustomButton(World world, IDisplayable displayable, ButtonAction action, float x, float y) {
		Entity e = world.createEntity();
		
		Display display = e.edit().create(Display.class);
		display.displayable = displayable;
		
		Button button = new Button();
		button.rectangle.x = x - button.xPad;
		button.rectangle.y = y - button.yPad;
		button.rectangle.width = displayable.getWidth() + (button.xPad * 2);
		button.rectangle.height = displayable.getHeight() + (button.yPad * 2);
		button.action = action;
		e.edit().add(button);
		
		// Only displayables that implement IButtonDisplay are passed to the action. Any other kind
		// is shown but not linked.
		if (displayable instanceof IButtonDisplay && action != null)
			action.setDisplay((IButtonDisplay) displayable);
		
		if (action != null) action.setButton(button);
		
		Position p = e.edit().create(Position.class);
		p.set(x, y);
		
		return e;
	}
	
	/**
	 * The rectangle is taken from the position's x and y as they are at this call. action is
	 * dereferenced only when the displayable implements IButtonDisplay.
	 */
	public static Button attachButtonFunctionality(Entity e, IDisplayable displayable, Position position, ButtonAction action) {
		Button button = e.edit().create(Button.class);
		button.action = action;
		button.rectangle.x = position.x - button.xPad;
		button.rectangle.y = position.y - button.yPad;
		button.rectangle.width = displayable.getWidth() + (button.xPad * 2);
		button.rectangle.height = displayable.getHeight() + (button.yPad * 2);
		
		if (displayable instanceof IButtonDisplay)
			action.setDisplay((IButtonDisplay) displayable);
		
		return button;
	}
	
	/**
	 * Same rectangle rule as the displayable overload, but with an explicit width and height. No
	 * display is linked to the action.
	 */
	public static Button attachButtonFunctionality(Entity e, float w, float h, Position position, ButtonAction action) {
		Button button = e.edit().create(Button.class);
		button.action = action;
		button.rectangle.x = position.x - button.xPad;
		button.rectangle.y = position.y - button.yPad;
		button.rectangle.width = button.xPad * 2 + w;
		button.rectangle.height = button.yPad * 2 + h;
		
		return button;
	}
	
	/**
	 * No rectangle values are set here. The button relies on the ignoreEntityPos and clickAnywhere
	 * flags instead.
	 */
	public static Button attachClickAnywhereButtonFunctionality(Entity e, ButtonAction action) {
		Button button = e.edit().create(Button.class);
		button.action = action;
		button.ignoreEntityPos = true;
		button.clickAnywhere = true;
		return button;
	}
	
	/** Also calls update colors. */
	public static TextButtonDisplay applyStandardButtonColors(TextButtonDisplay display, boolean dark, boolean strongText) {
		Text text = display.getText();
		// Dark buttons get white or light-gray text on the menu entity colors. Otherwise the text
		// is the menu shadow color or gray, and the button uses ButtonDisplay's defaults.
		// strongText picks the first text colour in each case.
		if (dark) {
			if (strongText) {
				text.setColor(Color.WHITE);
			} else {
				text.setColor(Color.LIGHT_GRAY);
			}
			display.setColor(CommonColor.MENU_DARK_ENTITY.get());
			display.setHoverColor(CommonColor.MENU_LIGHT_ENTITY.get());
			display.setFlashColor(CommonColor.MENU_ENTITY.get());
			display.setDisabledColor(Color.DARK_GRAY);
		} else {
			if (strongText) {
				text.setColor(CommonColor.MENU_SHADOW_COLOR.get());
			} else {
				text.setColor(Color.GRAY);
			}
			display.setColor(ButtonDisplay.UP_DEFAULT);
			display.setHoverColor(ButtonDisplay.HOVER_DEFAULT);
			display.setFlashColor(Color.WHITE);
			display.setDisabledColor(ButtonDisplay.DISABLED_DEFAULT);
		}
		text.updateColors();
		// Returns the same display it was given, so the call can be chained.
		return display;
	}
}
