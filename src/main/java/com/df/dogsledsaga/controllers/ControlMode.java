/*
 * Enumerates five input modes, including a combined mouse-and-keyboard mode.
 */
package com.df.dogsledsaga.controllers;

public enum ControlMode {
    TOUCH, MOUSE_AND_KEYBOARD, MOUSE, KEYBOARD, GAMEPAD
}
