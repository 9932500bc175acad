/*
 * Adapts the libGDX nine-patch to IDisplayable, keeping its own position and scale and ignoring
 * rotation. Tint, alpha and lighten calls only store a multiply colour and a lighten colour and
 * mark the blended colour stale. When the blend is stale, draw recomputes the base nine-patch
 * colour from them. It then applies the alpha modulation for that call only and draws at the
 * stored position with the total width and height.
 */
package com.df.dogsledsaga.display.displayables;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.NumberUtils;
import com.df.dogsledsaga.display.spritebatch.DSSBatch;
import com.df.dogsledsaga.utils.ColorUtils;

public class NinePatch extends com.badlogic.gdx.graphics.g2d.NinePatch implements IDisplayable {

	//---Instance Variables
	private Color lightenColor, mulColor;
	private float x, y, scaleX = 1, scaleY = 1; private boolean colorValid = false;
	
	//---Constructors
	public NinePatch(Texture texture) { super(texture); }
	public NinePatch(Texture texture, int left, int right, int top, int bottom) { super(texture, left, right, top, bottom); }
	public NinePatch(Texture texture, Color color) { super(texture, color); }
	public NinePatch(com.badlogic.gdx.graphics.g2d.NinePatch ninePatch) { super(ninePatch); }
	public NinePatch(com.badlogic.gdx.graphics.g2d.NinePatch ninePatch, Color color) { super(ninePatch, color); }
	public NinePatch(TextureRegion region) { super(region); }
	public NinePatch(TextureRegion region, int left, int right, int top, int bottom) { super(region, left, right, top, bottom); }
	public NinePatch(TextureRegion region, Color color) { super(region, color); }
	public NinePatch(TextureRegion... patches) { super(patches); }
	
	//---Business Methods
	@Override public void setPosition(float x, float y) { this.x = x; this.y = y; }
	/**
	 * The base scale call multiplies the current scale, so the ratio of new to old is passed. For
	 * example, going from 2 to 3 scales by 1.5.
	 */
	@Override public void setScale(float scaleX, float scaleY) { super.scale(scaleX/this.scaleX, scaleY/this.scaleY); this.scaleX = scaleX; this.scaleY = scaleY; }
	@Override public float getScaleX() { return scaleX; }
	@Override public float getScaleY() { return scaleY; }
	/**
	 * Rotation is not supported: the calls are ignored and rotation always reads 0.
	 */
	@Override public void rotate(float rot) { }
	@Override public void setRotation(float rot) { }
	@Override public float getRotation() { return 0; }
	@Override public float getWidth() { return getTotalWidth(); }
	@Override public float getHeight() { return getTotalHeight(); }
	@Override public void setColor(float r, float g, float b, float a) {
		if (this.mulColor == null) this.mulColor = new Color(Color.WHITE);
		this.mulColor.set(r, g, b, a); colorValid = false;
	}
	@Override public void setColor(float floatBits) { 
		if (this.mulColor == null) this.mulColor = new Color(Color.WHITE);
		// Unpacks libGDX's packed float colour, with red in the low byte and alpha in the high
		// byte.
		int intBits = NumberUtils.floatToIntColor(floatBits);
		this.mulColor.r = (intBits & 0xff) / (float)255;
		this.mulColor.g = (intBits >>> 8 & 0xff) / 255f;
		this.mulColor.b = (intBits >>> 16 & 0xff) / 255f;
		this.mulColor.a = (intBits >>> 24 & 0xff) / 255f; 
		colorValid = false;
	}
	@Override public void setAlpha(float alpha) {
		if (this.mulColor == null) this.mulColor = new Color(Color.WHITE);
		this.mulColor.a = alpha; colorValid = false;
	}
	@Override public void setLightenColor(Color color) {
		if (lightenColor == null) this.lightenColor = new Color(Color.BLACK);
		lightenColor.set(color); colorValid = false;
	}
	private void updateColor() {
		final Color color = super.getColor();
		final Color mulColor = (this.mulColor == null ? Color.WHITE : this.mulColor);
		final Color lgtColor = (this.lightenColor == null ? Color.BLACK : this.lightenColor);
		// A white lighten colour forces white and a black multiply colour forces black. Otherwise
		// each channel is the average of the two, keeping the multiply alpha. For example,
		// multiply (0.8, 0.4, 0) with lighten (0.2, 0.2, 0.2) gives (0.5, 0.3, 0.1).
		if      (ColorUtils.colorsEqual(this.lightenColor, Color.WHITE))    color.set(Color.WHITE);
		else if (ColorUtils.colorsEqual(mulColor, Color.BLACK))             color.set(Color.BLACK);
		else color.set((mulColor.r + lgtColor.r)/2, (mulColor.g + lgtColor.g)/2, (mulColor.b + lgtColor.b)/2, mulColor.a);
		super.setColor(color);
		colorValid = true;
	}
	@Override public Color getColor() {
		Color color;
		// Without a multiply colour the base colour is reset to white and marked stale, so the
		// next draw recomputes the blend.
		if (this.mulColor == null) { colorValid = false; color = super.getColor().set(Color.WHITE); }
		else color = this.mulColor;
		return color;
	}
	@Override public void draw(DSSBatch batch, float alpha) {
		if (!colorValid) updateColor();
		final Color color = super.getColor();
		final float oldAlpha = color.a;
		// The stored alpha is restored after drawing so the modulation does not accumulate across
		// frames.
		if (alpha < 1) color.a *= alpha;
		super.draw(batch, x, y, this.getWidth(), this.getHeight());
		color.a = oldAlpha;
	}
}
