/*
 * Shows one reusable info popup for a dog on the assignment screen and hides it once that dog
 * leaves the list it was opened from. initialize creates a single tagged entity with a hidden
 * display. showPopup fills that entity with the dog's info sprite and places it, and clear hides
 * it again. Each frame, processSystem checks the shown dog against the assignment cache.
 */
package com.df.dogsledsaga.systems.menu.regimen;

import com.artemis.BaseSystem;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.systems.menu.kennel.KennelDogInfoPopupSystem;
import com.df.dogsledsaga.systems.renderers.SpriteRenderSystem;

@Wire
public class DogAssignPopupSystem extends BaseSystem {
	ComponentMapper<Display> dMapper;
	ComponentMapper<Position> pMapper;
	
	TagManager tagManager;
	KennelDogInfoPopupSystem dogInfoPopupSystem;
	DogAssignConfigSystem dogAssignConfigSystem;
	
	private static final String POPUP_TAG = "DogAssignPopup";
	/**
	 * -1 means no popup is shown; any other value identifies the caller's element that opened it.
	 */
	private int elementID = -1;
	boolean inActiveDogCol;
	DogData dogData;
	int x, y;
	
	@Override
	protected void initialize() {
		createEntity();
	}
	
	private int createEntity() {
		int id = world.create();
		EntityEdit e = world.edit(id);
		e.create(Position.class);
		e.create(Display.class).visible = false;
		tagManager.register(POPUP_TAG, id);
		return id;
	}

	@Override
	protected void processSystem() {
		// Hide the popup once its dog is no longer shown in its column
		if (elementID != -1) {
			if (inActiveDogCol) {
				// In the selected-row column, a dog beyond the first getSlotCount(0) entries also
				// closes the popup.
				int index = dogAssignConfigSystem.getDogIDsForRow().indexOf(dogData.id);
				if (index == -1 || index >= dogAssignConfigSystem.getSlotCount(0)) {
					clear();
				}
			} else {
				if (!dogAssignConfigSystem.getOtherDogIDs().contains(dogData.id)) {
					clear();
				}
			}
		}
	}
	
	public void clear() {
		dMapper.get(tagManager.getEntity(POPUP_TAG)).visible = false;
		dogData = null;
		elementID = -1;
	}
	
	public void showPopup(boolean inActiveDogCol, int elementID, DogData dogData, int x, int y) {
		this.inActiveDogCol = inActiveDogCol;
		this.elementID = elementID;
		this.dogData = dogData;
		this.x = x;
		this.y = y;
		
		Entity e = tagManager.getEntity(POPUP_TAG);
		Display display = dMapper.get(e);
		Position position = pMapper.get(e);
		
		NestedSprite ns = 
				dogInfoPopupSystem.getInfoPopupForDog(dogData, inActiveDogCol ? KennelDogInfoPopupSystem.ArrowDir.LEFT : KennelDogInfoPopupSystem.ArrowDir.RIGHT);
		display.displayable = ns;
		display.z = ZList.UI_F;
		display.visible = true;
		
		world.getSystem(SpriteRenderSystem.class).moveZ(e.getId(), ZList.UI_F);
		
		// Active-column popups open to the right of x with a left arrow, while others sit to its
		// left with a 6-pixel gap: x 100 and width 40 give 54. The popup is centred on y: y 80 and
		// height 30 give 65.
		if (inActiveDogCol) {
			position.x = x;
		} else {
			position.x = x - ns.getWidth() - 6;
		}
		position.y = (int)(y - ns.getHeight() / 2f);
	}
	
	public void hidePopup(int elementID) {
		// Matching the element stops a late hide from an old element from closing a popup that
		// another element opened.
		if (this.elementID == elementID) {
			clear();
		}
	}
}
