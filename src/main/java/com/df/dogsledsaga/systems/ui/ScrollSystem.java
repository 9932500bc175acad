/*
 * Lays out entities that carry ScrollChild in vertical rows and scrolls them through one shared
 * ScrollParent component. initialize creates a parent entity whose full-area Button action turns
 * drags and wheel steps into ScrollParent.delta. Each frame, processSystem adds that delta and a
 * decaying velocity to topOffset, clamps it, and then places every child row top-down from that
 * offset. inserted and removed keep childrenBuckets indexed by row and mark the height dirty, so
 * calculateHeight reruns only when needed and always before clamping. The scroll input actions
 * stay in the shared input list only while the parent tag is registered and at least one child
 * exists.
 */
package com.df.dogsledsaga.systems.ui;

import com.artemis.Aspect;
import com.artemis.BaseEntitySystem;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.c.ui.ScrollChild;
import com.df.dogsledsaga.c.ui.ScrollParent;
import com.df.dogsledsaga.controllers.InputType;
import com.df.dogsledsaga.controllers.abstracts.InputActions;
import com.df.dogsledsaga.controllers.actions.ScrollInputActions;
import com.df.dogsledsaga.uiactions.ButtonAction;

@Wire
public class ScrollSystem extends BaseEntitySystem {
	public static final String SCROLL_PARENT_TAG = "ScrollParent";
	private ScrollParent scrollParent;
	/**
	 * Indexed by ScrollChild.vIdx; slots for rows that have no children stay null, and entities
	 * keep insertion order within a row.
	 */
	private Array<Array<Integer>> childrenBuckets = new Array<>(1);
	private ScrollInputActions scrollInputActions;
	@Wire
	Array<InputActions> inputActionsArray;
	TagManager tagManager;
	ComponentMapper<ScrollChild> scMapper;
	ComponentMapper<Position> pMapper;
	ComponentMapper<Button> bMapper;
	ComponentMapper<Display> dMapper;

	public ScrollSystem() {
		super(Aspect.all(ScrollChild.class));
	}

	@Override
	protected void initialize() {
		Entity scrollParentEntity = createScrollParent(world);
		scrollParent = scrollParentEntity.getComponent(ScrollParent.class);
		scrollInputActions = new ScrollInputActions(world);
	}

	public Entity createScrollParent(World world) {
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();
		e.create(ScrollParent.class);
		Button button = e.create(Button.class);
		button.bubbleEvents = true;
		button.blockButtonInput = true;
		button.playSound = false;
		button.rectangle.set(-213, -120, 852, 480);
		button.ignoreEntityPos = true;
		button.action = new ButtonAction() {
			// Drag state lives in this anonymous action; timeDown counts seconds while pressed and
			// feeds the hold check.
			float totalDY = 0;
			float timeDown;
			boolean dragging;

			public void act() {
			}

			@Override
			public void drag(float dX, float dY) {
				// A press held over 0.25 s needs 24 units of vertical travel to start a drag,
				// otherwise 36; for example, 30 units after 0.3 s starts a drag, but the same 30
				// units after 0.1 s does not.
				boolean held = timeDown > .25f;
				float thresh = held ? 24 : 36;
				totalDY += dY;
				// Once a drag starts, the button stops bubbling events and blocks enter/exit, so
				// children beneath stop reacting to the gesture.
				if (!dragging && (Math.abs(totalDY) > thresh)) {
					dragging = true;
					button.blockEnterExit = true;
					button.bubbleEvents = false;
				}
				if (dragging) {
					// The first forwarded delta carries all travel gathered before the threshold;
					// after that, each drag event forwards only its own dY.
					scrollParent.delta = totalDY;
					totalDY = 0;
				}
			}

			public void setDown(boolean down) {
				super.setDown(down);
				if (!down) {
					dragging = false;
					button.bubbleEvents = true;
					button.blockEnterExit = false;
					totalDY = 0;
					timeDown = 0;
				}
			}

			public void update(float delta) {
				super.update(delta);
				if (isDown()) {
					timeDown += delta;
				}
				// Publishes the drag state so processSystem can hold back inertia while the finger
				// moves the content directly.
				scrollParent.dragging = dragging;
			}

			@Override
			public void scroll(int amount) {
				// Each wheel unit moves the content 16 units.
				scrollParent.delta = amount * 16;
			}
		};
		tagManager.register(SCROLL_PARENT_TAG, entity);
		return entity;
	}

	@Override
	protected void processSystem() {
		// Membership is checked by identity; inserting at index 0 puts scroll input first in the
		// list, and the removal loop clears any duplicates.
		boolean actionRegistered = inputActionsArray.contains(scrollInputActions, false);
		boolean shouldRegisterInputActions = tagManager.isRegistered(SCROLL_PARENT_TAG) && subscription.getEntities().size() > 0;

		if (actionRegistered != shouldRegisterInputActions) {
			if (shouldRegisterInputActions) {
				inputActionsArray.insert(0, scrollInputActions);
			} else {
				while (inputActionsArray.contains(scrollInputActions, false)) {
					inputActionsArray.removeValue(scrollInputActions, false);
				}
			}
		}
		// Free-running velocity decays by 10% per frame, for example 10, then 9, then 8.1.
		if (!scrollParent.buttonDown && !scrollParent.dragging) {
			scrollParent.vY = scrollParent.vY * 0.9f;
		}
		if (!scrollParent.dragging) {
			scrollParent.delta += scrollParent.vY;
		}

		if (scrollParent.heightDirty) {
			calculateHeight();
		}

		// maxTopOffset is how far the content extends past the visible window; topOffset is
		// clamped between 0 and that value, and currentPercent gives its position in that range.
		float windowHeight = GameRes.currentHeight - scrollParent.screenTopMargin - scrollParent.screenBottomMargin;
		float maxTopOffset = scrollParent.height - windowHeight;
		scrollParent.topOffset = Range.limit(scrollParent.topOffset + scrollParent.delta, 0, maxTopOffset);
		scrollParent.currentPercent = Range.toScale(scrollParent.topOffset, 0, maxTopOffset);
		// The delta is used up each frame, so drag and wheel input apply only once.
		scrollParent.delta = 0;
		// While still flagged as dragging after release, this frame's movement becomes fling
		// velocity: a larger speed replaces vY, and a smaller one is averaged in (vY 10 and newVY
		// 4 give 7).
		if (!scrollParent.buttonDown && scrollParent.dragging) {
			float newVY = scrollParent.topOffset - scrollParent.prevTopOffset;
			if (Math.abs(newVY) > Math.abs(scrollParent.vY)) {
				scrollParent.vY = newVY;
			} else {
				scrollParent.vY = (scrollParent.vY + newVY) / 2f;
			}
		}

		boolean canScroll = scrollParent.height > windowHeight;

		// With button input, the hovered child is kept visible with 16 units of margin; for
		// example, a child bottom 5 below the window bottom raises topOffset by 5. Only the first
		// hovered button found is handled.
		if (scrollParent.selectedChildMode && canScroll && DogSledSaga.inputListener.getLatestInputType() == InputType.BUTTON) {
			zero: for (Array<Integer> row : childrenBuckets)
				if (row != null)
				for (Integer e : row) {
					if (bMapper.has(e)) {
						Button button = bMapper.get(e);
						if (button.hovered) {
							ScrollChild child = scMapper.get(e);
							Position position = pMapper.get(e);
							float childBottom = position.y - child.paddingBottom - 16;
							float childTop = position.y + child.height + child.paddingTop + 16;
							float windowBottom = GameRes.screenOriginY + scrollParent.screenBottomMargin;
							float windowTop = GameRes.screenOriginY + GameRes.currentHeight - scrollParent.screenTopMargin;
							if (childBottom < windowBottom) {
								scrollParent.topOffset -= (childBottom - windowBottom);
							} else if (childTop > windowTop) {
								scrollParent.topOffset -= (childTop - windowTop);
							}
							scrollParent.topOffset = Range.limit(scrollParent.topOffset, 0, maxTopOffset);
							break zero;
						}
					}

				}
		}

		// Stored for the next frame's fling velocity.
		scrollParent.prevTopOffset = scrollParent.topOffset;
		// liftedDrag clears dragging only after the fling velocity above has been taken from this
		// frame.
		if (scrollParent.liftedDrag) {
			scrollParent.liftedDrag = false;
			scrollParent.dragging = false;
		}
		// Start from the window's top edge; when the content fits, topOffset is ignored and the
		// rows stay pinned to the top.
		int prevRowBottom = scrollParent.height <= windowHeight
				? (int) (GameRes.currentHeight + GameRes.screenOriginY - scrollParent.screenTopMargin)
				: Math.round(scrollParent.topOffset + GameRes.currentHeight + GameRes.screenOriginY - scrollParent.screenTopMargin);
		boolean first = true;
		for (Array<Integer> row : childrenBuckets) {
			if (row == null) {
				continue;
			}
			int currentRowBottom = prevRowBottom;
			for (Integer e : row) {
				ScrollChild scrollChild = scMapper.get(e);
				Position position = pMapper.get(e);
				// For example, with a top edge of 220, a first-row child of height 20 sits at y
				// 200, and its paddingBottom of 4 makes the row bottom 196. A next-row child with
				// paddingTop 6 and height 30 then sits at 160.
				position.y = prevRowBottom //
						- (first ? 0 : scrollChild.paddingTop) //
						- scrollChild.height;
				// The row bottom is the lowest child bottom, including bottom padding, so the
				// tallest child pushes the next row down.
				currentRowBottom = Math.min(currentRowBottom, Math.round(position.y - scrollChild.paddingBottom));
			}
			first = false;
			prevRowBottom = currentRowBottom;
		}

		if (scrollParent.upArrowEntity != null) {
			// Arrows show only when the content overflows and there is more to scroll in that
			// direction.
			dMapper.get(scrollParent.upArrowEntity).visible = scrollParent.currentPercent > 0 && scrollParent.height > windowHeight;
		}
		if (scrollParent.downArrowEntity != null) {
			dMapper.get(scrollParent.downArrowEntity).visible = scrollParent.currentPercent < 1 && scrollParent.height > windowHeight;
		}
	}

	@Override
	protected boolean checkProcessing() {
		// Runs even with no children, so the input actions can be removed once the list empties.
		return true;
	}

	@Override
	protected void inserted(int e) {
		ScrollChild scrollChild = scMapper.get(e);
		// The size grows so that the vIdx slot exists; any new slots in between stay null.
		if (scrollChild.vIdx >= childrenBuckets.size) {
			childrenBuckets.ensureCapacity(scrollChild.vIdx + 1);
			childrenBuckets.size = scrollChild.vIdx + 1;
		}
		if (childrenBuckets.get(scrollChild.vIdx) == null) {
			childrenBuckets.set(scrollChild.vIdx, new Array<>());
		}
		childrenBuckets.get(scrollChild.vIdx).add(e);

		scrollParent.rows = childrenBuckets.size;
		scrollParent.heightDirty = true;
	}

	@Override
	protected void removed(int e) {
		ScrollChild scrollChild = scMapper.get(e);
		// An emptied row array is left in place; calculateHeight skips rows whose tallest child is
		// 0.
		childrenBuckets.get(scrollChild.vIdx).removeValue(e, false);
		scrollParent.heightDirty = true;
	}

	/**
	 * Example: row 0 (height 20, paddingBottom 4) gives bottom edges 20 and 24; row 1 (height 30,
	 * paddingTop 6, paddingBottom 2) gives 24+36=60 and 24+38=62. The height is 60, which drops
	 * the first row's top padding and the last row's bottom padding.
	 */
	private void calculateHeight() {
		boolean first = true;
		int prevBottomEdgeWPadding = 0;
		int prevBottomEdgeNoPadding = 0;
		for (Array<Integer> row : childrenBuckets) {
			if (row != null) {
				int tallest = 0;
				int tallestWTop = 0;
				int tallestWBottom = 0;
				int tallestWBoth = 0;
				for (Integer childEntity : row) {
					ScrollChild scrollChild = scMapper.get(childEntity);
					tallest = Math.max(scrollChild.height, tallest);
					tallestWTop = Math.max(scrollChild.height + scrollChild.paddingTop, tallestWTop);
					tallestWBottom = Math.max(scrollChild.height + scrollChild.paddingBottom, tallestWBottom);
					tallestWBoth = Math.max(scrollChild.height + scrollChild.paddingBottom + scrollChild.paddingTop, tallestWBoth);
				}
				if (first && tallest > 0) {
					first = false;
					prevBottomEdgeNoPadding = tallest;
					prevBottomEdgeWPadding = tallestWBottom;
				} else if (tallest > 0) {
					prevBottomEdgeNoPadding = prevBottomEdgeWPadding + tallestWTop;
					prevBottomEdgeWPadding += tallestWBoth;
				}
			}

		}
		scrollParent.height = prevBottomEdgeNoPadding;
		scrollParent.heightDirty = false;
	}

}
