/*
 * Draws one textured quad whose four corners can be placed freely, so it can show non-rectangular
 * shapes. Corners are set relative to a position. Each draw packs them into a 20-float array for
 * DSSBatch.draw, shifted by that position, along with a tinted color and the region's UV corners.
 * The bounding rectangle is derived from the same corners.
 */
package com.df.dogsledsaga.display.displayables;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.display.spritebatch.DSSBatch;

public class PolyQuad implements IDisplayable {
    /**
     * Shared scratch color, so packing the vertex color allocates nothing.
     */
    static final Color tmpColor = new Color();
    /**
     * Floats per vertex: x, y, packed color, u, v.
     */
    public static int VERT_SIZE = 2 + 1 + 2;
    public static int QUAD_SIZE = VERT_SIZE * 4;

    private Rectangle bounds;

    private TextureRegion region = DogSledSaga.instance.atlasManager.findRegion("rectBase");

    /**
     * Reused output buffer, overwritten on every draw.
     */
    private final float[] batchVerts = new float[QUAD_SIZE];
    private final float[] localXVerts = new float[4];
    private final float[] localYVerts = new float[4];
    float scaleX, scaleY, x, y;

    private Color color;

    public PolyQuad() {
        scaleX = scaleY = 1;
        color = new Color(Color.WHITE);
    }

    /**
     * The color is copied, so later changes to the caller's object don't tint this quad.
     */
    public PolyQuad(Color color) {
        scaleX = scaleY = 1;
        this.color = new Color();
        this.color.set(color);
    }

    @Override
    public void draw(DSSBatch batch, float alpha) {
        batch.draw(region.getTexture(), getVertices(alpha), 0, batchVerts.length);
    }

    /**
     * Each RGB channel is halved and alpha is multiplied by the draw alpha. Color (1, 0.6, 0.2,
     * 0.8) at alpha 0.5 packs as (0.5, 0.3, 0.1, 0.4), the same halving that Sprite's mix gives
     * against a black lighten color.
     */
    private float[] getVertices(float alpha) {
        int idx = 0;

        float u = region.getU();
        float v = region.getV();
        float u2 = region.getU2();
        float v2 = region.getV2();
        float colorBits = tmpColor.set(color).mul(0.5f, 0.5f, 0.5f, alpha).toFloatBits();

        batchVerts[idx++] = localXVerts[0] + x;
        batchVerts[idx++] = localYVerts[0] + y;
        batchVerts[idx++] = colorBits;
        // Corners 0 to 3 take (u,v), (u,v2), (u2,v2) and (u2,v), spreading the whole region over
        // them in that order.
        batchVerts[idx++] = u;
        batchVerts[idx++] = v;

        batchVerts[idx++] = localXVerts[1] + x;
        batchVerts[idx++] = localYVerts[1] + y;
        batchVerts[idx++] = colorBits;
        batchVerts[idx++] = u;
        batchVerts[idx++] = v2;

        batchVerts[idx++] = localXVerts[2] + x;
        batchVerts[idx++] = localYVerts[2] + y;
        batchVerts[idx++] = colorBits;
        batchVerts[idx++] = u2;
        batchVerts[idx++] = v2;

        batchVerts[idx++] = localXVerts[3] + x;
        batchVerts[idx++] = localYVerts[3] + y;
        batchVerts[idx++] = colorBits;
        batchVerts[idx++] = u2;
        batchVerts[idx++] = v;

        return batchVerts;
    }

    public void setLocalVert(int i, float x, float y) {
        setLocalVertX(i, x);
        setLocalVertY(i, y);
    }

    /**
     * Indices of 4 or more are only logged through Gdx.app.error.
     */
    public void setLocalVertX(int i, float x) {
        if (i < 4)
            localXVerts[i] = x;
        else
            Gdx.app.error("PolyQuad", "x vert out of range!");
    }

    public void setLocalVertY(int i, float y) {
        if (i < 4)
            localYVerts[i] = y;
        else
            Gdx.app.error("PolyQuad", "y vert out of range!");
    }

    @Override
    public void rotate(float rot) {
    }

    @Override
    public void setRotation(float rot) {
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    @Override
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public float getScaleX() {
        return scaleX;
    }

    @Override
    public float getScaleY() {
        return scaleY;
    }

    @Override
    public float getRotation() {
        return 0;
    }

    @Override
    public float getWidth() {
        return 0;
    }

    @Override
    public float getHeight() {
        return 0;
    }

    @Override
    public void setColor(Color color) {
        this.color.set(color);
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
        this.color.set(r, g, b, a);
    }

    @Override
    public void setColor(float floatBits) {
    }

    @Override
    public void setAlpha(float alpha) {
        this.color.a = alpha;
    }

    @Override
    public void setLightenColor(Color color) {

    }

    public void setRegion(TextureRegion region) {
        // Null is ignored and the current region is kept.
        if (region != null)
            this.region = region;
    }

    /**
     * Returns the smallest axis-aligned box around the corners, moved by the position. Corners
     * (0,0), (10,0), (12,5), (-2,5) at (100,50) give a box at (98,50) sized 14 by 5. The same
     * Rectangle is returned on each call.
     */
    public Rectangle getBoundingRectangle() {
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;

        for(int i = 0; i < 4; i++) {
            float vertX = localXVerts[i];
            float vertY = localYVerts[i];

            minX = Math.min(minX, vertX);
            maxX = Math.max(maxX, vertX);
            minY = Math.min(minY, vertY);
            maxY = Math.max(maxY, vertY);
        }
        if (bounds == null)
            bounds = new Rectangle();
        bounds.set(x + minX, y + minY, maxX - minX, maxY - minY);

        return bounds;
    }
}
