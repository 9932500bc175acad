/*
 * Abstracts mouse-in-window checks and hardware versus game cursor control.
 */
package com.df.dogsledsaga;

public interface ICursorHelper {
	boolean isMouseInWindow ();

	void setHWCursorVisible (boolean visible);
	boolean gameCursorAllowed ();
}
