/*
 * A tutorial topic that teaches jumping. It moves the track's jump ahead of the team, asks the
 * player to tap three times, and waits until a jump is actually made, then pauses for one second.
 * setupTopic turns on dog hitbox bypass and stops jumps from being skipped; cleanUpTopic turns the
 * bypass off again and leaves jump skipping as it is. The steps find the team and the jump through
 * TagManager tags, so both tagged entities must exist.
 */
package com.df.dogsledsaga.messages.demo;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.overheadpopups.OverheadPopup;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.c.track.trackEntities.Jump;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.factories.OverheadPopupFactory;
import com.df.dogsledsaga.messages.DelayMessageStep;
import com.df.dogsledsaga.messages.MessageStep;
import com.df.dogsledsaga.messages.topics.IMessageTopic;
import com.df.dogsledsaga.systems.controls.RaceInputOverseerSystem;
import com.df.dogsledsaga.systems.trackEntities.JumpSystem;

public class TutorialJumpTopic implements IMessageTopic {
	@Override public Array<MessageStep> getMessageSteps() {
		// Runs the demo step first, then a one-second delay.
		return new Array<MessageStep>(new MessageStep[]{new DemoJumpStep(), new DelayMessageStep(1f)});
	}

	@Override public void setupTopic(World world) {
		world.getSystem(RaceInputOverseerSystem.class).getOverseer().bypassDogHitboxes = true;
		world.getSystem(JumpSystem.class).setSkipJumps(false);
	}

	@Override public boolean allowAdvance(World world) {
		return true;
	}

	@Override public void cleanUpTopic(World world) {
		world.getSystem(RaceInputOverseerSystem.class).getOverseer().bypassDogHitboxes = false;
	}
	
	private static class DemoJumpStep extends MessageStep {
		/**
		 * This popup is not in entitiesAdded, so end hides it instead of deleting it.
		 */
		private Entity popupEntity;
		private int initialJumpCount;
		private WorldPos teamTPos;
		private Jump jump;
		
		@Override
		public void begin(World world) {
			// Both lookups expect entities tagged Team and Jump to exist.
			Entity teamEntity = world.getSystem(TagManager.class).getEntity("Team");
			teamTPos = teamEntity.getComponent(WorldPos.class);
			
			Entity jumpEntity = world.getSystem(TagManager.class).getEntity("Jump");
			jump = jumpEntity.getComponent(Jump.class);
			WorldPos jumpPos = jumpEntity.getComponent(WorldPos.class);
			// Places the jump 1800 ahead of the team, so a team at x 500 puts it at 2300. Its
			// passed state is then cleared so that update ignores any earlier pass.
			jumpPos.x = teamTPos.x + 1800f;
			jump.passedTeam = false;
			jump.dogsPassed = 0;
			
			// Jump presses restart at zero for the three-tap prompt.
			teamEntity.getComponent(Team.class).jumpPresses = 0;
			
			// Sets the baseline: the step completes only when the system's jump count rises above
			// this value.
			initialJumpCount = world.getSystem(JumpSystem.class).getJumpCount();
			
			NestedSprite ns = OverheadPopupFactory.createNestedSprite("Tap 3 Times", CommonColor.GREEN_VAL.get(), OverheadPopupFactory.ArrowDir.NONE);
			
			// A horizontal offset of minus half the width centres the popup on the screen middle,
			// at height 144.
			popupEntity = OverheadPopupFactory.createOverheadPopup(world, null, ns, new Position(GameRes.MIDDLE_X, 144f), -ns.getWidth() / 2f, 0f);
		}
		
		@Override
		public void update(World world) {
			// Nothing is judged until the jump has passed the team. If the count has risen, the
			// player jumped. Otherwise, when no position is queued, a new one is added 2000 ahead
			// so the player can try again.
			if(jump.passedTeam) {
				int currentJumpCount = world.getSystem(JumpSystem.class).getJumpCount();
				if(currentJumpCount > initialJumpCount) {
					complete = true;
				} else if(jump.positions.size == 0){
					//Put the jump DIRECTLY in front of us!
					jump.positions.add(teamTPos.x + 2000f);
				}
			}			
		}
		
		@Override
		public void end(World world) {
			super.end(world);
			
			// Hides the popup only if its entity is still active and still has the component.
			if(popupEntity != null && popupEntity.isActive()) {
				OverheadPopup overheadPopup = popupEntity.getComponent(OverheadPopup.class);
				if(overheadPopup != null) {
					overheadPopup.active = false;
				}
			}
		}
	}
}
