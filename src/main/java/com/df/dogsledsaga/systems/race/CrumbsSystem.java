/*
 * Moves each crumb entity along a simple falling arc every frame until it reaches its own ground
 * line, then pins it there and removes its FollowsTeam component. Crumbs in star mode also get a
 * scripted slowdown and hover in their first third of a second, plus a brief
 * black-to-white-to-black lighten flash.
 */
package com.df.dogsledsaga.systems.race;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.food.Crumb;
import com.df.dogsledsaga.c.worldpos.FollowsTeam;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

@Wire
public class CrumbsSystem extends GamePausableProcessingSystem {
	private static Color tmpColor = new Color();
	
	ComponentMapper<Crumb> cMapper;
	ComponentMapper<Display> dMapper;
	ComponentMapper<WorldPos> wpMapper;
	
	public CrumbsSystem(IPausableScreen raceScreen) {
		super(Aspect.all(Crumb.class), raceScreen);
	}
	
	@Override
	protected void process(int e) {
		Crumb crumb = cMapper.get(e);
		WorldPos worldPos = wpMapper.get(e);
		
		// Only crumbs still above groundY are updated, so a crumb that has landed is left
		// untouched on every later frame.
		if (worldPos.y > crumb.groundY) {
			// Velocities are per 1/60 s frame, so scaling by delta*60 keeps speed frame-rate
			// independent, e.g. delta 1/30 gives step 2.
			float step = world.delta * 60f;
			if (crumb.starMode) {
				// Age at the end of this frame, so eased progress reaches 1 on the frame that ends
				// the window.
				float time = crumb.timeAlive + world.delta;
				// slow down sharply at first, then hover briefly
				if (crumb.timeAlive < 0.16666667f) {
					float prog = Range.limit(time / 0.16666667f, 0, 1);
					step *= Interpolation.pow2.apply(1.25f, 0.1f, prog);
				}
				else if (crumb.timeAlive < 0.33333334f) {
					step *= 0.1f;
				}
				// Over this 0.2 s window prog runs 0 to 1, and sin(prog*PI) rises to 1 at the
				// midpoint and falls back to 0, so the lighten colour goes black, white, black.
				if (crumb.timeAlive >= 0.23333335f
						&& crumb.timeAlive < 0.43333334f) {
					float prog = Range.limit((time - 0.23333335f) / 0.2f, 0, 1);
					float flashFactor = Interpolation.pow3Out.apply(MathUtils.sin(prog * MathUtils.PI));
					tmpColor.set(Color.BLACK).lerp(Color.WHITE, flashFactor);
					dMapper.get(e).displayable.setLightenColor(tmpColor);
				}
			}
			worldPos.x += crumb.vX * step;
			worldPos.y += crumb.vY * step;
			// Gravity removes 0.1 from vY per 1/60 s frame, scaled the same way as the motion.
			crumb.vY -= 0.1f * step;
			crumb.timeAlive += world.delta;
			// A large step can overshoot the ground, so y is snapped back to groundY.
			if (worldPos.y <= crumb.groundY) {
				world.edit(e).remove(FollowsTeam.class);
				worldPos.y = crumb.groundY;
			}
		}
	}
	
}
