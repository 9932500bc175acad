/*
 * Animates each Starburst as an outer and an inner radius driven by normalized time, then deletes
 * its entity. createStarburst builds the entity, using the component's StarburstDisplay as the
 * Display at rope depth. process advances t, runs the normalized time backward for inward bursts,
 * and sets both radii. It takes no screen and extends EntityProcessingSystem directly.
 */
package com.df.dogsledsaga.systems.statuseffects;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.PooledComponent;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.artemis.systems.EntityProcessingSystem;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.display.displayables.special.StarburstDisplay;
import com.df.dogsledsaga.enums.ZList;

/**
 * System controlling the Starbursts
 *
 */
@Wire
public class StarburstSystem extends EntityProcessingSystem {
	private static final float DUR_MAIN = 1f / 3f;
	private static final float INWARD_DUR_MOD = 5f / 4f;
	ComponentMapper<Starburst> sMapper;

	public StarburstSystem() {
		super(Aspect.all(Starburst.class));
	}
	
	@Override
	protected void initialize() {
		super.initialize();
	}
	
	@Override
	protected void process(Entity e) {
		Starburst starburst = sMapper.get(e);
		StarburstDisplay display = starburst.display;
		
		starburst.t += world.delta;
		
		// A normalized time of 1 equals DUR_MAIN; inward bursts run it backward from 5/4 to 0 over
		// the same lifetime.
		float t = starburst.t / DUR_MAIN;
		if (starburst.inward) t = INWARD_DUR_MOD - t;
		
		// The outer radius reaches its full 128 when the normalized time hits 1 and holds there.
		float outerProg = Range.clamp(t);
		display.setOuterRadius(Interpolation.pow3.apply(outerProg) * 128f);
		
		// The inner progress starts at normalized time 0.5 and reaches 1, a radius of 256, at 5/4;
		// for example, 0.875 gives progress 0.5 before easing.
		float innerProg = Range.clamp(Range.toScale(t, 0.5f, 5f / 4f));
		display.setInnerRadius(Interpolation.pow3In.apply(innerProg) * 128f * 2f);
		
		// The lifetime is INWARD_DUR_MOD × DUR_MAIN = 5/12 s for both directions.
		if (starburst.t > INWARD_DUR_MOD * DUR_MAIN) {
			e.deleteFromWorld();
		}
	}

	/**
	 * Radii start at 0 until the first process call sets them; x and y become the burst's
	 * Position.
	 */
	public static Entity createStarburst(World world, Color color, boolean inward, float x, float y) {
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();
		
		Starburst starburst = e.create(Starburst.class);
		starburst.display.setOuterRadius(0f);
		starburst.display.setInnerRadius(0f);
		starburst.display.setColor(color);
		starburst.inward = inward;
		
		Display display = e.create(Display.class);
		display.z = ZList.ROPE;
		display.displayable = starburst.display;
		
		Position position = e.create(Position.class);
		position.set(x, y);
		
		return entity;
	}
	
	/**
	 * Component/Display wrapper for Starburst animation
	 *
	 */
	public static class Starburst extends PooledComponent {
		/**
		 * If false, use inner-outer radius as 1-2 (expands). If true, use inverse
		 */
		public boolean inward;
		/**
		 * Time elapsed since the starburst was created, advanced by world.delta
		 */
		public float t;
		/**
		 * Wrapper for displayable
		 */
		public StarburstDisplay display = new StarburstDisplay();
		
		@Override
		protected void reset() {
			// Only t is cleared; createStarburst sets inward, colour and radii on every creation.
			t = 0;
		}
	}
}
