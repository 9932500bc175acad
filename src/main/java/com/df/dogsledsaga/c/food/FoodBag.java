/*
 * Holds the food bag's counters and its icon. The capacity constructor starts the bag full and
 * builds one NestedSprite per slot: a shadow, then an outline and a bone, both offset by (2, 2).
 * The bone uses "stock-bone-xmas" when DateUtils.isXmas holds for the saved team data. The slots
 * are laid into fullNS 28 units apart. Queued additions and removals, their timers and the flash
 * flags are left for other code to drive.
 */
package com.df.dogsledsaga.c.food;

import com.artemis.Component;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.LightingScheme.LightLayer;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.utils.DateUtils;

public class FoodBag extends Component {
	public static final float ADDITION_INTERVAL = 0.15f, REMOVAL_INTERVAL = 1 / 3f;
	public static final Color shadowColorFull = new Color(0.36f, 0.36f, 0.36f, 1), shadowColorEmpty = new Color(0.5f, 0.5f, 0.5f, 1),
			shadowColorRed = new Color(191 / 255f, 115 / 255f, 115 / 255f, 1);
	public static final Color outlineColorFull = new Color(0.88f, 0.88f, 0.88f, 1), outlineColorEmpty = new Color(0.67f, 0.67f, 0.67f, 1);
	
	// **************************** CHANGEABLE FIELDS *******************************************

	public float visibleStateTime = 10, restingY = 6, additionTimer, removalTimer;
	public int capacity, count;
	public boolean unlimited, visible, hide, emptyFlashActivated, emptyFlash;
	public int additionsQueued, removalsQueued, indexToRemove;
	public Array<NestedSprite> slotNSArray;
	public NestedSprite fullNS; // NestedSprite aggregation of all slots
	
	/**
	 * The no-arg constructor leaves slotNSArray and fullNS null, so only the capacity constructor
	 * yields a drawable bag.
	 */
	public FoodBag() {
	}
	
	public FoodBag(int capacity) {
		this.capacity = capacity;
		this.count = capacity;
		slotNSArray = new Array<>(capacity);
		
		// FoodBag icon: Array of Nested Sprites each representing one slot
		boolean isXmas = DateUtils.isXmas(SaveDataManager.get().getTeamData());
		fullNS = new NestedSprite();
		
		for (int i = 0; i < capacity; i++) {
			NestedSprite ns = new NestedSprite();
			Sprite shadow = DogSledSaga.instance.atlasManager.createSprite("stock-bone-shadow", LightLayer.NONE);
			shadow.setColor(shadowColorFull);
			ns.addSprite(shadow);
			Sprite outline = DogSledSaga.instance.atlasManager.createSprite("stock-bone-outline", LightLayer.NONE);
			outline.setColor(outlineColorFull);
			ns.addSprite(outline, 2, 2);
			Sprite bone = DogSledSaga.instance.atlasManager.createSprite(isXmas ? "stock-bone-xmas" : "stock-bone", LightLayer.NONE);
			ns.addSprite(bone, 2, 2);
			// Slot i sits at x = i * 28, so a capacity of 3 puts slots at 0, 28 and 56.
			fullNS.addSprite(ns, i * 28, 0);
			slotNSArray.add(ns);
		}
	}
}
