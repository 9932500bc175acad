/*
 * Keeps one rectangular selection marquee for the layout editor. Outside callers drive it through
 * dragStart, dragMove and dragEnd, which create, move or resize the rectangle; processSystem draws
 * it each frame. The marquee entity exists only while edit mode is on, and it is found through a
 * TagManager tag. rectangle and marqueeValid are the state shared by the drag methods, the draw
 * step and the undo system, which restores them through setMarqueeState. A change is reported for
 * undo only when it follows more than 0.5 s without change.
 */
package com.df.dogsledsaga.screenlayout.systems.editing;

import com.artemis.BaseSystem;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.UIUtils;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.screenlayout.systems.sync.PositionLayoutSyncSystem;
import com.df.dogsledsaga.utils.ColorUtils;

@Wire
public class LayoutMarqueeToolSystem extends BaseSystem {
	private static final String TAG = LayoutMarqueeToolSystem.class.getSimpleName();
	private static final boolean LOG = true;
	ComponentMapper<Marquee> mMapper;
	ComponentMapper<Position> pMapper;
	ComponentMapper<Display> dMapper;
	UndoLayoutHistorySystem undoLayoutHistorySystem;
	PositionLayoutSyncSystem.ShiftDragMode shiftDragMode;

	private static final String MARQUEE_TAG = "LayoutMarqueeTool";
	
	/**
	 * ns holds ten parts. Indices 0–4 are dots: one at the origin, then the corners and the
	 * centre. Indices 5–8 are the edges, and 9 is the dimensions text. All dots share one Quad,
	 * and each edge Quad is added twice, so one scale or colour call updates every copy.
	 */
	static public class Marquee extends Component {
		static final int lineW = 1;
		static final int dotW = 3;
		public NestedSprite ns = new NestedSprite();
		private abstract class StateSetAction { 
			abstract void setState(Color color, boolean hovered);
		}
		public Color prevColor = new Color(Color.WHITE);
		public int w, h;
		public Quad vLine, hLine;
		public Text dimensionsText;
		public StateSetAction stateSetAction;
		public Marquee() {
			// Half-transparent white is the colour processSystem uses when the marquee is neither
			// hovered nor in tool mode, so that first setState call recolours nothing.
			prevColor.a = 0.5f;
			Quad dot = new Quad(dotW, dotW, prevColor);
			vLine = new Quad(lineW, lineW, prevColor);
			hLine = new Quad(lineW, lineW, prevColor);
			for(int i = 0; i < 5; i++) { ns.addSprite(dot); }
			ns.addSprite(vLine);
			ns.addSprite(vLine);
			ns.addSprite(hLine);
			ns.addSprite(hLine);
			dimensionsText = new Text("", Font.TEMPESTA);
			dimensionsText.setColor(prevColor);
			dimensionsText.setOutline(true);
			Color outlineColor = new Color(Color.DARK_GRAY);
			outlineColor.a = 0.75f;
			dimensionsText.setOutlineColor(outlineColor);
			ns.addSprite(dimensionsText, 4, 4);
			ns.setSpriteVisible(9, false);
			
			// Parts are recoloured only when the colour differs from prevColor. The text at index
			// 9 shows only while hovered.
			stateSetAction = new StateSetAction() {
				@Override
				void setState(Color color, boolean hovered) {
					if(!ColorUtils.colorsEqual(color, prevColor)) {
						dimensionsText.setColor(color);
						vLine.setColor(color);
						hLine.setColor(color);
						dot.setColor(color);
						prevColor.set(color);
					}
					ns.setSpriteVisible(9, hovered);
				}
			};
		}
	}

	// Editor nicety
	float timeSinceChanged;
	/**
	 * prevMarqueeValid and prevRectangle hold the last state seen, which is what gets reported to
	 * the undo history.
	 */
	boolean prevMarqueeValid;
	Rectangle prevRectangle = new Rectangle();
	
	// Drag vars
	float dragStartX, dragStartY;
	/**
	 * dragging keeps the marquee highlighted during a drag even when the cursor leaves it.
	 */
	boolean dragging;
	boolean moving;
	float preDragX, preDragY;
	
	TagManager tagManager;
	
	LayoutEditModeToggleSystem editModeToggleSystem;
	
	boolean marqueeValid;
	Rectangle rectangle = new Rectangle();
	boolean marqueeToolActive = false;
	
	Color color = new Color();
	
	@Override
	protected void processSystem() {
		boolean shouldShow = editModeToggleSystem.isEditModeActive();
		boolean isShown = tagManager.isRegistered(MARQUEE_TAG);
		
		// Creates or deletes the tagged entity so it exists exactly while edit mode is on.
		if(shouldShow != isShown) {
			if(shouldShow) { createMarquee(); } 
			else { deleteMarqueeEntity(); }
		}
		
		if(shouldShow) {
			Entity e = tagManager.getEntity(MARQUEE_TAG);
			dMapper.get(e).visible = marqueeValid;
			
			int x = (int)rectangle.x;
			int y = (int)rectangle.y;
			
			// Undo logic
			if(marqueeValid != prevMarqueeValid ||
					!rectangle.equals(prevRectangle)) {
				// The reported state is the one before this change. So a continuous drag that
				// starts after a still period records the rectangle as it was before the drag.
				if(timeSinceChanged > 0.5f) {
					undoLayoutHistorySystem.reportMarqueeChange(prevMarqueeValid, prevRectangle);
				}
				prevMarqueeValid = marqueeValid;
				prevRectangle.set(rectangle);
				timeSinceChanged = 0;
			}
			timeSinceChanged += world.delta;
			
			if(marqueeValid) {
				Position p = pMapper.get(e);
				Marquee marquee = mMapper.get(e);
				// The size is rounded up, so a fractional rectangle is never drawn smaller than it
				// is.
				int w = (int)Math.ceil(rectangle.getWidth());
				int h = (int)Math.ceil(rectangle.getHeight());
				if(w != marquee.w || h != marquee.h
				    || x != p.x || y != p.y) {
					marquee.dimensionsText.setString(x + ", " + y + "\n" + w + " x " + h);
				}
				p.set(x, y);
				// Example with w=20, h=10 and dotW=3. Dots go to (17,0), (17,7) and (0,7), and the
				// centre to ((int)8.5, (int)3.5) = (8,3). The right edge is at x=19 and the top
				// edge at y=9.
				if(w != marquee.w || h != marquee.h) {
					marquee.ns.setSpritePos(1, w - Marquee.dotW, 0);
					marquee.ns.setSpritePos(2, w - Marquee.dotW, h - Marquee.dotW);
					marquee.ns.setSpritePos(3, 0, h - Marquee.dotW);
					marquee.ns.setSpritePos(4, (int)((w - Marquee.dotW) / 2f), (int)((h - Marquee.dotW) / 2f));
					marquee.vLine.setScale(Marquee.lineW, h);
					marquee.hLine.setScale(w, Marquee.lineW);
					marquee.ns.setSpritePos(6, w - Marquee.lineW, 0);
					marquee.ns.setSpritePos(8, 0, h - Marquee.lineW);
					marquee.w = w;
					marquee.h = h;
				}
				
				// Hovering
				int mouseX = (int)GameRes.globalToLocalX(Gdx.input.getX());
				int mouseY = (int)GameRes.globalToLocalY(Gdx.input.getY());
				boolean hovered = dragging || rectangle.contains(mouseX, mouseY);
				
				// Gold marks tool mode. Alpha rises from 0.5 to 0.75 on hover.
				color.set(marqueeToolActive ? Color.GOLD : Color.WHITE);
				color.a = hovered ? 0.75f : 0.5f;
				marquee.stateSetAction.setState(color, hovered);
			}
		}
	}
	
	private Entity createMarquee() {
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();
		Marquee marquee = e.create(Marquee.class);
		Display display = e.create(Display.class);
		display.displayable = marquee.ns;
		display.z = ZList.CURSOR;
		e.create(Position.class);
		tagManager.register(MARQUEE_TAG, entity);
		return entity;
	}

	private void deleteMarqueeEntity() {
		tagManager.getEntity(MARQUEE_TAG).deleteFromWorld();
	}
	
	/**
	 * Only acts while the tool is active. Both coordinates are floored and shifted by 1, the same
	 * as in dragMove, so deltas line up.
	 */
	public void dragStart(float x, float y) {
		if(marqueeToolActive) {
			float localX = (float)Math.floor(GameRes.globalToLocalX(x)) - 1;
			float localY = (float)Math.floor(GameRes.globalToLocalY(y)) - 1;
			dragStartX = localX;
			dragStartY = localY;
			dragging = true;
			shiftDragMode = null;
			boolean resizing = false;
			moving = false;
			
			boolean hit = marqueeValid && rectangle.contains(localX, localY);
			
			if(hit) {
				// Detect if we should resize or move
				float xLeftDist = Math.abs(rectangle.x - localX);
				float xRightDist = Math.abs(rectangle.x + rectangle.width - localX);
				float yBotDist = Math.abs(rectangle.y - localY);
				float yTopDist = Math.abs(rectangle.y + rectangle.height - localY);
				
				float resizeMargin = 6;
				// A press within 6 units of both a vertical and a horizontal edge resizes. For
				// example, with x=y=10 and w=h=20, a press at (28,12) gives xRight=2 and yBot=2.
				// That is the bottom-right corner, so the anchor becomes the opposite corner
				// (10,29), and dragMove spans from the anchor to the cursor.
				if(Math.min(xLeftDist,xRightDist) < resizeMargin 
				    && Math.min(yTopDist,yBotDist) < resizeMargin) {
					// RESIZE
					resizing = true;
					boolean isRightCorner = xRightDist < xLeftDist;
					boolean isTopCorner  = yTopDist < yBotDist;
					dragStartX = isRightCorner ? rectangle.x : rectangle.x + rectangle.width - 1;
					dragStartY = isTopCorner ? rectangle.y : rectangle.y + rectangle.height - 1;

				} else {
					// MOVE
					moving = true;
				}
			}
			
			// A move remembers the origin. A press outside the marquee starts a fresh 1x1
			// rectangle that stays invalid until it grows.
			if(moving) {
				preDragX = rectangle.x;
				preDragY = rectangle.y;
			} else if(!resizing) {
				rectangle.set(localX, localY, 1, 1);
				marqueeValid = false;
			}
		}
	}

	/**
	 * There is no tool check here: the branch depends on the flags dragStart set. When moving,
	 * dragStartX/Y is the press point, so the rectangle follows the cursor offset.
	 */
	public void dragMove(float x, float y) {
		// Constrain mouse to integers and calculate local mouse motion.
		float localX = (float)Math.floor(GameRes.globalToLocalX(x)) - 1;
		float localY = (float)Math.floor(GameRes.globalToLocalY(y)) - 1;
		float dX = localX - dragStartX;
		float dY = localY - dragStartY;
		
		if(moving) {
			if(UIUtils.shift()) {
				if(shiftDragMode == null) {
					// Detect the desired match mode according to the first shift move event.
					shiftDragMode = PositionLayoutSyncSystem.ShiftDragMode.getNearestDragMode(
							dX, dY, 
							preDragX, preDragY, PositionLayoutSyncSystem.ShiftDragMode.shiftDragModes);
				} else if(shiftDragMode == PositionLayoutSyncSystem.ShiftDragMode.MATCH_X 
					   || shiftDragMode == PositionLayoutSyncSystem.ShiftDragMode.MATCH_Y){
					// Edge case for failed diagonal selection on first shift press.
					shiftDragMode = PositionLayoutSyncSystem.ShiftDragMode.getNearestDragMode(
							dX, dY, 
							preDragX, preDragY, PositionLayoutSyncSystem.ShiftDragMode.diagShiftDragModes);
				} 
				rectangle.x = shiftDragMode.getX(preDragX + dX, preDragY + dY, preDragX, preDragY);
				rectangle.y = shiftDragMode.getY(preDragX + dX, preDragY + dY, preDragX, preDragY);
			} else {
				// Releasing shift resets the mode, so the next shift move picks a mode again.
				rectangle.setPosition(preDragX + dX,
								   	  preDragY + dY);
				shiftDragMode = null;
			}
		} else {
			
			if(UIUtils.shift()) {
				// Always constrain to diagonals
				PositionLayoutSyncSystem.ShiftDragMode diagShiftMode = 
						PositionLayoutSyncSystem.ShiftDragMode.getNearestDragMode(
							dX, dY, 
							dragStartX, dragStartY, PositionLayoutSyncSystem.ShiftDragMode.diagShiftDragModes);
				localX = (float)Math.floor(diagShiftMode.getX(localX, localY, dragStartX, dragStartY));
				localY = (float)Math.floor(diagShiftMode.getY(localX, localY, dragStartX, dragStartY));
			}
			// Both end pixels are included. A start at 5 and a cursor at 2 give minX=2 and
			// w=5+1-2=4, covering 2..5.
			float minX = Math.min(dragStartX, localX);
			float minY = Math.min(dragStartY, localY);
			float w = Math.max(dragStartX, localX) + 1 - minX;
			float h = Math.max(dragStartY, localY) + 1 - minY;
			// The marquee becomes valid once it is wider or taller than one pixel, and it stays
			// valid for the rest of the drag.
			marqueeValid = marqueeValid || w > 1 || h > 1;
			rectangle.set(minX, minY, w, h);
		}
	}

	/**
	 * Snaps to whole pixels: the position is floored and the size is rounded up.
	 */
	public void dragEnd(float x, float y) {
		dragging = false;
		rectangle.x = (int)Math.floor(rectangle.x);
		rectangle.y = (int)Math.floor(rectangle.y);
		rectangle.setWidth((int)Math.ceil(rectangle.getWidth()));
		rectangle.setHeight((int)Math.ceil(rectangle.getHeight()));
		shiftDragMode = null;
	}
	
	/**
	 * Writes s at debug level under this class's tag.
	 */
	static void log(String s) {
		Gdx.app.debug(TAG, s);
	}

	public boolean isMarqueeToolActive() { return marqueeToolActive; }
	public void setMarqueeToolActive(boolean marqueeToolActive) { this.marqueeToolActive 
																	= marqueeToolActive; }
	public void toggleMarqueeToolActive() { this.marqueeToolActive = !marqueeToolActive; }

	/**
	 * Zeroing the timer means processSystem sees the restored state as a change but does not
	 * report it, since 0 is not above 0.5.
	 */
	public void setMarqueeState(boolean marqueeActive, Rectangle rectangle) {
		timeSinceChanged = 0;
		this.marqueeValid = marqueeActive;
		this.rectangle.set(rectangle);
	}

	/**
	 * Only hides the marquee; the rectangle keeps its last bounds.
	 */
	public void clearMarquee() {
		marqueeValid = false;
	}


	/**
	 * Returns the live rectangle, so changes the caller makes move the marquee.
	 */
	public Rectangle getRectangle() { return rectangle; }
	public boolean getMarqueeValid() { return marqueeValid; }
}
