/*
 * Gives each layout element a Button built from its ButtonData entity, and strips it when the data
 * entity leaves the system. The Button is updated while it is missing, while edit mode is on, once
 * edit mode has ever been on, or while the element has been active at most one frame. An update
 * fills in a logging placeholder action, disables or re-enables the action around edit mode, picks
 * a display and click size, copies clickAnywhere, and sets the layer only on creation. The display
 * comes from ButtonDisplayLayoutSyncSystem's sync component when present, otherwise from the
 * element's Display component.
 */
package com.df.dogsledsaga.screenlayout.systems.sync;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.systems.IteratingSystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.buttons.IButtonDisplay;
import com.df.dogsledsaga.display.displayables.buttons.TextButtonDisplay;
import com.df.dogsledsaga.screenlayout.LayoutUtils;
import com.df.dogsledsaga.screenlayout.datacomponents.ButtonData;
import com.df.dogsledsaga.screenlayout.datacomponents.ElementData;
import com.df.dogsledsaga.screenlayout.systems.editing.LayoutEditModeToggleSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;

@Wire
/** Creates, updates, and deletes {@link Button}s based on the existence of corresponding elements. */
public class ButtonLayoutSyncSystem extends IteratingSystem {
	ComponentMapper<ButtonData> bdMapper;
	ComponentMapper<Button> bMapper;
	ComponentMapper<DataToElementLayoutSystem.LayoutElement> leMapper;
	ComponentMapper<ElementData> edMapper;
	ComponentMapper<Display> dMapper;
	ComponentMapper<ButtonDisplayLayoutSyncSystem.ButtonDisplayLayoutSync> bdlsMapper;
	
	LayoutEditModeToggleSystem editModeToggleSystem;
	LayoutDataSyncSystem layoutDataSyncSystem;
	DataToElementLayoutSystem dataToElementLayoutSystem;
	
	public ButtonLayoutSyncSystem() {
		super(Aspect.all(ButtonData.class));
	}
	
	@Override
	protected void process(int dataID) {
		int elementID = dataToElementLayoutSystem.getElementIDByDataEntityID(dataID);
		ButtonData data = bdMapper.get(dataID);
		boolean hadSyncComponent = bMapper.has(elementID);
		// Once hasEditModeEverActivated returns true, this block runs every frame, so changes made
		// in the editor still reach the Button after edit mode is left.
		if(!hadSyncComponent || editModeToggleSystem.isEditModeActive() || editModeToggleSystem.hasEditModeEverActivated() || leMapper.get(elementID).framesActive <= 1) {
			Button sync = LayoutUtils.getComponent(world, elementID, bMapper);
			
			if(sync.action == null) {
				// Create a placeholder log action by default.
				ElementData elementData = edMapper.get(dataID);
				// The label is read from the data entity's ElementData, so presses log under that
				// label until a real action replaces this one.
				sync.action = new ButtonAction() {
					@Override
					public void act() {
						Gdx.app.log(elementData.label, "pressed");
					}
				};
				sync.action.setButton(sync);
			}
			
			// If now we're in edit mode, disable the button, and otherwise, enable if it's not already.
			if(sync.enabled && editModeToggleSystem.isEditModeActive()) sync.action.setEnabled(false);
			// Re-enabling needs edit mode to have run at some point, so a button disabled by other
			// code before any editing is left disabled here.
			if(!sync.enabled && !editModeToggleSystem.isEditModeActive() && editModeToggleSystem.hasEditModeEverActivated()) sync.action.setEnabled(true);
			
			// Set the button display and dimensions based on the bound button display data or display data component.
			if(sync.action.getDisplay() == null || editModeToggleSystem.isEditModeActive()) {
				if(bdlsMapper.has(elementID)) {
					TextButtonDisplay buttonDisplay = bdlsMapper.get(elementID).buttonDisplay;
					sync.action.setDisplay(buttonDisplay);
					sync.rectangle.width = buttonDisplay.getWidth();
					sync.rectangle.height = buttonDisplay.getHeight();
				}
				else if(dMapper.has(elementID)) {
					IDisplayable disp = dMapper.get(elementID).displayable;
					if(disp instanceof IButtonDisplay) {
						sync.action.setDisplay((IButtonDisplay)disp);
					}
					
					// Set dimensions.
					if(disp != null) {
						// Sprites are sized by their bounding rectangle; other displayables use
						// their own width and height.
						if(disp instanceof Sprite) {
							Sprite sprite = (Sprite)disp;
							Rectangle boundingRectangle = sprite.getBoundingRectangle();
							sync.rectangle.width = boundingRectangle.width;
							sync.rectangle.height = boundingRectangle.height;
						}
						else {
							sync.rectangle.width = disp.getWidth();
							sync.rectangle.height = disp.getHeight();
						}
					}
				}
			}
			
			// Use bound stuff.
			sync.clickAnywhere = data.clickAnywhere;
			
			// Layer can only be initialized externally.
			if(!hadSyncComponent) {
				LayoutDataSyncSystem.LayoutData layoutData = layoutDataSyncSystem.getLayoutDataForDataID(dataID);
				if(layoutData != null) sync.layer = layoutData.buttonLayer;
			}
		}
	}
	
	@Override
	protected void removed(int dataID) {
		super.removed(dataID);
		
		// Remove the associated button.
		int elementID = dataToElementLayoutSystem.getElementIDByDataEntityID(dataID);
		// Only the Button component is removed from the element; -1 means the data entity was
		// never paired with an element.
		if(elementID != -1) {
			world.edit(elementID).remove(Button.class);
		}
	}
	
}
