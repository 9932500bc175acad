/*
 * Shows a centred "Qualifying Race" banner with the league number near the top of the screen. The
 * banner fades in while rising 12 pixels, holds, then fades out and deletes itself. The factory
 * builds it at alpha 0, and process applies every AnimState whose window contains popup.time
 * before advancing that time.
 */
package com.df.dogsledsaga.systems.ui;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.annotations.Wire;
import com.artemis.systems.EntityProcessingSystem;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.Font;

@Wire
public class QualifyingRacePopupSystem extends EntityProcessingSystem {
    ComponentMapper<QualifyingRacePopup> qrpMapper;
    ComponentMapper<Display> dMapper;

    public static final int delayFrames = 30; public static final int riseFrames = 24;
    private final AnimState[] animStates = AnimState.values();

    public QualifyingRacePopupSystem() {
        super(Aspect.all(QualifyingRacePopup.class));
    }

    @Override protected void process(final Entity e) {
        final QualifyingRacePopup popup = qrpMapper.get(e);
        final Display display = dMapper.get(e);

        // States can overlap: RISE and FADE_IN both begin at 0.5, so both are applied on the same
        // frame. Before 0.5 nothing is active and alpha stays 0.
        for (AnimState state: animStates) {
            if (state.isActive(popup.time)) {
                display.visible = true;
                // Progress is sampled one delta ahead. At time 0.5 with delta 1/60, FADE_IN gets
                // (0.5167 - 0.5) / 0.0667 = 0.25.
                final float prog = state.getProg(popup.time + world.delta);
                switch (state) {
                    // The rise is truncated to whole pixels and applied through a negative pivot,
                    // reaching -12 at the end of RISE (0.9 s).
                    case RISE: display.pivotY = -(int) Interpolation.pow2Out.apply(0, 12, prog); break;
                    case FADE_IN: display.alpha = Interpolation.fade.apply(prog); break;
                    case FADE_OUT: display.alpha = Interpolation.fade.apply(1, 0, prog); break;
                }
            }
        }

        popup.time += world.delta;
        // FADE_OUT ends at 2.4 + 10/60 ≈ 2.567 s, and the entity is removed once time reaches that
        // value.
        if (AnimState.FADE_OUT.isEnded(popup.time)) e.deleteFromWorld();
    }

    public static Entity createQualifyingRacePopup(final World world, final TeamData teamData, final RaceTrack rt) {
        final Entity e = world.createEntity();
        final EntityEdit edit = e.edit();

        final Text titleText = new Text("Qualifying Race", Font.SUPERSCRIPT); titleText.setOutline(true); titleText.setScale(2);
        final Text leagueText = new Text("League " + rt.league.getNumber(), Font.RONDA_BOLD); leagueText.setOutline(true);
        // Both lines are centred within the wider of the two. The title sits above the league line
        // by the league height plus 10.
        final float greaterW = Math.max(titleText.getWidth(), leagueText.getWidth());
        final NestedSprite ns = new NestedSprite();
        ns.addSprite(leagueText, (int) ((greaterW - leagueText.getWidth()) / 2), 0);
        ns.addSprite(titleText, (int) ((greaterW - titleText.getWidth()) / 2), leagueText.getHeight() + 10);

        final Display display = edit.create(Display.class);
        display.alpha = 0;
        display.displayable = ns;
        final Position p = edit.create(Position.class);
        // Centred on MIDDLE_X and placed 48 below the top, using the combined height.
        p.x = GameRes.MIDDLE_X - (int) (greaterW/2); p.y = GameRes.VIRTUAL_HEIGHT - ns.getHeight() - 48;

        // The component only needs to exist for the aspect to match. Its time starts at 0.
        final QualifyingRacePopup popup = edit.create(QualifyingRacePopup.class);
        return e;
    }

    public enum AnimState {
        RISE(0.5f, 0.4f),
        FADE_IN(0.5f, 4 / 60f),       // Starts together with the RISE phase.
        FADE_OUT(2.4f, 10 / 60f);

        private float start, dur;

        AnimState(final float start, final float dur) {
            this.start = start;
            this.dur = dur;
        }

        public float getProg(final float animTime) {
            return Range.limit(Range.toScale(animTime, start, start + dur), 0, 1);
        }
        public boolean isActive(final float animTime) {
            return Range.check(animTime, start, start + dur, false, true);
        }
        public boolean isEnded(final float animTime) {
            // True once the time is at or past start + dur.
            return !(animTime < start + dur);
        }
    }

    public static class QualifyingRacePopup extends Component {
        public float time;
    }
}
