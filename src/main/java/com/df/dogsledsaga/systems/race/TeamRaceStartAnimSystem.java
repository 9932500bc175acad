/*
 * Waits out each team's start animation delay, then removes the TeamRaceStartAnim component so
 * this runs once, sets the team's startAnimFinished flag and points the terrain camera at the
 * team's CameraTarget. Entities must also carry Team and CameraTarget.
 */
package com.df.dogsledsaga.systems.race;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.df.dogsledsaga.c.camera.CameraTarget;
import com.df.dogsledsaga.c.camera.TerrainCamera;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.c.team.TeamRaceStartAnim;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;

@Wire
public class TeamRaceStartAnimSystem extends GamePausableProcessingSystem {
    ComponentMapper<TeamRaceStartAnim> trsaMapper;
    ComponentMapper<WorldPos> wpMapper;
    ComponentMapper<Team> tMapper;

    public TeamRaceStartAnimSystem(final IPausableScreen screen) {
        super(Aspect.all(TeamRaceStartAnim.class), screen);
    }

    @Override
    protected void process(final int e) {
        TeamRaceStartAnim anim = trsaMapper.get(e);
        WorldPos pos = wpMapper.get(e);

        anim.t += world.delta;

        // Time accumulates from the first processed frame, and the handoff happens on the first
        // frame past delay.
        if (anim.t > anim.delay) {
            world.edit(e).remove(anim);
            tMapper.get(e).startAnimFinished = true;
            // Start the camera following the team.
            world.getSystem(TagManager.class).getEntity("Terrain").getComponent(TerrainCamera.class).target =
                    world.getEntity(e).getComponent(CameraTarget.class);
        }
    }
}
