/*
 * Records layout edits as undoable events and replays them. Each report method clears the redo
 * stack, trims the undo stack and pushes an event holding the state from before the edit. Undo and
 * redo pop from one stack, apply the event through mirrorEvent, and push the returned inverse onto
 * the other stack, so one event format serves both directions. Element IDs are stored with their
 * ElementData uuid and resolved again on replay, because recreated entities get new IDs. The
 * justActed flag stays set from an undo or redo until this system's next processSystem, which lets
 * UndoableEventReporterSystem skip recording the changes that replay itself causes.
 */
package com.df.dogsledsaga.screenlayout.systems.editing;

import com.artemis.BaseSystem;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.EntityEdit;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.artemis.utils.Bag;
import com.artemis.utils.IntBag;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.UIUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.df.dogsledsaga.screenlayout.datacomponents.ElementData;
import com.df.dogsledsaga.screenlayout.datacomponents.PositionData;
import com.df.dogsledsaga.screenlayout.systems.editing.LayoutGuidesSystem.LayoutGuide;
import com.df.dogsledsaga.screenlayout.systems.sync.DataToElementLayoutSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.LayoutDataSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.LayoutDataSyncSystem.LayoutData;

@Wire
public class UndoLayoutHistorySystem extends BaseSystem {
	
	/**
	 * checkCapacity trims before each push, so each stack holds at most HISTORY_LIMIT - 1 events,
	 * that is 99.
	 */
	private static final int HISTORY_LIMIT = 100;
	
	private static final String TAG = UndoLayoutHistorySystem.class.getSimpleName();
	DataToElementLayoutSystem dataToElementLayoutSystem;
	ComponentMapper<PositionData> pdMapper;
	ComponentMapper<ElementData> edMapper;
	LayoutGuidesSystem layoutGuidesSystem;
	TagManager tagManager;
	/**
	 * The oldest event sits at index 0 and the newest at the end, and pop takes the newest.
	 */
	Array<UndoableEvent> undoHistory 				= new Array<UndoableEvent>(HISTORY_LIMIT);
	Array<UndoableEvent> redoHistory 				= new Array<UndoableEvent>(HISTORY_LIMIT);
	/**
	 * Set by undo and cleared by redo or by any new report; it decides whether plain Ctrl+Z and
	 * toggleUndo undo or redo.
	 */
	private boolean justUndid;
	/**
	 * True from an undo or redo until the next processSystem call.
	 */
	private boolean justActed;
	UndoableEventReporterSystem undoableEventReporterSystem;
	LayoutMarqueeToolSystem marqueeSystem;
	LayoutDataSyncSystem layoutDataSyncSystem;
	
	@Override
	protected void processSystem() {
		// Clearing once per frame keeps justActed limited to the frame in which undo or redo ran.
		justActed = false;
	}
	
	/**
	 * A new edit makes everything on the redo stack invalid, so each report method clears
	 * redoHistory first; resetting justUndid makes the next plain Ctrl+Z undo this edit rather
	 * than redo.
	 */
	public void reportCreateElement(int dataID) {
		redoHistory.clear();
		justUndid = false;
		checkCapacity(undoHistory);
		undoHistory.add(generateCreateElementEvent(dataID));
	}
	
	/**
	 * Call this before the entity is deleted, because the event gathers the entity's current
	 * components, and undo adds them to a newly created entity.
	 */
	public void reportDeleteElement(int dataID) {
		redoHistory.clear();
		justUndid = false;
		checkCapacity(undoHistory);
		undoHistory.add(generateDeleteElementEvent(dataID));
	}

	public void reportAddComponent(int dataID, Class<? extends Component> componentType) {
		redoHistory.clear();
		justUndid = false;
		checkCapacity(undoHistory);
		undoHistory.add(generateAddComponentEvent(dataID, componentType));
	}
	
	/**
	 * removedComponent is stored as given and added back on undo, so the caller passes the
	 * instance that was removed.
	 */
	public void reportRemoveComponent(int dataID, Component removedComponent) {
		redoHistory.clear();
		justUndid = false;
		checkCapacity(undoHistory);
		undoHistory.add(generateRemoveComponentEvent(dataID, removedComponent));
	}
	
	/**
	 * prevComponent holds the values from before the change; it is cloned, so the caller may keep
	 * reusing it.
	 */
	public void reportAlterComponent(int dataID, Component prevComponent) {
		redoHistory.clear();
		justUndid = false;
		checkCapacity(undoHistory);
		undoHistory.add(generateAlterComponentEvent(dataID, prevComponent));
	}
	
	public void reportChangeGuidesEvent(LayoutData prevLayoutData) {
		redoHistory.clear();
		justUndid = false;
		checkCapacity(undoHistory);
		undoHistory.add(generateChangeGuidesEvent(prevLayoutData));
	}

	/**
	 * prevRectangle is copied into a new Rectangle, so the caller's object can change afterwards.
	 */
	public void reportMarqueeChange(boolean marqueeActive, Rectangle prevRectangle) {
		redoHistory.clear();
		justUndid = false;
		checkCapacity(undoHistory);
		undoHistory.add(generateChangeMarqueeEvent(marqueeActive, prevRectangle));
	}
	
	/**
	 * Each moved entity's current PositionData is cloned here, so call this before the positions
	 * change; entities without PositionData are left out.
	 */
	public void reportGroupMove(IntArray movedEntityIds) {
		redoHistory.clear();
		justUndid = false;
		checkCapacity(undoHistory);
		undoHistory.add(generateGroupMoveEvent(movedEntityIds));
	}
	
	/**
	 * Returns false and changes nothing when the undo stack is empty.
	 */
	public boolean undo() {
		boolean undone = true;
		if (!canUndo()) {
			undone = false;
		} else {
			Gdx.app.log(TAG, "undo");
			UndoableEvent event 			= undoHistory.pop();
			// mirrorEvent both applies the stored state and captures the current state as the
			// inverse, so pushing its result lets redo restore what undo just replaced.
			UndoableEvent mirroredEvent 	= mirrorEvent(event);
			checkCapacity(redoHistory);
			redoHistory.add(mirroredEvent);
			justUndid = true;
			justActed = true;
		}
		return undone;
	}
	
	/**
	 * The event popped here was produced by mirrorEvent during an undo, so applying it reapplies
	 * the original edit.
	 */
	public boolean redo() {
		boolean redone = false;
		if (canRedo()) {
			Gdx.app.log(TAG, "redo");
			UndoableEvent event = redoHistory.pop();
			UndoableEvent mirroredEvent = mirrorEvent(event);
			checkCapacity(undoHistory);
			undoHistory.add(mirroredEvent);
			justUndid = false;
			justActed = true;
			redone = true;
		}		
		return redone;
	}
	
	private void checkCapacity(Array<UndoableEvent> history) {
		// Trims to size 98 before the caller adds one: at size 99 the oldest entry is dropped,
		// leaving 98, and the add brings it back to 99.
		while (history.size >= HISTORY_LIMIT-1) {
			history.removeIndex(0);
		}
	}
	
	/**
	 * Right after an undo this redoes it; otherwise it undoes the latest event.
	 */
	public boolean toggleUndo() {
		return justUndid ? redo() : undo();
	}
	
	public void clear() {
		undoHistory.clear();
		redoHistory.clear();
		justActed 					= false;
		justUndid 					= false;
	}

	// Applies the stored event and returns the event that reverses it
	private UndoableEvent mirrorEvent(UndoableEvent event) {
		// Stays null for a type that has no case below, such as RESTORE_ELEMENT.
		UndoableEvent mirrorEvent = null;
		switch (event.type) {
		case CREATE_ELEMENT:
		{
			CreateElementUndoableEventData createData = (CreateElementUndoableEventData) event.eventData;
			// A null uuid means the entity had no ElementData when the event was built, so the
			// stored ID is used as is.
			int dataID = createData.uuid == null ? createData.dataID : getdataIDByUUID(createData.uuid, createData.dataID);
			// The inverse is built before world.delete so it can still read the entity's
			// components.
			mirrorEvent = generateDeleteElementEvent(dataID);
			world.delete(dataID);
		}
			break;
		case DELETE_ELEMENT:
		{
			DeleteElementUndoableEventData deleteData = (DeleteElementUndoableEventData) event.eventData;
			// The restored element gets a fresh entity ID, and the stored components are added to
			// it.
			int dataID = world.create();
			EntityEdit e = world.edit(dataID);
			for (Component c : deleteData.components) {
				e.add(c);
			}
			mirrorEvent = generateCreateElementEvent(dataID);
			// The restored element becomes the current selection.
			tagManager.register("SelectedElement", dataID);
		}
			break;
		case ADD_COMPONENT:
		{
			AddComponentUndoableEventData addCData = (AddComponentUndoableEventData) event.eventData;
			int dataID = getdataIDByUUID(addCData.uuid, addCData.dataID);
			// The live component instance is captured before removal, so redo adds that same
			// object back.
			mirrorEvent = generateRemoveComponentEvent(dataID, world.getEntity(dataID).getComponent(addCData.componentType));
			world.edit(dataID).remove(addCData.componentType);
		}	
			break;
		case REMOVE_COMPONENT:
		{
			RemoveComponentUndoableEventData removeCData = (RemoveComponentUndoableEventData) event.eventData;
			int dataID = getdataIDByUUID(removeCData.uuid, removeCData.dataID);
			mirrorEvent = generateAddComponentEvent(dataID, removeCData.component.getClass());
			world.edit(dataID).add(removeCData.component);
		}
			break;
		case ALTER_COMPONENT:
		{
			AlterComponentUndoableEventData alterCData = (AlterComponentUndoableEventData) event.eventData;
			int dataID = getdataIDByUUID(alterCData.uuid, alterCData.dataID);
			// The live component is changed in place rather than replaced; the inverse clones its
			// values before the copy below overwrites them.
			Component component = world.getEntity(dataID).getComponent(alterCData.prevComponent.getClass());
			mirrorEvent = generateAlterComponentEvent(dataID, component);
			undoableEventReporterSystem.copyComponentFields(alterCData.prevComponent, component);
		}
			break;
		case CHANGE_GUIDES:
		{
			ChangeGuidesUndoableEventData changeGuideData 	= (ChangeGuidesUndoableEventData) event.eventData;
			LayoutData layoutData 							= layoutDataSyncSystem.getLayoutData();
			// The current guides are cloned into the inverse before the list is overwritten below.
			mirrorEvent 									= generateChangeGuidesEvent(layoutData);
			layoutData.guides.clear();
			layoutData.guides.addAll(changeGuideData.guides);
			// The guides system reloads from the edited LayoutData so its state matches the
			// restored guides.
			layoutGuidesSystem.loadFromLayoutData(layoutData);
		}
			break;
		case CHANGE_MARQUEE:
		{
			ChangeMarqueeUndoableEventData changeMarqueeData 	= (ChangeMarqueeUndoableEventData) event.eventData;
			Rectangle rectangle 								= marqueeSystem.getRectangle();
			boolean marqueeValid 								= marqueeSystem.getMarqueeValid();
			// generateChangeMarqueeEvent copies the rectangle, so later changes to the marquee's
			// own Rectangle leave the inverse unchanged.
			mirrorEvent 										= generateChangeMarqueeEvent(marqueeValid, rectangle);
			marqueeSystem.setMarqueeState(changeMarqueeData.marqueeActive, changeMarqueeData.rectangle);
		}
		break;
		case GROUP_MOVE:
		{
			GroupMoveUndoableEventData groupMoveData = (GroupMoveUndoableEventData) event.eventData;
			IntArray dataIDs = groupMoveData.dataIDs;
			// IDs are resolved again by uuid, since elements may have been recreated with new IDs
			// after the event was stored.
			IntArray currentIDs = new IntArray(dataIDs.size);
			for (int i = 0; i < dataIDs.size; i++) {
				currentIDs.add(getdataIDByUUID(groupMoveData.uuids.get(i), dataIDs.get(i)));
			}
			// generateGroupMoveEvent walks its input backwards, so the inverse lists the entities
			// in reverse order; IDs, uuids and positions still line up by index within each event.
			mirrorEvent = generateGroupMoveEvent(currentIDs);
			for (int i = 0; i < dataIDs.size; i++) {
				int id = getdataIDByUUID(groupMoveData.uuids.get(i), groupMoveData.dataIDs.get(i));
				// Writes each stored position into the live PositionData in place.
				undoableEventReporterSystem.copyComponentFields(groupMoveData.prevComponents.get(i), pdMapper.get(id));
			}
		}
			break;
		}
		return mirrorEvent;
	}

	public boolean canUndo() {
		return undoHistory.size > 0;
	}
	
	public boolean canRedo() {
		return redoHistory.size > 0;
	}

	public boolean justActed() {
		return justActed;
	}
	
	// Entity ids can change when elements are recreated, so fall back to a lookup by uuid
	public int getdataIDByUUID(String uuid, int predictedID) {
		// For example, if predictedID 7 still holds ElementData with the same uuid, 7 is returned
		// at once; otherwise every subscribed entity is scanned.
		return (edMapper.has(predictedID) && uuid.equals(edMapper.get(predictedID).uuid)) ?
				predictedID :
				getdataIDByUUID(uuid);
	}
	
	public int getdataIDByUUID(String uuid) {
		// Only entities in DataToElementLayoutSystem's subscription are searched, and -1 is
		// returned when none carries the uuid.
		IntBag entities 	= dataToElementLayoutSystem.getSubscription().getEntities();
		int entityId 		= -1;
		for (int i = 0; i < entities.size(); i++) {
			entityId 			= entities.get(i);
			ElementData ed 		= edMapper.get(entityId);
			if (ed.uuid.equals(uuid)) {
				return entityId;
			}
		}
		return -1;
	}

	private UndoableEvent generateCreateElementEvent(int dataID) {
		CreateElementUndoableEventData data = new CreateElementUndoableEventData();
		data.dataID = dataID;
		// uuid is null when the entity has no ElementData; mirrorEvent then falls back to the raw
		// ID.
		data.uuid = edMapper.has(dataID) ? edMapper.get(dataID).uuid : null;
		UndoableEvent event = new UndoableEvent();
		event.type = UndoableEventType.CREATE_ELEMENT;
		event.eventData = data;
		return event;
	}
	
	private UndoableEvent generateDeleteElementEvent(int dataID) {
		DeleteElementUndoableEventData data = new DeleteElementUndoableEventData();
		// DELETE_ELEMENT keeps no ID or uuid, so restoring relies only on the components gathered
		// into this bag.
		data.components = world.getComponentManager().getComponentsFor(dataID, new Bag<Component>());
		UndoableEvent event = new UndoableEvent();
		event.type = UndoableEventType.DELETE_ELEMENT;
		event.eventData = data;
		return event;
	}
	
	private UndoableEvent generateAddComponentEvent(int dataID, Class<? extends Component> componentType) {
		AddComponentUndoableEventData data = new AddComponentUndoableEventData();
		data.dataID = dataID;
		data.uuid = edMapper.get(dataID).uuid;
		data.componentType = componentType;
		UndoableEvent event = new UndoableEvent();
		event.type = UndoableEventType.ADD_COMPONENT;
		event.eventData = data;
		return event;
	}
	
	private UndoableEvent generateRemoveComponentEvent(int dataID, Component component) {
		RemoveComponentUndoableEventData data = new RemoveComponentUndoableEventData();
		data.dataID = dataID;
		data.uuid = edMapper.get(dataID).uuid;
		data.component = component;
		UndoableEvent event = new UndoableEvent();
		event.type = UndoableEventType.REMOVE_COMPONENT;
		event.eventData = data;
		return event;
	}
	
	private UndoableEvent generateAlterComponentEvent(int dataID, Component prevComponent) {
		AlterComponentUndoableEventData data 	= new AlterComponentUndoableEventData();
		data.dataID 							= dataID;
		data.uuid 								= edMapper.get(dataID).uuid;
		// Cloned so that later edits to the caller's component leave the stored state unchanged.
		data.prevComponent 						= undoableEventReporterSystem.cloneComponent(prevComponent);
		UndoableEvent event 					= new UndoableEvent();
		event.type 								= UndoableEventType.ALTER_COMPONENT;
		event.eventData 						= data;
		return event;
	}
	
	private UndoableEvent generateChangeGuidesEvent(LayoutData layoutData) {
		ChangeGuidesUndoableEventData data 	= new ChangeGuidesUndoableEventData();
		data.guides 						= new Array<LayoutGuide>(layoutData.guides.size);
		for (LayoutGuide guide : layoutData.guides) {
			data.guides.add((LayoutGuide) undoableEventReporterSystem.cloneComponent(guide));
		}
		UndoableEvent event 				= new UndoableEvent();
		event.type 							= UndoableEventType.CHANGE_GUIDES;
		event.eventData 					= data;
		return event;
	}
	
	private UndoableEvent generateChangeMarqueeEvent(boolean marqueeActive, Rectangle rectangle) {
		ChangeMarqueeUndoableEventData data = new ChangeMarqueeUndoableEventData();
		data.rectangle = new Rectangle(rectangle);
		data.marqueeActive = marqueeActive;
		UndoableEvent event = new UndoableEvent();
		event.type = UndoableEventType.CHANGE_MARQUEE;
		event.eventData = data;
		return event;
	}
	
	private UndoableEvent generateGroupMoveEvent(IntArray movedEntityIds) {
		GroupMoveUndoableEventData data = new GroupMoveUndoableEventData();
		int count 							= movedEntityIds.size;
		data.dataIDs 						= new IntArray(count);
		data.uuids 							= new Array<String>(count);
		data.prevComponents 				= new Array<Component>(count);
		// The loop runs backwards, and any ID whose entity has no PositionData is skipped, so the
		// stored arrays can be shorter than movedEntityIds.
		for (int i = count-1; i >= 0; i--) {
			int id 							= movedEntityIds.get(i);
			PositionData positionData 		= pdMapper.get(id);
			if (positionData != null) {
				data.prevComponents.add(undoableEventReporterSystem.cloneComponent(positionData));
				data.uuids.add(edMapper.get(id).uuid);
				data.dataIDs.add(id);
			}
		}
		UndoableEvent event 				= new UndoableEvent();
		event.type 							= UndoableEventType.GROUP_MOVE;
		event.eventData 					= data;
		return event;
	}
	
	public InputProcessor getInputListener() {
		return new InputAdapter() {
			
			@Override
			public boolean keyDown(int keycode) {
				boolean handled = false;
				switch (keycode) {
				case Keys.Z:
					// Ctrl+Shift+Z always redoes, Ctrl+Alt+Z always undoes, and plain Ctrl+Z
					// toggles like toggleUndo; handled is false when nothing was undone or redone,
					// so the key passes on to later processors.
					if (UIUtils.ctrl()) {
						if (UIUtils.shift()) {
							handled = redo();
						} else if (UIUtils.alt()) {
							handled = undo();
						} else {
							handled = justUndid ? redo() : undo();
						}
					}
					break;
				}
				return handled;
			}
		};
	}
	
	/**
	 * type tells mirrorEvent which of the data classes below eventData holds.
	 */
	private class UndoableEvent {
		UndoableEventType type;
		Object eventData;
	}
	
	public enum UndoableEventType {
		CREATE_ELEMENT,
		RESTORE_ELEMENT,
		DELETE_ELEMENT,
		ADD_COMPONENT,
		REMOVE_COMPONENT,
		ALTER_COMPONENT,
		CHANGE_GUIDES,
		CHANGE_MARQUEE,
		GROUP_MOVE;
	}
	
	public static class GroupMoveUndoableEventData {
		/**
		 * These are parallel arrays, and index i of each describes the same entity.
		 */
		IntArray dataIDs;
		Array<String> uuids;
		Array<Component> prevComponents;
	}
	
	public static class ChangeMarqueeUndoableEventData {
		Rectangle rectangle;
		boolean marqueeActive;
	}

	public static class ChangeGuidesUndoableEventData {
		Array<LayoutGuide> guides;
	}
	
	public static class AlterComponentUndoableEventData {
		String uuid;
		int dataID;
		Component prevComponent;
	}
	
	public static class RemoveComponentUndoableEventData {
		String uuid;
		int dataID;
		Component component;
	}
	
	public static class AddComponentUndoableEventData {
		String uuid;
		int dataID;
		Class<? extends Component> componentType;
	}
	
	public static class DeleteElementUndoableEventData {
		Bag<Component> components;
	}
	
	public static class CreateElementUndoableEventData {
		public int dataID;
		public String uuid;
	}
	
}
