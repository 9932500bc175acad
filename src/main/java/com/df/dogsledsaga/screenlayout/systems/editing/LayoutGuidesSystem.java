/*
 * Shows the layout guides stored in the shared layout data as draggable cyan lines in the editor,
 * and records their changes for undo. Each guide entity holds a LayoutGuide (the stored value), a
 * LayoutGuideSync (the last applied state and the Quad drawn), a Display, a Position and a Button.
 * Each frame, process compares the two components, places and resizes the line, and reports an
 * undo event when a change follows a still period. inserted and removed keep LayoutData.guides in
 * step with the entities. loadFromLayoutData deletes the current guide entities, then builds one
 * entity per stored guide.
 */
package com.df.dogsledsaga.screenlayout.systems.editing;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.EntityEdit;
import com.artemis.annotations.Wire;
import com.artemis.systems.IteratingSystem;
import com.artemis.utils.IntBag;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.UIUtils;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.screenlayout.systems.sync.LayoutDataSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.LayoutDataSyncSystem.LayoutData;
import com.df.dogsledsaga.uiactions.ButtonAction;

@Wire
public class LayoutGuidesSystem extends IteratingSystem {
	ComponentMapper<LayoutGuide> lgMapper;
	ComponentMapper<LayoutGuideSync> lgsMapper;
	ComponentMapper<Position> pMapper;
	ComponentMapper<Display> dMapper;
	ComponentMapper<Button> bMapper;

	LayoutGuidesPanelSystem layoutGuidesPanelSystem;
	LayoutDataSyncSystem layoutDataSyncSystem;
	UndoLayoutHistorySystem undoLayoutHistorySystem;
	LayoutMarqueeToolSystem marqueeToolSystem;
	LayoutEditModeToggleSystem editModeToggleSystem; 

	private boolean showGuides = true;
	
	/**
	 * val is the local y for a horizontal guide and the local x for a vertical one. inserted puts
	 * this same object into LayoutData.guides, so edits made through the entity are edits to the
	 * layout data.
	 */
	public static class LayoutGuide extends Component {
		public float val;
		public boolean horizontal;
	}
	
	/**
	 * Holds the state process last applied, so that a difference from LayoutGuide marks a change.
	 * dirty starts true so the first frame sizes the quad and the button. panelHovered lets the
	 * guides panel trigger the hover highlight in the button action.
	 */
	public static class LayoutGuideSync extends Component {
		public Quad quad = new Quad(1, 480, Color.CYAN);
		public boolean horizontal;
		public float val;
		public boolean panelHovered;
		public boolean dirty = true;

		/** Used to determine whether a change to guide position should be saved as an undoable action. */
		public float timeWithoutChanging = 0;
	}
	
	@Override
	protected void process(int id) {
		// The local value hides the field: guides show only while the user toggle and edit mode
		// are both on.
		boolean showGuides = this.showGuides
			      && editModeToggleSystem.isEditModeActive();

		LayoutGuide guide = lgMapper.get(id);
		LayoutGuideSync sync = lgsMapper.get(id);
		Position position = pMapper.get(id);
		Display display = dMapper.get(id);
		Button button = bMapper.get(id);
		
		display.visible = showGuides;
		// Turning the button off while the marquee tool is active keeps marquee drags from moving
		// guides.
		button.action.setEnabled(showGuides && !marqueeToolSystem.isMarqueeToolActive());
		
		// This is a heuristic for whether another change event happened in the previous 0.5 seconds.
		// If not, presumably we can save this one.
		display.alpha = 2/3f;
		// Worked case: a guide sits still for 2 s, then is dragged. On the first changed frame
		// timeWithoutChanging is above 0.5, so one undo event is reported. Every later drag frame
		// resets the timer to 0, so nothing more is reported until a pause longer than 0.5 s.
		if(guide.horizontal != sync.horizontal || guide.val != sync.val) { 
			if(sync.timeWithoutChanging > 0.5f) {
				float oldV = guide.val;
				boolean oldH = guide.horizontal;
				// Set the old data back for a second, just long enough to create an undo event for the change to the guide.
				guide.val = sync.val;
				guide.horizontal = sync.horizontal;
				undoLayoutHistorySystem.reportChangeGuidesEvent(layoutDataSyncSystem.getLayoutData());
				guide.val = oldV;
				guide.horizontal = oldH;
			}
			sync.timeWithoutChanging = 0;
		}
		sync.timeWithoutChanging += world.delta;
		
		sync.val = guide.val;
		// Orientation is copied to sync only inside the dirty block, so a flip both marks dirty
		// and gets recorded there.
		if(guide.horizontal != sync.horizontal) { sync.dirty = true; }
		if(sync.dirty) {
			if(guide.horizontal) { sync.quad.setScale(852,1); }
			else                 { sync.quad.setScale(1,480); }
			// The hit box is the quad's size plus the pad on each side, so a one-pixel line is
			// easier to grab.
			button.rectangle.width = sync.quad.getWidth() + (button.xPad*2);
			button.rectangle.height = sync.quad.getHeight() + (button.yPad*2);
			sync.horizontal = guide.horizontal;
		}

		// Only the guide's own axis comes from val, truncated to a whole pixel. The other
		// coordinate is fixed so the line lies across the screen.
		int val = (int)guide.val;
		if(guide.horizontal) {
			position.set(-213, val);
		} else {
			position.set(val, -120);
		}
	}
	
	/**
	 * Iterates every entity that has a LayoutGuide.
	 */
	public LayoutGuidesSystem() {
		super(Aspect.all(LayoutGuide.class));
	}

	@Override
	protected void inserted(int entityId) {
		LayoutData data = layoutDataSyncSystem.getLayoutData();
		LayoutGuide guide = lgMapper.get(entityId);
		// Guides that come from loadFromLayoutData are already in the list, so they are not added
		// twice or recorded as an undoable change.
		if(!data.guides.contains(guide, false)) {
			undoLayoutHistorySystem.reportChangeGuidesEvent(data);
			data.guides.add(guide);
		}
	}

	@Override
	protected void removed(int entityId) {
		// The panel entry is removed even when the guide is missing or not in the layout data.
		layoutGuidesPanelSystem.removePanelForID(entityId);
		
		LayoutData data = layoutDataSyncSystem.getLayoutData();
		LayoutGuide guide = lgMapper.get(entityId);
		if(guide != null && data.guides.contains(guide, false)) {
			undoLayoutHistorySystem.reportChangeGuidesEvent(data);
			data.guides.removeValue(guide, false);
		}
	}

	public void setShowGuides(boolean showGuides) { this.showGuides = showGuides; }
	public boolean getShowGuides() { return showGuides; }
	
	/**
	 * Each deletion leads to removed, which takes the guide out of the layout data and reports an
	 * undo event.
	 */
	public void clear() {
		IntBag entityIds = getEntityIds();
		int s = entityIds.size();
		for(int i = 0; i < s; i++) {
			world.delete(entityIds.get(i));
		}
	}
	
	public void loadFromLayoutData(LayoutData layoutData) {
		clear();
		for(LayoutGuide guide : layoutData.guides) {
			createLayoutGuide(guide);
		}
	}
	
	/**
	 * The passed LayoutGuide is attached as it is, not copied. The button action below closes over
	 * id, the guide and its sync component.
	 */
	private int createLayoutGuide(final LayoutGuide layoutGuide) {
		final int id = world.create();
		EntityEdit e = world.edit(id);
		e.add(layoutGuide);
		final LayoutGuideSync layoutGuideSync = e.create(LayoutGuideSync.class);
		layoutGuideSync.val = layoutGuide.val;
		Display display = e.create(Display.class);
		display.z = ZList.CURSOR;
		final Quad quad = layoutGuideSync.quad;
		display.displayable = quad;
		Position position = e.create(Position.class);
		// button
		Button button = e.create(Button.class);
		button.blockButtonInput = true;
		button.blockEnterExit = true;
		button.xPad = 1;
		button.yPad = 1;
		button.action = new ButtonAction() {
			// A right press only sets this flag. The entity is deleted the next time act runs.
			public boolean queueDelete;
			Color c = new Color();
			float hoverTime;
			@Override
			public void act() {
				if(queueDelete) { world.delete(id); }
				else if(UIUtils.ctrl()) {
					layoutGuide.horizontal = !layoutGuide.horizontal;	
					layoutGuide.val = layoutGuide.horizontal ?
							GameRes.globalToLocalY(Gdx.input.getY(), true)
						  : GameRes.globalToLocalX(Gdx.input.getX()); 
				}
			}
			@Override
			public void setDown(boolean b) {
				super.setDown(b);
				if(b && Gdx.input.isButtonPressed(Input.Buttons.RIGHT)) {
					queueDelete = true;
				}
			}
			@Override
			public void update(float delta) {
				super.update(delta);
				c.set(Color.CYAN);
				// Hovering the line, or its panel row, moves the colour toward white. The amount
				// is hoverTime divided by one sixth of a second, passed through Range.mod with 1.
				// Leaving the line resets the timer and restores cyan.
				if(isEnabled() && (isHovered() || layoutGuideSync.panelHovered)) {
					hoverTime += delta;
					c.lerp(Color.WHITE, Range.mod(hoverTime / 0.16666667f, 1));
				} else {
					hoverTime = 0;
				}
				quad.setColor(c);
			}
			@Override
			public void drag(float dX, float dY) {
				if(isEnabled()) {
					if(layoutGuide.horizontal) {
						layoutGuide.val += dY;
					} else {
						layoutGuide.val += dX;
					}
				}
			}
		};
		button.action.setButton(button);
		return id;
	}

	/**
	 * A new guide starts at the middle of the screen on its axis.
	 */
	public int createLayoutGuide(boolean hor) {
		LayoutGuide layoutGuide = new LayoutGuide();
		layoutGuide.horizontal = hor;
		layoutGuide.val = hor ? GameRes.MIDDLE_Y : GameRes.MIDDLE_X;
		return createLayoutGuide(layoutGuide);
	}

}
