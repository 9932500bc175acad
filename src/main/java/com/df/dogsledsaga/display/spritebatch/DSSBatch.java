/*
 * Keeps the Batch state that subclasses share: the projection, transform and combined matrices,
 * the tint in Color and packed form, the blend switch and functions, and the shader. Each draw
 * overload works out four corner positions and texture coordinates, writes them with the packed
 * tint into one reused 20-float buffer, and passes that buffer to the float-array draw, which
 * forwards it to drawRect. A matrix, shader or lighting change flushes first only while drawing. A
 * blend change flushes whenever it alters anything. Either way, quads already queued keep the
 * state they were added under.
 */
package com.df.dogsledsaga.display.spritebatch;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.display.LightingScheme.LightLayer;

/**
 * Base of the game's batches. Every Batch draw is turned into quads of x, y, packed color, u, v
 * (the SpriteBatch vertex layout and corner order) and handed to drawRect, which adds depth and
 * light. Subclasses supply begin, end, flush, isDrawing, getShader and dispose.
 */
public abstract class DSSBatch implements Batch {
	/**
	 * Draws through the Batch interface (text, nine patches, poly quads) carry no light layer of
	 * their own, so they get the same default as a Sprite.
	 */
	private static final int BATCH_LIGHT_INDEX = LightLayer.NONE.ordinal();

	/**
	 * combinedMatrix is rebuilt from the other two by setupMatrices each time either setter runs.
	 */
	protected final Matrix4 transformMatrix = new Matrix4();
	protected final Matrix4 projectionMatrix = new Matrix4();
	protected final Matrix4 combinedMatrix = new Matrix4();

	/**
	 * color and colorPacked hold the same tint in two forms. Each setter updates both, and quad
	 * writes colorPacked into every vertex.
	 */
	private final Color color = new Color(Color.WHITE);
	private float colorPacked = Color.WHITE_FLOAT_BITS;
	/**
	 * Scratch space for one quad: 4 vertices of 5 floats each. Every draw overwrites it, so
	 * drawRect must take what it needs before returning.
	 */
	private final float[] quadVerts = new float[20];

	/**
	 * Blending starts on, with source alpha over one minus source alpha for both color and alpha.
	 */
	private boolean blendingDisabled;
	private int blendSrcFunc = GL20.GL_SRC_ALPHA;
	private int blendDstFunc = GL20.GL_ONE_MINUS_SRC_ALPHA;
	private int blendSrcFuncAlpha = GL20.GL_SRC_ALPHA;
	private int blendDstFuncAlpha = GL20.GL_ONE_MINUS_SRC_ALPHA;
	/**
	 * Null until setShader is first called.
	 */
	private ShaderProgram shader;

	/**
	 * Draws count floats of 4-vertex quads (5 floats a vertex) from offset, with the given light
	 * layer index. blend is true when the quads are translucent.
	 */
	public abstract void drawRect(Texture texture, float[] verts, int offset, int count, int light, boolean blend);

	/**
	 * Triangle counterpart of drawRect: vertices plus an index list that forms triangles from
	 * them, with the same light index and blend meaning.
	 */
	public abstract void drawPolygon(Texture texture, float[] polygonVertices, int verticesOffset, int vertexCount,
			short[] polygonTriangles, int trianglesOffset, int trianglesCount, int lightIdx, boolean blend);

	public abstract boolean allowPolygons();

	public abstract void setCurrentDepth(float currentDepth);

	public abstract void incrementDepth();

	/**
	 * Quads already queued are drawn under the old scheme before a subclass applies the new one.
	 */
	public void updateLightingScheme(LightingScheme scheme) {
		// Outside begin and end nothing is queued, so no flush is needed.
		if (isDrawing()) flush();
	}

	protected void setupMatrices() {
		// This is projection times transform, so vertices go through the transform first and then
		// the projection.
		combinedMatrix.set(projectionMatrix).mul(transformMatrix);
	}

	/**
	 * Subclasses don't set matrices in begin, so the matrices are applied on every change.
	 */
	@Override
	public void setProjectionMatrix(Matrix4 projection) {
		// Queued quads take the matrices in effect at flush, so they are sent out before the new
		// projection replaces the old one.
		if (isDrawing()) flush();
		projectionMatrix.set(projection);
		setupMatrices();
	}

	@Override
	public void setTransformMatrix(Matrix4 transform) {
		// Same order as for the projection: flush, copy, then rebuild the combined matrix.
		if (isDrawing()) flush();
		transformMatrix.set(transform);
		setupMatrices();
	}

	@Override
	public Matrix4 getProjectionMatrix() {
		// The live matrix is returned. Edits made to it directly reach combinedMatrix only when a
		// setter next calls setupMatrices.
		return projectionMatrix;
	}

	@Override
	public Matrix4 getTransformMatrix() {
		return transformMatrix;
	}

	@Override
	public void setColor(Color tint) {
		color.set(tint);
		colorPacked = tint.toFloatBits();
	}

	@Override
	public void setColor(float r, float g, float b, float a) {
		color.set(r, g, b, a);
		// The tint is packed once here rather than once for each quad.
		colorPacked = color.toFloatBits();
	}

	@Override
	public Color getColor() {
		// The live instance is returned. Changing it leaves colorPacked as it was, so draws keep
		// the old tint until a setter runs.
		return color;
	}

	@Override
	public void setPackedColor(float packedColor) {
		// Unpacked into color so that getColor matches the packed tint.
		Color.abgr8888ToColor(color, packedColor);
		colorPacked = packedColor;
	}

	@Override
	public float getPackedColor() {
		return colorPacked;
	}

	@Override
	public void draw(Texture texture, float[] spriteVertices, int offset, int count) {
		// Every overload ends here. Batch draws all get the NONE light layer, and their blend flag
		// is the current blending switch.
		drawRect(texture, spriteVertices, offset, count, BATCH_LIGHT_INDEX, isBlendingEnabled());
	}

	@Override
	public void draw(Texture texture, float x, float y, float originX, float originY, float width, float height, float scaleX,
			float scaleY, float rotation, int srcX, int srcY, int srcWidth, int srcHeight, boolean flipX, boolean flipY) {
		// A source pixel rectangle becomes texture coordinates. v takes the bottom row (srcY +
		// srcHeight) because texture rows run downward while y runs up. On a 64-pixel-tall
		// texture, srcY 0 and srcHeight 16 give v 0.25 and v2 0.
		float invTexWidth = 1f / texture.getWidth(), invTexHeight = 1f / texture.getHeight();
		float u = srcX * invTexWidth, v = (srcY + srcHeight) * invTexHeight;
		float u2 = (srcX + srcWidth) * invTexWidth, v2 = srcY * invTexHeight;
		// A flip swaps a coordinate pair rather than moving the corners.
		if (flipX) { float tmp = u; u = u2; u2 = tmp; }
		if (flipY) { float tmp = v; v = v2; v2 = tmp; }
		// The corners get u,v, then u,v2, then u2,v2, then u2,v, so the bottom left corner takes
		// the region's bottom row.
		transformedQuad(texture, x, y, originX, originY, width, height, scaleX, scaleY, rotation, u, v, u, v2, u2, v2, u2, v);
	}

	@Override
	public void draw(Texture texture, float x, float y, float width, float height, int srcX, int srcY, int srcWidth,
			int srcHeight, boolean flipX, boolean flipY) {
		float invTexWidth = 1f / texture.getWidth(), invTexHeight = 1f / texture.getHeight();
		float u = srcX * invTexWidth, v = (srcY + srcHeight) * invTexHeight;
		float u2 = (srcX + srcWidth) * invTexWidth, v2 = srcY * invTexHeight;
		if (flipX) { float tmp = u; u = u2; u2 = tmp; }
		if (flipY) { float tmp = v; v = v2; v2 = tmp; }
		draw(texture, x, y, width, height, u, v, u2, v2);
	}

	@Override
	public void draw(Texture texture, float x, float y, int srcX, int srcY, int srcWidth, int srcHeight) {
		float invTexWidth = 1f / texture.getWidth(), invTexHeight = 1f / texture.getHeight();
		// Drawn at the source rectangle's own pixel size.
		draw(texture, x, y, srcWidth, srcHeight, srcX * invTexWidth, (srcY + srcHeight) * invTexHeight,
				(srcX + srcWidth) * invTexWidth, srcY * invTexHeight);
	}

	@Override
	public void draw(Texture texture, float x, float y, float width, float height, float u, float v, float u2, float v2) {
		// Same corner order as transformedQuad: bottom left, top left, top right, bottom right.
		float x2 = x + width, y2 = y + height;
		quad(texture, x, y, x, y2, x2, y2, x2, y, u, v, u, v2, u2, v2, u2, v);
	}

	@Override
	public void draw(Texture texture, float x, float y) {
		draw(texture, x, y, texture.getWidth(), texture.getHeight());
	}

	@Override
	public void draw(Texture texture, float x, float y, float width, float height) {
		// Covers the whole texture, with v 1 at the bottom edge and 0 at the top.
		draw(texture, x, y, width, height, 0, 1, 1, 0);
	}

	@Override
	public void draw(TextureRegion region, float x, float y) {
		draw(region, x, y, region.getRegionWidth(), region.getRegionHeight());
	}

	@Override
	public void draw(TextureRegion region, float x, float y, float width, float height) {
		// A TextureRegion's V is its top edge, so V2 is passed as the bottom v.
		draw(region.getTexture(), x, y, width, height, region.getU(), region.getV2(), region.getU2(), region.getV());
	}

	@Override
	public void draw(TextureRegion region, float x, float y, float originX, float originY, float width, float height,
			float scaleX, float scaleY, float rotation) {
		float u = region.getU(), v = region.getV2(), u2 = region.getU2(), v2 = region.getV();
		transformedQuad(region.getTexture(), x, y, originX, originY, width, height, scaleX, scaleY, rotation,
				u, v, u, v2, u2, v2, u2, v);
	}

	@Override
	public void draw(TextureRegion region, float x, float y, float originX, float originY, float width, float height,
			float scaleX, float scaleY, float rotation, boolean clockwise) {
		// The coordinates are shifted one corner round the quad, which turns the image a quarter
		// turn. When clockwise is true, the region's left edge lands on the quad's top; otherwise
		// it lands on the bottom.
		float u = region.getU(), v = region.getV(), u2 = region.getU2(), v2 = region.getV2();
		if (clockwise)
			transformedQuad(region.getTexture(), x, y, originX, originY, width, height, scaleX, scaleY, rotation,
					u2, v2, u, v2, u, v, u2, v);
		else
			transformedQuad(region.getTexture(), x, y, originX, originY, width, height, scaleX, scaleY, rotation,
					u, v, u2, v, u2, v2, u, v2);
	}

	@Override
	public void draw(TextureRegion region, float width, float height, Affine2 transform) {
		// m02 and m12 give the bottom left corner. m01 and m11, times height, give the up axis;
		// m00 and m10, times width, give the across axis. With the identity transform at 16 by 8,
		// the corners are (0,0), (0,8), (16,8) and (16,0).
		float x1 = transform.m02, y1 = transform.m12;
		float x2 = transform.m01 * height + x1, y2 = transform.m11 * height + y1;
		float x3 = transform.m00 * width + x2, y3 = transform.m10 * width + y2;
		float x4 = transform.m00 * width + x1, y4 = transform.m10 * width + y1;
		float u = region.getU(), v = region.getV2(), u2 = region.getU2(), v2 = region.getV();
		quad(region.getTexture(), x1, y1, x2, y2, x3, y3, x4, y4, u, v, u, v2, u2, v2, u2, v);
	}

	/**
	 * Corners are taken around the origin, scaled, then rotated by degrees, in SpriteBatch's
	 * order: bottom left, top left, top right, bottom right.
	 */
	private void transformedQuad(Texture texture, float x, float y, float originX, float originY, float width, float height,
			float scaleX, float scaleY, float rotation, float u1, float v1, float u2, float v2, float u3, float v3, float u4, float v4) {
		// fx and fx2 are the scaled left and right edges relative to the origin, and fy and fy2
		// the bottom and top. For example, width 10, originX 5 and scaleX 2 give fx -10 and fx2
		// 10.
		float worldOriginX = x + originX, worldOriginY = y + originY;
		float fx = -originX * scaleX, fy = -originY * scaleY;
		float fx2 = (width - originX) * scaleX, fy2 = (height - originY) * scaleY;
		// The sine table is not exact at 0, so an unrotated quad skips it.
		float cos = rotation == 0 ? 1 : MathUtils.cosDeg(rotation);
		float sin = rotation == 0 ? 0 : MathUtils.sinDeg(rotation);
		// Each corner is rotated about the origin with the 2D rotation formula, then moved back
		// out by worldOrigin.
		quad(texture,
				cos * fx - sin * fy + worldOriginX, sin * fx + cos * fy + worldOriginY,
				cos * fx - sin * fy2 + worldOriginX, sin * fx + cos * fy2 + worldOriginY,
				cos * fx2 - sin * fy2 + worldOriginX, sin * fx2 + cos * fy2 + worldOriginY,
				cos * fx2 - sin * fy + worldOriginX, sin * fx2 + cos * fy + worldOriginY,
				u1, v1, u2, v2, u3, v3, u4, v4);
	}

	private void quad(Texture texture, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4,
			float u1, float v1, float u2, float v2, float u3, float v3, float u4, float v4) {
		// X1 through V4 are the Batch interface's float offsets, five for each vertex.
		final float[] verts = quadVerts;
		final float c = colorPacked;
		verts[X1] = x1; verts[Y1] = y1; verts[C1] = c; verts[U1] = u1; verts[V1] = v1;
		verts[X2] = x2; verts[Y2] = y2; verts[C2] = c; verts[U2] = u2; verts[V2] = v2;
		verts[X3] = x3; verts[Y3] = y3; verts[C3] = c; verts[U3] = u3; verts[V3] = v3;
		verts[X4] = x4; verts[Y4] = y4; verts[C4] = c; verts[U4] = u4; verts[V4] = v4;
		// Goes through the float-array draw, so a subclass that overrides that method sees every
		// quad.
		draw(texture, verts, 0, verts.length);
	}

	@Override
	public void disableBlending() {
		// A repeated call returns early without flushing.
		if (blendingDisabled) return;
		// Quads already queued are drawn with blending still on before the switch changes.
		flush();
		blendingDisabled = true;
	}

	@Override
	public void enableBlending() {
		if (!blendingDisabled) return;
		flush();
		blendingDisabled = false;
	}

	@Override
	public boolean isBlendingEnabled() {
		return !blendingDisabled;
	}

	@Override
	public void setBlendFunction(int srcFunc, int dstFunc) {
		// The same pair of functions is used for color and for alpha.
		setBlendFunctionSeparate(srcFunc, dstFunc, srcFunc, dstFunc);
	}

	@Override
	public void setBlendFunctionSeparate(int srcFuncColor, int dstFuncColor, int srcFuncAlpha, int dstFuncAlpha) {
		// Setting the functions they already have costs no flush.
		if (blendSrcFunc == srcFuncColor && blendDstFunc == dstFuncColor && blendSrcFuncAlpha == srcFuncAlpha
				&& blendDstFuncAlpha == dstFuncAlpha) return;
		// Quads already queued are drawn with the old functions.
		flush();
		blendSrcFunc = srcFuncColor;
		blendDstFunc = dstFuncColor;
		blendSrcFuncAlpha = srcFuncAlpha;
		blendDstFuncAlpha = dstFuncAlpha;
	}

	@Override
	public int getBlendSrcFunc() {
		return blendSrcFunc;
	}

	@Override
	public int getBlendDstFunc() {
		return blendDstFunc;
	}

	@Override
	public int getBlendSrcFuncAlpha() {
		return blendSrcFuncAlpha;
	}

	@Override
	public int getBlendDstFuncAlpha() {
		return blendDstFuncAlpha;
	}

	/**
	 * Queued quads are drawn with the shader they were added under.
	 */
	@Override
	public void setShader(ShaderProgram shader) {
		if (isDrawing()) flush();
		this.shader = shader;
	}

	@Override
	public ShaderProgram getShader() {
		return shader;
	}
}
