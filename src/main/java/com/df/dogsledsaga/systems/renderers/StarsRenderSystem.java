package com.df.dogsledsaga.systems.renderers;

import com.artemis.BaseSystem;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.df.dfgdxshared.utils.Collision;
import com.df.dfgdxshared.utils.GLStateUtils;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.scenery.Stars;
import com.df.dogsledsaga.display.managers.RendererManager;

/**
 * Stars are uploaded only when the screen size or master alpha changes. Every other frame redraws
 * the last upload.
 */
public class StarsRenderSystem extends BaseSystem implements IRenderSystem {
	private static final int vertexSize = 3;

	private Stars stars;
	private Mesh mesh;
	private float[] vertices;
	private int vertexIndex;
	private Matrix4 combinedMatrix;

	private ShaderProgram shader;

	private boolean dirty;
	private float prevScreenW, prevScreenH;
	/**
	 * This is baked into vertex alpha only when the mesh is rebuilt. At 0 or below, drawing is
	 * skipped immediately.
	 */
	private float masterAlpha = 1;

	@Override
	protected void initialize () {
		super.initialize();
		// construct stars
		stars = new Stars();
		// setup vertices
		vertices = new float[stars.stars.size * vertexSize];
		combinedMatrix = new Matrix4();
	}

	@Override
	public void init () {
		// setup mesh
		int maxStars = Stars.MAX;
		// This is a static mesh with 800 vertices. stars.size must stay at or below 800, because
		// the whole array is uploaded.
		mesh = new Mesh(true, maxStars, 0, new VertexAttribute(Usage.Position, 3, "a_position"));

		// setup shader
		shader = RendererManager.loadShader("starsShader");
	}

	@Override
	protected void begin () {
		// if screen dimensions changed, set dirty to true
		if (prevScreenW != GameRes.currentWidth || prevScreenH != GameRes.currentHeight) {
			dirty = true;
			prevScreenW = GameRes.currentWidth;
			prevScreenH = GameRes.currentHeight;
		}
	}

	@Override
	protected void processSystem () {
		// not dirty? don't process
		if (!dirty) return;

		vertexIndex = 0;
		for (Stars.Star star : stars.stars) {
			// only keep stars that are on screen
			if (Collision.checkPointInRect(star.x, star.y, GameRes.screenOriginX - 2f, GameRes.screenOriginY - 2f, GameRes.currentWidth + 4f,
				GameRes.currentHeight + 4f)) {
				// fill vertices with data
				vertices[vertexIndex++] = star.x;
				vertices[vertexIndex++] = star.y;
				// The third float is the star's alpha times masterAlpha at build time.
				vertices[vertexIndex++] = star.a * masterAlpha;
			}
		}
		// set for rendering
		mesh.setVertices(vertices);
		dirty = false;
	}

	@Override
	protected void end () {
		if (masterAlpha > 0) {
			// freshen up gl state
			GLStateUtils gl = GLStateUtils.get();
			gl.glEnable(GL20.GL_BLEND);
			// Blending is needed because star alpha comes from the vertex data.
			gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			gl.glEnable(34370); // GL_VERTEX_PROGRAM_POINT_SIZE
			// draw starrrs
			shader.begin();
			shader.setUniformMatrix("u_projTrans", combinedMatrix);
			mesh.render(shader, GL20.GL_POINTS, 0, vertexIndex / vertexSize);
			shader.end();
		}
	}

	@Override
	protected boolean checkProcessing () {
		return true;
	}

	@Override
	public void cameraUpdated (OrthographicCamera cam) {
		combinedMatrix = cam.combined;
		shader.begin();
		shader.setUniformMatrix("u_projTrans", combinedMatrix);
		shader.end();
	}

	@Override
	public void dispose () {
		if (shader != null) {
			shader.dispose();
			shader = null;
		}
		if (mesh != null) {
			mesh.dispose();
			mesh = null;
		}
	}

	/**
	 * A new value reaches the vertices on the next rebuild, which a changed value triggers.
	 */
	public void setMasterAlpha (float masterAlpha) {
		if (this.masterAlpha != masterAlpha) dirty = true;
		this.masterAlpha = masterAlpha;
	}
}
