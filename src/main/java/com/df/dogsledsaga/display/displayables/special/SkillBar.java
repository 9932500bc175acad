/*
 * Draws a segmented skill bar: a frame, a background in the current level's colour, slot dividers,
 * a fill in the next level's colour covering the earned points, and a thin experience strip,
 * optionally with a level and points text row and a cap and experience text row. Most setters
 * store a value and clear layoutValid only when it changes; updateLayout then rebuilds all
 * children on the next draw or size query. setFromDogData converts a dog's raw skill points and
 * cap experience into these per-level values.
 */
package com.df.dogsledsaga.display.displayables.special;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.spritebatch.DSSBatch;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.managers.GameStrings;
import com.df.dogsledsaga.utils.DogDataUtils;

public class SkillBar extends NestedSprite{
	//colors
	private static final Color lineColor = Color.valueOf("5c5a58");
	private static final Color insetColor = new Color(lineColor.r, lineColor.g, lineColor.b, 0.5f);
	private static final Color emptyColor = Color.valueOf("808080");
	private static final Color lvl1Color = Color.valueOf("93bd81");
	private static final Color lvl2Color = Color.valueOf("e0d967");
	private static final Color lvl3Color = Color.valueOf("e7b257");
	private static final Color lvl4Color = Color.valueOf("c290da");
	private static final Color expColor = Color.valueOf("ffffff");
	
	private static final Color textColor = Color.valueOf("3b4349");

	private static final Color capTextColor = Color.WHITE.cpy();
	private static final Color capTextOutlineColor = Color.GRAY.cpy();
	
	public static final int DEFAULT_W = 64;
	public static final int DEFAULT_H = 7;
	
	int w = DEFAULT_W;
	int h = DEFAULT_H;
	int lvl = 0;
	int pts;
	/**
	 * Starts at the level-1 point count so the bar has slots before any data is set.
	 */
	int ptsSlots = DogDataUtils.getPtsForSkillLevel(1);
	int exp;
	int expRange;
	int lvlCap = 1;
	boolean showText = true;
	boolean showCapText = false;
	
	Quad mainQuad = new Quad(1, 1, lineColor);
	/**
	 * These initial colours match setLevel's default branch, since setLevel only recolours when
	 * lvl changes from its starting 0.
	 */
	Quad bgQuad = new Quad(1, 1, emptyColor);
	Quad insetQuad = new Quad(1, 1, insetColor);
	Quad fillQuad = new Quad(1, 1, lvl1Color);
	Quad expQuad = new Quad(1, 1, expColor);
	Quad lineQuad = new Quad(1, 1, lineColor);
	
	Text lvlText = new Text(GameStrings.get("skill-bar.level", String.valueOf(0)), Font.TEMPESTA);
	Text ptsText;
	Text capText;
	Text expText;
	
	boolean layoutValid;
	
	public SkillBar() {
		super();
		lvlText.setColor(textColor);
		ptsText = new Text("0/" + ptsSlots, Font.TEMPESTA);
		ptsText.setColor(textColor);
		capText = new Text(GameStrings.get("skill-bar.cap", String.valueOf(0)), Font.TEMPESTA);
		capText.setColor(capTextColor);
		capText.setOutlineColor(capTextOutlineColor);
		capText.setOutline(true);
		expText = new Text(GameStrings.get("skill-bar.xp-text", String.valueOf(0), String.valueOf(expRange)), Font.TEMPESTA);
		expText.setColor(capTextColor);
		expText.setOutlineColor(capTextOutlineColor);
		expText.setOutline(true);
	}
	public SkillBar(DogData dogData) {
		this();
		setFromDogData(dogData);
	}
	
	public void setFromDogData(DogData dogData){
		int skillPoints = dogData.skillPoints;
		int capExp = dogData.skillCapExp;
		
		int capLevel = DogDataUtils.getSkillCap(capExp);
		int skillLevel = DogDataUtils.getSkillLevel(skillPoints);
		
		// The shown level stays below the cap: with cap level 2 and skill level 3, the bar shows
		// level 1.
		int levelShown = Math.min(capLevel-1, skillLevel);
		int currentLevelPoints = DogDataUtils.getPtsForSkillLevel(levelShown);
		int nextLevelPoints = DogDataUtils.getPtsForSkillLevel(levelShown+1);
		
		// At cap level 4 the next cap equals the current one, so expRange becomes 0 and no
		// experience strip is drawn.
		boolean canLevelUp = capLevel < 4;
		int currentCapExp = DogDataUtils.getPtsForSkillCap(capLevel);
		int nextCapExp = canLevelUp ? DogDataUtils.getPtsForSkillCap(capLevel + 1) : currentCapExp;

		setLevel(levelShown);
		// Points and slots are relative to the shown level: points past its threshold, out of the
		// points between it and the next level.
		setPoints(Math.max(skillPoints - currentLevelPoints, 0));
		setPointsSlots(nextLevelPoints - currentLevelPoints);
		setLvlCap(capLevel);
		setExp(Math.max(capExp - currentCapExp, 0));
		setExpRange(nextCapExp - currentCapExp);
	}

	public void setLevel(int lvl){
		if(lvl != this.lvl) {
			layoutValid = false;
			// The background takes the current level's colour and the fill the next one; any level
			// outside 1 to 3 uses the empty background and level-1 fill.
			switch(lvl) {
			case 1:
				bgQuad.setColor(lvl1Color);
				fillQuad.setColor(lvl2Color);
				break;
			case 2:
				bgQuad.setColor(lvl2Color);
				fillQuad.setColor(lvl3Color);
				break;
			case 3:
				bgQuad.setColor(lvl3Color);
				fillQuad.setColor(lvl4Color);
				break;
			default:
				bgQuad.setColor(emptyColor);
				fillQuad.setColor(lvl1Color);
				break;
			}
		}
		this.lvl = lvl;
	}
	public void setPoints(int pts){
		if(pts != this.pts) layoutValid = false;
		this.pts = pts;
	}
	public void setPointsSlots(int slots){
		if(slots != ptsSlots) layoutValid = false;
		ptsSlots = slots;
	}
	
	private void updateLayout(){
		// Rounds the width down so slots divide it evenly, plus 2 for the frame, with ptsSlots at
		// least 1; for w 64 and 5 slots, 63 / 5 = 12, 12 * 5 + 2 = 62, so barW is 60 and slotW is
		// 61 / 5 = 12.
		int w = (int)((float)(this.w - 1) / ptsSlots) * ptsSlots + 2;
		int barW = w - 2, barH = h - 2;
		boolean needsExpBar = expRange > 0 && exp > 0;
		boolean needsFillBar = pts > 0;
		mainQuad.setScale(w, h);
		bgQuad.setScale(barW, barH);
		lineQuad.setScale(1, barH);
		insetQuad.setScale(barW, 1);
		int slotW = (int)((float)(barW + 1) / ptsSlots);
		clearChildren();
		// Rows stack at increasing y: the cap row, then the text row, then the bar, each text row
		// only when enabled.
		int rowBottom = 0;
		if(showCapText) {
			boolean maxCap = lvlCap == 4;
			capText.setString(maxCap 
					? GameStrings.get("skill-bar.cap-max", String.valueOf(lvlCap))
					: GameStrings.get("skill-bar.cap", String.valueOf(lvlCap)));
			expText.setString(maxCap ? ""
					: GameStrings.get("skill-bar.xp-text", String.valueOf(exp), String.valueOf(expRange)));
			addSprite(capText, 1, rowBottom);
			addSprite(expText, w - expText.getWidth() - 1, rowBottom);
			rowBottom += (int)(capText.getHeight() + 3);
		}
		if(showText) {
			int lvlForText = lvl;
			// A full bar reads as the next level; negative points above level 0 read as the
			// previous one.
			if(pts == ptsSlots) lvlForText++;
			else if(pts < 0 && lvl > 0) lvlForText--;
			lvlText.setString(GameStrings.get("skill-bar.level", String.valueOf(lvlForText)));
			ptsText.setString(GameStrings.get("skill-bar.pts", String.valueOf(pts), String.valueOf(ptsSlots)));
			// Drops the label from the points text when the two texts together would not fit
			// within w minus 4.
			if(lvlText.getWidth() + ptsText.getWidth() >= w - 2 - 2) {
				ptsText.setString(GameStrings.get("skill-bar.pts-no-label", String.valueOf(pts), String.valueOf(ptsSlots)));
			} 
			addSprite(lvlText, 1, rowBottom);
			addSprite(ptsText, w - ptsText.getWidth() - 1, rowBottom);
			rowBottom += (int)(lvlText.getHeight() + 1);
		}
		addSprite(mainQuad, 0, rowBottom);
		addSprite(bgQuad, 1, rowBottom+1);
		// One-pixel, half-opacity strip along the bar's far edge from rowBottom.
		addSprite(insetQuad, 1, rowBottom+1+barH-1);
		if(needsFillBar) addSprite(fillQuad, 1, rowBottom+1);
		int slotEdge = 1;
		int lastSlot = ptsSlots - 1;
		// Draws ptsSlots - 1 dividers; with 12-pixel slots they fall at x 12, 24, 36 and 48, and
		// when i + 1 equals pts the fill is cut at that divider, so 2 points give a fill width of
		// 24.
		for (int i = 0; i < lastSlot; i++) {
			slotEdge += slotW ;
			addSprite(lineQuad, slotEdge - 1, rowBottom+1);
			if(needsFillBar && (i+1) == pts) fillQuad.setScale(slotEdge - 1, barH);
		}
		// Only a full bar spans the whole width, since the loop stops before the last slot.
		if(needsFillBar && pts == ptsSlots) {
			fillQuad.setScale(barW, barH);
		}
		if(needsExpBar) {
			// exp 30 of range 120 gives ratio 0.25, which with barW 60 makes a 15 pixel strip.
			float expScale = Range.clamp((float)exp/expRange);
			expQuad.setScale(barW*expScale, 1);
			addSprite(expQuad, 1, rowBottom+1);
		}
		
		layoutValid = true;
	}
	
	public void setW(int w) {
		this.w = w;
	}
	public void setH(int h) {
		this.h = h;
	}
	
	@Override
	public float getWidth() {
		if(!layoutValid) updateLayout();
		return super.getWidth();
	}
	
	@Override
	public float getHeight() {
		if(!layoutValid) updateLayout();
		return super.getHeight();
	}
	
	@Override
	public Rectangle getBoundingRectangle() {
		if(!layoutValid) updateLayout();
		return super.getBoundingRectangle();
	}
	
	@Override
	public void draw(DSSBatch spriteBatch, float alphaModulation) {
		if(!layoutValid) updateLayout();
		super.draw(spriteBatch, alphaModulation);
	}
	
	public void setExp(int exp) {
		if(exp != this.exp) layoutValid = false;
		this.exp = exp;
	}
	public void setExpRange(int expRange) {
		if(expRange != this.expRange) layoutValid = false;
		this.expRange = expRange;
	}
	public void setShowText(boolean showText) {
		this.showText = showText;
	}
	public void setShowCapText(boolean showCapText) {
		this.showCapText = showCapText;
	}
	public void setLvlCap(int lvlCap) {
		if(lvlCap != this.lvlCap) layoutValid = false;
		this.lvlCap = lvlCap;
	}
}
