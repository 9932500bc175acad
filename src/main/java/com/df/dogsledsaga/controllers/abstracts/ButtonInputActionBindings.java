/*
 * Routes each abstract ButtonInput to at most one Binding and returns whether that binding handled
 * the press or lift. A false result means the input was not handled.
 */
package com.df.dogsledsaga.controllers.abstracts;

import java.util.EnumMap;

public class ButtonInputActionBindings {
	public enum ButtonInput {
		LEFT, RIGHT, UP, DOWN, FIRST, SECOND, THIRD, START, BACK;
	}
	
	/**
	 * Both defaults return false, meaning unhandled, so a subclass overrides only the edges it
	 * cares about.
	 */
	public abstract static class Binding {
		public boolean press(){
			return false;
		}
		public boolean lift(){
			return false;
		}
	}
	
	private EnumMap<ButtonInput, Binding> bindings = new EnumMap<>(ButtonInput.class);

	public boolean pressButton(ButtonInput button){
		Binding binding = bindings.get(button);
		// A button with no binding counts as unhandled.
		return binding != null && binding.press();
	}
	
	public boolean liftButton(ButtonInput button){
		Binding binding = bindings.get(button);
		return binding != null && binding.lift();
	}
	
	/**
	 * Replaces any earlier binding for the same button. The same Binding instance may serve
	 * several buttons.
	 */
	public void bind(ButtonInput button, Binding binding){
		bindings.put(button, binding);
	}
}
