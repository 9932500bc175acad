/*
 * Builds the race details card for a RaceTrack as one NestedSprite. The card has a wood board with
 * a centered sign naming the start and end scenes, a winnings or qualifying line across the board,
 * and a light content box holding a three-by-three grid of race parameter sections.
 * createRaceDetailsCard calls createWoodPanelNS and nine private section builders. Each section
 * returns its own NestedSprite with icons at y 0 and a header-plus-value text at SECTION_TEXT_Y,
 * and the card places it at a grid offset. Every sprite is fetched from
 * DogSledSaga.instance.atlasManager, so that manager must exist before any call.
 */
package com.df.dogsledsaga.factories.menu;

import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.display.Text.HAlignment;
import com.df.dfgdxshared.display.Text.TextConfig;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.special.MoneyText;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.utils.ColorUtils;
import com.df.dogsledsaga.utils.StringUtils;

public class RaceDetailsCardFactory {
	
	/**
	 * Prefix for the atlas names of section icons; the team size and challenge sections write the
	 * same prefix out literally.
	 */
	private static final String PARAM_ICON_PREFIX = "race-param-icon-";
	private static final int WOOD_BOARD_W = 192;
	private static final int CONTENT_BOX_W = 181;
	private static final int CONTENT_BOX_H = 108;
	private static final int CONTENT_BOX_X = 6;
	/**
	 * 108 + 18 = 126, which puts the race sign 18 above the y where the wood board is placed.
	 */
	private static final int RACE_PANEL_Y = CONTENT_BOX_H + 18;
	private static final int RACE_PANEL_W = 102;
	private static final int RACE_PANEL_H = 33;
	private static final int SECTION_COL_1_X = 7;
	private static final int SECTION_COL_GAP = 59;
	private static final int SECTION_ROW_1_Y = 6;
	private static final int SECTION_ROW_GAP = 34;
	private static final int SECTION_TEXT_Y = 16;
	private static final int STANDARD_ICON_GAP = 17;

	public static NestedSprite createRaceDetailsCard(RaceTrack raceTrack) {
		NestedSprite ns = new NestedSprite();

		// Wood board bg.
		ns.addSprite(createWoodPanelNS(WOOD_BOARD_W, 3), 0, CONTENT_BOX_H);
		
		// Race sign shadow.
		Quad raceSignShadowQuad = new Quad(RACE_PANEL_W, RACE_PANEL_H, CommonColor.WOOD_SIGN_SHADOW.get());
		// The sign's x is (192 - 102) / 2 = 45, so the shadow sits at x 47, y 124, two units right
		// of and below the sign.
		ns.addSprite(raceSignShadowQuad, (WOOD_BOARD_W - RACE_PANEL_W)/2 + 2, RACE_PANEL_Y - 2);
		
		// Race sign background.
		Quad raceSignQuad = new Quad(RACE_PANEL_W, RACE_PANEL_H, CommonColor.WOOD_SIGN.get());
		ns.addSprite(raceSignQuad, (WOOD_BOARD_W - RACE_PANEL_W)/2, RACE_PANEL_Y);

		// Race sign text
		Text fromSceneText = new Text(raceTrack.startScene.getPresentableName(), Font.WESTA, HAlignment.CENTER);
		Text toText = new Text("to", Font.TEMPESTA, HAlignment.CENTER);
		Text toSceneText = new Text(raceTrack.endScene.getPresentableName(), Font.WESTA, HAlignment.CENTER);
		// All three lines are centered on x 96. The end scene gets the smallest y offset and the
		// start scene the largest, with "to" between them.
		ns.addSprite(toSceneText, WOOD_BOARD_W/2, RACE_PANEL_Y + 4);
		ns.addSprite(toText, WOOD_BOARD_W/2, RACE_PANEL_Y + 13);
		ns.addSprite(fromSceneText, WOOD_BOARD_W/2, RACE_PANEL_Y + 22);
		
		// Winnings.
		Color winningsColor = ColorUtils.createRGB255Color(213, 212, 212);
		Color winningsOutlineColor = ColorUtils.createRGB255Color(93, 91, 89);
		// In a qualifying race the label and value show the league number, and the winnings amount
		// is not shown.
		Text winningsLabelText = new Text(raceTrack.qualifying ? "Qualifying Race" : "1st place winnings:", Font.TEMPESTA, true);
		winningsLabelText.setColor(winningsColor);
		winningsLabelText.setOutlineColor(winningsOutlineColor);
		
		Text winningsValueText;
		if (raceTrack.qualifying) {
			winningsValueText = new Text("League " + raceTrack.league.getNumber(), Font.RONDA_BOLD, true);
			winningsValueText.setColor(winningsColor);
			winningsValueText.setOutlineColor(winningsOutlineColor);
		} else {
			// MoneyText takes the dollar-prefixed amount and only an outline flag, so the custom
			// fill and outline colors used for the plain Text values are not applied here.
			winningsValueText = new MoneyText("$" + raceTrack.winnings, Font.RONDA_BOLD);
			winningsValueText.setOutline(true);
		}
		// The label, a 4-unit gap and the value are centered as one block. With a label 80 wide
		// and a value 30 wide, winningsW is 114, the label goes at x 39 and the value at 39 + 80 +
		// 4 = 123.
		float winningsW = winningsLabelText.getWidth() + winningsValueText.getWidth() + 4;
		// Subtracting half of each text's height centers it vertically on CONTENT_BOX_H + 9 = 117;
		// the int casts truncate both coordinates.
		ns.addSprite(winningsLabelText, 
					(int)((WOOD_BOARD_W - winningsW) / 2), 
					(int)(CONTENT_BOX_H + 9 - winningsLabelText.getHeight() / 2));
		ns.addSprite(winningsValueText, 
					(int)((WOOD_BOARD_W - winningsW) / 2 + winningsLabelText.getWidth() + 4), 
					(int)(CONTENT_BOX_H + 9 - winningsValueText.getHeight() / 2));
		
		// Content box
		TextConfig sectionTextConfig = new TextConfig(Font.TEMPESTA);
		// One config, with its line height and grey font color, is shared by all nine section
		// texts built below.
		sectionTextConfig.lineHeight = 7;
		sectionTextConfig.fontColor = ColorUtils.createRGB255Color(93, 91, 89);
		
		Quad contentBG = new Quad(CONTENT_BOX_W, CONTENT_BOX_H, CommonColor.MENU_LIGHT_ENTITY.get());
		ns.addSprite(contentBG, CONTENT_BOX_X, 0);
		
		// Grid columns fall at x 13, 72 and 131. Rows fall at y 74, 40 and 6, so each row down has
		// a smaller y.
		ns.addSprite(createWeatherSectionNS(raceTrack, sectionTextConfig), 					CONTENT_BOX_X + SECTION_COL_1_X,	CONTENT_BOX_H - SECTION_ROW_GAP*1);
		ns.addSprite(createChallengeSectionNS(raceTrack, sectionTextConfig), 				CONTENT_BOX_X + SECTION_COL_1_X + SECTION_COL_GAP,	CONTENT_BOX_H - SECTION_ROW_GAP*1);
		ns.addSprite(createTeamSizeSectionNS(raceTrack, sectionTextConfig), 				CONTENT_BOX_X + SECTION_COL_1_X + SECTION_COL_GAP*2,CONTENT_BOX_H - SECTION_ROW_GAP*1);
		
		ns.addSprite(createLengthSectionNS(raceTrack, sectionTextConfig), 					CONTENT_BOX_X + SECTION_COL_1_X,	CONTENT_BOX_H - SECTION_ROW_GAP*2);
		ns.addSprite(createSnowQualitySectionNS(raceTrack, sectionTextConfig), 				CONTENT_BOX_X + SECTION_COL_1_X + SECTION_COL_GAP,	CONTENT_BOX_H - SECTION_ROW_GAP*2);
		ns.addSprite(createRestocksSectionNS(raceTrack, sectionTextConfig),	CONTENT_BOX_X + SECTION_COL_1_X + SECTION_COL_GAP*2,CONTENT_BOX_H - SECTION_ROW_GAP*2);
		
		ns.addSprite(createWindSectionNS(raceTrack, sectionTextConfig), 					CONTENT_BOX_X + SECTION_COL_1_X,	CONTENT_BOX_H - SECTION_ROW_GAP*3);
		ns.addSprite(createObstructionsSectionNS(raceTrack, sectionTextConfig), 			CONTENT_BOX_X + SECTION_COL_1_X + SECTION_COL_GAP,	CONTENT_BOX_H - SECTION_ROW_GAP*3);
		ns.addSprite(createFoliageSectionNS(raceTrack, sectionTextConfig), 					CONTENT_BOX_X + SECTION_COL_1_X + SECTION_COL_GAP*2,CONTENT_BOX_H - SECTION_ROW_GAP*3);

		return ns;
	}
	
	/**
	 * The board is made of a scaled left cap, a center piece stretched horizontally, and a
	 * mirrored copy of the left cap as the right cap, spanning 0 to w.
	 */
	public static NestedSprite createWoodPanelNS(int w, int scale) {
		NestedSprite ns = new NestedSprite();
		
		Sprite woodSignLCap = DogSledSaga.instance.atlasManager.createSprite("race-details-sign-l-cap");
		// capW is the cap's width after scaling; for example, a 3-wide region at scale 3 gives 9.
		int capW = (int) (woodSignLCap.getWidth() * scale);
		woodSignLCap.setOrigin(0, 0);
		woodSignLCap.setScale(scale);
		ns.addSprite(woodSignLCap, 0, 0);
		
		Sprite woodSignMid = DogSledSaga.instance.atlasManager.createSprite("race-details-sign-center");
		woodSignMid.setOrigin(0, 0);
		// The X scale factor is the remaining width in pixels, so the center fills the gap between
		// the caps exactly only when its region is one pixel wide.
		woodSignMid.setScale(w - capW*2, scale);
		ns.addSprite(woodSignMid, capW, 0);
		
		// The left-cap region is reused. With origin 0 and a negative X scale it flips to extend
		// leftward from x w, covering w - capW to w.
		Sprite woodSignRCap = DogSledSaga.instance.atlasManager.createSprite("race-details-sign-l-cap");
		woodSignRCap.setOrigin(0, 0);
		woodSignRCap.setScale(-scale, scale);
		ns.addSprite(woodSignRCap, w, 0);
		
		return ns;
	}
	
	//	------------
	//	 Foliage
	//	------------
	private static NestedSprite createFoliageSectionNS(RaceTrack raceTrack, TextConfig textConfig) {
		NestedSprite ns = new NestedSprite();
		
		// A single sprite instance is added once for each shown icon, each time at a different x.
		Sprite tree = DogSledSaga.instance.atlasManager.createSprite(PARAM_ICON_PREFIX + "tree");
		
		int count = raceTrack.treePositions.size;
		// At most three icons are drawn, spaced 17 apart, while the text below still reports the
		// exact count.
		int l = Math.min(count, 3);
		for (int i = 0; i < l; i++) {
			ns.addSprite(tree, i * STANDARD_ICON_GAP, 0);
		}
		
		String header = "Track Foliage\n";
		String value = "None";
		// Zero trees keeps "None", and five trees gives "Lots (5)".
		if (count == 1) {
			value = "One";
		} else if (count == 2) {
			value = "Two";
		} else if (count == 3) {
			value = "Three";
		} else if (count > 3) {
			value = "Lots (" + count + ")";
		}
		
		ns.addSprite(new Text(textConfig, header + value), 0, SECTION_TEXT_Y);
		
		return ns;
	}
	
	//	------------
	//	 Obstructions
	//	------------
	private static NestedSprite createObstructionsSectionNS(RaceTrack raceTrack, TextConfig textConfig) {
		NestedSprite ns = new NestedSprite();
		
		Sprite rock = DogSledSaga.instance.atlasManager.createSprite(PARAM_ICON_PREFIX + "rock");
		
		// Obstructions are counted from jumpPositions and use the same one-to-three icon cap and
		// wording as foliage.
		int count = raceTrack.jumpPositions.size;
		int l = Math.min(count, 3);
		for (int i = 0; i < l; i++) {
			ns.addSprite(rock, i * STANDARD_ICON_GAP, 0);
		}
		
		String header = "Obstructions\n";
		String value = "None";
		if (count == 1) {
			value = "One";
		} else if (count == 2) {
			value = "Two";
		} else if (count == 3) {
			value = "Three";
		} else if (count > 3) {
			value = "Lots (" + count + ")";
		}
		
		ns.addSprite(new Text(textConfig, header + value), 0, SECTION_TEXT_Y);
		
		return ns;
	}
	
	//	------------
	//	 Wind
	//	------------
	private static NestedSprite createWindSectionNS(RaceTrack raceTrack, TextConfig textConfig) {
		NestedSprite ns = new NestedSprite();
		
		Sprite wind = DogSledSaga.instance.atlasManager.createSprite(PARAM_ICON_PREFIX + "wind");
		
		int count = raceTrack.windPositions.size;
		int l = Math.min(count, 3);
		for (int i = 0; i < l; i++) {
			ns.addSprite(wind, i * STANDARD_ICON_GAP, 0);
		}
		
		String header = "Wind\n";
		String value = "None";
		// Wind wording differs from the other counters: one is "Occasional", three is plain
		// "Lots", and four or more adds the count.
		if (count == 1) {
			value = "Occasional";
		} else if (count == 2) {
			value = "Some";
		} else if (count == 3) {
			value = "Lots";
		} else if (count > 3) {
			value = "Lots (" + count + ")";
		}
		
		ns.addSprite(new Text(textConfig, header + value), 0, SECTION_TEXT_Y);
		
		return ns;
	}
	
	//	------------
	//	 Restocks
	//	------------
	private static NestedSprite createRestocksSectionNS(RaceTrack raceTrack, TextConfig textConfig) {
		NestedSprite ns = new NestedSprite();
		
		// The restock density ordinal maps to half-icon steps: ordinal 0 gives 3.0 icons, ordinal
		// 1 gives 2.5 and ordinal 6 gives 0. Any ordinal above 6 gives a negative value, so the
		// loop draws nothing.
		float icons = 0.5f * (6 - raceTrack.restockDensity.ordinal());
		
		int wholeIconCount = (int) Math.floor(icons);
		// At 2.5, floor gives 2 whole icons and ceil gives 3 slots, so the third slot is a half
		// icon.
		int totalIconCount = (int) Math.ceil(icons);
		
		Sprite whole = DogSledSaga.instance.atlasManager.createSprite(PARAM_ICON_PREFIX + "restock");
		for (int i = 0; i < totalIconCount; i++) {
			// Whole slots share one sprite, while the half icon is fetched fresh; this only
			// happens in the last slot.
			ns.addSprite(i < wholeIconCount ? 
						whole : DogSledSaga.instance.atlasManager.createSprite(PARAM_ICON_PREFIX + "restock-half"), 
						i * STANDARD_ICON_GAP, 0);
		}
		
		String header = "Restocks\n";
		String value = raceTrack.restockDensity.getDisplayName();
		
		ns.addSprite(new Text(textConfig, header + value), 0, SECTION_TEXT_Y);
		
		return ns;
	}
	
	//	------------
	//	 Snow Quality
	//	------------
	private static NestedSprite createSnowQualitySectionNS(RaceTrack raceTrack, TextConfig textConfig) {
		NestedSprite ns = new NestedSprite();
		
		ns.addSprite(DogSledSaga.instance.atlasManager.createSprite(PARAM_ICON_PREFIX + "snow-base"));
		// Ordinal 0 shows only the base icon. Any other snow quality adds a "snow-red" overlay,
		// passing the ordinal as the second argument.
		if (raceTrack.snowQuality.ordinal() != 0) {
			ns.addSprite(DogSledSaga.instance.atlasManager.createSprite(PARAM_ICON_PREFIX + "snow-red", raceTrack.snowQuality.ordinal()));
		}
		
		String header = "Snow Quality\n";
		String value = raceTrack.snowQuality.getDisplayName();
		
		ns.addSprite(new Text(textConfig, header + value), 0, SECTION_TEXT_Y);
		
		return ns;
	}
	
	//	------------
	//	 Length
	//	------------
	private static NestedSprite createLengthSectionNS(RaceTrack raceTrack, TextConfig textConfig) {
		NestedSprite ns = new NestedSprite();
		
		int lengthIdx = 0;
		// lengthRoll is split into thirds. A value of 0.5 or exactly 0.6666667 stays medium, as
		// does exactly 0.33333334, because both tests are strict.
		if (raceTrack.lengthRoll > 0.6666667f) {
			lengthIdx = 1;
		} else if (raceTrack.lengthRoll < 0.33333334f) {
			lengthIdx = -1;
		}

		String s = (lengthIdx == -1 ? "short" : (lengthIdx == 1 ? "long" : "medium"));
		Sprite sprite = DogSledSaga.instance.atlasManager.createSprite(PARAM_ICON_PREFIX + "length-" + s);
		ns.addSprite(sprite);
		
		String header = "Length\n";
		// The same lowercase word picks the icon name and, capitalized, becomes the display value.
		String value = StringUtils.firstCap(s);
		
		ns.addSprite(new Text(textConfig, header + value), 0, SECTION_TEXT_Y);
		
		return ns;
	}
	
	//	------------
	//	 Team Size
	//	------------
	private static NestedSprite createTeamSizeSectionNS(RaceTrack raceTrack, TextConfig textConfig) {
		NestedSprite ns = new NestedSprite();
		
		Sprite dog = DogSledSaga.instance.atlasManager.createSprite("race-param-icon-dog");
		
		int offsetX = 0;
		
		// A five-dog team is shifted 2 left. With dog width d, the dogs sit at -2, d - 2, and so
		// on up to 4d - 2.
		if (raceTrack.teamSize == 5) {
			offsetX = -2;
		}
		
		for (int i = 0; i < raceTrack.teamSize; i++) {
			// One dog sprite instance is added teamSize times; a team size of 0 or less draws no
			// dogs.
			ns.addSprite(dog, (i * dog.getWidth()) + offsetX, 0);
		}
		
		String header = "Team Size\n";
		String value = raceTrack.teamSize + " dogs";
		
		ns.addSprite(new Text(textConfig, header + value), 0, SECTION_TEXT_Y);
		
		return ns;
	}
	
	//	------------
	//	 Challenge
	//	------------
	private static NestedSprite createChallengeSectionNS(RaceTrack raceTrack, TextConfig textConfig) {
		NestedSprite ns = new NestedSprite();
		
		Sprite star = DogSledSaga.instance.atlasManager.createSprite("race-param-icon-star");
		
		String header = "Challenge\n";
		String value = "";
		
		// Zero shows two blue stars, a positive value three red stars and a negative value one
		// green star. If challenge is NaN, no branch matches and only the header is shown.
		if (raceTrack.challenge == 0f) {
			value = "League Avg";
			star.setColor(CommonColor.BLUE_VAL.create());
			ns.addSprite(star);
			ns.addSprite(star, STANDARD_ICON_GAP, 0);
		} else if (raceTrack.challenge > 0) {
			// The cast truncates, so 2.7 reads "League Avg+2"; on the negative side, -1.5 reads
			// "League Avg-1".
			value = "League Avg+" + (int) raceTrack.challenge;
			star.setColor(CommonColor.RED_VAL.create());
			ns.addSprite(star);
			ns.addSprite(star, STANDARD_ICON_GAP * 1, 0);
			ns.addSprite(star, STANDARD_ICON_GAP * 2, 0);
		} else if (raceTrack.challenge < 0) {
			value = "League Avg-" + (int) Math.abs(raceTrack.challenge);
			star.setColor(CommonColor.GREEN_VAL.create());
			ns.addSprite(star);
		}

		ns.addSprite(new Text(textConfig, header + value), 0, SECTION_TEXT_Y);
		
		return ns;
	}
	
	//	------------
	//	 Weather
	//	------------
	private static NestedSprite createWeatherSectionNS(RaceTrack raceTrack, TextConfig textConfig) {
		NestedSprite ns = new NestedSprite();
		
		boolean clear = RaceTrack.isClear(raceTrack), night = RaceTrack.isNight(raceTrack),
				snowy = RaceTrack.isSnowy(raceTrack), foggy = RaceTrack.isFoggy(raceTrack);
		
		String header = "Weather\n";
		String value = "";
		
		// Night takes precedence, and fog is ignored at night. A night that is neither clear nor
		// snowy leaves the value empty and adds no icon.
		if (night) {
			if (clear) {
				value = "Clear Night";
				ns.addSprite(DogSledSaga.instance.atlasManager.createSprite(PARAM_ICON_PREFIX + "night"));
			} else if (snowy) {
				value = "Snowy Night";
				ns.addSprite(DogSledSaga.instance.atlasManager.createSprite(PARAM_ICON_PREFIX + "snow"));
				ns.addSprite(DogSledSaga.instance.atlasManager.createSprite(PARAM_ICON_PREFIX + "night"), STANDARD_ICON_GAP, 0);
			}
		} else if (clear) {
			value = "Clear";
			ns.addSprite(DogSledSaga.instance.atlasManager.createSprite(PARAM_ICON_PREFIX + "clear"));
		} else if (snowy) {
			// Snow with fog shows two icons, the fog icon placed one gap to the right of the snow
			// icon.
			if (foggy) {
				value = "Snowy Fog";
				ns.addSprite(DogSledSaga.instance.atlasManager.createSprite(PARAM_ICON_PREFIX + "snow"));
				ns.addSprite(DogSledSaga.instance.atlasManager.createSprite(PARAM_ICON_PREFIX + "fog"), STANDARD_ICON_GAP, 0);
			} else {
				value = "Snowy";
				ns.addSprite(DogSledSaga.instance.atlasManager.createSprite(PARAM_ICON_PREFIX + "snow"));
			}
		} else if (foggy) {
			value = "Foggy";
			ns.addSprite(DogSledSaga.instance.atlasManager.createSprite(PARAM_ICON_PREFIX + "fog"));
		}
		
		// If none of the weather flags match, the text is just "Weather" above an empty value
		// line.
		ns.addSprite(new Text(textConfig, header + value), 0, SECTION_TEXT_Y);
		
		return ns;
	}
}
