/*
 * Draws falling snow as GL points with parallax. initialize builds the flakes and a vertex array
 * of three floats per flake, and init, which must run before drawing or any camera update, creates
 * the mesh and shader. Each frame, begin finds the terrain camera the first time and rewinds the
 * write index. processSystem moves each flake against the camera's horizontal shift and downward
 * over time, both scaled by the flake layer's parallax ratio, and packs the visible flakes. end
 * then draws only the packed count.
 */
package com.df.dogsledsaga.systems.renderers;

import com.artemis.BaseSystem;
import com.artemis.managers.TagManager;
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
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.weather.Snowfall;
import com.df.dogsledsaga.display.managers.RendererManager;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.utils.DepthUtils;

public class SnowfallRenderSystem extends BaseSystem implements IRenderSystem {
	private static final int vertexSize = 3;

	private Snowfall snowfall;
	private Mesh mesh;
	private float[] vertices;
	private int vertexIndex;
	private Matrix4 combinedMatrix;

	private ShaderProgram snowfallShader;
	private TerrainCamera terrainCam;

	private float prevTerrainCamPos;
	
	private IPausableScreen screen;
	
	public SnowfallRenderSystem (IPausableScreen screen) {
		this.screen = screen;
	}
	
	@Override
	protected void initialize () {
		super.initialize();
		// construct snowfall
		snowfall = new Snowfall();

		// setup vertices
		vertices = new float[snowfall.flakes.size * vertexSize];
		combinedMatrix = new Matrix4();
	}

	@Override
	public void init () {
		// setup mesh
		int maxFlakes = Snowfall.FLAKE_COUNT;
		// Room for FLAKE_COUNT vertices, each holding x, y and the layer ordinal.
		mesh = new Mesh(false, maxFlakes, 1, new VertexAttribute(Usage.Position, 3, "a_position"));

		// setup snowflake shader
		snowfallShader = RendererManager.loadShader("snowfallShader");
		snowfallShader.begin();
		snowfallShader.setUniformf("u_values", 1f, 0.95f, 0.85f, 0.75f);
		snowfallShader.setUniformf("u_size", 3, 2, 2, 1);
		// The four components follow LAYER1_F to LAYER4_F, each set slightly in front of that
		// layer's depth.
		snowfallShader.setUniformf("u_depth", DepthUtils.calculateDepthOfZ(ZList.LAYER1_F) - 0.0018f, DepthUtils.calculateDepthOfZ(ZList.LAYER2_F) - 0.0018f, 
			DepthUtils.calculateDepthOfZ(ZList.LAYER3_F) - 0.0018f, DepthUtils.calculateDepthOfZ(ZList.LAYER4_F) - 0.0018f);
		snowfallShader.end();
	}

	@Override
	protected void begin () {
		// The camera is found on the first frame only; prevTerrainCamPos starts at its x so the
		// first terrainDelta is zero.
		if (terrainCam == null) {
			terrainCam = world.getSystem(TagManager.class).getEntity("Terrain").getComponent(TerrainCamera.class);
			prevTerrainCamPos = terrainCam.x;
		}
		vertexIndex = 0;
	}

	@Override
	protected void processSystem () {
		// Scales motion to a 60 fps frame: at delta 1/30, deltaNorm is 2, so a flake with parallax
		// 0.5 falls 1 unit.
		float deltaNorm = world.getDelta() * 60f;
		float terrainDelta = terrainCam.x - prevTerrainCamPos;
		prevTerrainCamPos = terrainCam.x;

		for (Snowfall.Flake flake : snowfall.flakes) {
			// While paused, flakes stop moving but are still packed and drawn, and camera moves
			// made during the pause are not applied to them.
			if (screen == null || !screen.isPausedGame()) {
				float p = flake.layer.getParallaxRatio();
				flake.x -= terrainDelta * p;
				// Wraps flakes around: x = -214 becomes 638 and y = -121 becomes 359.
				if (flake.x <= -213) flake.x += 852;

				flake.y -= deltaNorm * p;
				if (flake.y <= -120) flake.y += 480;
			}

			// Only flakes within 2 units of the visible area are packed, so vertexIndex ends at
			// three times the visible count.
			if (Collision.checkPointInRect(flake.x, flake.y, GameRes.screenOriginX - 2f, GameRes.screenOriginY - 2f, GameRes.currentWidth + 4f,
				GameRes.currentHeight + 4f)) {
				vertices[vertexIndex++] = flake.x;
				vertices[vertexIndex++] = flake.y;
				vertices[vertexIndex++] = flake.layer.ordinal();
			}
		}
	}

	@Override
	protected void end () {
		// freshen up gl state
		GLStateUtils gl = GLStateUtils.get();
		gl.glDisable(GL20.GL_BLEND);
		// With GL_ALWAYS and the depth mask on, every point passes the depth test and still writes
		// its depth.
		gl.glDepthFunc(GL20.GL_ALWAYS);
		gl.glEnable(GL20.GL_DEPTH_TEST);
		gl.glEnable(34370); // GL_VERTEX_PROGRAM_POINT_SIZE
		gl.glDepthMask(true);

		// draw snowfall
		snowfallShader.begin();
		snowfallShader.setUniformMatrix("u_projTrans", combinedMatrix);
		mesh.setVertices(vertices);
		// The draw count comes from vertexIndex, so slots left over from earlier frames are never
		// drawn.
		mesh.render(snowfallShader, GL20.GL_POINTS, 0, vertexIndex / vertexSize);
		snowfallShader.end();
	}

	@Override
	protected boolean checkProcessing () {
		return true;
	}

	@Override
	public void dispose () {
		if (snowfallShader != null) {
			snowfallShader.dispose();
			snowfallShader = null;
		}
		if (mesh != null) {
			mesh.dispose();
			mesh = null;
		}
	}

	@Override
	public void cameraUpdated (OrthographicCamera cam) {
		// Keeps a reference to the camera's matrix, so end sees later changes to that matrix; the
		// shader must already exist.
		combinedMatrix = cam.combined;
		snowfallShader.begin();
		snowfallShader.setUniformMatrix("u_projTrans", combinedMatrix);
		snowfallShader.end();
	}
}
