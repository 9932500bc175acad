/*
 * Cursor helper that ignores visibility requests, disallows the game cursor, and reports the mouse
 * as in the window.
 */
package com.df.dogsledsaga;

public class CursorHelperStub implements ICursorHelper {
	@Override public void setHWCursorVisible(boolean visible) {

	}

	@Override public boolean gameCursorAllowed() {
		return false;
	}

	@Override public boolean isMouseInWindow() {
		return true;
	}
}
