/*
 * Rebuilds a sunburst of RAY_COUNT quads every frame for each Rays entity, then turns it. Each ray
 * spans 180/RAY_COUNT degrees and is followed by a gap of the same size, so 10 rays of 18° with
 * 18° gaps cover the full circle. After drawing, rotation advances by rotationSpeed degrees per
 * second and wraps at 360.
 */
package com.df.dogsledsaga.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.PooledComponent;
import com.artemis.annotations.Wire;
import com.artemis.systems.IteratingSystem;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.PolyQuad;

@Wire
public class RaysAnimationSystem extends IteratingSystem {
	ComponentMapper<Rays> rMapper;

	public RaysAnimationSystem () {
		super(Aspect.all(Rays.class));
	}

	@Override protected void process (int id) {
		Rays rays = rMapper.get(id);
		NestedSprite ns = rays.ns;
		float outerRadius = rays.outerRadius;
		float innerRadius = rays.innerRadius;
		float rotation = rays.rotation;
		// The children are cleared and re-added every frame, so an outerRadius of zero or less
		// leaves nothing drawn.
		ns.clearChildren();

		if (outerRadius > 0) {
			final float raysDeg = 180 / Rays.RAY_COUNT;
			for (int i = 0; i < Rays.RAY_COUNT; i++) {
				PolyQuad quad = rays.quads.get(i);
				// Ray i runs from 36i + rotation to 36i + 18 + rotation degrees. For example, i =
				// 2 with a rotation of 5 gives 77° to 95°.
				float thetaDeg1 = i * 2 * raysDeg + rotation;
				float thetaDeg2 = (i * 2 + 1) * raysDeg + rotation;
				float cos1 = MathUtils.cosDeg(thetaDeg1);
				float sin1 = MathUtils.sinDeg(thetaDeg1);
				float cos2 = MathUtils.cosDeg(thetaDeg2);
				float sin2 = MathUtils.sinDeg(thetaDeg2);
				// The vertex order goes inner, outer, outer, inner along the two edges of the ray.
				// A positive innerRadius leaves a hollow centre.
				quad.setLocalVert(0, cos1 * innerRadius, sin1 * innerRadius);
				quad.setLocalVert(1, cos1 * outerRadius, sin1 * outerRadius);
				quad.setLocalVert(2, cos2 * outerRadius, sin2 * outerRadius);
				quad.setLocalVert(3, cos2 * innerRadius, sin2 * innerRadius);
				ns.addSprite(quad);
			}
		}

		// The rotation read before building is used here, so the new angle shows on the next
		// frame. For example, 355 + 10 × 0.6 = 361 wraps to 1.
		rays.rotation = Range.mod(rays.rotationSpeed * world.delta + rotation, 360);
	}

	/**
	 * A pooled component whose quads are created once and reused. reset restores the defaults and
	 * sets the outer radius to SCREEN_FILL_RADIUS.
	 */
	public static class Rays extends PooledComponent {
		public static final int RAY_COUNT = 10;
		/**
		 * This shared colour is given to each quad when a component is constructed.
		 */
		public static Color color = Color.valueOf("DDDEC5");
		public static final float SCREEN_FILL_RADIUS = (float)Math.sqrt(239076);

		public NestedSprite ns = new NestedSprite();
		public Array<PolyQuad> quads = new Array<PolyQuad>(RAY_COUNT);
		public float rotation, rotationSpeed = 10, innerRadius, outerRadius;

		public Rays () {
			for (int i = 0; i < RAY_COUNT; i++) {
				PolyQuad quad = new PolyQuad();
				quad.setColor(color);
				quads.add(quad);
			}
		}

		@Override protected void reset () {
			innerRadius = 0;
			outerRadius = SCREEN_FILL_RADIUS;
			rotation = 0;
			rotationSpeed = 10;
		}

	}

}
