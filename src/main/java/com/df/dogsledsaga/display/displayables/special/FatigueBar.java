/*
 * Draws a dog's fatigue as two side-by-side sections of slots, light fatigue on the left and deep
 * fatigue on the right. Each section shows slotCount slots, filled from index 0. The layout is
 * rebuilt lazily: each setter marks it invalid when a value changes, and size queries, slot
 * queries and draw call updateLayout first. Slot sizes come from the total width and height and
 * the column count. Child sprites are added light slots first and then deep slots, so slot indices
 * 0 to slotCount-1 are light and the rest are deep.
 */
package com.df.dogsledsaga.display.displayables.special;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.NinePatch;
import com.df.dogsledsaga.display.spritebatch.DSSBatch;

public class FatigueBar extends NestedSprite {
	private static final int MIN_TOTAL_H = 8,
			MIN_TOTAL_W = 40,
			DEFAULT_TOTAL_W = 66,
			DEFAULT_TOTAL_H = 12,
			SLOT_GAP_X = 1,
			SLOT_GAP_Y = 1,
			SECTION_GAP_X = 2;

	/**
	 * Each patch object is passed to addSprite for every slot of its kind.
	 */
	NinePatch lightSlot = new NinePatch(DogSledSaga.instance.
			atlasManager.
			findRegion("light-fatigue-slot"), 1, 1, 1, 1),
		deepSlot = new NinePatch(DogSledSaga.instance.
			atlasManager.
			findRegion("deep-fatigue-slot"), 1, 1, 1, 1),
		lightFill = new NinePatch(DogSledSaga.instance.
			atlasManager.
			findRegion("light-fatigue-fill"), 2, 2, 2, 3),
		deepFill = new NinePatch(DogSledSaga.instance.
			atlasManager.
			findRegion("deep-fatigue-fill"), 2, 2, 2, 3);

	int totalW = DEFAULT_TOTAL_W, totalH = DEFAULT_TOTAL_H;
	int slotCount = 3, lightSlotsFilled, deepSlotsFilled;
	boolean layoutValid;

	public FatigueBar() {}

	public FatigueBar(DogData dogData) {
		this();
		setFromDogData(dogData);
	}

	public void setFromDogData(DogData dogData) {
		setSlotCount(dogData.fatigueCap);
		setLightSlotsFilled(dogData.lightFatigue);
		setDeepSlotsFilled(dogData.deepFatigue);
		updateLayout();
	}

	/**
	 * Slot counts of 3, 5 and 6 use three columns; every other count uses four.
	 */
	private int getCols() {
		switch(slotCount) {
			case 3: case 5: case 6:
				return 3;
			default:
				return 4;
		}
	}

	/**
	 * Splits the width, minus the section gap and the gaps between columns in both sections, over
	 * two sections' worth of columns. With 66 wide and 3 columns: (66 - 2 - 4) / 6 = 10. With 4
	 * columns: (66 - 2 - 6) / 8 = 7.25, which becomes 7.
	 */
	private int getSlotW() {
		int cols = getCols();
		return (int)Math.floor((totalW - SECTION_GAP_X - (cols-1)*SLOT_GAP_X*2)/(float)(cols*2));
	}

	/**
	 * Up to four slots use one row: 12 - 1 = 11. From five slots there are two rows: floor((12 - 1
	 * - 1) / 2) = 5.
	 */
	private int getSlotH() {
		if(slotCount < 5) {
			return totalH - SLOT_GAP_Y;
		}
		return (int)Math.floor((totalH - SLOT_GAP_Y - 1)/2f);
	}

	public void setSlotCount(int capacity) {
		if(capacity != slotCount) {
			layoutValid = false;
		}
		slotCount = capacity;
	}

	public void setLightSlotsFilled(int count) {
		if(lightSlotsFilled != count) {
			layoutValid = false;
		}
		lightSlotsFilled = count;
	}

	public void setDeepSlotsFilled(int count) {
		if(deepSlotsFilled != count) {
			layoutValid = false;
		}
		deepSlotsFilled = count;
	}

	public float getWidth() {
		if(!layoutValid) {
			updateLayout();
		}
		return super.getWidth();
	}

	/**
	 * Returns the configured total height rather than the height the children span.
	 */
	public float getHeight() {
		if(!layoutValid) {
			updateLayout();
		}
		return totalH;
	}

	/**
	 * Any index outside the children gives 0 instead of failing.
	 */
	public float getSlotX(int index) {
		if(!layoutValid) {
			updateLayout();
		}
		if(Range.check(index, 0, getChildCount()-1)) {
			return getSpriteX(index);
		}
		return 0;
	}

	/**
	 * Values below 40 are logged and raised to 40. setTotalH does the same with a minimum of 8.
	 */
	public void setTotalW(int totalW) {
		if(totalW < MIN_TOTAL_W) {
			Gdx.app.debug("FatigueBar", "tried to set to totalW lower than minimum!");
		}
		totalW = Math.max(MIN_TOTAL_W, totalW);
		if(totalW != this.totalW) {
			layoutValid = false;
		}
		this.totalW = totalW;
	}

	public void setTotalH(int totalH) {
		if(totalH < MIN_TOTAL_H) {
			Gdx.app.debug("FatigueBar", "tried to set to totalH lower than minimum!");
		}
		totalH = Math.max(MIN_TOTAL_H, totalH);
		if(totalH != this.totalH) {
			layoutValid = false;
		}
		this.totalH = totalH;
	}

	public Rectangle getBoundingRectangle() {
		if(!layoutValid) {
			updateLayout();
		}
		return super.getBoundingRectangle();
	}

	public void draw(DSSBatch batcher, float parentAlpha) {
		if (!layoutValid) {
			updateLayout();
		}
		super.draw(batcher, parentAlpha);
	}

	public void updateLayout() {
		int w = getSlotW(), h = getSlotH();

		// Setup the width and height of the NinePatches that comprise the fatigue bar
		lightSlot.setMiddleWidth((int)(w - lightSlot.getLeftWidth()
			- lightSlot.getRightWidth()));
		lightSlot.setMiddleHeight((int)(h - lightSlot.getBottomHeight()
			- lightSlot.getTopHeight()));
		deepSlot.setMiddleWidth((int)(w - deepSlot.getLeftWidth()
			- deepSlot.getRightWidth()));
		deepSlot.setMiddleHeight((int)(h - deepSlot.getBottomHeight()
			- deepSlot.getTopHeight()));
		lightFill.setMiddleWidth((int)(w - lightFill.getLeftWidth()
			- lightFill.getRightWidth()));
		// Fill patches are one pixel taller than empty slots.
		lightFill.setMiddleHeight((int)((h + 1) - lightFill.getBottomHeight()
			- lightFill.getTopHeight()));
		deepFill.setMiddleWidth((int)(w - deepFill.getLeftWidth()
			- deepFill.getRightWidth()));
		deepFill.setMiddleHeight((int)((h + 1) - deepFill.getBottomHeight()
			- deepFill.getTopHeight()));

		clearChildren();
		int cols = getCols();
		int i = 0;

		// Add the light fatigue NinePatches
		for(; i < slotCount; i++) {
			int x = (i % cols) * (w + SLOT_GAP_X);
			int y = 0;
			// With more than four slots, the first cols indices go on the upper row and the rest
			// on the lower row.
			if(slotCount > 4 && i < cols) {
				y = h + SLOT_GAP_Y;
			}
			if (i < lightSlotsFilled) {
				addSprite(lightFill, x, y);
			} else {
				addSprite(lightSlot, x, y);
			}
		}

		// The deep section starts after the light section's resulting width plus the section gap.
		int xOffset = (int)(super.getWidth() + SECTION_GAP_X);

		// Add the deep fatigue NinePatches
		for(i = 0; i < slotCount; i++) {
			int x = (i % cols) * (w + SLOT_GAP_X);
			int y = 0;
			if(slotCount > 4 && i < cols) {
				y = h + SLOT_GAP_Y;
			}
			if (i < deepSlotsFilled) {
				addSprite(deepFill, x + xOffset, y);
			} else {
				addSprite(deepSlot, x + xOffset, y);
			}
		}
		layoutValid = true;
	}

	/**
	 * Only the alpha is applied, and only to the children present at the time of the call. The RGB
	 * components are ignored.
	 */
	@Override
	public void setColor(Color color) {
		for(Child child: childArray) {
			child.displayable.setAlpha(color.a);
		}
	}

	/**
	 * Fills light slots before deep slots, and fatigue beyond both is dropped. With 3 slots, light
	 * at 2 and deep at 0, adding 3 gives light 3 and deep 2.
	 */
	public void incrementFatigue(int fatigueAdded) {
		int count = 0;
		while(count < fatigueAdded) {
			if(lightSlotsFilled < slotCount) {
				setLightSlotsFilled(lightSlotsFilled+1);
			} else if (deepSlotsFilled < slotCount) {
				setDeepSlotsFilled(deepSlotsFilled+1);
			}
			count++;
		}
	}

	/**
	 * Returns a child index across both sections, capped at the last slot. With 3 slots, full
	 * light and 1 deep this gives 4; with both full, 6 is capped to 5.
	 */
	public int getNextEmptySlotIndex() {
		return (lightSlotsFilled < slotCount) ? lightSlotsFilled
				: Range.limit(slotCount + deepSlotsFilled, 0, slotCount*2 - 1);
	}

	/**
	 * Runs the incrementFatigue rules on local copies without changing the bar. With 3 slots,
	 * light 2, deep 0 and 2 added, light becomes 3 and deep 1, giving index 4.
	 */
	public int getNextEmptySlotIndex(int tempFatigueAdded) {
		int light = lightSlotsFilled, deep = deepSlotsFilled;
		int count = 0;
		while(count < tempFatigueAdded) {
			if(light < slotCount) {
				light++;
			} else if (deep < slotCount) {
				deep++;
			}
			count++;
		}
		if(light >= slotCount) {
			light = Range.limit(slotCount + deep, 0 , slotCount*2 - 1);
		}
		return light;
	}
}
