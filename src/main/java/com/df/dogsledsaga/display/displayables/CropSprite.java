/*
 * Draws an atlas region with a number of pixels trimmed from each side. The uncropped source is
 * kept in originalRegion, and the trimmed result is written into a separate, reused
 * cropAtlasRegion, which is what the base sprite displays. Crop setters and setRegion only mark
 * the crop stale; draw, flip and setFlip recompute it first, so several changes between frames
 * cost one recompute. Trimming first consumes the transparent padding recorded in the region's
 * offsets and only then cuts packed pixels. When nothing is left, shouldDraw is false and drawing
 * is skipped.
 */
package com.df.dogsledsaga.display.displayables;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.display.spritebatch.DSSBatch;

public class CropSprite extends Sprite.AtlasSprite {

    protected TextureAtlas.AtlasRegion cropAtlasRegion;
    protected TextureAtlas.AtlasRegion originalRegion;
    protected int cropTop;
    protected int cropBottom;
    protected int cropLeft;
    protected int cropRight;

    /**
     * False after any region or crop change; updateCrop sets it back to true.
     */
    private boolean cropValid;
    private boolean shouldDraw;

    /**
     * Position is kept here as well as in the base sprite because updateCrop reapplies it after
     * installing the cropped region; getX and getY read these values.
     */
    protected float x;
    protected float y;

    public CropSprite() {
        super();
        this.setShouldCloneRegion(true);
    }

    /**
     * A sprite that is not an atlas sprite is wrapped as an AtlasRegion over the same texture
     * rectangle.
     */
    public CropSprite(Sprite sprite) {
        this(sprite instanceof Sprite.AtlasSprite ? ((Sprite.AtlasSprite)sprite).atlasRegion :
             new TextureAtlas.AtlasRegion(sprite.getTexture(), sprite.getRegionX(), sprite.getRegionY(), sprite.getRegionWidth(), sprite.getRegionHeight()));
    }

    public CropSprite(TextureRegion textureRegion) {
        super();
        this.setShouldCloneRegion(true);
        if (textureRegion instanceof TextureAtlas.AtlasRegion) {
            this.setRegion(textureRegion);
        } else {
            this.originalRegion = createAtlasRegionFromTextureRegion(textureRegion);
            this.setRegion(originalRegion);
        }
    }

    @Override
    public void setRegion(TextureRegion textureRegion) {
        // The crop region object is created once and afterwards overwritten in place, so cropping
        // does not modify the region passed in. A null region disables drawing.
        if (textureRegion == null) {
            this.originalRegion = null;
            this.shouldDraw = false;
        } else {
            if (textureRegion instanceof TextureAtlas.AtlasRegion) {
                TextureAtlas.AtlasRegion atlasRegion = (TextureAtlas.AtlasRegion) textureRegion;
                this.originalRegion = atlasRegion;
                if (this.cropAtlasRegion == null) {
                    this.cropAtlasRegion = new TextureAtlas.AtlasRegion(atlasRegion);
                } else {
                    copyAtlasRegionData(atlasRegion, this.cropAtlasRegion);
                }
            } else {
                this.originalRegion = createAtlasRegionFromTextureRegion(textureRegion);
                if (this.cropAtlasRegion == null) {
                    this.cropAtlasRegion = new TextureAtlas.AtlasRegion(originalRegion);
                } else {
                    copyAtlasRegionData(originalRegion, this.cropAtlasRegion);
                }
            }
        }
        super.setRegion(this.cropAtlasRegion);
        cropValid = false;
    }

    /**
     * The new region's original size equals its region size and its offsets are zero, so cropping
     * it cuts pixels directly.
     */
    static TextureAtlas.AtlasRegion createAtlasRegionFromTextureRegion(TextureRegion textureRegion) {
        return new TextureAtlas.AtlasRegion(textureRegion.getTexture(),
                textureRegion.getRegionX(),
                textureRegion.getRegionY(),
                textureRegion.getRegionWidth(),
                textureRegion.getRegionHeight());
    }

    /**
     * Each pass starts from a fresh copy of the original, so crops never accumulate. Crop amounts
     * are clamped to 0..original size; if left+right or top+bottom reach the full size, nothing is
     * drawn.
     */
    protected void updateCrop() {
        if (originalRegion != null) {
            copyAtlasRegionData(originalRegion, cropAtlasRegion);

            int origWidth = originalRegion.originalWidth;
            int origHeight = originalRegion.originalHeight;

            int cropLeft = Range.limit(this.cropLeft, 0, origWidth);
            int cropRight = Range.limit(this.cropRight, 0, origWidth);
            int cropBottom = Range.limit(this.cropBottom, 0, origHeight);
            int cropTop = Range.limit(this.cropTop, 0, origHeight);

            shouldDraw = cropLeft + cropRight < origWidth &&
                         cropTop + cropBottom < origHeight;

            TextureAtlas.AtlasRegion cropRegion = cropAtlasRegion;

            if (shouldDraw) {
                // manage width/left/right
                cropRegion.originalWidth -= cropLeft + cropRight;
                cropRegion.originalHeight -= cropBottom + cropTop;

                // Left crop first eats the left padding (offsetX), and right crop eats the padding
                // right of the packed pixels; whatever is left over cuts the packed region. With
                // original width 20, offsetX 3 and region width 14 (right padding 3), a crop of 5
                // left and 2 right gives offsetX 0, 2 px cut on the left, none on the right, width
                // 12 and original width 13.
                float lCropRemaining = cropLeft;
                float rCropRemaining = cropRight;

                int regionWidth = cropRegion.getRegionWidth();

                float lOffsetX = cropRegion.offsetX;
                float rOffsetX = (origWidth - cropRegion.offsetX - regionWidth);

                cropRegion.offsetX = Math.max(0f, cropRegion.offsetX - lCropRemaining);
                lCropRemaining = Math.max(lCropRemaining - lOffsetX, 0f);
                rCropRemaining = Math.max(rCropRemaining - rOffsetX, 0f);

                int w = Math.round((regionWidth - rCropRemaining - lCropRemaining));

                shouldDraw = w > 0;
                if (shouldDraw) {
                    cropRegion.setRegionX(Math.round(cropRegion.getRegionX() + lCropRemaining));
                    cropRegion.setRegionWidth(w);
                    cropRegion.packedWidth = w;
                }

                // manage height/top/bottom
                if (shouldDraw) {
                    float bCropRemaining = cropBottom;
                    float tCropRemaining = cropTop;

                    int regionHeight = cropRegion.getRegionHeight();

                    // offsetY is the padding below the packed pixels and tOffsetY the padding
                    // above, mirroring the horizontal case.
                    float bOffsetY = cropRegion.offsetY;
                    float tOffsetY = (origHeight - cropRegion.offsetY - regionHeight);

                    cropRegion.offsetY = Math.max(0f, cropRegion.offsetY - bCropRemaining);
                    bCropRemaining = Math.max(bCropRemaining - bOffsetY, 0f);
                    tCropRemaining = Math.max(tCropRemaining - tOffsetY, 0f);

                    int h = Math.round((regionHeight - tCropRemaining - bCropRemaining));

                    shouldDraw = h > 0;
                    if (shouldDraw) {
                        // Region Y counts down from the top of the texture, so only the leftover
                        // top crop moves the region's start.
                        cropRegion.setRegionY(Math.round(cropRegion.getRegionY() + tCropRemaining));
                        cropRegion.setRegionHeight(h);
                        cropRegion.packedHeight = h;
                    }
                }
            }

            // The region is installed even when shouldDraw is false, and the stored position is
            // reapplied afterwards.
            super.setRegion(cropRegion);
            setPosition(this.x, this.y);

            cropValid = true;
        } else {
            shouldDraw = false;
        }

    }

    @Override
    public void draw(DSSBatch batch, float alpha) {
        if (!cropValid) {
            updateCrop();
        }

        if (shouldDraw) {
            super.draw(batch, alpha);
        }
    }

    public int getCropTop() {
        return cropTop;
    }

    /**
     * Only an actual change marks the crop stale, so setting the same value every frame does not
     * force a recompute.
     */
    public void setCropTop(int cropTop) {
        if (cropTop != this.cropTop) {
            this.cropValid = false;
        }
        this.cropTop = cropTop;
    }

    public int getCropBottom() {
        return cropBottom;
    }

    public void setCropBottom(int cropBottom) {
        if (cropBottom != this.cropBottom) {
            this.cropValid = false;
        }
        this.cropBottom = cropBottom;
    }

    public int getCropLeft() {
        return cropLeft;
    }

    public void setCropLeft(int cropLeft) {
        if (cropLeft != this.cropLeft) {
            this.cropValid = false;
        }
        this.cropLeft = cropLeft;
    }

    public int getCropRight() {
        return cropRight;
    }

    public void setCropRight(int cropRight) {
        if (cropRight != this.cropRight) {
            this.cropValid = false;
        }
        this.cropRight = cropRight;
    }

    /**
     * Note the argument order: left, right, bottom, top.
     */
    public void setCrop(int cropLeft, int cropRight, int cropBottom, int cropTop) {
        this.setCropLeft(cropLeft);
        this.setCropRight(cropRight);
        this.setCropBottom(cropBottom);
        this.setCropTop(cropTop);
    }

    /**
     * Reflects the last crop computation, so before the first draw or after a change it may be
     * stale.
     */
    public boolean isShouldDraw() {
        return shouldDraw;
    }

    @Override
    public float getX() {
        return this.x;
    }

    @Override
    public float getY() {
        return this.y;
    }

    @Override
    public void setX(float x) {
        super.setX(x);
        this.x = x;
    }

    @Override
    public void setY(float y) {
        super.setY(y);
        this.y = y;
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        this.x = x;
        this.y = y;
    }

    @Override
    public void translate(float xAmount, float yAmount) {
        super.translate(xAmount, yAmount);
        this.x += xAmount;
        this.y += yAmount;
    }

    @Override
    public void translateX(float xAmount) {
        super.translateX(xAmount);
        this.x += xAmount;
    }

    @Override
    public void translateY(float yAmount) {
        super.translateY(yAmount);
        this.y += yAmount;
    }

    @Override
    public void flip(boolean x, boolean y) {
        if (!cropValid) {
            updateCrop();
        }
        super.flip(x,y);
    }

    @Override
    public void setFlip(boolean x, boolean y) {
        if (!cropValid) {
            updateCrop();
        }
        super.setFlip(x,y);
    }
}
