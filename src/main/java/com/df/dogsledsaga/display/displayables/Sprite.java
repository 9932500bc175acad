/*
 * Extends libGDX's Sprite to draw through DSSBatch with a multiply color, an optional lighten
 * color and a light index; the two colors are mixed into the one packed vertex color whenever
 * either changes. The nested AtlasSprite keeps public positions, origins, sizes and bounds in the
 * space of a whitespace-stripped region's full original image. It translates them through the
 * region's offsets and packed size to the quad libGDX draws.
 */
package com.df.dogsledsaga.display.displayables;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.NumberUtils;
import com.df.dogsledsaga.display.spritebatch.DSSBatch;
import com.df.dogsledsaga.utils.ColorUtils;

public class Sprite extends com.badlogic.gdx.graphics.g2d.Sprite implements IDisplayable {
    /**
     * Shared count of draws skipped because alpha was zero or negative; it is only ever increased
     * here.
     */
    public static int culled = 0;

    /**
     * Triangle indices for a rectangle.
     */
    public static final short[] RECT_TRIANGLES = new short[]{0, 1, 2, 2, 3, 0};

    protected int lightIndex;

    protected float x;
    protected float y;

    protected Rectangle bounds;
    /**
     * Multiply color, created lazily; its alpha also decides culling in draw.
     */
    private Color mulColor;
    private Color lightenColor;

    public Sprite() {
    }

    public Sprite(com.badlogic.gdx.graphics.g2d.Sprite sprite) {
        super(sprite);
    }

    public Sprite(Texture texture) {
        super(texture);
    }

    /**
     * An alpha below 1 is folded into the multiply alpha for this call only: a stored 0.8 drawn at
     * 0.5 draws at 0.4, then returns to 0.8. The final flag tells the batch whether the result is
     * translucent.
     */
    @Override
    public void draw(DSSBatch batch, float alpha) {
        if (mulColor == null)
            mulColor = new Color(Color.WHITE);

        float oldAlpha = 1;
        if (alpha < 1) {
            oldAlpha = mulColor.a;
            setAlpha(alpha * oldAlpha);
        }

        if (mulColor.a <= 0) {
            culled++;
        } else {
            batch.drawRect(getTexture(), getVertices(), 0, 20, lightIndex, mulColor.a < 1);
            batch.incrementDepth();
        }

        if (alpha < 1)
            setAlpha(oldAlpha);
    }

    /**
     * Returns the live color, not a copy; editing it directly leaves the packed vertex color stale
     * until a color setter runs.
     */
    @Override
    public Color getColor() {
        if (mulColor == null) mulColor = new Color(Color.WHITE);
        return mulColor;
    }

    @Override
    public void setColor(Color tint) {
        if (mulColor == null) mulColor = new Color();
        mulColor.set(tint);
        updateColor();
    }

    @Override
    public void setColor(float floatBits) {
        if (mulColor == null) mulColor = new Color(Color.WHITE);
        // floatToIntColor gives an int whose bytes, from low to high, are red, green, blue and
        // alpha; 0xFF0000FF unpacks to opaque red.
        int intBits = NumberUtils.floatToIntColor(floatBits);
        mulColor.r = (intBits & 0xff) / 255f;
        mulColor.g = ((intBits >>> 8) & 0xff) / 255f;
        mulColor.b = ((intBits >>> 16) & 0xff) / 255f;
        mulColor.a = ((intBits >>> 24) & 0xff) / 255f;
        updateColor();
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
        if (mulColor == null) mulColor = new Color(Color.WHITE);
        mulColor.set(r, g, b, a);
        updateColor();
    }

    @Override
    public void setAlpha(float a) {
        if (mulColor == null) mulColor = new Color(Color.WHITE);
        mulColor.a = a;
        updateColor();
    }

    @Override
    public void setLightenColor(Color lightenColor) {
        if (this.lightenColor == null) this.lightenColor = new Color(Color.BLACK);
        this.lightenColor.set(lightenColor);
        updateColor();
    }

    private void updateColor() {
        super.setPackedColor(getMixedColorFloatBits());
    }

    /**
     * A lighten color equal to white yields white, and a multiply color equal to black yields
     * black. Otherwise each RGB channel averages the two colors and alpha comes from the multiply
     * color. Multiply (1, 0, 0, 1) with lighten (0.5, 0.5, 0.5, 1) gives (0.75, 0.25, 0.25, 1),
     * and a black lighten color halves the RGB.
     */
    private float getMixedColorFloatBits() {
        Color mulColor = this.mulColor == null ? Color.WHITE : this.mulColor;
        Color lgtColor = lightenColor == null ? Color.BLACK : lightenColor;

        return ColorUtils.colorsEqual(lightenColor, Color.WHITE) ? Color.WHITE.toFloatBits() :
                ColorUtils.colorsEqual(mulColor, Color.BLACK) ? Color.BLACK.toFloatBits() :
                        Color.toFloatBits((mulColor.r + lgtColor.r) / 2f, (mulColor.g + lgtColor.g) / 2f,
                                (mulColor.b + lgtColor.b) / 2f, mulColor.a);

    }


    @Override
    public void setScale(float scaleX, float scaleY) {
        super.setScale(scaleX, scaleY);
    }

    @Override
    public void setScale(float scaleXY) {
        super.setScale(scaleXY);
    }

    public int getLightIndex() {
        return lightIndex;
    }

    public void setLightIndex(int light) {
        this.lightIndex = light;
    }

    /**
     * Consider a region of original size 32 by 32, packed 20 by 24, with offset (6,2).
     * setPosition(100,50) draws its quad at (106,52), while getX still reports 100.
     */
    public static class AtlasSprite extends Sprite {
        protected TextureAtlas.AtlasRegion atlasRegion;
        /**
         * Region offsets at scale 1, so rescaling starts from them rather than from values already
         * scaled.
         */
        protected float originalOffsetX, originalOffsetY;
        /**
         * Once set it stays set, and offset edits then touch only this sprite's own region copy.
         */
        private boolean shouldCloneRegion;

        public AtlasSprite() {
        }

        /**
         * The origin goes to the centre of the original image, which is (16,16) for a 32 by 32
         * image.
         */
        public AtlasSprite(TextureAtlas.AtlasRegion region) {
            setRegion(region);
            setOrigin(region.originalWidth / 2f, region.originalHeight / 2f);
            int width = region.getRegionWidth();
            int height = region.getRegionHeight();
            if (region.rotate) {
                super.setBounds(region.offsetX, region.offsetY, height, width);
            } else {
                super.setBounds(region.offsetX, region.offsetY, width, height);
            }
        }

        public AtlasSprite(AtlasSprite sprite) {
            set(sprite);
        }

        public void set(com.badlogic.gdx.graphics.g2d.Sprite sprite) {
            if (sprite instanceof AtlasSprite) {
                AtlasSprite atlasSprite = (AtlasSprite) sprite;
                setRegion(atlasSprite.atlasRegion);
                originalOffsetX = atlasSprite.originalOffsetX;
                originalOffsetY = atlasSprite.originalOffsetY;
            } else {
                atlasRegion = null;
                originalOffsetX = 0;
                originalOffsetY = 0;
            }

            super.set(sprite);
        }

        /**
         * The origin is read before the offsets change and restored after, so it stays on the same
         * original-image point. With cloning on, the data goes into this sprite's own copy, which
         * is made on first use and then refilled in place. The quad is reset to the packed size at
         * the offset.
         */
        public void setRegion(TextureRegion region) {
            if (region instanceof TextureAtlas.AtlasRegion) {

                float originX = getOriginX();
                float originY = getOriginY();

                TextureAtlas.AtlasRegion newAtlasRegion = (TextureAtlas.AtlasRegion) region;

                if (shouldCloneRegion) {
                    if (atlasRegion == null)
                        atlasRegion = new TextureAtlas.AtlasRegion(newAtlasRegion);
                    else
                        copyAtlasRegionData(newAtlasRegion, atlasRegion);
                } else {
                    atlasRegion = newAtlasRegion;
                }

                originalOffsetX = atlasRegion.offsetX;
                originalOffsetY = atlasRegion.offsetY;

                super.setRegion(newAtlasRegion);

                setOrigin(originX, originY);

                int width = atlasRegion.getRegionWidth();
                int height = atlasRegion.getRegionHeight();
                if (atlasRegion.rotate) {
                    // Regions flagged rotate are stored a quarter turn round in the texture, so
                    // the UVs are turned back and width and height are swapped.
                    super.rotate90(true);
                    super.setBounds(atlasRegion.offsetX, atlasRegion.offsetY, height, width);
                } else
                    super.setBounds(atlasRegion.offsetX, atlasRegion.offsetY, width, height);
            } else {
                atlasRegion = null;
                originalOffsetX = 0;
                originalOffsetY = 0;

                super.setRegion(region);
            }
        }

        public void setPosition(float x, float y) {
            if (atlasRegion != null)
                super.setPosition(atlasRegion.offsetX + x, atlasRegion.offsetY + y);
            else
                super.setPosition(x, y);
        }

        /**
         * Width and height cover the whole original image, and the offsets and packed size scale
         * by the same ratio. With the region above, setBounds(0,0,64,64) gives ratio 2, offsets
         * (12,4) and a quad at (12,4) sized 40 by 48. Cloning is switched on first because the
         * offsets get written.
         */
        public void setBounds(float x, float y, float width, float height) {
            if (atlasRegion == null)
                super.setBounds(x, y, width, height);
            else {
                setShouldCloneRegion(true);
                float widthRatio = width / atlasRegion.originalWidth;
                float heightRatio = height / atlasRegion.originalHeight;
                atlasRegion.offsetX = originalOffsetX * widthRatio;
                atlasRegion.offsetY = originalOffsetY * heightRatio;

                int packedWidth = atlasRegion.rotate? atlasRegion.packedHeight : atlasRegion.packedWidth;
                int otherPacked = atlasRegion.rotate? atlasRegion.packedWidth : atlasRegion.packedHeight;

                super.setBounds(atlasRegion.offsetX + x, atlasRegion.offsetY + y, packedWidth * widthRatio, otherPacked * heightRatio);
            }
        }

        /**
         * Without rotation, the libGDX box around the packed quad is widened back to the scaled
         * original image. For example, the quad at (106,52) sized 20 by 24 becomes a box at
         * (100,50) sized 32 by 32. The rectangle libGDX returns is edited and handed back.
         */
        public Rectangle getBoundingRectangle() {
            Rectangle bounds;
            if (atlasRegion != null && getRotation() % 360 == 0) {
                bounds = super.getBoundingRectangle();
                float scaleX = getScaleX();
                float scaleY = getScaleY();
                bounds.x -= atlasRegion.offsetX * scaleX;
                bounds.y -= atlasRegion.offsetY * scaleY;
                bounds.width = atlasRegion.originalWidth * scaleX;
                bounds.height = atlasRegion.originalHeight * scaleY;
            } else {
                bounds = super.getBoundingRectangle();
            }

            return bounds;
        }

        public void setSize(float width, float height) {
            setBounds(getX(), getY(), width, height);
        }

        /**
         * libGDX measures the origin from the packed quad, which starts offset inward, so the
         * offset is subtracted. With offset (6,2), setOrigin(16,16) stores (10,14) and getOriginX
         * reports 16.
         */
        public void setOrigin(float originX, float originY) {
            if (atlasRegion == null) {
                super.setOrigin(originX, originY);
            } else {
                super.setOrigin(originX - atlasRegion.offsetX, originY - atlasRegion.offsetY);
            }
        }

        /**
         * The offsets are mirrored inside the original image so the visible pixels keep their
         * place. AtlasRegion.flip mirrors the unscaled offsets, which become the new originals and
         * are then rescaled; the quad moves by the change. With original width 32, packed width 20
         * and offset 2, the offset becomes 10, a shift of 8.
         */
        public void flip(boolean x, boolean y) {
            super.flip(x, y);
            if (atlasRegion == null)
                return;

            float oldOriginX = getOriginX();
            float oldOriginY = getOriginY();
            float oldOffsetX = atlasRegion.offsetX;
            float oldOffsetY = atlasRegion.offsetY;

            float widthRatio = getWidthRatio();
            float heightRatio = getHeightRatio();

            setShouldCloneRegion(true);

            atlasRegion.offsetX = originalOffsetX;
            atlasRegion.offsetY = originalOffsetY;
            atlasRegion.flip(x, y);
            originalOffsetX = atlasRegion.offsetX;
            originalOffsetY = atlasRegion.offsetY;
            atlasRegion.offsetX *= widthRatio;
            atlasRegion.offsetY *= heightRatio;
            translate(atlasRegion.offsetX - oldOffsetX, atlasRegion.offsetY - oldOffsetY);

            setOrigin(oldOriginX, oldOriginY);
        }

        /**
         * Turning clockwise, the new x offset is the old y offset. The new y offset is the
         * original height left after the old x offset and the packed width. With original height
         * 32, packed width 20 and offsets (2,6) at ratio 1, this gives (6,10).
         */
        public void rotate90(boolean clockwise) {
            super.rotate90(clockwise);

            if (atlasRegion == null)
                return;

            float oldOriginX = getOriginX();
            float oldOriginY = getOriginY();
            float oldOffsetX = atlasRegion.offsetX;
            float oldOffsetY = atlasRegion.offsetY;

            float widthRatio = getWidthRatio();
            float heightRatio = getHeightRatio();

            setShouldCloneRegion(true);

            if (clockwise) {
                atlasRegion.offsetX = oldOffsetY;
                atlasRegion.offsetY = atlasRegion.originalHeight * heightRatio - oldOffsetX - atlasRegion.packedWidth * widthRatio;
            } else {
                atlasRegion.offsetX = atlasRegion.originalWidth * widthRatio - oldOffsetY - atlasRegion.packedHeight * heightRatio;
                atlasRegion.offsetY = oldOffsetX;
            }
            translate(atlasRegion.offsetX - oldOffsetX, atlasRegion.offsetY - oldOffsetY);

            setOrigin(oldOriginX, oldOriginY);
        }

        public float getX() {
            return super.getX() - (atlasRegion != null ? atlasRegion.offsetX : 0);
        }

        public float getY() {
            return super.getY() - (atlasRegion != null ? atlasRegion.offsetY : 0);
        }

        public float getOriginX() {
            float originX = super.getOriginX();
            return originX + (atlasRegion != null ? atlasRegion.offsetX : 0);
        }

        public float getOriginY() {
            float originY = super.getOriginY();
            return originY + (atlasRegion != null ? atlasRegion.offsetY : 0);
        }

        /**
         * Original width scaled by the drawn-to-packed ratio: a quad drawn 40 wide from a packed
         * width of 20, with original width 32, reports 64.
         */
        public float getWidth() {
            return atlasRegion == null ? super.getWidth() : super.getWidth() / atlasRegion.getRotatedPackedWidth() * atlasRegion.originalWidth;
        }

        public float getHeight() {
            return atlasRegion == null ? super.getHeight() : super.getHeight() / atlasRegion.getRotatedPackedHeight() * atlasRegion.originalHeight;
        }

        public float getWidthRatio() {
            return atlasRegion != null ? super.getWidth() / atlasRegion.getRotatedPackedWidth() : 1;
        }

        public float getHeightRatio() {
            return atlasRegion != null ? super.getHeight() / atlasRegion.getRotatedPackedHeight() : 1;
        }

        /**
         * Passing false never turns cloning off. On the first switch to true, the shared region is
         * detached and passed back through setRegion, which builds a private copy so offset edits
         * leave the shared atlas region untouched. The origin is captured first, while the offsets
         * still apply.
         */
        public void setShouldCloneRegion(boolean shouldCloneRegion) {
            shouldCloneRegion = shouldCloneRegion || this.shouldCloneRegion;
            TextureAtlas.AtlasRegion prevAtlasRegion = null;
            float originX = getOriginX();
            float originY = getOriginY();
            if (shouldCloneRegion && !this.shouldCloneRegion) {
                prevAtlasRegion = atlasRegion;
                atlasRegion = null;
            }
            this.shouldCloneRegion = shouldCloneRegion;
            if (prevAtlasRegion != null) {
                setRegion(prevAtlasRegion);
                setOrigin(originX, originY);
            }
        }

        /**
         * The splits array is assigned rather than copied, so both regions share it.
         */
        protected static void copyAtlasRegionData(TextureAtlas.AtlasRegion src, TextureAtlas.AtlasRegion dst) {
            dst.setRegion(src);
            dst.index = src.index;
            dst.name = src.name;
            dst.offsetX = src.offsetX;
            dst.offsetY = src.offsetY;
            dst.packedWidth = src.packedWidth;
            dst.packedHeight = src.packedHeight;
            dst.originalWidth = src.originalWidth;
            dst.originalHeight = src.originalHeight;
            dst.rotate = src.rotate;
            dst.splits = src.splits;
        }
    }
}
