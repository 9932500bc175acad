/*
 * Copies each layout data entity's PositionData onto the display element it maps to, and lets the
 * editor move that data by nudging or by mouse dragging. process finds the element through
 * DataToElementLayoutSystem and adds the layout's x and y offsets. Depending on the data's mode,
 * it writes the result to the element's Position, its EdgePinUI offsets or its ParentPosition
 * offsets, and clears the pin and parent components when their mode is not in use. Outside edit
 * mode, an element that already has its sync components is skipped once it has been active for
 * more than one frame. A drag is dragStart, then any number of dragMove calls, then dragEnd; the
 * three share the dragging IDs and the pooled start points.
 */
package com.df.dogsledsaga.screenlayout.systems.sync;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.annotations.Wire;
import com.artemis.systems.IteratingSystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.UIUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pool;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.c.ui.EdgePinUI;
import com.df.dogsledsaga.screenlayout.LayoutUtils;
import com.df.dogsledsaga.screenlayout.datacomponents.EdgePinData;
import com.df.dogsledsaga.screenlayout.datacomponents.ParentPositionData;
import com.df.dogsledsaga.screenlayout.datacomponents.PositionData;
import com.df.dogsledsaga.screenlayout.systems.editing.ElementListPanelSystem;
import com.df.dogsledsaga.screenlayout.systems.editing.LayoutEditModeToggleSystem;
import com.df.dogsledsaga.screenlayout.systems.editing.UndoLayoutHistorySystem;

@Wire
public class PositionLayoutSyncSystem extends IteratingSystem {
	public static final boolean LOG = true;
	public static final String TAG = "PositionLayoutSyncSystem";

	ComponentMapper<Position> pMapper;
	ComponentMapper<PositionSync> psMapper;
	ComponentMapper<PositionData> pdMapper;
	ComponentMapper<DataToElementLayoutSystem.LayoutElement> leMapper;

	ComponentMapper<EdgePinUI> epMapper;
	ComponentMapper<EdgePinData> epdMapper;
	ComponentMapper<ParentPosition> ppMapper;
	ComponentMapper<ParentPositionData> ppdMapper;

	DataToElementLayoutSystem dataToElementLayoutSystem;
	LayoutDataSyncSystem layoutDataSyncSystem;
	LayoutEditModeToggleSystem editModeToggleSystem;
	ElementListPanelSystem elementListPanelSystem;
	UndoLayoutHistorySystem undoLayoutHistorySystem;

	/**
	 * Reused by getSelectedIDs, so each call overwrites it; dragStart copies it into draggingIDs
	 * before the next call can.
	 */
	IntArray tmpIDs = new IntArray();
	boolean dragging;
	float dragStartX;
	float dragStartY;
	/**
	 * For a single selection this is the element's starting data position; for a group it is the
	 * pointer start in local coordinates. It is the origin used to pick a shift drag mode.
	 */
	int preDragX;
	int preDragY;
	IntArray draggingIDs = new IntArray();
	/**
	 * Parallel to draggingIDs: index i holds the starting data position of draggingIDs at i. The
	 * points come from gridPointPool and go back to it in dragEnd.
	 */
	Array<GridPoint2> preDragPoints = new Array<>();
	Pool<GridPoint2> gridPointPool = new Pool<GridPoint2>(4) {
		@Override
		protected GridPoint2 newObject() {
			return new GridPoint2();
		}
	};
	/**
	 * The axis lock chosen while shift is held. Null means none has been chosen yet.
	 */
	ShiftDragMode shiftDragMode;

	public PositionLayoutSyncSystem() {
		// Iterates the data entities that hold PositionData, not the display elements.
		super(Aspect.all(PositionData.class));
	}

	@Override
	protected void process(int dataID) {
		PositionData dPos = pdMapper.get(dataID);
		int elementID = dataToElementLayoutSystem.getElementIDByDataEntityID(dataID);
		if (world.getEntityManager().isActive(elementID) == false) return;

		DataToElementLayoutSystem.LayoutElement layoutElement = leMapper.get(elementID);
		int framesActive = layoutElement.framesActive;

		boolean hadSyncComponent = psMapper.has(elementID) && pMapper.has(elementID);
		// Outside edit mode, data changes reach an element already set up only while framesActive
		// is at most 1.
		if (hadSyncComponent && editModeToggleSystem.isEditModeActive() == false && framesActive > 1) return;

		Position displayPosition = LayoutUtils.getComponent(world, elementID, pMapper);
		PositionSync sync = LayoutUtils.getComponent(world, elementID, psMapper);

		if (!hadSyncComponent) {
			// Primarily for when the layout is first loaded up
			LayoutDataSyncSystem.LayoutData layoutData = layoutDataSyncSystem.getLayoutDataForDataID(dataID);
			if (layoutData != null) {
				sync.layoutXOffset = layoutData.xOffset;
				sync.layoutYOffset = layoutData.yOffset;
			}
		}

		// A mode change flags the element so its on-screen position can be turned into the new
		// mode's coordinates. The flag stays set until translatePosition returns true, so a failed
		// translation is tried again on later passes.
		if (sync.prevMode != null && sync.prevMode != dPos.mode) {
			sync.needsTranslation = true;
		}
		sync.prevMode = dPos.mode;
		if (sync.needsTranslation) sync.needsTranslation = !translatePosition(dataID);

		// Snapshot of the position shown before this pass's update. translatePosition above has
		// therefore read the value stored on the previous pass.
		sync.prevAbsoluteX = (int) displayPosition.x;
		sync.prevAbsoluteY = (int) displayPosition.y;

		// Example: data x of 10 with a layout x offset of 5 gives 15.
		int x = dPos.x + sync.layoutXOffset;
		int y = dPos.y + sync.layoutYOffset;

		if (dPos.mode == PositionData.PositionMode.ABSOLUTE) {
			displayPosition.set(x, y);
		}

		if (dPos.mode == PositionData.PositionMode.EDGE_PIN) {
			EdgePinData dEP = LayoutUtils.getComponent(world, dataID, epdMapper);
			EdgePinUI ep = LayoutUtils.getComponent(world, elementID, epMapper);

			// Only a pinned axis goes through the EdgePinUI offset; an axis aligned to NONE is
			// placed directly on Position.
			if (dEP.hLocation != EdgePinUI.HAlign.NONE) {
				ep.xOffset = x;
			} else {
				displayPosition.x = x;
			}

			if (dEP.vLocation != EdgePinUI.VAlign.NONE) {
				ep.yOffset = y;
			} else {
				displayPosition.y = y;
			}
		} else {
			LayoutUtils.clearComponent(world, dataID, epdMapper);
			LayoutUtils.clearComponent(world, elementID, epMapper);
		}


		if (dPos.mode == PositionData.PositionMode.PARENT_POSITION) {
			LayoutUtils.getComponent(world, dataID, ppdMapper);
			ParentPosition pp = LayoutUtils.getComponent(world, elementID, ppMapper);
			pp.xOffset = x;
			pp.yOffset = y;
		} else {
			LayoutUtils.clearComponent(world, dataID, ppdMapper);
			LayoutUtils.clearComponent(world, elementID, ppMapper);
		}
	}

	static void log(String s) {
		if (LOG) Gdx.app.debug(TAG, s);
	}

	@Override
	protected void inserted(int dataID) {
		super.inserted(dataID);
		int elementID = dataToElementLayoutSystem.getElementIDByDataEntityID(dataID);
		if (elementID != -1) {
			EntityEdit edit = world.edit(elementID);
			edit.create(Position.class);
			edit.create(PositionSync.class);

			LayoutDataSyncSystem.LayoutData layoutData = layoutDataSyncSystem.getLayoutDataForDataID(dataID);
			if (layoutData != null) {
				PositionSync sync = psMapper.get(elementID);
				sync.layoutXOffset = layoutData.xOffset;
				sync.layoutYOffset = layoutData.yOffset;
			}
		}
	}

	@Override
	protected void removed(int dataID) {
		super.removed(dataID);
		int elementID = dataToElementLayoutSystem.getElementIDByDataEntityID(dataID);
		if (elementID != -1) {
			EntityEdit edit = world.edit(elementID);
			edit.remove(Position.class);
		}
	}

	/**
	 * Rewrites the data coordinates so the element keeps its last on-screen position under the
	 * data's current mode. It returns false when the element is inactive, or when PARENT_POSITION
	 * mode has no ParentPosition or no parent Position. Example: a last absolute position of (120,
	 * 80) under a parent at (100, 50) stores (20, 30). EDGE_PIN data is left unchanged and still
	 * returns true.
	 */
	public boolean translatePosition(int dataID) {
		boolean result = false;
		PositionData dPos = pdMapper.get(dataID);
		int elementID = dataToElementLayoutSystem.getElementIDByDataEntityID(dataID);
		if (world.getEntityManager().isActive(elementID) == false) return result;

		PositionSync sync = LayoutUtils.getComponent(world, elementID, psMapper);

		if (dPos.mode == PositionData.PositionMode.ABSOLUTE) {
			dPos.x = sync.prevAbsoluteX;
			dPos.y = sync.prevAbsoluteY;
		}

		if (dPos.mode == PositionData.PositionMode.PARENT_POSITION) {
			ParentPosition pp = ppMapper.get(elementID);
			if (pp == null) return result;
			Position posOfParent = pp.position;
			if (posOfParent == null) return result;

			dPos.x = (int) (sync.prevAbsoluteX - posOfParent.x);
			dPos.y = (int) (sync.prevAbsoluteY - posOfParent.y);
		}

		if (dPos.mode == PositionData.PositionMode.EDGE_PIN) {

		}

		result = true;
		return result;
	}

	/**
	 * Shifts each selected data entity by (x, y) and returns false when nothing with PositionData
	 * is selected. A group is reported to the undo history before it moves; a single element is
	 * not reported here.
	 */
	public boolean nudgeTarget(int x, int y) {
		boolean result = true;
		IntArray selectedIDs = getSelectedIDs();
		if (selectedIDs.size == 0) {
			result = false;
		} else {
			if (selectedIDs.size > 1) undoLayoutHistorySystem.reportGroupMove(selectedIDs);
			for (int i = 0; i < selectedIDs.size; i++) {
				 PositionData positionData = pdMapper.get(selectedIDs.get(i));
				 positionData.x += x;
				 positionData.y += y;
			 }
		}

		return result;
	}

	/**
	 * A group selection takes priority over the single selection, and only entities holding
	 * PositionData are kept. Returns the shared tmpIDs.
	 */
	private IntArray getSelectedIDs() {
		tmpIDs.clear();
		if (elementListPanelSystem.hasGroupSelection()) {
			for (Entity e : elementListPanelSystem.getGroupSelection()) {
				if (pdMapper.has(e)) tmpIDs.add(e.getId());
			}
		} else {
			int selectedElementID = elementListPanelSystem.getSelectedElementID();
			if (selectedElementID != -1 && pdMapper.has(selectedElementID)) {
				tmpIDs.add(selectedElementID);
			}
		}
		return tmpIDs;
	}

	public boolean isArrowKey(int keycode) {
		return keycode == Input.Keys.LEFT || keycode == Input.Keys.RIGHT || keycode == Input.Keys.UP || keycode == Input.Keys.DOWN;
	}

	/**
	 * Does nothing when the selection is empty, which leaves dragging unset so dragMove ignores
	 * the pointer.
	 */
	public void dragStart(float x, float y) {
		IntArray selectedIDs = getSelectedIDs();
		if (selectedIDs.size > 0) {
			dragStartX = GameRes.globalToLocalX(x);
			dragStartY = GameRes.globalToLocalY(y, true);
			draggingIDs.clear();
			draggingIDs.addAll(selectedIDs);
			preDragPoints.clear();

			// With one element, the shift-mode origin is its own data position. With a group, the
			// move is reported for undo and the origin is the pointer start.
			if (selectedIDs.size == 1) {
				PositionData positionData = pdMapper.get(selectedIDs.first());
				GridPoint2 preDragPoint = gridPointPool.obtain();
				preDragPoint.x = preDragX = positionData.x;
				preDragPoint.y = preDragY = positionData.y;
				preDragPoints.add(preDragPoint);
			} else {
				undoLayoutHistorySystem.reportGroupMove(selectedIDs);
				 for (int i = 0; i < selectedIDs.size; i++) {
					 PositionData positionData = pdMapper.get(selectedIDs.get(i));
					 GridPoint2 preDragPoint = gridPointPool.obtain();
					 preDragPoint.x = positionData.x;
					 preDragPoint.y = positionData.y;
					 preDragPoints.add(preDragPoint);
				 }
				preDragX = (int) dragStartX;
				preDragY = (int) dragStartY;
			}

			dragging = true;
		}
	}

	public void dragMove(float x, float y) {
		if (dragging) {
			// The rounded offset from the drag start in local pixels. Each move is applied to the
			// stored start points rather than added to the current ones, so repeated calls do not
			// drift.
			int dX = Math.round(GameRes.globalToLocalX(x) - dragStartX);
			int dY = Math.round(GameRes.globalToLocalY(y, true) - dragStartY);
			
			if (UIUtils.shift()) {
				// look for nearest drag mode
				if (shiftDragMode == null) {
					shiftDragMode = ShiftDragMode.getNearestDragMode(dX, dY, preDragX, preDragY, ShiftDragMode.shiftDragModes);
				} else if (shiftDragMode == ShiftDragMode.MATCH_X || shiftDragMode == ShiftDragMode.MATCH_Y) {
					shiftDragMode = ShiftDragMode.getNearestDragMode(dX, dY, preDragX, preDragY, ShiftDragMode.diagShiftDragModes);
				}
				
				for (int i = 0; i < draggingIDs.size; i++) {
					int id = draggingIDs.get(i);
					// Skipping, rather than removing, keeps index i aligned with preDragPoints.
					if (pdMapper.has(id) == false) continue;
					PositionData positionData = pdMapper.get(id);
					GridPoint2 preDragPoint = preDragPoints.get(i);

					shiftDragMode.apply(positionData, preDragPoint.x + dX, preDragPoint.y + dY, preDragPoint.x, preDragPoint.y);
				}

			} else {
				for (int i = 0; i < draggingIDs.size; i++) {
					int id = draggingIDs.get(i);
					if (pdMapper.has(id) == false) continue;
					PositionData positionData = pdMapper.get(id);
					GridPoint2 preDragPoint = preDragPoints.get(i);

					positionData.x = preDragPoint.x + dX;
					positionData.y = preDragPoint.y + dY;
				}
				shiftDragMode = null;
			}
		}
	}

	public void dragEnd(float x, float y) {
		dragging = false;
		shiftDragMode = null;
		// Walks backwards so that removeIndex never shifts an entry that has not been visited yet.
		for (int i = preDragPoints.size - 1; i >= 0; i--) {
			gridPointPool.free(preDragPoints.removeIndex(i));
		}
	}

	/**
	 * Per-element sync state kept on the display element. prevAbsoluteX and prevAbsoluteY feed
	 * translatePosition, and the layout offsets are added to every data position.
	 */
	public static class PositionSync extends Component {
		public PositionData.PositionMode prevMode;
		public int prevAbsoluteX;
		public int prevAbsoluteY;
		public int layoutXOffset;
		public int layoutYOffset;
		public boolean needsTranslation;
	}

	/**
	 * Each mode constrains a dragged point to a line through its start point. HORIZ keeps y, VERT
	 * keeps x, and MATCH_X and MATCH_Y keep the point on a 45 degree diagonal. getDst2 measures
	 * how far the free point lies from that line, and the nearest mode is chosen by that measure.
	 */
	public enum ShiftDragMode {
		HORIZ {
			@Override public float getDst2(float freeX, float freeY, float startX, float startY) {
				return Vector2.dst2(freeX, startY, freeX, freeY);
			}

			@Override public float getX(float rawX, float rawY, float startX, float startY) {
				return rawX;
			}

			@Override public float getY(float rawX, float rawY, float startX, float startY) {
				return startY;
			}
		},
		VERT {
			@Override public float getDst2(float freeX, float freeY, float startX, float startY) {
				return Vector2.dst2(startX, freeY, freeX, freeY);
			}

			@Override public float getX(float rawX, float rawY, float startX, float startY) {
				return startX;
			}

			@Override public float getY(float rawX, float rawY, float startX, float startY) {
				return rawY;
			}
		},
		MATCH_X {
			private float getModY(float freeX, float freeY, float startX, float startY) {
				// Example: start (0, 0) and free point (10, -3) give modY = 10 * -1 + 0 = -10, a
				// diagonal going down and to the right.
				return Math.abs(freeX - startX) * Math.signum(freeY - startY) + startY;
			}

			@Override public float getDst2(float freeX, float freeY, float startX, float startY) {
				float modY = getModY(freeX, freeY, startX, startY);
				return Vector2.dst2(freeX, modY, freeX, freeY);
			}

			@Override public float getX(float rawX, float rawY, float startX, float startY) {
				return rawX;
			}

			@Override public float getY(float rawX, float rawY, float startX, float startY) {
				return getModY(rawX, rawY, startX, startY);
			}
		},
		MATCH_Y {
			private float getModX(float freeX, float freeY, float startX, float startY) {
				return Math.abs(freeY - startY) * Math.signum(freeX - startX) + startX;
			}

			@Override public float getDst2(float freeX, float freeY, float startX, float startY) {
				float modX = getModX(freeX, freeY, startX, startY);
				return Vector2.dst2(modX, freeY, freeX, freeY);
			}

			@Override public float getX(float rawX, float rawY, float startX, float startY) {
				return getModX(rawX, rawY, startX, startY);
			}

			@Override public float getY(float rawX, float rawY, float startX, float startY) {
				return rawY;
			}
		};

		public static final ShiftDragMode[] diagShiftDragModes = {MATCH_X, MATCH_Y};
		public static final ShiftDragMode[] shiftDragModes = ShiftDragMode.values();

		public abstract float getDst2(float freeX, float freeY, float startX, float startY);
		abstract public float getX(float rawX, float rawY, float startX, float startY);
		abstract public float getY(float rawX, float rawY, float startX, float startY);

		/**
		 * The constrained coordinates are rounded back to whole pixels.
		 */
		public void apply(PositionData positionData, int rawX, int rawY, int startX, int startY) {
			positionData.x = Math.round(getX(rawX, rawY, startX, startY));
			positionData.y = Math.round(getY(rawX, rawY, startX, startY));
		}

		/**
		 * Only a strictly smaller distance replaces the current pick, so a tie keeps the earlier
		 * mode. Example with start (0, 0) and offset (10, 3): HORIZ gives 9, VERT 100, and MATCH_X
		 * and MATCH_Y 49 each, so HORIZ wins.
		 */
		public static ShiftDragMode getNearestDragMode(float dX, float dY, float preDragX, float preDragY, ShiftDragMode[] modes) {
			int nearestModeIndex = 0;
			float nearestModeDist2 = Float.MAX_VALUE;
			for (int i = 0; i < modes.length; i++) {
				float newDist2 = modes[i].getDst2(preDragX + dX, preDragY + dY, preDragX, preDragY);
				if (newDist2 < nearestModeDist2) {
					nearestModeIndex = i;
					nearestModeDist2 = newDist2;
				}
			}
			return modes[nearestModeIndex];
		}
	}

}
