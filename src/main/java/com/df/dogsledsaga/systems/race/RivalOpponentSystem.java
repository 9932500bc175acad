/*
 * Fades a rival opponent's display in and out, and calls RivalLayer2DisplaySystem when a rival
 * appears and when it nears the finish. Each tick it decides whether the rival should show, starts
 * a fade when that changes, and steps the display's alpha over FADE_DUR.
 */
package com.df.dogsledsaga.systems.race;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.Opponent;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;
import com.df.dogsledsaga.systems.RivalLayer2DisplaySystem;

@Wire
public class RivalOpponentSystem extends GamePausableProcessingSystem {
    TagManager tagManager;
    ComponentMapper<RivalOpponent> roMapper;
    ComponentMapper<Opponent> oMapper;
    ComponentMapper<Display> dMapper;
    RivalLayer2DisplaySystem rivalLayer2DisplaySystem;

    /**
     * Fade length in world.delta units; at a delta of 1/60 it spans 8 ticks.
     */
    static final float FADE_DUR = 2 / 15f;
    public static class RivalOpponent extends Component {
        public static final String TAG = "RivalOpponent";
        public float fadeTime = 0;

    }

    public RivalOpponentSystem(IPausableScreen screen) {
        super(Aspect.all(RivalOpponent.class), screen);
    }

    @Override
    protected void inserted(int entityId) {
        super.inserted(entityId);
        world.getSystem(RivalLayer2DisplaySystem.class).createRivalLayer2(RivalLayer2DisplaySystem.RivalLayer2.Mode.RACE_START);
    }

    @Override
    protected void process(int id) {
        RivalOpponent rival = roMapper.get(id);
        Display display = dMapper.get(id);
        Opponent opponent = oMapper.get(id);
        // The rival shows only while no entity holds the "Rival" tag.
        boolean shouldShow = !tagManager.isRegistered("Rival");

        // framesUntilFinish divided by 60 gives seconds at 60 frames each. With under 6 seconds
        // left, the race-end layer is requested and the rival starts hiding.
        if (opponent.framesUntilFinish / 60f < 6f && shouldShow) {
            rivalLayer2DisplaySystem.createRivalLayer2(RivalLayer2DisplaySystem.RivalLayer2.Mode.RACE_END);
            shouldShow = false;
        }

        if (shouldShow != display.visible) {
            if (shouldShow) {
                display.visible = true;
                rival.fadeTime = 0f;
            } else {
                // A fade-out restarts only from full opacity, and the display turns invisible only
                // once alpha has reached 0.
                if (display.alpha == 1) {
                    rival.fadeTime = 0f;
                }
                if (display.alpha == 0) {
                    display.visible = false;
                }
            }
        }

        if (rival.fadeTime < FADE_DUR) {
            float t = rival.fadeTime + world.delta;

            // At a delta of 1/60, after four ticks t is 1/15, half of FADE_DUR, so alpha is 0.5
            // whether fading in or out. Once fadeTime reaches FADE_DUR, alpha keeps its last
            // value.
            display.alpha = Range.clamp(t / FADE_DUR);

            if (!shouldShow) {
                display.alpha = 1 - display.alpha;
            }

            rival.fadeTime = t;
        }
    }
}
