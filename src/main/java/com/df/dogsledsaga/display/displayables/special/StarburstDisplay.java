/*
 * Draws a jagged ring of 24 textured quads around a point, writing raw vertex data straight into
 * the batch. randomize() gives every spoke a unit direction with random factors, alternating each
 * spoke's outer point outward or inward and its inner point the opposite way. getVertices()
 * multiplies those factors by the current inner and outer radii on each draw, so the radii can
 * change without randomizing again. Quad i spans spoke i to spoke i+1, and the one texture region
 * is stretched across each quad. Scale, rotation, size, lighten and packed-colour members here
 * have empty bodies or return 0.
 */
package com.df.dogsledsaga.display.displayables.special;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.display.spritebatch.DSSBatch;

public class StarburstDisplay implements IDisplayable {

    // static
    private static final float RAND = 0.25f;
    /**
     * Number of spokes and of quads, since each quad links one spoke to the next.
     */
    public static int QUAD_COUNT = 24;
    /**
     * Floats per vertex: x and y, one packed colour float, then u and v.
     */
    public static int VERT_SIZE = 2 + 1 + 2;
    /**
     * Four vertices per quad, so 20 floats.
     */
    public static int QUAD_SIZE = VERT_SIZE * 4;

    /**
     * Static scratch colour, shared by every instance, so packing the colour allocates nothing per
     * frame.
     */
    static final Color tmpColor = new Color();

    /**
     * Reused output buffer of 24 * 20 = 480 floats, filled completely on each draw.
     */
    private final float[] batchVerts = new float[QUAD_SIZE * QUAD_COUNT];
    /**
     * Outer and inner arrays hold radius-free offsets, meaning direction times random factor, and
     * are multiplied by outerRadius or innerRadius at draw time.
     */
    private final float[] outerVertsX = new float[QUAD_COUNT];
    private final float[] outerVertsY = new float[QUAD_COUNT];
    private final float[] innerVertsX = new float[QUAD_COUNT];
    private final float[] innerVertsY = new float[QUAD_COUNT];

    private float x;
    private float y;
    private float innerRadius;
    private float outerRadius;
    private Color color = new Color(Color.WHITE);
    private TextureRegion region;

    public StarburstDisplay() {
        this.region = DogSledSaga.instance.atlasManager.findRegion("rectBase");
        randomize();
    }

    @Override
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public void draw(DSSBatch batch, float alpha) {
        // The alpha argument is not used; opacity comes only from color.a, which setAlpha sets.
        batch.draw(region.getTexture(), getVertices(), 0, batchVerts.length);
    }

    private float[] getVertices() {
        int vIdx=0;
        float u = region.getU();
        float v = region.getV();
        float u2 = region.getU2();
        float v2 = region.getV2();
        // The tint has its RGB halved and its alpha kept, so white becomes (0.5, 0.5, 0.5, a)
        // before packing.
        float c = tmpColor.set(color).mul(0.5f, 0.5f, 0.5f, 1).toFloatBits();

        float[] verts = batchVerts;
        for (int i = 0; i < QUAD_COUNT; i++) {
            float iX1 = innerVertsX[i] * innerRadius;
            float iY1 = innerVertsY[i] * innerRadius;
            float oX1 = outerVertsX[i] * outerRadius;
            float oY1 = outerVertsY[i] * outerRadius;

            // If the inner point lies farther out than the outer point, both base vertices
            // collapse onto the outer point. With innerRadius 30 and outerRadius 20 at factor 1,
            // the edge shrinks to zero length instead of flipping inward.
            boolean clipToOuter = Vector2.len2(iX1, iY1) < Vector2.len2(oX1, oY1);

            // BOT LEFT
            verts[vIdx++] = x + (clipToOuter ? iX1 : oX1);
            verts[vIdx++] = y + (clipToOuter ? iY1 : oY1);
            verts[vIdx++] = c;
            verts[vIdx++] = u;
            verts[vIdx++] = v;

            // TOP LEFT
            verts[vIdx++] = x + oX1;
            verts[vIdx++] = y + oY1;
            verts[vIdx++] = c;
            verts[vIdx++] = u;
            verts[vIdx++] = v2;

            // Index of the next spoke. For i = 23 it wraps to 0, which closes the ring.
            int n = Range.mod(i + 1, QUAD_COUNT);
            float iX2 = innerVertsX[n] * innerRadius;
            float iY2 = innerVertsY[n] * innerRadius;
            float oX2 = outerVertsX[n] * outerRadius;
            float oY2 = outerVertsY[n] * outerRadius;

            clipToOuter = Vector2.len2(iX2, iY2) < Vector2.len2(oX2, oY2);

            // TOP RIGHT
            verts[vIdx++] = x + oX2;
            verts[vIdx++] = y + oY2;
            verts[vIdx++] = c;
            verts[vIdx++] = u2;
            verts[vIdx++] = v2;

            // BOT RIGHT
            verts[vIdx++] = x + (clipToOuter ? iX2 : oX2);
            verts[vIdx++] = y + (clipToOuter ? iY2 : oY2);
            verts[vIdx++] = c;
            verts[vIdx++] = u2;
            verts[vIdx++] = v;
        }

        return batchVerts;
    }

    public void randomize() {
        for (int i = 0; i < QUAD_COUNT; i++) {
            // The spoke fraction is spread over 0 to 360 degrees, so i = 6 gives 0.25, which is 90
            // degrees.
            float thetaDeg = Range.toRange((float)i/QUAD_COUNT, 0, 360);
            float x = MathUtils.cosDeg(thetaDeg);
            float y = MathUtils.sinDeg(thetaDeg);

            // The random magnitude is between RAND/3 and RAND, that is about 0.083 to 0.25.
            float range = Rand.range(RAND/3, RAND);
            // Even spokes push the outer point out by a factor of 1.083 to 1.25, and odd spokes
            // pull it in by 0.75 to 0.917.
            float outerRand = 1 + (i % 2 == 0 ? 1 : -1) * range;
            outerVertsX[i] = x * outerRand;
            outerVertsY[i] = y * outerRand;

            range = Rand.range(RAND/3, RAND);
            // The inner point moves opposite to the outer one, so the spikes alternate long and
            // short.
            float innerRand = 1 + (i % 2 == 0 ? -1 : 1) * range;
            innerVertsX[i] = x * innerRand;
            innerVertsY[i] = y * innerRand;
        }
    }

    public void setInnerRadius(float innerRadius) {
        this.innerRadius = innerRadius;
    }

    public void setOuterRadius(float radius) {
        this.outerRadius = radius;
    }

    @Override
    public void setScale(float scaleX, float scaleY) {

    }

    @Override
    public float getScaleX() {
        return 0;
    }

    @Override
    public float getScaleY() {
        return 0;
    }

    @Override
    public void setLightenColor(Color color) {

    }

    @Override
    public void rotate(float rot) {

    }

    @Override
    public void setRotation(float rot) {

    }

    @Override
    public float getRotation() {
        return 0;
    }

    @Override
    public void setAlpha(float alpha) {
        // Only alpha changes; it reaches the vertices through the packed colour in getVertices().
        color.a = alpha;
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
    public float getWidth() {
        return 0;
    }

    @Override
    public float getHeight() {
        return 0;
    }


}
