/*
 * Batches textured quads into one mesh and draws them with a sprite shader that also samples a
 * small light texture built from a lighting scheme. Callers begin(), then drawRect quads, each
 * vertex getting the current depth and a light value; a texture change or a full vertex array
 * triggers flush, which uploads the vertices and draws them, and end() flushes what remains. GL
 * depth and blend state are set only on the first flush after begin. Polygons are not drawn, only
 * logged.
 */
package com.df.dogsledsaga.display.spritebatch;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Mesh.VertexDataType;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.df.dfgdxshared.utils.GLStateUtils;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.display.LightingScheme.LightLayer;
import com.df.dogsledsaga.display.managers.RendererManager;

import java.nio.Buffer;

public class StandardSpriteBatch extends DSSBatch {
	private final String TAG = StandardSpriteBatch.class.getSimpleName();
	private final boolean LOG = false;
	
	// x, y, depth, light, packed color, u, v
	private static final int VERT_SIZE = 7;
	
    /**
     * Indices are shorts, and 800 quads × 4 = 3200 vertices stays within their range.
     */
    private static final int MAX_QUAD_COUNT = 800;
    private static final int BUFFER_COUNT = 1;
	
	private int vertexIndex;
	private float currentDepth;
	private boolean drawing;
	private final float[] vertices;
    private Mesh[] buffers = new Mesh[BUFFER_COUNT];
    private int currBufferIdx = 0;
    private Mesh mesh;
    private int prevRenderCalls;
    
    private Texture currentTexture = null;
    
    private final ShaderProgram spriteShader;
    
    private Texture lightTexture = null;
	final LightLayer[] lightLayers = LightingScheme.LightLayer.values();
    /**
     * Two pixels per gap between neighbouring layers: with N layers the strip is 2(N-1) pixels
     * wide, so 4 layers give 6.
     */
    private Pixmap lightPixmap = new Pixmap((lightLayers.length - 1) * 2, 1, Pixmap.Format.RGB888);
    
    public int renderCalls = 0;
	public int totalRenderCalls = 0;
	public int maxQuadsInBatch = 0;
    
    public StandardSpriteBatch() {
    	this.spriteShader = RendererManager.loadShader("spriteShader");
        
        final int len = MAX_QUAD_COUNT * 6;
        short[] indices = new short[len];
        short j = 0;
        // Each quad uses four vertices and two triangles, (j, j+1, j+2) and (j+2, j+3, j); quad 1
        // gets indices 4, 5, 6, 6, 7, 4.
        for (int i = 0; i < len; i += 6, j += 4) {
            indices[i + 0] = (short) (j + 0);
            indices[i + 1] = (short) (j + 1);
            indices[i + 2] = (short) (j + 2);
            indices[i + 3] = (short) (j + 2);
            indices[i + 4] = (short) (j + 3);
            indices[i + 5] = (short) j;
        }
        VertexDataType vertexDataType = VertexDataType.VertexArray;
        // Uses a VAO-backed vertex buffer when GL3 is available, otherwise a client-side vertex
        // array.
        if (Gdx.gl30 != null)
            vertexDataType = VertexDataType.VertexBufferObjectWithVAO;
        for (int i = 0; i < buffers.length; i++) {
            // Position has four components (x, y, depth, light), the packed colour one float and
            // the texture coordinates two, adding up to VERT_SIZE.
            buffers[i] = new Mesh(vertexDataType, false, MAX_QUAD_COUNT * 4,
                    len, new VertexAttribute(Usage.Position, 4,
                    ShaderProgram.POSITION_ATTRIBUTE), new VertexAttribute(
                    Usage.ColorPacked, 4, ShaderProgram.COLOR_ATTRIBUTE),
                    new VertexAttribute(Usage.TextureCoordinates, 2,
                            ShaderProgram.TEXCOORD_ATTRIBUTE + 0));
            buffers[i].setIndices(indices);
        }
        mesh = buffers[0];
        vertices = new float[MAX_QUAD_COUNT * 4 * VERT_SIZE];
    }
    
    @Override
	public boolean allowPolygons() {
		return false;
	}

	@Override
	public void begin() {
		if (drawing) {
			throw new IllegalStateException(
					"you have to call SpriteBatch.end() first");
		}
		// Resetting renderCalls makes the first flush of this batch set GL state again.
		renderCalls = 0;

		vertexIndex = 0;
		drawing = true;
		spriteShader.begin();
		// Depth restarts at -99 for each batch; incrementDepth and setCurrentDepth move it from
		// there.
		currentDepth = -99;
	}

	@Override
	public void drawRect(Texture texture, float[] inputVerts, int offset, int count, int light, boolean blend) {
		if (!drawing)
			throw new IllegalStateException(
					"SpriteBatch.begin must be called before draw.");
		
		// Textures are compared by reference; switching flushes the quads drawn with the previous
		// texture first.
		if (texture != currentTexture) {
			switchTexture(texture);
		}

		int verticesOffset = offset, verticesLength = count;
		// each input vertex has 5 floats and is expanded to VERT_SIZE floats
        if (vertexIndex + (count / 5) * VERT_SIZE > vertices.length) {
            // One quad arrives as 20 floats and expands to 28, so this flushes when those 28 would
            // run past the array.
            flush();
        }

        float depth = currentDepth;
        // Light indices map linearly from 1 down to 0: with 4 layers, index 0 gives 1.0, index 1
        // gives 0.667 and index 3 gives 0.0.
        float lightAlpha = getAlphaIndex(lightLayers.length, light);
        while (verticesLength > 0) {
        // Input vertices are x, y, packed colour, u, v; depth and light are inserted after x and y
        // to fill the four-component position.
        vertices[vertexIndex++] = inputVerts[verticesOffset++];
        vertices[vertexIndex++] = inputVerts[verticesOffset++];
        vertices[vertexIndex++] = depth;
        vertices[vertexIndex++] = lightAlpha;
        vertices[vertexIndex++] = inputVerts[verticesOffset++];
        vertices[vertexIndex++] = inputVerts[verticesOffset++];
        vertices[vertexIndex++] = inputVerts[verticesOffset++];
        verticesLength -= 5;
       }
       
     }
    
	private final float getAlphaIndex(int divisions, int index) {
		return (float) (divisions - 1 - index) / (float) (divisions - 1);
	}

	@Override
	public void drawPolygon(Texture texture, float[] polygonVertices, int verticesOffset, int vertexCount, short[] polygonTriangles,
			int trianglesOffset, int trianglesCount, int lightIdx, boolean blend) {
		Gdx.app.log(TAG, "can't draw polygons!");
		return;
	}

	@Override
	public void end() {
		if (!drawing)
			throw new IllegalStateException(
					"SpriteBatch.begin must be called before end.");
		if (vertexIndex > 0) {
			flush();
			spriteShader.end();
		}

		drawing = false;
		
		// Logs only when a batch needed more than one draw and the count differs from the previous
		// batch's.
		if (renderCalls > 1 && renderCalls != prevRenderCalls) {
			Gdx.app.debug("renderCalls", "" + renderCalls);
		}
		prevRenderCalls = renderCalls;
	}

	@Override
	public void flush() {
		// With no texture set nothing is drawn and vertexIndex is kept, so pending vertices stay
		// in the array.
		if (currentTexture == null) return;
		
		// Later flushes in the same batch reuse the GL state set by the first.
		boolean updateState = renderCalls == 0;
        
        if (updateState) {
        	final GLStateUtils glStateUtils = GLStateUtils.get();
	        glStateUtils.glEnable(GL20.GL_DEPTH_TEST);
			glStateUtils.glDepthFunc(GL20.GL_LESS);
	    	glStateUtils.glDepthMask(false);
	    	
	        glStateUtils.glColorMask(true, true, true, true);
	        glStateUtils.glEnable(GL20.GL_BLEND);
	        glStateUtils.glBlendFunc(getBlendSrcFunc(), getBlendDstFunc());
        }
        
        // lightTexture is only created by updateLightingScheme, which therefore has to run before
        // the first flush.
        lightTexture.bind(1);
		currentTexture.bind(0);

        // A quad is 4 vertices of 7 floats, 28 floats; vertexIndex 280 gives 10 quads and 60
        // indices.
        final int quadsInBatch = vertexIndex / (VERT_SIZE * 4);
		if (quadsInBatch > maxQuadsInBatch)
			maxQuadsInBatch = quadsInBatch;
		final int indicesCount = quadsInBatch * 6;
        // Only the first vertexIndex floats are uploaded, and the index buffer is limited to the
        // indices those quads use.
        mesh.setVertices(vertices, 0, vertexIndex);
        ((Buffer) mesh.getIndicesBuffer()).position(0);
        ((Buffer) mesh.getIndicesBuffer()).limit(indicesCount);
        mesh.render(spriteShader, GL20.GL_TRIANGLES, 0, indicesCount);
        incrementRenderCalls();
        vertexIndex = 0;
	}

	@Override
	public ShaderProgram getShader() {
		return null;
	}

	private void incrementRenderCalls() {
		if (buffers.length > 1) {
			// With BUFFER_COUNT at 1 this branch is skipped and the same mesh is reused.
			mesh = buffers[(currBufferIdx + 1) % buffers.length];
		}
        renderCalls++;
        totalRenderCalls++;
	}
	
	private void switchTexture (Texture texture) {
        if (drawing) {
        	flush();
        }

		this.currentTexture = texture;
    }

	@Override
	protected void setupMatrices() {
		super.setupMatrices();
        spriteShader.begin();
        // Units 0 and 1 match the binds of the sprite and light textures in flush.
        spriteShader.setUniformMatrix("u_projTrans", combinedMatrix);
        spriteShader.setUniformi("u_texture", 0);
        spriteShader.setUniformi("u_lightTexture", 1);
        spriteShader.end();
	}
	
	@Override
	public void incrementDepth() {
		currentDepth += 0.0018f;
	}

	@Override
	public void setCurrentDepth(float currentDepth) {
		this.currentDepth = currentDepth;
	}

	@Override
	public boolean isDrawing() {
		return drawing;
	}

	@Override
	public void updateLightingScheme(LightingScheme scheme) {
		super.updateLightingScheme(scheme);
		
		Color c;
		int pixIndex;
		for (int i = 0; i < lightLayers.length; i++) {
			c = scheme.getByLayer(lightLayers[i]);
			// Layers are written in reverse, each to pixels 2p-1 and 2p where p = N-1-i; with 4
			// layers the last layer fills only pixel 0, the first only pixel 5, and each middle
			// layer two pixels, covering pixels 0 to 5.
			pixIndex = lightLayers.length - i - 1;
			final int rgba8888 = Color.rgba8888(c.r, c.g, c.b, 1);
			if (pixIndex > 0) {
				lightPixmap.drawPixel(pixIndex * 2 - 1, 0, rgba8888);
			}
			if (pixIndex != lightLayers.length - 1)
				lightPixmap.drawPixel(pixIndex * 2, 0, rgba8888); 
		}
		
		// The texture is created on the first call and afterwards refreshed in place from the
		// pixmap.
		if (lightTexture == null) {
			lightTexture = new Texture(lightPixmap);
			lightTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
			lightTexture.setWrap(TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
		} else {
			lightTexture.draw(lightPixmap, 0, 0);
		}
	}
	
	@Override
	public void dispose() {
        for (Mesh buffer : buffers)
            buffer.dispose();
        spriteShader.dispose();
        // lightTexture stays null until updateLightingScheme has run, hence the check.
        if (lightTexture != null)
            lightTexture.dispose();
        lightPixmap.dispose();
    }
}
