/*
 * Drives each active AimArc after its delay expires. It swings the arc's power back and forth
 * between its low and high limits, both shifted by wind, and derives the arc's distance and height
 * from that power. It then lays out nine dot sprites along the arc and places an arrow at its end.
 * The wind component is fetched from the "Wind" tagged entity in begin, and wind counts as zero
 * until that entity exists.
 */
package com.df.dogsledsaga.systems.race;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.musher.AimArc;
import com.df.dogsledsaga.c.track.trackEntities.Wind;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

@Wire
public class AimArcSystem extends GamePausableProcessingSystem {

    private static final int ARROW_PIVOT_X = 8;
    private static final int ARROW_PIVOT_Y = 4;
    private static final int DOT_PIVOT_X = 6;
    private static final int DOT_PIVOT_Y = 6;
    private static final int BIG_ARROW_PIVOT_X = 14;
    private static final int BIG_ARROW_PIVOT_Y = 5;
    private static final int BIG_DOT_PIVOT_X = 8;
    private static final int BIG_DOT_PIVOT_Y = 8;
    /**
     * Stays null until a "Wind" tag is registered, so begin keeps checking once per processing
     * pass until it is found.
     */
    private Wind wind;

    ComponentMapper<AimArc> aaMapper;
	ComponentMapper<Display> dMapper;

	public AimArcSystem(IPausableScreen raceScreen) {
		super(Aspect.all(AimArc.class), raceScreen);
	}

    @Override
    protected void begin() {
        if (wind == null) {
            TagManager tagManager = world.getSystem(TagManager.class);
            if (tagManager.isRegistered("Wind")) {
                Entity windEntity = tagManager.getEntity("Wind");
                wind = windEntity.getComponent(Wind.class);
            }
        }
    }

    @Override
	protected void process(int eID) {
		AimArc aa = aaMapper.get(eID);
		Display d = dMapper.get(eID);
		
		// Scales delta into 1/60 s frame units, so powerSpeed is per frame at 60 fps; a 1/30 s
		// delta gives 2.
		float dlta = world.getDelta() * 60;

		if (aa.active) {
			if (aa.delay > 0) {
				// The delay counts down in plain seconds, unlike the frame-scaled power step.
				aa.delay -= world.getDelta();
				d.visible =false;
			} else {
                float windVal;
                if (wind == null) {
                    windVal = 0;
                } else  {
                    windVal = wind.strength * 6;
                }
				d.visible = true;
				// aimDeltaDir is +1 or -1 and flips at each limit, so power bounces between the
				// limits.
				aa.power += aa.powerSpeed * aa.aimDeltaDir * dlta;
				
				// Both limits shift by windVal and dist subtracts it again, so dist stays within
				// lo..hi while height takes the wind. With lo 40, hi 100 and wind strength 2,
				// power ranges 52..112, dist ranges 40..100, and height reaches 42.
				if (aa.power > aa.hiPowerLimit + windVal) {
					aa.power = aa.hiPowerLimit + windVal;
					aa.aimDeltaDir = -1;
				} else if (aa.power < aa.loPowerLimit + windVal) {
					aa.power = aa.loPowerLimit + windVal;
					aa.aimDeltaDir = 1;
				}
				
				aa.dist = aa.power - windVal;
				aa.height = aa.power * 0.375f;

				//Set positions
                NestedSprite ns = aa.ns;
                int dotXOffset = aa.big ? BIG_DOT_PIVOT_X : DOT_PIVOT_X;
                int dotYOffset = aa.big ? BIG_DOT_PIVOT_Y : DOT_PIVOT_Y;

                // Sprites 0–8 are the dots; base points are scaled by dist and height, and the
                // pivot is subtracted so each dot's pivot lands on its point.
                for (int i = 0; i < 9; i++) {
					ns.setSpriteX(i, aa.basePointsX.get(i) * aa.dist - dotXOffset);
					ns.setSpriteY(i, aa.basePointsY.get(i) * aa.height - dotYOffset);
				}

                int arrowXOffset = aa.big ? BIG_ARROW_PIVOT_X : ARROW_PIVOT_X;
                int arrowYOffset = aa.big ? BIG_ARROW_PIVOT_Y : ARROW_PIVOT_Y;

				// Sprite 9 is the arrow, placed at x = dist; its y uses basePointsY[9] unscaled by
				// height.
				ns.setSpriteX(9, aa.dist - arrowXOffset);
				ns.setSpriteY(9, aa.basePointsY.get(9) - arrowYOffset);
			}
		} else {
			d.visible = false;
		}
	}

}
