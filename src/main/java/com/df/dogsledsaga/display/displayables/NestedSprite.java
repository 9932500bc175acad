/*
 * Groups several displayables into one composite that is positioned, scaled, rotated and drawn as
 * a unit, with each child kept at a local offset and given its own visibility and alpha. Children
 * live in pooled Child slots drawn from a static pool. Adding, removing or moving them sets a
 * dirty flag, and the bounds getters rebuild the cached extents lazily from the visible children.
 * At draw time the parent's scale and rotation are applied to each child only for that call and
 * then undone, while the child's position is overwritten on every draw. Tint, alpha and lighten
 * colour calls are forwarded to every child that has a displayable.
 */
package com.df.dogsledsaga.display.displayables;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.df.dogsledsaga.display.spritebatch.DSSBatch;

public class NestedSprite extends Sprite {

	//---Instance Variables
	static Pool<Child> childPool = new Pool<Child>() {
		@Override
		protected Child newObject() {
			return new Child();
		}
	};
	protected boolean dimensionsDirty; // Only recalc when a new sprite is added or a children's data/position changes
	/**
	 * leftMost to bottomMost, width and height cache the children's extents in unscaled local
	 * coordinates. scaleX/scaleY are this composite's own and only affect children during draw.
	 * originX/originY are absolute units, or fractions of width and height when originPercent is
	 * set.
	 */
	private float 
		x, y,
		leftMost = 0, rightMost = 0, topMost = 0, bottomMost = 0,
		scaleX = 1, scaleY = 1, originX = 0, originY = 0, height = 0, width = 0;
	private boolean originPercent = false, intOrigin = false;
	
	/**
	 * Slots past the end get an empty Child when setSprite grows the size; draw skips slots with
	 * no displayable.
	 */
	protected Array<Child> childArray = new Array<Child>(2);
	
	//---Business Methods
    public void addSprite(IDisplayable sprite, float x, float y) { 
    	this.childArray.add(childPool.obtain().set(sprite, x, y)); 
    	dimensionsDirty = true;
	}
    public void addSprite(IDisplayable sprite) { this.addSprite(sprite, 0, 0); }
    public void insertSprite(int i, IDisplayable sprite) { this.insertSprite(i, sprite, 0, 0); }
    public void insertSprite(int i, IDisplayable sprite, float x, float y) { 
    	this.childArray.insert(i, childPool.obtain().set(sprite, x, y)); 
    	dimensionsDirty = true;
	} 
    /**
     * The Child goes back to the shared pool as soon as its displayable is read, so any reference
     * kept to that Child may be reset and reused by another composite.
     */
    public IDisplayable removeSprite(int i) {
    	dimensionsDirty = true;
    	Child child = this.childArray.removeIndex(i);
    	IDisplayable sprite = child.displayable;
    	childPool.free(child);
    	return sprite;
	}
    public IDisplayable getSprite(int i) { return this.childArray.get(i).displayable; } 
    public void setSprite(int i, IDisplayable sprite) { 

    	while (i >= this.childArray.size) this.childArray.add(childPool.obtain());
    	if (this.childArray.get(i) == null) this.childArray.set(i, childPool.obtain().set(sprite, 0, 0));
    	else this.childArray.get(i).displayable = sprite;
    	dimensionsDirty = true;
    	
	}
    public void setSprite(int i, IDisplayable sprite, int x, int y) { this.setSprite(i, sprite); this.setSpritePos(i, x, y); }
    /** Returns the number of IDisplayable elements contained in this Nested Sprite */
    public int getChildCount() { return this.childArray.size; }
	public float getSpriteX(int i) { return this.childArray.get(i).x; }
	public void setSpriteX(int i, float val) { this.childArray.get(i).x = val; this.dimensionsDirty = true; }
	public float getSpriteY(int i) { return this.childArray.get(i).y; }
	public void setSpriteY(int i, float val) { this.childArray.get(i).y = val; this.dimensionsDirty = true; }
    public void setSpritePos(int i, float x, float y) { 
    	Child child = this.childArray.get(i);
    	child.x = x;
    	child.y = y;
    	dimensionsDirty = true;
    }
	public float getSpriteScaleX(int i) { return this.childArray.get(i).displayable.getScaleX(); }
	public float getSpriteScaleY(int i) { return this.childArray.get(i).displayable.getScaleY(); }
    /**
     * Changes the child's own scale, which draw multiplies by the composite scale and then
     * restores.
     */
    public void setSpriteScale(int i, float scaleXY) { this.childArray.get(i).displayable.setScale(scaleXY, scaleXY); dimensionsDirty = true; }
    public void setSpriteScale(int i, float scaleX, float scaleY) { this.childArray.get(i).displayable.setScale(scaleX, scaleY); dimensionsDirty = true; }
    public boolean getSpriteVisible(int i) { return this.childArray.get(i).visible; }
    /**
     * Visibility marks dimensions dirty; alpha does not.
     */
    public void setSpriteVisible(int i, boolean val) { this.childArray.get(i).visible = val; this.dimensionsDirty = true; }
	@Override
	public void draw(DSSBatch spriteBatch, float alphaModulation) {

		final float rot = this.getRotation(), scaleX = this.getScaleX(), scaleY = this.getScaleY();
		if (originPercent && dimensionsDirty) calculateDimensions(); // Origin is based on size in this branch
		// The origin is negated. With originPercent, width 40 and originX 0.5 it becomes -20, and
		// intOrigin truncates toward zero, so -20.5 gives -20. worldOriginX is then x + 20 and
		// each child offset is shifted by -20, so unrotated, unscaled children land at x +
		// child.x.
		final float originX = (originPercent ? (intOrigin ? (int)(-this.originX * this.width) : -this.originX * this.width) : -this.originX), 
				originY = (originPercent ? (intOrigin ? (int)(-this.originY * this.height) : -this.originY * this.height) : -this.originY);
		final float worldOriginX = this.getX() - originX, worldOriginY = this.getY() - originY;
		
		// Iterate over all displayables and draw them at their individual positions and angles taken into account
		for (Child child : this.childArray) {
			if (child != null && child.displayable != null && child.visible) {
				
				IDisplayable displayable = child.displayable;
				// Offsets are taken relative to the origin so that scaling and rotation pivot
				// about it.
				float tempScaleX = 1, tempScaleY = 1, localX2 = child.x + originX, localY2 = child.y + originY;
				
				if (scaleX != 1 || scaleY != 1) {
					
					// The child's own scale is saved and restored after drawing so the composite
					// scale does not compound across frames.
					tempScaleX = displayable.getScaleX();
					tempScaleY = displayable.getScaleY();
					displayable.setScale(tempScaleX * scaleX, tempScaleY * scaleY);
					
					localX2 *= scaleX;
					localY2 *= scaleY;
					
				}
				
				if (rot != 0) {
					
					float tempRot = displayable.getRotation();
					displayable.rotate(rot);
					// Standard 2D rotation of the origin-relative offset, which is then moved back
					// to world space. For example, rot 90 turns offset (10, 0) into (0, 10).
					final float cos = MathUtils.cosDeg(rot), sin = MathUtils.sinDeg(rot);
					final float localX2Cos = localX2 * cos, localX2Sin = localX2 * sin, localY2Cos = localY2 * cos, localY2Sin = localY2 * sin;
					displayable.setPosition(localX2Cos - localY2Sin + worldOriginX, localY2Cos + localX2Sin + worldOriginY);
					
					// The per-child alpha only multiplies the caller's modulation and is never
					// pushed into the displayable itself.
					displayable.draw(spriteBatch, child.a * alphaModulation);
					
					// Rotation is restored after drawing, but the position set above stays on the
					// displayable until the next draw or bounds calculation.
					displayable.setRotation(tempRot);
					
				} else { 
					
					displayable.setPosition(localX2 + worldOriginX, localY2 + worldOriginY); 
					displayable.draw(spriteBatch, child.a * alphaModulation);
					
				}
				
				if (scaleX != 1 || scaleY != 1) displayable.setScale(tempScaleX, tempScaleY);
					
			}
		}
	}
	@Override public void setColor(Color tint) {
		if (this.childArray != null) {
			for (int i = 0; i < this.childArray.size; i++) {
				Child child = this.childArray.get(i);
				if (child.displayable != null) child.displayable.setColor(tint);
			}
		}
	}
	@Override public void setColor(float color) {
		if (this.childArray != null) {
			for (int i = 0; i < this.childArray.size; i++) {
				Child child = this.childArray.get(i);
				if (child.displayable != null) child.displayable.setColor(color);
			}
		}
	}
	/**
	 * Sets alpha on each child's displayable, which is separate from the per-child alpha that
	 * setSpriteAlpha stores as a draw multiplier.
	 */
	@Override public void setAlpha(float a) {
		if (this.childArray != null) {
			for (int i = 0; i < this.childArray.size; i++) {
				Child child = this.childArray.get(i);
				if (child.displayable != null) child.displayable.setAlpha(a);
			}
		}
	}
	@Override public void setLightenColor(Color color) {
		if (this.childArray != null) {
			for (int i = 0; i < this.childArray.size; i++) {
				Child child = this.childArray.get(i);
				if (child.displayable != null) child.displayable.setLightenColor(color);
			}
		}
	}
	
	//---Convenience Methods
	public float getLeftMost() { if (dimensionsDirty) calculateDimensions(); return leftMost; }
	public float getRightMost() { if (dimensionsDirty) calculateDimensions(); return rightMost; }
	public float getTopMost() { if (dimensionsDirty) calculateDimensions(); return topMost; }
	public float getBottomMost() { if (dimensionsDirty) calculateDimensions(); return bottomMost; }
	@Override public float getWidth() {
		if (dimensionsDirty) calculateDimensions();
		return this.width;
	}
	@Override public float getHeight() {
		if (dimensionsDirty) calculateDimensions();
		return this.height;
	}
	/**
	 * With no children only width and height are zeroed, and the four extents keep their previous
	 * values.
	 */
	private void calculateDimensions() {
		if (this.childArray.size == 0) { 
			this.dimensionsDirty = false; this.width = 0; this.height = 0;
		} else {
			// Sentinel extremes let the first visible child set all four extents. If every child
			// is empty or hidden they stay crossed and are zeroed below.
			leftMost = Float.MAX_VALUE; rightMost = -Float.MAX_VALUE; topMost = -Float.MAX_VALUE; bottomMost = Float.MAX_VALUE;
			final int l = this.childArray.size;
			for (int i = 0; i < l; i++) {
				final Child child = this.childArray.get(i);
				if (child.displayable == null || !child.visible) continue;
				float localX2 = child.x, localY2 = child.y, w, h, x, y;
				// Sprite, Text and PolyQuad children are moved to their local offset before their
				// bounds are read, so the extents include whatever origin, scale or rotation those
				// types apply. Other displayables count as an unrotated box of their width and
				// height at the offset.
				if (child.displayable instanceof Sprite) {
					final Sprite sprite = (Sprite) child.displayable;
					child.displayable.setPosition(localX2, localY2);
					final Rectangle bounds = sprite.getBoundingRectangle();
					w = bounds.width; h = bounds.height; x = bounds.x; y = bounds.y;
				} else if (child.displayable instanceof Text) {
					child.displayable.setPosition(localX2, localY2);
					final Text text = (Text) child.displayable;
					final Rectangle bounds = text.getBounds();
					w = bounds.width; h = bounds.height; x = bounds.x; y = bounds.y;
				}else if (child.displayable instanceof PolyQuad){
					child.displayable.setPosition(localX2 , localY2);
					final PolyQuad polyQuad = (PolyQuad) child.displayable;
					final Rectangle bounds = polyQuad.getBoundingRectangle();
					w = bounds.width; h = bounds.height; x = bounds.x; y = bounds.y;
				}else { w = child.displayable.getWidth(); h = child.displayable.getHeight(); x = localX2; y = localY2; }
				// For example, a plain 10x8 child at (-5, 2) and a 4x4 child at (20, 0) give left
				// -5, right 24, bottom 0 and top 10, so width is 29 and height is 10.
				if (x < leftMost) leftMost = x;
				if (y < bottomMost) bottomMost = y;
				if (x + w > rightMost) rightMost = x + w;
				if (y + h > topMost) topMost = y + h;
			}
			if (leftMost > rightMost) { leftMost = rightMost = topMost = bottomMost = 0; }
			this.width = this.rightMost - this.leftMost; this.height = this.topMost - this.bottomMost;
			dimensionsDirty = false;
		}
	}
	@Override public Rectangle getBoundingRectangle() {
		if (bounds == null) bounds = new Rectangle();
		// Recalculates even when the flag is clean, and returns the same reused Rectangle on each
		// call. Only position and scale are applied, not origin or rotation. For example, x 10,
		// leftMost -5 and scaleX 2 give rectangle x 0 and twice the local width.
		calculateDimensions();
		bounds.set(this.x + this.leftMost * this.scaleX, this.y + this.bottomMost * this.scaleY, this.width * scaleX, this.height * this.scaleY);
		return bounds;
	}
	/**
	 * Frees every Child to the shared pool before clearing, so Child references obtained earlier
	 * must not be kept.
	 */
	public void clearChildren() { for (Child child : this.childArray) childPool.free(child); this.childArray.clear(); this.dimensionsDirty = true; }
	
	//---Non-Business Methods
	@Override public float getScaleX() { return scaleX; }
	public void setScaleX(float scaleX) { this.scaleX = scaleX; }
	@Override public float getScaleY() { return scaleY; }
	public void setScaleY(float scaleY) { this.scaleY = scaleY; }
	@Override public void setScale(float scaleX, float scaleY) { this.setScaleX(scaleX); this.setScaleY(scaleY); }
	@Override public void setScale(float scaleXY) { this.setScaleX(scaleXY); this.setScaleY(scaleXY); }
	@Override public void scale(float amount) { this.scaleX *= amount; this.scaleY *= amount; }
	@Override public float getX() { return x; }
	@Override public float getY() { return y; }
	@Override public void setX(float x) { this.x = x; }
	@Override public void setY(float y) { this.y = y; }
	@Override public void setPosition(float x, float y) { this.x = x; this.y = y; }
	@Override public void translate(float xAmount, float yAmount) { this.x += xAmount; this.y += yAmount; }
	@Override public void translateX(float xAmount) { this.x += xAmount; }
	@Override public void translateY(float yAmount) { this.y += yAmount; }
	/**
	 * Leaves originPercent unchanged, so the values are read as fractions or as units according to
	 * the current mode.
	 */
	@Override public void setOrigin(float originX, float originY) { this.originX = originX; this.originY = originY; }
	public void setOriginX(float originX) { this.originX = originX; }
	public void setOriginY(float originY) { this.originY = originY; }
	/**
	 * Switches to fractional mode, where centre means half the width and height measured by
	 * calculateDimensions.
	 */
	@Override public void setOriginCenter() { originPercent = true; originY = originX = .5f; }
	public void setOriginPercent(boolean originPercent) { this.originPercent = originPercent; }
	@Override public float getOriginX() { return originX; }
	@Override public float getOriginY() { return originY; }
	public boolean getOriginPercent() { return originPercent; }
	public boolean isIntOrigin() { return intOrigin; }
	public void setIntOrigin(boolean intOrigin) { this.intOrigin = intOrigin; }
	/**
	 * Alpha does not affect bounds, so dimensions are not marked dirty.
	 */
	public void setSpriteAlpha(int i, float a) { this.childArray.get(i).a = a; }
	/**
	 * Needed when a child's own size or bounds change outside these setters, since the cached
	 * extents are only rebuilt when dirty.
	 */
	public void setDimensionsDirty() { dimensionsDirty = true; }
	/**
	 * Slot for one child, holding its displayable, local offset, visibility and an alpha
	 * multiplier used only in draw.
	 */
	public static class Child implements Pool.Poolable {
		
		public IDisplayable displayable;
		public float x, y; public boolean visible = true; public float a = 1;
		/** Returns this Child instance, useful for quick inserting into the array. */
		public Child set(IDisplayable displayable, float x, float y) {
			this.displayable = displayable;
			this.x = x;
			this.y = y;
			return this;
		}
		@Override
		public void reset () {
			this.displayable = null;
			this.x = this.y = 0;
			this.visible = true;
			this.a = 1;
		}
	}
}
