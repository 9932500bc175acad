/*
 * Pushes each following entity's world x forward by the team's speed every frame, so it keeps pace
 * with the team. The Team component is fetched once, in the first begin, from the entity tagged
 * "Team", which must already be registered.
 */
package com.df.dogsledsaga.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.managers.TagManager;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.c.worldpos.FollowsTeam;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;

public class FollowsTeamSystem extends GamePausableProcessingSystem {

	private Team team;
	ComponentMapper<WorldPos> wpMapper;

	public FollowsTeamSystem(IPausableScreen screen) {
		super(Aspect.all(FollowsTeam.class, WorldPos.class), screen);
	}

	@Override
	protected void begin() {
		if (this.team == null) {
			this.team = this.world.getSystem(TagManager.class).getEntity("Team").getComponent(Team.class);
		}
	}

	@Override
	 protected void process(int e) {
		WorldPos wp = this.wpMapper.get(e);
		// Speed is per 60th of a second: speed 2 at delta 1/60 adds 2.
		wp.x += this.team.speed * this.world.delta * 60f;
	}

}
