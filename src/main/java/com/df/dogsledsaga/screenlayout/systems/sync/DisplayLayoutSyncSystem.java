/*
 * Pushes each display data entity's settings onto its paired layout element every frame, in
 * ascending ElementData.sortIndex order. Data entity IDs are tracked in sortedEntities as they
 * enter and leave the DisplayData aspect, and on entry the element also receives a Display
 * component. For each data entity, process finds the element through DataToElementLayoutSystem and
 * copies alpha and visibility. It moves the element's z layer through SpriteRenderSystem, using
 * the owning LayoutData's z from LayoutDataSyncSystem. It then points Display.displayable at the
 * sync component of the display mode the data selects.
 */
package com.df.dogsledsaga.screenlayout.systems.sync;

import com.artemis.Aspect;
import com.artemis.BaseEntitySystem;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.screenlayout.datacomponents.ButtonDisplayData;
import com.df.dogsledsaga.screenlayout.datacomponents.CustomDisplayData;
import com.df.dogsledsaga.screenlayout.datacomponents.DisplayData;
import com.df.dogsledsaga.screenlayout.datacomponents.DisplayData.DisplayMode;
import com.df.dogsledsaga.screenlayout.datacomponents.ElementData;
import com.df.dogsledsaga.screenlayout.datacomponents.QuadDisplayData;
import com.df.dogsledsaga.screenlayout.datacomponents.SpriteDisplayData;
import com.df.dogsledsaga.screenlayout.datacomponents.TextButtonDisplayData;
import com.df.dogsledsaga.screenlayout.datacomponents.TextDisplayData;
import com.df.dogsledsaga.screenlayout.systems.editing.LayoutEditModeToggleSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.ButtonDisplayLayoutSyncSystem.ButtonDisplayLayoutSync;
import com.df.dogsledsaga.screenlayout.systems.sync.CustomDisplayLayoutSyncSystem.CustomDisplayLayoutSync;
import com.df.dogsledsaga.screenlayout.systems.sync.DataToElementLayoutSystem.LayoutElement;
import com.df.dogsledsaga.screenlayout.systems.sync.QuadDisplayLayoutSyncSystem.QuadDisplayLayoutSync;
import com.df.dogsledsaga.screenlayout.systems.sync.SpriteDisplayLayoutSyncSystem.SpriteDisplayLayoutSync;
import com.df.dogsledsaga.screenlayout.systems.sync.TextButtonDisplayLayoutSyncSystem.TextButtonDisplayLayoutSync;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem.TextDisplayLayoutSync;
import com.df.dogsledsaga.systems.renderers.SpriteRenderSystem;

import java.util.Comparator;

import static com.df.dogsledsaga.screenlayout.LayoutUtils.clearComponent;
import static com.df.dogsledsaga.screenlayout.LayoutUtils.getComponent;

@Wire
public class DisplayLayoutSyncSystem extends BaseEntitySystem {
	
	private static final String TAG = DisplayLayoutSyncSystem.class.getSimpleName();

	/**
	 * Data entity IDs, kept in step with the aspect by inserted and removed rather than read from
	 * getEntityIds; processSystem re-sorts them in place.
	 */
	private Array<Integer> sortedEntities = new Array<>();
	private Comparator<? super Integer> sortComparator = new Comparator<Integer>() {
		@Override
		public int compare(Integer o1, Integer o2) {
			ElementData ed1 = edMapper.get(o1);
			ElementData ed2 = edMapper.get(o2);
			// Entities without ElementData sort ahead of those with it, and two without compare
			// equal: with only ed1 missing the result is 0 - 1 = -1.
			if (ed1 == null || ed2 == null) return (ed1 == null ? 0 : 1) - (ed2 == null ? 0 : 1);
			else return Integer.compare(ed1.sortIndex, ed2.sortIndex);
		}
	};
	
	ComponentMapper<DisplayData> ddMapper;
	ComponentMapper<Display> dMapper;
	ComponentMapper<ButtonDisplayData> bddMapper;
	ComponentMapper<ButtonDisplayLayoutSyncSystem.ButtonDisplayLayoutSync> bdsMapper;
	ComponentMapper<TextButtonDisplayData> tbddMapper;
	ComponentMapper<TextButtonDisplayLayoutSyncSystem.TextButtonDisplayLayoutSync> tbdsMapper;
	ComponentMapper<SpriteDisplayData> sddMapper;
	ComponentMapper<SpriteDisplayLayoutSyncSystem.SpriteDisplayLayoutSync> sdsMapper;
	ComponentMapper<QuadDisplayData> qddMapper;
	ComponentMapper<QuadDisplayLayoutSyncSystem.QuadDisplayLayoutSync> qdsMapper;
	ComponentMapper<TextDisplayData> tddMapper;
	ComponentMapper<TextDisplayLayoutSyncSystem.TextDisplayLayoutSync> tdsMapper;
	ComponentMapper<CustomDisplayData> cddMapper;
	ComponentMapper<CustomDisplayLayoutSyncSystem.CustomDisplayLayoutSync> cdsMapper;
	ComponentMapper<DataToElementLayoutSystem.LayoutElement> leMapper;
	ComponentMapper<ElementData> edMapper;
	
	DataToElementLayoutSystem dataToElementLayoutSystem;
	LayoutEditModeToggleSystem editModeToggleSystem;
	SpriteRenderSystem spriteRenderSystem;
	LayoutDataSyncSystem layoutDataSyncSystem;
	
	@SuppressWarnings("unchecked")
	public DisplayLayoutSyncSystem() {
		super(Aspect.all(DisplayData.class));
	}
	
	@Override
	protected void processSystem() {
		// Sorted again on every pass so a changed sortIndex takes effect on the next frame.
		sortedEntities.sort(sortComparator);
		for (int i = 0, s = sortedEntities.size; s > i; i++) {
			process(sortedEntities.get(i));
		}
	}
	
	/**
	 * dataID is a data entity; when its element does not exist yet (ID -1) nothing is written, and
	 * a later frame picks it up.
	 */
	protected void process(int dataID) {
		int elementID = dataToElementLayoutSystem.getElementIDByDataEntityID(dataID);
		if (elementID == -1) return;
				
		DisplayData data = ddMapper.get(dataID);
		boolean hadDisplayComponent = dMapper.has(elementID);
		LayoutElement element = leMapper.get(elementID);
		int framesActive = element.framesActive;
		// Outside edit mode the element is written only while it lacks a Display or while
		// framesActive is 0 or 1; after that, data changes stop reaching it until edit mode is
		// turned on.
		if (!hadDisplayComponent || editModeToggleSystem.isEditModeActive() || framesActive <= 1) {
			// As with the data components below, getComponent is relied on to make the Display
			// exist before its fields are written.
			Display display = getComponent(world, elementID, dMapper);
			display.alpha = data.alpha;
			display.visible = data.visible;
						
			// Update z layer
			LayoutDataSyncSystem.LayoutData layoutData = layoutDataSyncSystem.getLayoutDataForDataID(dataID);
			ZList z;
			if (layoutData != null) {
				z = layoutData.z;
			} else {
				// Data that no LayoutData claims falls back to UI_C, the same default a LayoutData
				// starts with.
				z = ZList.UI_C;
			}
			// && binds before ||, so in edit mode moveZ runs every pass; otherwise it runs only
			// when the layer differs and the Display already existed, so a Display created in this
			// call is not moved.
			if (z != display.z && hadDisplayComponent || editModeToggleSystem.isEditModeActive()) {
				spriteRenderSystem.moveZ(elementID, z);
			}
			
			// Update text displays
			if (data.mode == DisplayMode.TEXT) {
				getComponent(world, dataID, tddMapper); // Make sure the text display data component exists
				// Only one mode can match, so displayable is assigned at most once per pass.
				TextDisplayLayoutSync sync = getComponent(world, elementID, tdsMapper);
				display.displayable = sync.text;
			} else {
				// Each mode block follows this pattern: when its mode is not selected, its element
				// sync component and data component are passed to clearComponent.
				clearComponent(world, elementID, tdsMapper);
				clearComponent(world, dataID, tddMapper);
			}
			
			// Update button displays
			if (data.mode == DisplayMode.BUTTON) {
				getComponent(world, dataID, bddMapper);
				ButtonDisplayLayoutSync sync = getComponent(world, elementID, bdsMapper);
				display.displayable = sync.buttonDisplay;
			} else {
				clearComponent(world, elementID, bdsMapper);
				clearComponent(world, dataID, bddMapper);
			}
			
			// Update text button displays
			if (data.mode == DisplayMode.TEXT_BUTTON) {
				getComponent(world, dataID, tbddMapper);
				TextButtonDisplayLayoutSync sync = getComponent(world, elementID, tbdsMapper);
				display.displayable = sync.buttonDisplay;
			} else {
				clearComponent(world, elementID, tbdsMapper);
				clearComponent(world, dataID, tbddMapper);
			}
			
			// Update quad displays
			if (data.mode == DisplayMode.QUAD) {
				getComponent(world, dataID, qddMapper);
				QuadDisplayLayoutSync sync = getComponent(world, elementID, qdsMapper);
				display.displayable = sync.quad;
			} else {
				clearComponent(world, dataID, qddMapper);
				clearComponent(world, elementID, qdsMapper);
			}
			
			// Update sprite displays
			if (data.mode == DisplayMode.SPRITE) {
				getComponent(world, dataID, sddMapper);
				SpriteDisplayLayoutSync sync = getComponent(world, elementID, sdsMapper);
				display.displayable = sync.sprite;
			} else {
				clearComponent(world, dataID, sddMapper);
				clearComponent(world, elementID, sdsMapper);
			}
			
			// Update custom displays
			if (data.mode == DisplayMode.CUSTOM) {
				getComponent(world, dataID, cddMapper);
				CustomDisplayLayoutSync sync = getComponent(world, elementID, cdsMapper);
				// Outside edit mode a custom display's displayable is left as the element already
				// has it; only edit mode swaps in the placeholder.
				if (editModeToggleSystem.isEditModeActive()) {
					display.displayable = sync.placeholder;
				}
			} else {
				clearComponent(world, dataID, cddMapper);
				clearComponent(world, elementID, cdsMapper);
			}
		}
	}
	
	@Override
	protected void inserted(int dataID) {
		super.inserted(dataID);
		int elementID = dataToElementLayoutSystem.getElementIDByDataEntityID(dataID);
		if (elementID != -1) {
			// If no element exists yet at insertion, process makes the Display later through
			// getComponent.
			world.edit(elementID).create(Display.class);
		}
		sortedEntities.add(dataID);
	}
	
	@Override
	protected void removed(int dataID) {
		super.removed(dataID);
		
		int elementID = dataToElementLayoutSystem.getElementIDByDataEntityID(dataID);
		if (elementID != -1) {
			world.edit(elementID).remove(Display.class);
		}
		// identity false compares with equals, which matches the boxed Integer added by inserted.
		sortedEntities.removeValue(dataID, false);
	}
}
