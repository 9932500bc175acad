/*
 * Base for a set of input actions. The constructor asks subclasses for button and pointer bindings
 * and falls back to empty default ones, so neither getter returns null.
 */
package com.df.dogsledsaga.controllers.abstracts;

public abstract class InputActions {
	protected final ButtonInputActionBindings buttonBindings;
	protected final PointerInputActionBindings pointerBindings;
	
	/**
	 * The create methods run inside this super constructor, before any subclass field is assigned.
	 * Bindings they build must read those fields only when invoked, not while being created.
	 */
	public InputActions() {
		ButtonInputActionBindings buttonBindings = createButtonBindings();
		if (buttonBindings == null) buttonBindings = new ButtonInputActionBindings();
		this.buttonBindings = buttonBindings;
		
		PointerInputActionBindings pointerBindings = createPointerBindings();
		if (pointerBindings == null) pointerBindings = new PointerInputActionBindings();
		this.pointerBindings = pointerBindings;
	}
	
	public ButtonInputActionBindings getButtonBindings(){
		return buttonBindings;
	}

	public PointerInputActionBindings getPointerBindings(){
		return pointerBindings;
	}
	
	protected ButtonInputActionBindings createButtonBindings(){ return null; }
	protected PointerInputActionBindings createPointerBindings(){ return null; }
	/**
	 * Default does nothing per frame.
	 */
	public void update(float delta){}
}
