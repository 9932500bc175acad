/*
 * Stages a jump the team cannot take. begin turns off jumping, moves the tagged Jump entity 1000
 * world units ahead of the team and resets its pass counters. update completes the step once the
 * jump's screen position has scrolled past the left side. end turns jumping back on and sets a
 * larger warning distance.
 */
package com.df.dogsledsaga.messages.tutorialsteps;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.managers.TagManager;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.c.track.trackEntities.Jump;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.factories.messages.MessagesFactory;
import com.df.dogsledsaga.messages.MessageStep;

public class CrashStep extends MessageStep {
	private String message;
	public CrashStep(String message) { this.message = message; }
	private Position jumpPos;
	private Jump jump;
	@Override
	public void begin(World world) {
		entitiesAdded.add(MessagesFactory.createTutorialMessageBox(world, message, this, false));
		Entity teamEntity = world.getSystem(TagManager.class).getEntity("Team");
		float teamWorldPos = teamEntity.getComponent(WorldPos.class).x;
		teamEntity.getComponent(Team.class).canJump = false;
		Entity jumpEntity = world.getSystem(TagManager.class).getEntity("Jump");
		jump =  jumpEntity.getComponent(Jump.class);
		// This is half the 1600 that end sets.
		jump.warningDist = 800;
		jumpPos = jumpEntity.getComponent(Position.class);
		jumpPos.x = 852;
		jumpEntity.getComponent(WorldPos.class).x = 1000 + teamWorldPos;
		jump.passedTeam = false;
		jump.dogsPassed = 0;
	}
	@Override
	public void update(World world) {
		// Completion uses the screen-space Position, not WorldPos, so the jump must travel 103
		// units beyond -screenOriginX.
		if (jumpPos.x < -GameRes.screenOriginX - 103) {
			complete = true;
		}
	}
	@Override
	public void end(World world) {
		super.end(world);
		world.getSystem(TagManager.class).getEntity("Team").getComponent(Team.class).canJump = true;
		jump.warningDist = 1600;
	}
	
}
