/*
 * Manages LayoutData components, each listing the data entities that belong to a layout. A single
 * tagged LayoutData entity, created on demand, serves as the active layout and is the only one
 * used in edit mode. Each frame the system refreshes DataToElementLayoutSystem's sorted list and
 * processes every LayoutData, including the tagged one before it joins the aspect. In edit mode
 * processing rebuilds the label, group, button and custom-display lists, and it hands the entities
 * to any hardcode bindings. Other sync systems call getLayoutDataForDataID to find the layout
 * owning a data entity, for its z layer or index offset.
 */
package com.df.dogsledsaga.screenlayout.systems.sync;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.artemis.systems.IteratingSystem;
import com.artemis.utils.IntBag;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.datacomponents.ButtonData;
import com.df.dogsledsaga.screenlayout.datacomponents.DisplayData;
import com.df.dogsledsaga.screenlayout.datacomponents.DisplayData.DisplayMode;
import com.df.dogsledsaga.screenlayout.datacomponents.ElementData;
import com.df.dogsledsaga.screenlayout.systems.editing.LayoutEditModeToggleSystem;
import com.df.dogsledsaga.screenlayout.systems.editing.LayoutGuidesSystem;

@Wire
public class LayoutDataSyncSystem extends IteratingSystem {

	/**
	 * Tag under which the active LayoutData entity is registered with TagManager.
	 */
	public static final String LAYOUT_DATA_TAG = "LayoutDataEntity";

	private static final String TAG = LayoutDataSyncSystem.class.getSimpleName();
	
	int activeCount = 0;

	ComponentMapper<LayoutData> ldMapper;
	ComponentMapper<ButtonData> bdMapper;
	ComponentMapper<DisplayData> ddMapper;
	ComponentMapper<ElementData> edMapper;
	
	DataToElementLayoutSystem dataToElementLayoutSystem;
	TagManager tagManager;
	LayoutEditModeToggleSystem editModeToggleSystem;
	
	IntBag tmpIntBag = new IntBag();

	@SuppressWarnings("unchecked")
	public LayoutDataSyncSystem() {
		super(Aspect.all(LayoutData.class));
	}
	
	@Override
	protected void begin() {
		super.begin();
		int activeCount = getEntityIds().size();
		if (activeCount != this.activeCount) {
			this.activeCount = activeCount;
		}
		
		dataToElementLayoutSystem.getSortedElements(); // Refresh the sorted element list before processing
		
		// If the tagged entity is not yet among this system's entities it is processed here so it
		// still gets its pass; once it is, regular iteration covers it and this branch is skipped,
		// avoiding a double pass.
		if (tagManager.isRegistered(LAYOUT_DATA_TAG)) {
			int taggedEntity = getLayoutDataEntity().getId();
			if (!getEntityIds().contains(taggedEntity)) {
				process(taggedEntity);
			}
		}
	}

	@Override
	protected void process(int entityId) {
		LayoutData layoutData = ldMapper.get(entityId);
		if (layoutData != null) {
			// Lists are rebuilt only in edit mode; otherwise they keep what they last held.
			if (editModeToggleSystem.isEditModeActive()) {
				updateLists(layoutData);
			}
			if (layoutData.hardcodeBundle != null) {
				layoutData.hardcodeBundle.process(world, dataToElementLayoutSystem, layoutData.entities);
			}
		}
	}
	
	public void updateLists(LayoutData layoutData) {
		if (layoutData != null) {
			IntBag entities;
			// In edit mode the lists cover every sorted element, not just this layout's entities;
			// the IDs are copied into the reused tmpIntBag, sized first so arraycopy fits, leaving
			// layoutData.entities untouched.
			if (editModeToggleSystem.isEditModeActive()) {
				IntArray sorted = dataToElementLayoutSystem.getSortedElements();
				entities = tmpIntBag;
				entities.ensureCapacity(sorted.size);
				entities.setSize(sorted.size);
				System.arraycopy(sorted.items, 0, entities.getData(), 0, sorted.size);
			} else {
				entities = layoutData.entities;
			}
			
			Array<String> groups = layoutData.groups;
			Array<String> buttons = layoutData.buttons;
			Array<String> customDisplays = layoutData.customDisplays;
			Array<String> elementLabels = layoutData.elementLabels;
			groups.clear();
			buttons.clear();
			customDisplays.clear();
			elementLabels.clear();
			
			if (entities != null) {
				for (int i = 0; i < entities.size(); i++) {
					int id = entities.get(i);
					ElementData elementData = edMapper.get(id);
					if (elementData != null) {
						String elementLabel = elementData.label;
						// A duplicate label is reported but still added, so elementLabels can hold
						// the same label twice.
						if (elementLabels.contains(elementLabel, false)) {
							Gdx.app.error(TAG, "duplicate element label - " + elementLabel);
						}
						elementLabels.add(elementData.label);
						String group = elementData.group;
						// Null or empty groups are skipped, and each group is listed once, in
						// first-seen order.
						if (group != null && !group.equals("")) {
							if (!groups.contains(group, false)) {
								groups.add(group);
							}
						}
						if (bdMapper.has(id)) {
							buttons.add(elementLabel);
						}
						DisplayData displayData = ddMapper.get(id);
						if (displayData != null && displayData.mode == DisplayMode.CUSTOM) {
							customDisplays.add(elementLabel);
						}
					}
				}
			}
		}
	}
	
	public Entity getLayoutDataEntity() {
		// The tagged entity is created with an empty LayoutData on first request, so callers
		// always get an entity back.
		if (!tagManager.isRegistered(LAYOUT_DATA_TAG)) {
			int entityId = world.create();
			EntityEdit e = world.edit(entityId);
			e.create(LayoutData.class);

			tagManager.register(LAYOUT_DATA_TAG, entityId);
		}
		return tagManager.getEntity(LAYOUT_DATA_TAG);
	}
	
	public LayoutData getLayoutData() {
		return ldMapper.get(getLayoutDataEntity());
	}
	
	public void clearLayoutData() {
		if (tagManager.isRegistered(LAYOUT_DATA_TAG)) {
			tagManager.getEntity(LAYOUT_DATA_TAG).deleteFromWorld();
		}
	}
	
	public void logElementListEnum() {
		Array<String> elementLabels = getLayoutData().elementLabels;
		// Prints the labels as Java enum source, turning '-' into '_' and giving every label but
		// the last a comma: labels "top-bar" and "title" become the lines "\ttop_bar," and
		// "\ttitle".
		com.badlogic.gdx.utils.StringBuilder builder = new com.badlogic.gdx.utils.StringBuilder("private enum Element implements IElementLabel {\n");
		for (int i = 0; i < elementLabels.size; i++) {
			String s = elementLabels.get(i).replace('-', '_');
			if (i != elementLabels.size - 1) {
				s += ",";
			}
			builder.append('\t').append(s).append('\n');
		}
		builder.append("}");
		Gdx.app.log("Element List Enum", "\n" + builder.toString());
	}
	
	/**
	 * Returns the owning layout's indexOffset, or 0 when no LayoutData claims the data entity.
	 */
	public int getSortOffset(int dataID) {
		LayoutData layoutData = getLayoutDataForDataID(dataID);
		if (layoutData == null) return 0;
		else return layoutData.indexOffset;
	}
	
	public LayoutData getLayoutDataForDataID(int dataID) {
		LayoutData retrieved = null;
		// getLayoutData registers the tagged entity if it is missing, even when this method ends
		// up returning null.
		LayoutData taggedLayoutData = getLayoutData();
		if (editModeToggleSystem.isEditModeActive()) {
			// In edit mode the tagged layout data is always used
			return taggedLayoutData;
		}
		// Outside edit mode the tagged layout is checked first, then every LayoutData entity in
		// iteration order, and the first whose list contains dataID wins; if the tagged layout has
		// no entity list, the search is skipped and null is returned.
		if (taggedLayoutData != null && taggedLayoutData.entities != null) {
			if (taggedLayoutData.entities.contains(dataID)) {
				retrieved = taggedLayoutData;
			} else {
				IntBag entityIds = getEntityIds();
				for (int i = 0; i < entityIds.size(); i++) {
					LayoutData layoutData = ldMapper.get(entityIds.get(i));
					if (layoutData.entities.contains(dataID)) {
						retrieved = layoutData;
						break;
					}
				}
			}
		} else {
			retrieved = null;
		}
		return retrieved;
	}
	
	public static class LayoutData extends Component {
		/**
		 * Data entity IDs belonging to this layout; may be null.
		 */
		public IntBag entities;
		public String layoutName = "";
		/**
		 * These four lists are derived by updateLists, which clears them before each rebuild.
		 */
		public Array<String> groups = new Array<>();
		public Array<String> buttons = new Array<>();
		public Array<String> customDisplays = new Array<>();
		public Array<String> elementLabels = new Array<>();

		public Array<LayoutGuidesSystem.LayoutGuide> guides = new Array<>();

		/**
		 * Layer that DisplayLayoutSyncSystem moves this layout's elements to.
		 */
		public ZList z = ZList.UI_C;
		public int buttonLayer;
		public LayoutHardcodeBindings hardcodeBundle;
		/**
		 * Returned by getSortOffset for this layout's data entities.
		 */
		public int indexOffset;
		public int xOffset;
		public int yOffset;
	}
}
