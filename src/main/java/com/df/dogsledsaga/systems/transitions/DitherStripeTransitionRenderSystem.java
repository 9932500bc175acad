/*
 * Draws a transition of eight horizontal stripes, each sweeping a gradient edge across the screen
 * with its own random duration, delay and gradient width. The system renders these itself with one
 * mesh and the ditherTransition shader. transitionTo and transitionIn delete any old stripes,
 * create new ones and ensure init has built the mesh and shader. Each frame, begin advances the
 * shared clock, process appends each stripe's quads to the vertex array, and end uploads and draws
 * them in one call, then decides whether the transition is finished. The third component of every
 * vertex is a shade value of 0 or 1, not a depth.
 */
package com.df.dogsledsaga.systems.transitions;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.artemis.utils.IntBag;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.df.dfgdxshared.utils.GLStateUtils;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.display.managers.RendererManager;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.ScreenTransitionManager;
import com.df.dogsledsaga.systems.renderers.IRenderSystem;

import java.nio.Buffer;

@Wire
public class DitherStripeTransitionRenderSystem extends ScreenTransitionManager.ScreenTransitionSystem implements IRenderSystem {

	public static class DitherStripe extends Component {

		/** Proportion of screen height the bottom of the strip lies at. */
		public float bottom;

		/** Proportion of screen height the strip extends. */
		public float height;

		/** Proportion of screen width the gradient lies within. */
		public float gradientWidth;
		/**
		 * Seconds for the edge to cross the screen, between 0.1 and 0.3.
		 */
		public float dur;
		public float time;
		/**
		 * Fraction of dur before the edge starts moving.
		 */
		public float delay;
		public boolean out;
	}

	private static final int STRIPES = 8;
	/**
	 * At most two quads per stripe (one flat side plus the gradient), for eight stripes.
	 */
	private static final int QUADS = 16;
	private static final int VERTS = QUADS * 4;
	/**
	 * x, y and a shade value per vertex.
	 */
	private static final int VERT_SIZE = 3;

	ComponentMapper<DitherStripe> dsMapper;

	private boolean active;
	private boolean isInitialized;

	/**
	 * Transition-wide clock; end ends an out transition once this passes a fixed threshold.
	 */
	private float time;
	/**
	 * Holds every stripe clock still until it counts down to zero; only transitionIn sets it above
	 * zero.
	 */
	private float delay;

	private float[] vertices;
	private int vIdx;

	private Matrix4 combinedMatrix;

	private Mesh mesh;
	private ShaderProgram shader;

	public DitherStripeTransitionRenderSystem () {
		super(Aspect.all(DitherStripe.class));
	}

	@Override
	protected void initialize () {
		super.initialize();
		vertices = new float[VERTS * VERT_SIZE];
		combinedMatrix = new Matrix4();
	}

	@Override
	public void init () {
		// GL resources are built only once and only while a transition runs; dispose resets
		// isInitialized so they can be rebuilt.
		if (active && !isInitialized) {
			mesh = new Mesh(false, VERTS, 6 * QUADS, new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"));

			int len = 2 * 3 * QUADS;
			short[] indices = new short[len];
			short j = 0;
			// Two triangles per quad, using vertices 0-1-2 and 2-3-0 in the BL, TL, TR, BR order
			// the vertex writers use.
			for (int i = 0; i < len; i += 6, j += 4) {
				indices[i] = j;
				indices[i + 1] = (short)(j + 1);
				indices[i + 2] = (short)(j + 2);
				indices[i + 3] = (short)(j + 2);
				indices[i + 4] = (short)(j + 3);
				indices[i + 5] = j;
			}
			mesh.setIndices(indices);

			shader = RendererManager.loadShader("ditherTransition");
			isInitialized = true;
		}
	}

	@Override
	public void transitionTo (ScreenList screen, Runnable postRunnable) {
		super.transitionTo(screen, postRunnable);
		clear();
		time = 0;
		delay = 0;
		createStripes(world, out);

		// clear has just reset active, so this branch runs on every call, and init skips
		// rebuilding once initialised.
		if (!active) {
			active = true;
			init();
		}
	}

	@Override
	public void transitionIn () {
		super.transitionIn();
		clear();
		time = 0;
		delay = 0.3f / 4.5f;
		createStripes(world, out);

		if (!active) {
			active = true;
			init();
		}
	}

	private void clear () {
		IntBag entityIds = getEntityIds();
		for (int i = 0; i < entityIds.size(); i++)
			world.delete(entityIds.get(i));
		active = false;
	}

	@Override
	protected void begin () {
		// Vertex writing restarts at the start of the array every frame.
		vIdx = 0;
		if (getEntityIds().size() > 0) {
			time += world.delta;
			if (delay > 0) delay -= world.delta;
		}
	}

	@Override
	protected void process (Entity e) {
		DitherStripe stripe = dsMapper.get(e);
		// Stripe clocks stay frozen while the global delay is still counting down.
		if (delay <= 0) stripe.time += world.delta;

		// In stripes are removed once their sweep ends; out stripes stay so the screen remains
		// covered.
		if (stripe.time > stripe.dur && !stripe.out) {
			e.deleteFromWorld();
			return;
		}

		// prog goes from 0 to 1 as time runs from dur*delay to dur. For example, with dur 0.2 and
		// delay 0.5 the edge holds until 0.1 s and arrives at 0.2 s.
		final float prog = Range.limit(Range.toScale(stripe.time, stripe.dur * stripe.delay, stripe.dur), 0, 1);

		final float y1 = getY1(stripe);
		final float y2 = getY2(stripe);

		// A finished out stripe or an unstarted in stripe is one flat quad of value 0, reaching
		// one unit past each screen edge.
		if (stripe.out && prog == 1 || !stripe.out && prog == 0) {
			final float x1 = GameRes.screenOriginX - 1;
			final float x2 = GameRes.screenOriginX + GameRes.currentWidth + 1;
			drawSingleColorQuad(x1, y1, x2, y2, 0);
			return;
		}

		float middleW = GameRes.currentWidth * stripe.gradientWidth;
		// The edge starts one gradient width left of the screen and ends at its right edge, so the
		// gradient both enters and leaves fully off screen.
		float edgeL = Range.toRange(prog, GameRes.screenOriginX - middleW, GameRes.screenOriginX + GameRes.currentWidth);
		float edgeR = edgeL + middleW;
		// Out stripes shade 0 behind the edge and 1 ahead of it; in stripes are the reverse. A
		// flat side quad is written only where the shade is 0.
		final float lVal = stripe.out ? 0 : 1;
		final float rVal = stripe.out ? 1 : 0;

		// Draw Left Side
		if (edgeL > GameRes.screenOriginX && lVal == 0)
			drawSingleColorQuad(GameRes.screenOriginX - 1, y1, edgeL, y2, lVal);

		// Draw Middle
		// BL
		vertices[vIdx++] = edgeL;
		vertices[vIdx++] = y1;
		vertices[vIdx++] = lVal;

		// TL
		vertices[vIdx++] = edgeL;
		vertices[vIdx++] = y2;
		vertices[vIdx++] = lVal;

		// TR
		vertices[vIdx++] = edgeR;
		vertices[vIdx++] = y2;
		vertices[vIdx++] = rVal;

		// BR
		vertices[vIdx++] = edgeR;
		vertices[vIdx++] = y1;
		vertices[vIdx++] = rVal;

		// Draw Right Side
		if (edgeR < GameRes.screenOriginX + GameRes.currentWidth && rVal == 0)
			drawSingleColorQuad(edgeR, y1, GameRes.screenOriginX + GameRes.currentWidth + 1, y2, rVal);
	}

	private float getY1 (DitherStripe stripe) {
		return GameRes.screenOriginY + stripe.bottom * GameRes.currentHeight;
	}

	private float getY2 (DitherStripe stripe) {
		return getY1(stripe) + stripe.height * GameRes.currentHeight;
	}

	private void drawSingleColorQuad (float x1, float y1, float x2, float y2, float val) {
		// BL
		vertices[vIdx++] = x1;
		vertices[vIdx++] = y1;
		vertices[vIdx++] = val;

		// TL
		vertices[vIdx++] = x1;
		vertices[vIdx++] = y2;
		vertices[vIdx++] = val;

		// TR
		vertices[vIdx++] = x2;
		vertices[vIdx++] = y2;
		vertices[vIdx++] = val;

		// BR
		vertices[vIdx++] = x2;
		vertices[vIdx++] = y1;
		vertices[vIdx++] = val;
	}

	@Override
	protected void end () {
		// No GL work is done on frames where nothing was written.
		if (vIdx > 0) {
			GLStateUtils gl = GLStateUtils.get();
			// With blending off, each drawn fragment replaces what lies beneath it.
			gl.glDisable(GL20.GL_BLEND);
			gl.glEnable(GL20.GL_DEPTH_TEST);
			gl.glDepthFunc(GL20.GL_ALWAYS);
			gl.glDepthMask(true);

			shader.begin();
			shader.setUniformMatrix("u_projTrans", combinedMatrix);

			mesh.setVertices(vertices, 0, vIdx);

			// Each quad is 4 vertices of VERT_SIZE floats and needs 6 indices; for example, 36
			// floats give 3 quads and 18 indices.
			int count = ((vIdx / VERT_SIZE) / 4) * 6;
			((Buffer)mesh.getIndicesBuffer()).position(0);
			((Buffer)mesh.getIndicesBuffer()).limit(count);
			mesh.render(shader, GL20.GL_TRIANGLES, 0, count);

			shader.end();
		}

		// An out transition completes after a fixed time regardless of stripe progress, while an
		// in transition completes once its last stripe has been deleted.
		if (out && time > 0.31666666f) active = false;
		if (!out && active && getEntityIds().size() == 0) active = false;

		super.end();
	}

	@Override
	protected boolean isTransitionComplete () {
		return active == false;
	}

	@Override
	protected boolean checkProcessing () {
		// While no transition runs, the system skips begin, process and end entirely.
		return active;
	}

	private static void createStripes (World world, boolean out) {
		// All stripes get equal height, so each spans 1/8 and their bottoms step 0, 0.125, 0.25
		// and so on.
		float[] heights = new float[STRIPES];
		float total = 0;
		for (int i = 0; i < STRIPES; i++) {
			heights[i] = 1f / (float)STRIPES;
			total += heights[i];
		}

		float bottom = 0;
		for (int i = 0; i < STRIPES; i++) {
			createStripe(world, out, bottom, heights[i] / total);
			bottom += heights[i] / total;
		}
	}

	private static Entity createStripe (World world, boolean out, float bottom, float height) {
		Entity e = world.createEntity();
		EntityEdit ee = e.edit();

		DitherStripe stripe = ee.create(DitherStripe.class);
		stripe.out = out;
		stripe.bottom = bottom;
		stripe.height = height;
		stripe.gradientWidth = Rand.range(0.1f, 0.5f);

		// One random draw sets both the duration (0.1 to 0.3 s) and the upper bound of the start
		// delay (0.05 to 0.5 of dur).
		float durScale = Rand.range(1f);
		stripe.dur = Range.toRange(durScale, 0.1f, 0.3f);
		stripe.delay = Rand.range(0, Range.toRange(durScale, 0.05f, 0.5f));

		return e;
	}

	@Override
	public void cameraUpdated (OrthographicCamera camera) {
		// Stores a reference to the camera's combined matrix, so end draws with the current
		// projection.
		combinedMatrix = camera.combined;
		if (shader != null) {
			shader.begin();
			shader.setUniformMatrix("u_projTrans", combinedMatrix);
			shader.end();
		}
	}

	@Override
	public void dispose () {
		if (mesh != null) {
			mesh.dispose();
			mesh = null;
		}
		if (shader != null) {
			shader.dispose();
			shader = null;
		}
		// Lets init rebuild the mesh and shader on the next transition.
		isInitialized = false;
	}

	@Override
	protected ScreenTransitionManager.ScreenTransition getTransition () {
		return ScreenTransitionManager.ScreenTransition.DITHER_STRIPE;
	}

}
