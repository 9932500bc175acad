/*
 * Places the tagged Jump 1800 world units ahead of the team and waits for the team to pass it. If
 * respawnUntilSuccess is set and the jump system's count has not risen since begin, it queues
 * another jump position 1800 units ahead instead of completing. Otherwise, passing the jump
 * completes the step.
 */
package com.df.dogsledsaga.messages.tutorialsteps;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.managers.TagManager;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.c.track.trackEntities.Jump;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.factories.messages.MessagesFactory;
import com.df.dogsledsaga.messages.MessageStep;
import com.df.dogsledsaga.systems.trackEntities.JumpSystem;

public class JumpStep extends MessageStep {
	private boolean respawnUntilSuccess;
	private String message;
	public JumpStep(String message, boolean respawnUntilSuccess) {
		this.message = message; this.respawnUntilSuccess = respawnUntilSuccess;
	}
	private Jump jump;
	private WorldPos teamTPos;
	private int initialJumpCount;
	@Override public void begin(World world) {
		entitiesAdded.add(MessagesFactory.createTutorialMessageBox(world, message, this, false));
		Entity teamEntity = world.getSystem(TagManager.class).getEntity("Team");
		teamTPos = teamEntity.getComponent(WorldPos.class);
		Entity jumpEntity = world.getSystem(TagManager.class).getEntity("Jump");
		jump =  jumpEntity.getComponent(Jump.class);
		WorldPos jumpPos = jumpEntity.getComponent(WorldPos.class);
		jumpPos.x =  teamTPos.x + 1800;
		jump.passedTeam = false;
		jump.dogsPassed = 0;
		// The team's press counter is reset along with the jump's pass state, so this step starts
		// from zero.
		teamEntity.getComponent(Team.class).jumpPresses = 0;
		initialJumpCount  = world.getSystem(JumpSystem.class).getJumpCount();
	}
	@Override public void update(World world) {
		if (jump.passedTeam ) {
			if (world.getSystem(JumpSystem.class).getJumpCount() <= initialJumpCount  && respawnUntilSuccess) {
				// A position is added only when the list is empty, so the frames during which
				// passedTeam stays true queue at most one respawn at a time.
				if (jump.positions.size == 0)
					jump.positions.add(teamTPos.x + 1800);
			} else 			complete = true;
		}
	}
}
