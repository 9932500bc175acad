/*
 * Named UI colours, each built from 0–255 RGB channels (alpha 0–1) or from a hex string. All four
 * channels are stored on the 0–255 RGB scale. get() hands out one shared Color per constant, while
 * create() builds a new one each call. Hex-built constants hold their Color from construction, so
 * get() returns that parsed instance directly.
 */
package com.df.dogsledsaga.enums;

import com.badlogic.gdx.graphics.Color;

public enum CommonColor {

	/* Menu Palette */
	MENU_ENTITY(82f, 97f, 110f),
	MENU_TRANSP_ENTITY(82f, 97f, 110f, .85f),
	MENU_DARK_ENTITY(64f, 71f, 76f),
	MENU_DARK_TRANSP_ENTITY(64f, 71f, 76f, .85f),
	MENU_DARK_TEXT(46f, 52f, 57f),
	MENU_LIGHT_ENTITY(190f, 195f, 199f),
	MENU_SUPER_LIGHT_ENTITY(226f, 230f, 229f),
	MENU_BG(131f, 148f, 162f),
	MENU_BG_ACCENT(149f, 167f, 181f),
	MENU_MEDIUM_ENTITY(139f, 144f, 142f),
	MENU_LIGHT_TEXT("a8b7c5"),
	
	MENU_SHADOW_COLOR(46f, 52f, 57f),

	/* Status Colors */
	BLUE_FIELD(149f, 213f, 254f),
	GREEN_VAL(153f, 205f, 108f),
	BLUE_VAL(188f, 211f, 231f),
	RED_VAL(227f, 157f, 154f),
	DARK_GREEN_VAL(78f, 108f, 50f),
	DARK_BLUE_VAL(58f, 91f, 132f),
	DARK_RED_VAL(119f, 75f, 66f),

	/* Dog selection */
	SELECTED_OUTLINE_BLUE(80f, 80f, 150f),
	SELECTED_TEXT_YELLOW(250f, 255f, 146f),
	
	/* Sign Colors */
	WOOD_SIGN(137f, 111f, 75f),
	WOOD_SIGN_SHADOW(118f, 93f, 57f),
	TEXT_ON_WOOD(208f, 165f, 95f),

	/* Journal */
	JOURNAL_TEXT(50, 50, 50),
	
	/* Cursor */
	CURSOR_RED(161f, 19f, 19f),
	
	/* Crumb trail */
	CRUMB_0(94f, 64f, 30f),
	CRUMB_1(148f, 112f, 75f),
	CRUMB_2(197f, 158f, 119f),
	
	/* Dog Card */
	DOG_CARD_CONTENTS_GRAY("5c5a58"),
	DOG_CARD_VALUE("3b4349"),
	
	/* Health */
	FATIGUE_LIGHT_COLOR("8f5c5c"),
	FATIGUE_DEEP_COLOR("5e251d"),
	
	REGIMEN_GRAY("B2C0CA"),
	
	DROP_SHADOW("33393D"),
	
	RECEIPT_PAPER("ebebeb"),
	RECEIPT_PRINT("8e9498"),
	RECEIPT_RED("b88e8e"),
	RECEIPT_GREEN("799a5a"),
	
	JOURNAL_PAPER("ddddd1"),
	
	JOURNAL_LINES("bdc1c5"),
	
	JOURNAL_BIDNING("151515"),
	
	;

	/**
	 * r, g and b are on the 0–255 scale and a is on the 0–1 scale, whichever constructor ran.
	 */
	private float r, g, b, a;

	/**
	 * Cache for get(): null until first use for channel-built constants, set at once by the hex
	 * constructor.
	 */
	private Color color;

	private CommonColor(float r, float g, float b) {
		this(r, g, b, 1);
	}

	private CommonColor(float r, float g, float b, float a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}
	
	/**
	 * Scales the parsed channels back up to 0–255, so that create() divides every constant the
	 * same way.
	 */
	private CommonColor(String hex) {
		color = Color.valueOf(hex);
		this.r = color.r * 255;
		this.g = color.g * 255;
		this.b = color.b * 255;
		this.a = color.a;
	}

	/**
	 * Every call returns the same instance, so a change to it shows wherever this constant's get()
	 * result is used; call create() to get a Color you can change.
	 */
	public Color get() {
		if(color == null) {
			color = create();
		}
		return color;
	}
	
	public Color create() {
		// For example, MENU_BG gives 131/255 ≈ 0.514, 148/255 ≈ 0.580, 162/255 ≈ 0.635, alpha 1.
		return new Color(r/255f,g/255f,b/255f,a);
	}

}
