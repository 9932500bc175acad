/*
 * Shows a live red debug readout of how close the team's race time is to the fastest time its
 * normal speed allows. begin caches the race track and the "Team" entity's Team component on first
 * use, and processSystem recomputes the ratio every tick and logs it for one TIMESTEP.
 */
package com.df.dogsledsaga.systems.debug;

import com.artemis.BaseSystem;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.graphics.Color;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.managers.RaceTrackManager;
import com.df.dogsledsaga.screens.abstracts.RenderableScreen;
import com.df.dogsledsaga.systems.ui.OnScreenDebugTextSystem;
import com.df.dogsledsaga.utils.StringUtils;

@Wire
public class PerfectionTestSystem extends BaseSystem {

    OnScreenDebugTextSystem onScreenDebugTextSystem;

    private RaceTrack raceTrack;
    private Team team;

    @Override
    protected void begin() {
        if (raceTrack == null) {
            raceTrack = RaceTrackManager.getRaceTrack();
        }
        if (team == null) {
            team = world.getSystem(TagManager.class).getEntity("Team").getComponent(Team.class);
        }
    }

    @Override
    protected void processSystem() {

        // perfectFrameCount is the track length (screenLengths times VIRTUAL_WIDTH) divided by
        // normalSpeed; e.g. 1000 units at 2 per frame gives 500 frames.
        float topSpeed = team.normalSpeed;
        float raceDist = raceTrack.screenLengths * GameRes.VIRTUAL_WIDTH;
        float perfectFrameCount = raceDist / topSpeed;
        float perfectionRatio = 1f;

        // Mid-race, the elapsed time times 60 plus the frames left at top speed is the best finish
        // still possible: at raceProg 0.5 after 300 elapsed frames that is 300 + 250 = 550, so
        // 500/550 reads about 90.9%. When neither flag is set the readout stays at 100%.
        if (team.raceActive) {
            float currentPos = raceDist * team.raceProg;
            float remaining = raceDist - currentPos;
            float bestPossibleFrameCount = team.time * 60 + remaining / topSpeed;

            perfectionRatio = perfectFrameCount / bestPossibleFrameCount;
        } else if (team.raceEnding) {
            perfectionRatio = perfectFrameCount / (team.time * 60);
        }

        String string = "Perfection:" + StringUtils.singleDecimalFloat(perfectionRatio * 100) + "%";

        onScreenDebugTextSystem.log(string, RenderableScreen.TIMESTEP, Color.RED);
    }
}
