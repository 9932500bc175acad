/*
 * Does per-frame upkeep for every DogBox entity: keeps attached entities' z in step with the box,
 * counts hovered boxes, and enables or hides the box's button and attached entities by lineup
 * mode, hidden and grabbed state. It owns the shared DogBoxOverseer. begin resets the hover count
 * and clears a grab flagged for drop, process accumulates over the boxes, and end turns the totals
 * into the cursor's state, forceOn and allowFade. Removing a box deletes its still-active attached
 * entities and decrements the incapacitated count for incapacitated lineup boxes. It also opens
 * the three-card dog layout and can select a lineup box's button through a one-shot Update entity.
 */
package com.df.dogsledsaga.systems.menu.prerace;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.systems.IteratingSystem;
import com.artemis.utils.ImmutableBag;
import com.artemis.utils.IntBag;
import com.df.dfgdxshared.components.Update;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.menu.prerace.DogBox;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.c.ui.Cursor;
import com.df.dogsledsaga.controllers.InputType;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.screenlayout.supportpack.DogCardThreeSupportPack;
import com.df.dogsledsaga.systems.menu.dogcard.DogDataListenerSystem;
import com.df.dogsledsaga.systems.renderers.SpriteRenderSystem;
import com.df.dogsledsaga.systems.ui.ButtonsSystem;

@Wire
public class DogBoxSystem extends IteratingSystem {
	DogCardThreeSupportPack dogCardThreeSupportPack = new DogCardThreeSupportPack();
	
	ComponentMapper<DogBox> dbMapper;
	ComponentMapper<Display> dMapper;
	ComponentMapper<Button> bMapper;
	
	ButtonsSystem buttonsSystem;
	
	private Cursor cursor;
	private final DogBox.DogBoxOverseer overseer = new DogBox.DogBoxOverseer();
			
	public DogBoxSystem() {
		super(Aspect.all(DogBox.class));
		dogCardThreeSupportPack.setButtonLayer(1);
	}
	
	@Override
	protected void begin() {
		// The cursor is fetched once through the tag named after the Cursor class, so the tagged
		// entity must exist when this system first runs.
		if (cursor == null) {
			cursor = world.getSystem(TagManager.class).getEntity(Cursor.class.getSimpleName()).getComponent(Cursor.class);
		}
		overseer.hoveredDogBoxCount = 0;
		// A drop request still pending from the previous frame ends the grab here.
		if (overseer.dropDogBox) {
			overseer.grabbedDogBox = null;
			overseer.dropDogBox = false;
		}
	}

	@Override
	protected void process(int e) {
		DogBox dogBox = dbMapper.get(e);
		
		// set z for box and attached objects
		SpriteRenderSystem srs = world.getSystem(SpriteRenderSystem.class);
		ZList z = dMapper.get(e).z;
		// Only attached entities whose z already equals the box's z are moved along with it.
		srs.moveZ(e, z);
		for (int j = 0; j < dogBox.attachedEntitiesIDs.size; j++) {
			int id = dogBox.attachedEntitiesIDs.get(j);
			if (dMapper.has(id) && dMapper.get(id).z.equals(z)) {
				srs.moveZ(id, z);
			}
		}
		
		// gather overseer-wide info
		if (DogSledSaga.inputListener.getLatestInputType() == InputType.BUTTON) {
			// TODO stop hover
		}
		if (dogBox.hovered) {
			overseer.hoveredDogBoxCount++;
		}
		
		// show and hide buttons
		boolean enableButton = !dogBox.hide && overseer.lineupMode == dogBox.inLineup; 
		// Attached buttons and sprites also switch off while the box is grabbed, and the box
		// itself is hidden while grabbed in either mode.
		boolean enableExtraButtons = !dogBox.grabbed && enableButton; 
		boolean visible = !dogBox.grabbed;
		if (bMapper.has(e)) {
			bMapper.get(e).action.setEnabled(enableButton);
		}
		for (int i = 0; i < dogBox.attachedEntitiesIDs.size; i++) {
			int attachedEntityID = dogBox.attachedEntitiesIDs.get(i);
			Entity attachedEntity = world.getEntity(attachedEntityID);
			if (bMapper.has(attachedEntity)) {
				bMapper.get(attachedEntity).enabled = enableExtraButtons;
			}
			if (dMapper.has(attachedEntity)) {
				dMapper.get(attachedEntity).visible = enableExtraButtons;
			}
		}
		dMapper.get(e).visible = visible;
	}
	
	@Override
	protected void end() {
		// The checks run in priority order: outside lineup mode the cursor is always POINT;
		// otherwise it uses the grabbed box's own cursorState, then MOVE if any box is hovered,
		// and otherwise POINT.
		if (cursor != null) {
			if (!overseer.lineupMode) {
				cursor.state = Cursor.State.POINT;
			} else if (overseer.grabbedDogBox != null) {
				cursor.state = overseer.grabbedDogBox.cursorState;
			} else if (overseer.hoveredDogBoxCount > 0) {
				cursor.state = Cursor.State.MOVE;
			} else if (overseer.hoveredDogBoxCount == 0) {
				cursor.state = Cursor.State.POINT;
			}
			cursor.forceOn = overseer.lineupMode && overseer.grabbedDogBox != null; // keep visible while dragging
			cursor.allowFade = overseer.lineupMode && overseer.grabbedDogBox == null; // don't allow fading while dragging
		}
	}

	@Override
	protected void removed(int e) {
		DogBox dogBox = dbMapper.get(e);
		for (int i = 0; i < dogBox.attachedEntitiesIDs.size; i++) {
			// Each attached entity is checked for being active first, so one that was already
			// deleted is skipped.
			if (world.getEntityManager().isActive(dogBox.attachedEntitiesIDs.get(i))) {
				world.getEntity(dogBox.attachedEntitiesIDs.get(i)).deleteFromWorld();
			}
		}
		// Undoes this box's share of incapCount, which applies only to boxes that were both
		// incapacitated and in the lineup.
		if (dogBox.incapacitated && dogBox.inLineup) {
			overseer.incapCount--;
		}
	}
	
	public DogBox.DogBoxOverseer getOverseer() {
		return overseer;
	}

	public void showDogCardsLayout(DogData dogData) {
		world.getSystem(DogDataListenerSystem.class).setDogDataEntity(dogData);
		dogCardThreeSupportPack.push(world);
	}
	
	/**
	 * Linear scan over the subscribed boxes; returns the first box with the dog's id, or -1.
	 */
	public int getDogBoxEntityByDogID(int dogID) {
		IntBag entityIds = getEntityIds();
		int entityId;
		for (int i = 0; i < entityIds.size(); i++) {
			entityId = entityIds.get(i);
			DogBox dogBox = dbMapper.get(entityId);
			if (dogBox.dogData.id == dogID) {
				return entityId;
			}
		}
		return -1;
	}
	
	/**
	 * Selection is deferred to a new entity's Update action. That action searches the lineup
	 * group, and once it finds the dog's box it unhovers the current button, makes the box's
	 * button current, hovered and not down, then deletes its own entity. Until it finds a match,
	 * the entity stays and the search repeats each time the action runs.
	 */
	public void setDraggedDogCardButtonSelected(int dogID) {
		final int buttonSetterEntityID = world.create();
		Update update = world.edit(buttonSetterEntityID).create(Update.class);
		update.action = new Update.Action() {
			@Override
			public void update(World world) {
				ImmutableBag<Entity> lineupDogBoxes = world.getSystem(GroupManager.class).getEntities("LineupDogBoxes");
				for (Entity e : lineupDogBoxes) {
					if (dbMapper.get(e).dogData.id == dogID) {
						Button button = bMapper.get(e);
						Button currentButton = buttonsSystem.getCurrentButton();
						if (currentButton != null) {
							currentButton.action.setHovered(false);
						}
						buttonsSystem.setCurrentButton(button);
						button.action.setDown(false);
						button.action.setHovered(true);
						world.delete(buttonSetterEntityID);
						break;
					}
				}
			}
		};
	}
}
