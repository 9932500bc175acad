/*
 * Plays a diamond-shaped wipe by creating one entity that carries a DiamondWipe component, a
 * Display and a centred Position, then reshaping its sprites every frame. transitionTo creates an
 * out wipe: a single square, rotated 45 degrees, grows until it covers the screen. transitionIn
 * creates an in wipe: four polygons frame a diamond hole that grows outward to reveal the screen.
 * Both ease with pow3In over DUR seconds. When the wipe's time reaches DUR, the shared active flag
 * is cleared, and isTransitionComplete reports that. Only the in wipe deletes its entity; the out
 * wipe stays on screen.
 */
package com.df.dogsledsaga.systems.transitions;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.PolyQuad;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.managers.ScreenTransitionManager;

@Wire
public class DiamondWipeTransitionSystem extends ScreenTransitionManager.ScreenTransitionSystem {

	/**
	 * Seconds the wipe takes to grow from nothing to full size.
	 */
	private static float DUR = 0.4f;

	public static class DiamondWipe extends Component {
		public boolean out;
		public float t;
		public NestedSprite ns = new NestedSprite();
		public Quad outQuad;
		/**
		 * Four polygons, one per side of the growing hole; only the in wipe uses them.
		 */
		public Array<PolyQuad> inQuads = new Array<PolyQuad>(4);
	}

	private static final Vector2 v2 = new Vector2();
	private static final float ROOT2 = (float)Math.sqrt(2);

	ComponentMapper<DiamondWipe> dwMapper;

	private boolean active;

	public DiamondWipeTransitionSystem () {
		super(Aspect.all(DiamondWipe.class));
	}

	@Override
	public void transitionTo (ScreenList screen, Runnable postRunnable) {
		super.transitionTo(screen, postRunnable);
		createDiamondWipe(world, true);
		active = true;
	}

	@Override
	public void transitionIn () {
		super.transitionIn();
		createDiamondWipe(world, false);
		active = true;
	}

	@Override
	protected ScreenTransitionManager.ScreenTransition getTransition () {
		return ScreenTransitionManager.ScreenTransition.DIAMOND_WIPE;
	}

	@Override
	protected void process (Entity e) {
		final DiamondWipe wipe = dwMapper.get(e);
		// Square side large enough that the rotated square spans the screen; for example, a width
		// of 320 gives 1120.
		final float maxSquareScale = GameRes.currentWidth * 3.5f;

		wipe.t += world.delta;
		// Progress is elapsed time over DUR, clamped. The scale starts from the smallest positive
		// float rather than zero.
		float squareScale = Interpolation.pow3In.apply(Float.MIN_VALUE, maxSquareScale, Range.clamp(wipe.t / DUR));

		if (wipe.out) {
			wipe.outQuad.setScale(squareScale);
		} else {
			for (int i = 0; i < 4; i++) {
				PolyQuad poly = wipe.inQuads.get(i);

				// Half the square's diagonal is the centre-to-corner distance of the diamond.
				// Starting on the y axis and turning i quarter turns selects corner i.
				v2.set(0, ROOT2*squareScale / 2);
				for (int r = 0; r < i; r++)
					v2.rotate90(1);
				// Vertices 0 and 1 are adjacent inner corners, vertex 2 is vertex 1 pushed out to
				// the fixed outer radius, and vertex 3 is the outer corner behind vertex 0. Each
				// polygon is therefore the band between the growing inner diamond and the outer
				// one.
				poly.setLocalVert(0, v2.x, v2.y);
				v2.rotate90(1);
				poly.setLocalVert(1, v2.x, v2.y);
				v2.setLength(ROOT2*maxSquareScale / 2);
				poly.setLocalVert(2, v2.x, v2.y);
				v2.rotate90(-1);
				poly.setLocalVert(3, v2.x, v2.y);
			}
		}

		// An out wipe keeps its entity, so the screen stays covered after the transition
		// completes.
		if (wipe.t >= DUR) {
			active = false;
			if (!wipe.out) {
				e.deleteFromWorld();
			}
		}
	}

	@Override
	protected boolean isTransitionComplete () {
		return active == false;
	}

	private static Entity createDiamondWipe (World world, boolean out) {
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();

		DiamondWipe wipe  = new DiamondWipe();
		e.add(wipe);

		wipe.out = out;
		if (out) {
			// Unit square that process scales up each frame; the 45-degree turn makes it a
			// diamond.
			wipe.outQuad = new Quad( 1, 1, true, CommonColor.MENU_LIGHT_ENTITY.create());
			wipe.outQuad.rotate(45);
			wipe.ns.addSprite(wipe.outQuad);
		} else {
			for (int i = 0; i < 4; i++) {
				wipe.inQuads.add(new PolyQuad(CommonColor.MENU_LIGHT_ENTITY.get()));
				wipe.ns.addSprite(wipe.inQuads.get(i));
			}
		}

		Display display = e.create(Display.class);
		display.displayable = wipe.ns;
		display.z = ZList.CURSOR;

		Position pos = e.create(Position.class);
		// Centred so both the scaling and the vertex offsets grow out from the middle of the
		// screen.
		pos.set(GameRes.MIDDLE_X, GameRes.MIDDLE_Y);

		return entity;
	}

}
