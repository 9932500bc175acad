/*
 * Shows a dog's rest progress as a row of eight pillow icons, filled according to the rest points
 * modulo eight, with two text labels centred over the second and eighth pillows. Children are the
 * eight pillow slots at indices 0 to 7 followed by the two labels, an order that setRestPoints and
 * setShowMilestoneLabels rely on.
 */
package com.df.dogsledsaga.display.displayables.special;

import com.badlogic.gdx.graphics.Color;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.spritebatch.DSSBatch;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.managers.GameStrings;

public class RestBar extends NestedSprite{
	static final Color lightColor = CommonColor.FATIGUE_LIGHT_COLOR.get();
	static final Color deepColor = CommonColor.FATIGUE_DEEP_COLOR.get();
	
	boolean valid;

	final Sprite emptyPillow;
	final Sprite fullPillow;
	public RestBar(DogData dogData){
		this();
		setFromDogData(dogData);
	}
		
	public RestBar(){
		super();
		
		emptyPillow = DogSledSaga.instance.atlasManager.createSprite("rest-bar-icon-empty");
		fullPillow = DogSledSaga.instance.atlasManager.createSprite("rest-bar-icon-full");

		float lightLabelX = 0, deepLabelX = 0;
		Text lightLabel = new Text(GameStrings.get("rest-bar.light-label"), Font.TEMPESTA);
		lightLabel.setColor(lightColor);
		Text deepLabel = new Text(GameStrings.get("rest-bar.deep-label"), Font.TEMPESTA);
		deepLabel.setColor(deepColor);
		
		for (int i = 0; i < 8; i++) {
			// The width so far becomes the next x, placing each pillow after the previous one.
			float x = getWidth();
			float y = 0;
			
			if(i == 1) lightLabelX = (int)((fullPillow.getWidth() - lightLabel.getWidth())/2f) + x + 1;
			if(i == 7) deepLabelX = (int)((fullPillow.getWidth() - deepLabel.getWidth())/2f) + x + 1;
			addSprite(emptyPillow, x, y);
		}
		float labelY = fullPillow.getHeight() + 1;
		addSprite(lightLabel, lightLabelX, labelY);
		addSprite(deepLabel, deepLabelX, labelY);
	}

	/**
	 * Sets the number of filled pillows based on a DogData object.
	 */
	public void setFromDogData(DogData dogData){
		setRestPoints(dogData.fatigueRemovalPts);
	}
	/**
	 * Sets the filled pillows based on the number of points of rest.
	 */
	public void setRestPoints(int fatigueRemovalPts) {
		// Wraps every 8 points: 10 fills 2 pillows and 8 fills none.
		int filledCount = fatigueRemovalPts % 8; //loops
		
		for (int i = 0; i < 8; i++) {
			// Replaces child i; the same full and empty sprites are reused in every slot.
			setSprite(i, i < filledCount ? fullPillow : emptyPillow);
		}
		valid = true;
	}
	
	@Override
	public void draw(DSSBatch spriteBatch, float alphaModulation) {
		// A bar never given points is drawn with every pillow empty.
		if(!valid) setRestPoints(0);
		
		super.draw(spriteBatch, alphaModulation);
	}
	
	public void setShowMilestoneLabels(boolean showMilestoneLabels){
		int offset = 1;
		// The last two children are the light and deep labels added in the constructor.
		setSpriteVisible(getChildCount() - offset, showMilestoneLabels);
		setSpriteVisible(getChildCount() - 1 - offset, showMilestoneLabels);
	}
}
