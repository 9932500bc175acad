/*
 * Base behaviour for a button: it holds a Button component and an optional display, and mirrors
 * the enabled, down and hover state into whichever is set. act, drag and scroll are hooks for
 * subclasses, and update forwards frame time to the display.
 */
package com.df.dogsledsaga.uiactions;

import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.display.displayables.buttons.IButtonDisplay;

public abstract class ButtonAction {
	public ButtonAction() {
	}
	public ButtonAction(IButtonDisplay display) {
		this.display = display;
	}
	protected IButtonDisplay display;
	protected Button button;
	public abstract void act();
	/**
	 * The getters read button directly, so setButton must come first; the setters instead skip a
	 * null button.
	 */
	public boolean isEnabled() {
		return button.enabled;
	}
	public void setEnabled(boolean enabled) {
		if (button != null) {
			button.enabled = enabled;
		}
		if (display != null) {
			display.setEnabled(enabled);
		}
	}
	public void setDown(boolean down) {
		if (button != null) {
			button.down = down;
		}
		if (display != null) {
			display.setDown(down);
		}
	}
	public IButtonDisplay getDisplay() {
		return display;
	}
	public void setDisplay(IButtonDisplay display) {
		this.display = display;
	}
	public void setHovered(boolean hovered) {
		if (button != null) {
			button.hovered = hovered;
		}
		if (display != null) {
			display.setHover(hovered);
		}
	}
	public void drag(float dX, float dY) {
	}
	/**
	 * A disabled button never counts as hovered.
	 */
	public boolean isHovered() {
		return button.enabled && button.hovered;
	}
	public boolean isDown() {
		return button.down;
	}
	public void update(float delta) {
		if (display != null) {
			display.update(delta);
		}
	}
	public void setButton(Button button) {
		this.button = button;
	}
	public void scroll(int amount) {
	}
}
