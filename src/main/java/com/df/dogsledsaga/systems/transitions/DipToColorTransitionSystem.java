/*
 * Fades a single-colour quad over or off the screen across DUR seconds to hide a screen change.
 * transitionTo creates an out overlay whose alpha rises from 0 to 1, and that overlay stays on
 * screen. transitionIn creates an in overlay whose alpha falls from 1 to 0, and it deletes itself
 * when done. Subclasses pick the colour through getDipColor. That method is called during field
 * initialisation, before the subclass constructor body runs, so it must not rely on subclass
 * fields. Either overlay clears active when finished, which isTransitionComplete reports.
 */
package com.df.dogsledsaga.systems.transitions;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.managers.ScreenTransitionManager;

@Wire
public abstract class DipToColorTransitionSystem extends ScreenTransitionManager.ScreenTransitionSystem {

	private static final float DUR = 0.5f;

	public static class Overlay extends Component {
		public boolean out;
		public float time;
	}

	/**
	 * Copied, so the overlay quad never shares the subclass's Color constant.
	 */
	private final Color dipColor = getDipColor().cpy();

	ComponentMapper<Display> dMapper;
	ComponentMapper<Overlay> oMapper;

	private boolean active;

	public DipToColorTransitionSystem () {
		super(Aspect.all(Overlay.class));
	}

	@Override
	public void transitionIn () {
		super.transitionIn();
		createOverlay(world, dipColor, false);
		active = true;
	}

	@Override
	public void transitionTo (ScreenList screen, Runnable postRunnable) {
		super.transitionTo(screen, postRunnable);
		createOverlay(world, dipColor, true);
		active = true;
	}

	@Override
	protected boolean isTransitionComplete () {
		return active == false;
	}

	@Override
	protected void process (Entity e) {
		final Overlay overlay = oMapper.get(e);
		final Display display = dMapper.get(e);
		overlay.time += world.delta;
		final float prog = Range.clamp(overlay.time / DUR);
		// Both directions use pow2In easing, driven by prog for out and by 1 - prog for in. For
		// example, time 0.25 gives prog 0.5 in both cases.
		display.alpha = overlay.out ? Interpolation.pow2In.apply(prog) : Interpolation.pow2In.apply(1 - prog);
		// Finishing clears active for both directions, but only the in overlay removes its entity.
		if (prog >= 1) {
			if (!overlay.out) e.deleteFromWorld();
			active = false;
		}
	}

	private static Entity createOverlay (World world, Color dipColor, boolean out) {
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();

		Overlay overlay = new Overlay();
		overlay.out = out;
		e.add(overlay);

		Display display = e.create(Display.class);
		display.displayable = new Quad(852, 480, dipColor);
		// The starting alpha matches the first eased frame of its direction, so the overlay does
		// not flash before process runs.
		display.alpha = out ? 0 : 1;
		display.z = ZList.CURSOR;

		e.create(Position.class).set(-213, -120);

		return entity;
	}

	protected abstract Color getDipColor ();

}
