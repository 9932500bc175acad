package com.df.dogsledsaga.screenlayout.systems.sync;

import com.artemis.Aspect;
import com.artemis.BaseEntitySystem;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.annotations.Wire;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.utils.IntBag;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.LayoutUtils;
import com.df.dogsledsaga.screenlayout.datacomponents.ElementData;
import com.df.dogsledsaga.screenlayout.systems.editing.ElementListPanelSystem;
import com.df.dogsledsaga.screenlayout.systems.editing.LayoutEditModeToggleSystem;
import com.df.dogsledsaga.utils.Objects;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Maintains dataToElementMap and the sort order used to process and recreate elements.
 */
@Wire
/** Keeps an entity in sync for each Element Data entity. The entity will have an {@link LayoutElement}. */
public class DataToElementLayoutSystem extends BaseEntitySystem {
	private final static String TAG = DataToElementLayoutSystem.class.getSimpleName();
	private final static boolean LOG = true;
	
	ComponentMapper<ElementData> edMapper;
	
	LayoutEditModeToggleSystem editModeToggleSystem;
	ElementListPanelSystem elementListPanelSystem;
	LayoutDataSyncSystem layoutDataSyncSystem;
	
	GroupManager groupManager;
	TagManager tagManager;
	ComponentMapper<LayoutElement> leMapper;
	boolean sortValid;
	/**
	 * Data entity ID to element entity ID; a missing key reads as -1.
	 */
	IntIntMap dataToElementMap = new IntIntMap();
	/**
	 * Holds data entity IDs in sort order; removed entries stay as -1 until the next rebuild in
	 * getSortedElements.
	 */
	IntArray sortedElements = new IntArray();
	IntArray activeSortIndices = new IntArray();
	
	IntBag tmpElementIntBag = new IntBag();
	Array<Integer> tmpIntegerArray = new Array<>();
	/**
	 * Two real IDs compare by sortIndex; when either is -1 the raw IDs are compared, so -1 entries
	 * sort before all real IDs.
	 */
	Comparator<Integer> idComparator = new Comparator<Integer>() {
		@Override
		public int compare(Integer e1, Integer e2) {
			int result = -1;
			if(e1 != -1 && e2 != -1) {
				ElementData ed1 = edMapper.get(e1);
				ElementData ed2 = edMapper.get(e2);
				if(ed1 != null && ed2 != null) result = Integer.compare(ed1.sortIndex, ed2.sortIndex);
			}
			else result = Integer.compare(e1, e2);
			return result;
		}
	};
	
	public DataToElementLayoutSystem() {
		super(Aspect.all(ElementData.class));
	}

	@Override
	protected void processSystem() {
		// Elements are processed in sort order, so any needsRefresh recreation happens in that
		// order too.
		IntArray sortedElements = getSortedElements();
		if(sortedElements != null) {
			for(int i = 0, s = sortedElements.size; s > i; i++) {
				process(sortedElements.get(i));
			}
		}
	}
	
	protected void process(int dataID) {
		int elementID = getElementIDByDataEntityID(dataID);
		if(elementID == -1) {
			elementID = createElementEntity(dataID);
			dataToElementMap.put(dataID, elementID);
			if(LOG) Gdx.app.debug(TAG, "dataID " + dataID + " didn't have element");
		}
		ElementData data = edMapper.get(dataID);
		
		// Handle necessity to delete the elements.
		LayoutElement sync = LayoutUtils.getComponent(world, elementID, leMapper);
		// The element is deleted and recreated under a new entity ID; every sync component on the
		// old element is lost, and the sync systems rebuild them because hadSyncComponent is
		// false.
		if(sync.needsRefresh) {
			world.delete(elementID);
			elementID = createElementEntity(dataID);
			dataToElementMap.put(dataID, elementID);
			
			sync = LayoutUtils.getComponent(world, elementID, leMapper);
			if(LOG) Gdx.app.debug(TAG, "refreshed element " + data.sortIndex);
		}
		
		// Sync the data entity ID.
		sync.dataEntityID = dataID;
		
		// Sync the group.
		if(!Objects.equals(data.group, sync.group)) {
			Entity elementEntity = world.getEntity(elementID);
			// The new element starts with a null group, so after a refresh the group is simply
			// added again.
			if(sync.group != null) groupManager.remove(elementEntity, sync.group);
			groupManager.add(elementEntity, data.group);
			sync.group = data.group;
		}
	}
	
	@Override
	public void inserted(IntBag entities) {
		// Create an empty element entity for each inserted data entity.
		tmpElementIntBag.clear();
		int count = entities.size();
		for(int i = 0; i < count; i++) tmpElementIntBag.add(world.create());
		// Sort the new element IDs in ascending order.
		Arrays.sort(tmpElementIntBag.getData(), 0, count);
		
		// Collect the inserted data entities.
		tmpIntegerArray.clear();
		for(int i = 0; i < count; i++) tmpIntegerArray.add(entities.get(i));
		// Sort the data entities by their sortIndex, so they pair up with the elements in order.
		tmpIntegerArray.sort(idComparator);
		
		boolean editModeActive = editModeToggleSystem.isEditModeActive();
		for(int i = 0; i < count; i++) {
			int dataID = tmpIntegerArray.get(i);
			ElementData elementData = edMapper.get(dataID);
			
			// If it hasn't been placed, place it at the end.
			if(elementData.sortIndex == -1) {
				// Holes count toward the size, e.g. three tracked entries (one of them -1) put the
				// new element at index 3.
				elementData.sortIndex = sortedElements.size;
			}
			else if(!editModeActive) {
				// The offset is only applied outside edit mode; in edit mode the stored indices
				// are kept as authored.
				elementData.sortIndex += layoutDataSyncSystem.getSortOffset(dataID);
			}
			sortedElements.add(dataID);
			sortValid = false;
			
			int elementID = tmpElementIntBag.get(i);
			EntityEdit e = world.edit(elementID);
			LayoutElement layoutElement = e.create(LayoutElement.class);
			layoutElement.dataEntityID = dataID;
			dataToElementMap.put(dataID, elementID);
			// In edit mode the data entity's own Display is removed, so it no longer carries a
			// Display of its own.
			if(editModeActive && world.getMapper(Display.class).has(dataID)) world.edit(dataID).remove(Display.class);
		}
	}
	
	@Override
	protected void removed(int dataID) {
		super.removed(dataID);
		
		int elementID = dataToElementMap.remove(dataID, -1);
		if(elementID != -1) {
			world.delete(elementID);
		}
		
		// Null the sort entry.
		if(sortedElements.contains(dataID)) {
			// Kept as -1 instead of being removed, so positions stay stable until
			// getSortedElements drops the hole and counts it in deletedCount.
			sortedElements.set(sortedElements.indexOf(dataID), -1);
		}
		sortValid = false;
	}
	
	/** Swaps the sort index of the target data entity with its neighbour in direction {@code dir}, if that stays within bounds. */
	public void moveElementSortIndex(int targetDataID, int dir) {
		ElementData elementData = edMapper.get(targetDataID);
		IntArray entities = getSortedElements();
		int selectedIndex = elementData.sortIndex;
		// The new index must stay within 0..size-1, e.g. index 0 with dir -1 does nothing.
		if(Range.check(selectedIndex + dir, 0, entities.size - 1)) {
			// Exchange sort indices with the neighbouring element.
			elementData.sortIndex += dir;
			// The neighbour is found by position, which matches sortIndex because
			// getSortedElements sets each sortIndex to its position.
			edMapper.get(entities.get(elementData.sortIndex)).sortIndex -= dir;
			sortValid = false;
		}
	}
	
	/** Returns the element created for the specified data entity, or -1 if there is none. */
	public int getElementIDByDataEntityID(int dataID) {
		return dataToElementMap.get(dataID, -1);
	}
	
	/** Convenience method to search for the data ID of the element of the specified label. */
	public int findDataIDByElementLabel(LayoutHardcodeBindings.IElementLabel element) {
		// Underscores become hyphens, e.g. a label named MAIN_MENU is looked up as "MAIN-MENU".
		return findDataIDByElementLabel(element.toString().replace('_', '-'));
	}
	
	/** Searches the layout data for the element data entity, returning it. */
	public int findDataIDByElementLabel(String label) {
		return findDataIDByElementLabel(label, getEntityIds());
	}

	public int findDataIDByElementLabel(String label, IntBag entityIds) {
		for(int i = 0; i < entityIds.size(); i++) {
			int entityID = entityIds.get(i);
			if(edMapper.has(entityID) && Objects.equals(label, edMapper.get(entityID).label)) return entityID;
		}
		// -1 when no element data has that label.
		return -1;
	}

	/** @return  An ordered array of element data entity IDs.*/
	public IntArray getSortedElements() {
		// Rebuilt only after an insert, remove or move has cleared sortValid.
		if(!sortValid) {
			tmpIntegerArray.clear();
			tmpIntegerArray.ensureCapacity(sortedElements.size);
			for(int i = 0; i < sortedElements.size; i++) tmpIntegerArray.add(sortedElements.get(i));
			// The -1 holes sort to the front and are then removed from the back.
			tmpIntegerArray.sort(idComparator);
			int preCleanElementCount = tmpIntegerArray.size;
			
			// Remove the -1 entries left by removed data entities.
			for(int i = tmpIntegerArray.size - 1; i >= 0; i--) {
				if(tmpIntegerArray.get(i) == -1) {
					tmpIntegerArray.removeIndex(i);
				}
			}
			int deletedCount = preCleanElementCount - tmpIntegerArray.size;
			boolean hasRefreshed = false;
			
			// Update the current indices, and make sure to delete/refresh elements.
			for(int i = 0; i < tmpIntegerArray.size; i++) {
				int id = tmpIntegerArray.get(i);
				ElementData elementData = edMapper.get(id);
				
				// If it moved earlier in the order, or an earlier element was refreshed, refresh that element.
				if(i < sortedElements.indexOf(id) - deletedCount || hasRefreshed) {
					int elementID = getElementIDByDataEntityID(id);
					if(elementID != -1) LayoutUtils.getComponent(world, elementID, leMapper).needsRefresh = true;
					hasRefreshed = true;
				}
				
				// Renumbers sortIndex to be contiguous from 0.
				elementData.sortIndex = i;
			}
			
			// Capture the new sorted order.
			sortedElements.clear();
			sortedElements.ensureCapacity(tmpIntegerArray.size);
			for(int i = 0; i < tmpIntegerArray.size; i++) sortedElements.add(tmpIntegerArray.get(i));
			
			// If any elements were refreshed in edit mode, refresh the element list panel.
			if(hasRefreshed && editModeToggleSystem.isEditModeActive()) {
				elementListPanelSystem.invalidate();
			}
			sortValid = true;
		}
		return sortedElements;
	}
	
	private int createElementEntity(int dataID) {
		int id = world.create();
		EntityEdit e = world.edit(id);
		LayoutElement layoutElement = e.create(LayoutElement.class);
		layoutElement.dataEntityID = dataID;
		return id;
	}
	
	public static class LayoutElement extends Component {
		public int dataEntityID;
		public String group;
		/**
		 * Read by the sync systems, which fully resync the element while this is 1 or less.
		 */
		public int framesActive;
		/**
		 * Set by getSortedElements; process() then deletes and recreates the element.
		 */
		public boolean needsRefresh;
	}

}
