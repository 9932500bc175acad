/*
 * Draws money amounts as a stack of four copies of the same text, each in its own fixed colour.
 * The object itself is the shadow layer, shifted down by one pixel per whole unit of scale. The
 * edge layer sits at the given position, and the face and optional outline layers are shifted up.
 * Draw order is shadow, outline when enabled, edge, then face, so the face ends up on top. Every
 * text and layout setter is forwarded to all layers so they stay aligned. The colour setters are
 * overridden to do nothing, which keeps the palette fixed.
 */
package com.df.dogsledsaga.display.displayables.special;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.spritebatch.DSSBatch;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.utils.ColorUtils;

public class MoneyText extends Text {
	private static final Color
			SHADOW_COLOR = ColorUtils.createRGB255Color(0,0,0,0.15f),
			OUTLINE_COLOR = ColorUtils.createRGB255Color(0,0,0,0.2f),
			EDGE_COLOR = ColorUtils.createRGB255Color(0x83, 0x7e, 0x45),
			FACE_COLOR = ColorUtils.createRGB255Color(0xdb, 0xd3, 0x77);
	
	private Text outlineText, edgeText, faceText;
	private boolean outline;

	public MoneyText(String string, Font font) {
		super(string, font);
		// Calls the superclass directly, because this class's own setColor overrides ignore every
		// call.
		super.setColor(SHADOW_COLOR);
		faceText = new Text(string, font);
		faceText.setColor(FACE_COLOR);
		edgeText = new Text(string, font);
		edgeText.setColor(EDGE_COLOR);
		edgeText.setOutlineColor(SHADOW_COLOR);
		outlineText = new Text(string, font);
		outlineText.setColor(OUTLINE_COLOR);
		outlineText.setOutlineColor(OUTLINE_COLOR);
		outlineText.setOutline(true);
	}
	
	public void update() {
		super.update();
		faceText.update();
		edgeText.update();
		outlineText.update();
	}
	
	public void setString(String str) {
		super.setString(str);
		faceText.setString(str);
		edgeText.setString(str);
		outlineText.setString(str);
	}
	
	/**
	 * The flag turns on both the outline on the edge layer and the drawing of the separate outline
	 * layer.
	 */
	public void setOutline(boolean outline) {
		this.outline = outline;
		edgeText.setOutline(outline);
	}
	
	public void setColor(float r, float g, float b, float a) {}
	
	public void setScale(float scale) {
		super.setScale(scale);
		faceText.setScale(scale);
		edgeText.setScale(scale);
		outlineText.setScale(scale);
	}
	
	public void setLightenColor(Color lighten) {
		super.setLightenColor(lighten);
		faceText.setLightenColor(lighten);
		edgeText.setLightenColor(lighten);
		outlineText.setLightenColor(lighten);
	}
	
	public void setColor(Color c) {}
	
	public void setColor(float f) {}
	
	public void setOutlineColor(Color c) {}
	
	public void setLineHeight(int newLineHeight) {
		super.setLineHeight(newLineHeight);
		faceText.setLineHeight(newLineHeight);
		edgeText.setLineHeight(newLineHeight);
		outlineText.setLineHeight(newLineHeight);
	}
	
	public void setPosition(float x, float y) {
		// Whole scale units only: scale 2 gives 2 pixels, and scale 1.5 gives 1.
		int yOffset = 1 * (int)getScale(); // Double the yOffset if the scale is 2x
		super.setPosition(x, y - yOffset);
		// The layers are assigned only after the superclass constructor returns, so this skips
		// them when a call arrives before they exist.
		if(edgeText != null) {
			edgeText.setPosition(x, y);
			faceText.setPosition(x, y + yOffset);
			outlineText.setPosition(x, y + yOffset);
		}
	}
	
	/**
	 * The same alpha is used for every layer, and each layer keeps its own colour.
	 */
	public void draw(DSSBatch batch, float a) {
		super.draw(batch, a);
		if(outline) {
			outlineText.draw(batch, a);
		}
		edgeText.draw(batch, a);
		faceText.draw(batch, a);
	} 
	
	public void setWrapW(float w) {
		super.setWrapW(w);
		edgeText.setWrapW(w);
		faceText.setWrapW(w);
		outlineText.setWrapW(w);
	}
	
	public void setScale(float scaleX, float scaleY) {
		super.setScale(scaleX, scaleY);
		edgeText.setScale(scaleX, scaleY);
		faceText.setScale(scaleX, scaleY);
		outlineText.setScale(scaleX, scaleY);
	}
	
	public void rotate(float amount) {
		super.rotate(amount);
		edgeText.rotate(amount);
		faceText.rotate(amount);
		outlineText.rotate(amount);
	}
	
	public void setRotation(float rot) {
		super.setRotation(rot);
		edgeText.setRotation(rot);
		faceText.setRotation(rot);
		outlineText.setRotation(rot);
	}
	
	public void setTruncateIndex(int i) {
		super.setTruncateIndex(i);
		edgeText.setTruncateIndex(i);
		faceText.setTruncateIndex(i);
		outlineText.setTruncateIndex(i);
	}
	
	public void setVAlignment(VAlignment vAlignment) {
		super.setVAlignment(vAlignment);
		edgeText.setVAlignment(vAlignment);
		faceText.setVAlignment(vAlignment);
		outlineText.setVAlignment(vAlignment);
	}
	
	public void setAlignment(HAlignment alignment) {
		super.setAlignment(alignment);
		edgeText.setAlignment(alignment);
		faceText.setAlignment(alignment);
		outlineText.setAlignment(alignment);
	}
	
	public void setSegments(Array<TextSegment> segments) {
		super.setSegments(segments);
		edgeText.setSegments(segments);
		faceText.setSegments(segments);
		outlineText.setSegments(segments);
	} 
	
	public void setSegments(TextSegment[] segments) {
		super.setSegments(segments);
		edgeText.setSegments(segments);
		faceText.setSegments(segments);
		outlineText.setSegments(segments);
	}
	
	public boolean hasOutline() {
		return outline;
	}
}
