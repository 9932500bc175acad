/*
 * Links a layout element's ParentPosition to the Position of the element whose label its
 * ParentPositionData names, and copies the ignoreX and ignoreY flags. The parent is resolved from
 * label to data entity to element through DataToElementLayoutSystem. The parent's Position
 * component itself is stored, so the child reads its current values. A ParentPositionSync on the
 * element remembers the last parent label; when that label changes after the first sync,
 * PositionLayoutSyncSystem.translatePosition is called for the data entity.
 */
package com.df.dogsledsaga.screenlayout.systems.sync;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.systems.IteratingSystem;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.screenlayout.datacomponents.ParentPositionData;
import com.df.dogsledsaga.screenlayout.systems.editing.LayoutEditModeToggleSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.DataToElementLayoutSystem.LayoutElement;
import com.df.dogsledsaga.utils.Objects;

import static com.df.dogsledsaga.screenlayout.LayoutUtils.getComponent;

@Wire
public class ParentPositionLayoutSyncSystem extends IteratingSystem {

	ComponentMapper<ParentPositionData> ppdMapper;
	ComponentMapper<ParentPosition> ppMapper;
	ComponentMapper<ParentPositionSync>	ppsMapper;
	ComponentMapper<DataToElementLayoutSystem.LayoutElement> leMapper;
	ComponentMapper<Position> pMapper;
	
	DataToElementLayoutSystem dataToElementLayoutSystem;

	LayoutEditModeToggleSystem editModeToggleSystem;

	PositionLayoutSyncSystem positionLayoutSyncSystem;
	
	
	@SuppressWarnings("unchecked")
	public ParentPositionLayoutSyncSystem() {
		super(Aspect.all(ParentPositionData.class));
	}

	@Override
	protected void process(int dataID) {
		int elementID = dataToElementLayoutSystem.getElementIDByDataEntityID(dataID);
		
		boolean hadSyncComponent = ppsMapper.has(elementID);

		LayoutElement element = leMapper.get(elementID);
		int framesActive = element.framesActive;
		// Same gate as the other sync systems: writes happen on the first sync, in edit mode, or
		// while framesActive is at most 1.
		if (!hadSyncComponent || editModeToggleSystem.isEditModeActive() 
				|| framesActive <= 1) {
			ParentPositionData data = ppdMapper.get(dataID);
			ParentPosition parentPosition = ppMapper.get(elementID);
			ParentPositionSync sync = getComponent(world, elementID, ppsMapper);
			parentPosition.ignoreX = data.ignoreX;
			parentPosition.ignoreY = data.ignoreY;
			// On the first sync prevParentLabel is unset, so a non-null label counts as changed,
			// but the translation below is skipped because hadSyncComponent is false.
			boolean labelChanged = !Objects.equals(sync.prevParentLabel, data.parentLabel);
			sync.prevParentLabel = data.parentLabel;
			
			if (editModeToggleSystem.isEditModeActive()) {
				// Clearing the link in edit mode forces the parent to be looked up again every
				// frame, so a changed parent label is followed at once.
				parentPosition.position = null;
			}
			if (parentPosition.position == null) {
				int parentDataID = dataToElementLayoutSystem.findDataIDByElementLabel(data.parentLabel);
				// A label with no matching data entity or element leaves position null, so the
				// lookup is retried on the next pass through the gate.
				if (parentDataID != -1) {
					int parentElementID = dataToElementLayoutSystem.getElementIDByDataEntityID(parentDataID);
					if (parentElementID != -1) {
						parentPosition.position = pMapper.get(parentElementID);
						if (labelChanged && hadSyncComponent) {
							positionLayoutSyncSystem.translatePosition(dataID);
						}
					}
				}
			}
		}
	}
	
	public static class ParentPositionSync extends Component {
		/**
		 * Parent label from the previous sync, used only to detect a change.
		 */
		public String prevParentLabel;
	}

}
