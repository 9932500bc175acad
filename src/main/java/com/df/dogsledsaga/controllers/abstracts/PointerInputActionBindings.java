/*
 * Pointer callbacks that all report unhandled by default, and subclasses override what they use.
 */
package com.df.dogsledsaga.controllers.abstracts;

public class PointerInputActionBindings {
	public boolean press(int x, int y){ return false; }
	public boolean lift(int x, int y){ return false; }
	public boolean drag(int x, int y){ return false; }
	public boolean move(int x, int y){ return false; }
	public boolean scroll(int amount){ return false; }
	
}
