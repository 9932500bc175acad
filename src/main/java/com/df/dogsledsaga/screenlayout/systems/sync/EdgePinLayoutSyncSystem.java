/*
 * Copies each EdgePinData entity's vertical and horizontal location and alignment onto an
 * EdgePinUI on its layout element, creating the EdgePinUI on the first pass. Like the other sync
 * systems, it writes only while that component is missing, edit mode is on, or the element's
 * framesActive is at most 1.
 */
package com.df.dogsledsaga.screenlayout.systems.sync;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.systems.IteratingSystem;
import com.df.dogsledsaga.c.ui.EdgePinUI;
import com.df.dogsledsaga.screenlayout.datacomponents.EdgePinData;
import com.df.dogsledsaga.screenlayout.systems.editing.LayoutEditModeToggleSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.DataToElementLayoutSystem.LayoutElement;

@Wire
public class EdgePinLayoutSyncSystem extends IteratingSystem {

	ComponentMapper<EdgePinData> epdMapper;
	ComponentMapper<EdgePinUI> epMapper;
	ComponentMapper<DataToElementLayoutSystem.LayoutElement> leMapper;
	
	DataToElementLayoutSystem dataToElementLayoutSystem;
	
	LayoutEditModeToggleSystem editModeToggleSystem;
	
	
	@SuppressWarnings("unchecked")
	public EdgePinLayoutSyncSystem() {
		super(Aspect.all(EdgePinData.class));
	}

	@Override
	protected void process(int dataID) {
		int elementID = dataToElementLayoutSystem.getElementIDByDataEntityID(dataID);
		
		boolean hadSyncComponent = epMapper.has(elementID);
		LayoutElement element = leMapper.get(elementID);
		int framesActive = element.framesActive;
		if (!hadSyncComponent || editModeToggleSystem.isEditModeActive() 
				|| framesActive <= 1) {
			EdgePinData data = epdMapper.get(dataID);
			EdgePinUI edgePinUI = hadSyncComponent ? epMapper.get(elementID) : epMapper.create(elementID);
			edgePinUI.vLocation = data.vLocation;
			edgePinUI.hLocation = data.hLocation;
			edgePinUI.vAlign = data.vAlign;
			edgePinUI.hAlign = data.hAlign;
			if (editModeToggleSystem.isEditModeActive()) {
				// In edit mode the copy runs every frame, and the pin is flagged dirty each time
				// because the values may have been edited.
				edgePinUI.dirty = true;
			}
		}
	}

}
