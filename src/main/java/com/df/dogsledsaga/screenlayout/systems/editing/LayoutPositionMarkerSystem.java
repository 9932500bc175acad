/*
 * During layout edit mode, keeps one marker entity for each selected data entity, whether picked
 * singly or in a group selection. Each marker draws five translucent magenta 3x3 dots at the four
 * corners and the centre of its target's bounds. begin() creates markers for newly selected ids
 * and trims markerTargetIDs. process() then re-lists each marker whose target is still active and
 * selected, positions it and deletes the others. Leaving edit mode deletes all markers, while show
 * only hides them.
 */
package com.df.dogsledsaga.screenlayout.systems.editing;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.PooledComponent;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.artemis.systems.IteratingSystem;
import com.artemis.utils.ImmutableBag;
import com.artemis.utils.IntBag;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.IntArray;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.ButtonDisplay;
import com.df.dogsledsaga.display.displayables.buttons.LooseTextButtonDisplay;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.screenlayout.datacomponents.DisplayData;
import com.df.dogsledsaga.screenlayout.datacomponents.PositionData;
import com.df.dogsledsaga.screenlayout.systems.sync.DataToElementLayoutSystem;

@Wire
public class LayoutPositionMarkerSystem extends IteratingSystem {
	private static final boolean LOG = true;
	private static final String TAG = LayoutPositionMarkerSystem.class.getSimpleName();
	
	ComponentMapper<PositionMarker > pmMapper;
	ComponentMapper<Position> pMapper;
	ComponentMapper<PositionData> pdMapper;
	ComponentMapper<DisplayData> ddMapper;
	ComponentMapper<Display> dMapper;
	
	LayoutEditModeToggleSystem editModeToggleSystem;
	ElementListPanelSystem elementListPanelSystem;
	DataToElementLayoutSystem dataToElementLayoutSystem;
	
	boolean show = true;
	/**
	 * Ids of targets that already have a marker, checked in begin() so a target does not get a
	 * second marker.
	 */
	IntArray markerTargetIDs = new IntArray();
	TagManager tagManager;
	
	public static class PositionMarker extends PooledComponent {
		static final int dotW = 3;
		public NestedSprite ns = new NestedSprite();
		public int targetElementID;
		/**
		 * Size of the target bounds the dots were last laid out for, so the dots are only moved
		 * when the size changes.
		 */
		public int w, h;
		public PositionMarker() {
			super();
			reloadDots();
		}

		/**
		 * Adds one shared 50%-alpha magenta quad five times; process() places the sprites at
		 * indices 1 to 4 and leaves index 0 where it is.
		 */
		public void reloadDots() {
			Color c = new Color(Color.MAGENTA);
			c.a = .5f;
			Quad quad = new Quad(dotW, dotW, c);
			for (int i = 0; i < 5; i++) {
				ns.addSprite(quad);
			}
		}

		@Override
		protected void reset() {
			// -1 means the pooled marker has no target.
			targetElementID = -1;
		}
	}

	@SuppressWarnings("unchecked")
	public LayoutPositionMarkerSystem() {
		super(Aspect.all(PositionMarker.class));
	}

	@Override
	protected void begin() {
		super.begin();
		
		// Outside edit mode every marker is deleted on each tick, so re-entering edit mode builds
		// markers from the current selection.
		if (!editModeToggleSystem.isEditModeActive()) {
			clearMarkers();
			return;
		}
		
		// make sure all selected things have markers
		int existingCount = markerTargetIDs.size;
		int selectedElementID = elementListPanelSystem.getSelectedElementID();
		if (selectedElementID != -1 && !markerTargetIDs.contains(selectedElementID))
			createMarker(selectedElementID);
		
		if (elementListPanelSystem.hasGroupSelection()) {
			ImmutableBag<Entity> groupSelection = elementListPanelSystem.getGroupSelection();
			for (Entity e : groupSelection) {
				int id = e.getId();
				if (!markerTargetIDs.contains(id))
					createMarker(id);
			}
		}
		
		// refilled by process() for every marker that is still valid; ids of markers created
		// above are kept, as those markers are not processed until the next tick
		for (int i = 0; i < existingCount; i++)
			markerTargetIDs.removeIndex(0);
	}

	@Override
	protected void process(int e) {
		PositionMarker marker = pmMapper.get(e);
		int targetID = marker.targetElementID;
		
		// A deleted target makes the marker delete itself below.
		boolean targetActive = world.getEntityManager().isActive(marker.targetElementID);
		boolean isSelected;
		if (targetActive) {
			isSelected = elementListPanelSystem.getSelectedElementID() == targetID
					|| elementListPanelSystem.isElementGroupSelected(targetID);
		}
		else 
			isSelected = false;
		
		// markerTargetIDs lost its old ids in begin(), so a dropped marker is no longer listed.
		// Selecting the target again creates a fresh marker.
		if (targetActive && isSelected) {
			
			markerTargetIDs.add(marker.targetElementID);
			
			boolean visible = false;
			if (show) {
				if (pdMapper.has(targetID)) {
					PositionData positionData = pdMapper.get(targetID);
					// Without a recognised displayable, the marker sits at the PositionData
					// coordinates with zero size, so all five dots overlap.
					int w = 0, h = 0, x = positionData.x, y = positionData.y;
					// targetID is a data entity; the matching element entity carries the Display
					// whose bounds are measured.
					int targetElementID = dataToElementLayoutSystem.getElementIDByDataEntityID(targetID);
					if (targetElementID != -1 && dMapper.has(targetElementID)) {
						Display positionDataDisplay = dMapper.get(targetElementID);
						if (positionDataDisplay.displayable != null) {
							IDisplayable displayable = positionDataDisplay.displayable;
							if (displayable instanceof Sprite) {
								Sprite s = (Sprite) displayable;
								Rectangle boundingRectangle = s.getBoundingRectangle();
								x = (int) boundingRectangle.getX();
								y = (int) boundingRectangle.getY();
								w = (int) boundingRectangle.getWidth();
								h = (int) boundingRectangle.getHeight();
							}
							else if (displayable instanceof Text) {
								Text t = (Text) displayable;
								Rectangle bounds = t.getBounds();
								x = (int)bounds.getX();
								y = (int)bounds.getY();
								w = (int)bounds.getWidth();
								h = (int)bounds.getHeight();
							}
							else if (displayable instanceof LooseTextButtonDisplay) {
								LooseTextButtonDisplay b = (LooseTextButtonDisplay) displayable;
								w = (int)b.getWidth();
								h = (int)b.getHeight();
							}
							else if (displayable instanceof ButtonDisplay) {
								ButtonDisplay b = (ButtonDisplay) displayable;
								w = (int)b.getWidth();
								h = (int)b.getHeight();
							}
						}
					}
					// Example: w=20, h=10 and dotW=3 put the dots at (17,0), (17,7), (0,7) and a
					// centre of (8,3), since 8.5 and 3.5 truncate.
					if (w != marker.w || h != marker.h) {
						int dotW = marker.dotW;
						marker.ns.setSpritePos(1, w-dotW, 0);
						marker.ns.setSpritePos(2, w-dotW, h-dotW);
						marker.ns.setSpritePos(3, 0, h-dotW);
						marker.ns.setSpritePos(4, (int)((w-dotW)/2f), (int)((h-dotW)/2f));
						marker.w = w;
						marker.h = h;
					}
					
					Position markerPosition = pMapper.get(e);
					markerPosition.set(x, y);
					visible = true;
				}
			}
			
			// With show off or no PositionData, the marker is kept but hidden.
			Display display = dMapper.get(e);
			display.visible = visible;
		}
		else {
			// The id was not re-added above, so the next time this target is selected, begin()
			// builds a new marker.
			world.delete(e);
		}
	}

	private Entity createMarker(int elementID) {
		Entity e = world.createEntity();
		EntityEdit edit = e.edit();
		// The Display shares the marker's NestedSprite, so dots moved in process() are drawn
		// directly at cursor depth.
		PositionMarker marker = edit.create(PositionMarker.class);
		marker.targetElementID = elementID;
		Display display = edit.create(Display.class);
		display.displayable = marker.ns;
		display.z = ZList.CURSOR;
		edit.create(Position.class);
		// Listed at once so that an id found in both the single and the group selection gets only
		// one marker in the same begin().
		markerTargetIDs.add(elementID);
		return e;
	}

	private void clearMarkers() {
		IntBag entityIds = getEntityIds();
		for (int i = entityIds.size()-1; i >= 0; i--) {
			world.delete(entityIds.get(i));
		}
		markerTargetIDs.clear();
	}

	static void log(String message) {
		Gdx.app.debug(TAG, message);
	}

	/**
	 * Calls reloadDots on each current marker.
	 */
	public void reloadDots() {
		IntBag entities = getEntityIds();
		for (int i = entities.size()-1; i >=0; i--) {
			pmMapper.get(entities.get(i)).reloadDots();
		}
	}

	/**
	 * Only read in process(), so toggling hides or shows markers without deleting them.
	 */
	public void toggleShow() {
		show = !show;
	}
	public void setShow(boolean show) {
		this.show = show;
	}
	public boolean shouldShow() {
		return show;
	}
}
