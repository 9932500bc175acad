/*
 * Lists six terrain layers, each with a parallax ratio, a vertical band and a padding colour. It
 * also converts between a constant and its 1-based layer number.
 */
package com.df.dogsledsaga.enums;

import com.badlogic.gdx.graphics.Color;

public enum TerrainLayerList {

	L1(1.5f, -13, 34, new Color(Color.WHITE)),
	L2(1f, 33, 48, new Color(0.9647059f, 0.9647059f, 0.9647059f, 1.0f)),
	L3(0.5f, 47, 60, new Color(0.8901961f, 0.8901961f, 0.8901961f, 1.0f)),
	L4(0.25f, 59, 68, new Color(0.7411765f, 0.7411765f, 0.7411765f, 1.0f)),
	L5(0.125f, 67, 74, new Color(0.7058824f, 0.7058824f, 0.7058824f, 1.0f)),
	L6(0.0625f, 73, 95, new Color(0.7058824f, 0.7058824f, 0.7058824f, 1.0f));

	/**
	 * This is a compile-time constant, so the constructor can read it even though enum constants
	 * are built before other static fields. Both edges shift by the same amount, so height is
	 * unchanged: L1 spans -9 to 38, a height of 47.
	 */
	private static final int Y_OFFSET = 4;
    static final TerrainLayerList[] values = values();

    private final float parallax;
    private final int bottom;
    private final int top;
    private final Color paddingColor;

    TerrainLayerList(float paralax, int bottom, int top, Color paddingColor) {
        this.parallax = paralax;
        this.bottom = bottom + Y_OFFSET;
        this.top = top + Y_OFFSET;
        this.paddingColor = paddingColor;
    }

    public float getParallaxRatio() {
		return parallax;
    }

	public int getBottom() {
		return bottom;
	}

	public int getTop() {
		return top;
	}

	public Color getPaddingColor() {
		return paddingColor;
	}
	
	public int getHeight() {
		return top - bottom;
	}
	
	public static float getParallaxRationByNum(int number) {
		return TerrainLayerList.valueOf("L" + number).getParallaxRatio();
	}
	
	public int number() {
		return ordinal() + 1;
	}

    public static TerrainLayerList getByNumber(int number) {
        // Valid numbers run from 1 to 6, and anything else throws ArrayIndexOutOfBoundsException.
        // For the same bad number, getParallaxRationByNum throws IllegalArgumentException instead.
        return values[number - 1];
    }

}
