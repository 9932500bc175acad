/*
 * A tutorial topic that teaches restocking food. The player starts with an empty, visible food bag
 * and a full restock point placed ahead, and the first step ends once that restock is no longer
 * full. After that come a one-second pause, a catch step from the throwing tutorial with argument
 * 2, and another pause. setupTopic overrides hunger and bypasses dog hitboxes; cleanUpTopic only
 * turns the bypass off and leaves the hunger override set.
 */
package com.df.dogsledsaga.messages.demo;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.food.FoodBag;
import com.df.dogsledsaga.c.overheadpopups.OverheadPopup;
import com.df.dogsledsaga.c.track.trackEntities.Restock;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.factories.OverheadPopupFactory;
import com.df.dogsledsaga.messages.DelayMessageStep;
import com.df.dogsledsaga.messages.MessageStep;
import com.df.dogsledsaga.messages.topics.IMessageTopic;
import com.df.dogsledsaga.systems.controls.RaceInputOverseerSystem;
import com.df.dogsledsaga.systems.race.FoodBagSystem;
import com.df.dogsledsaga.systems.race.HungerSystem;
import com.df.dogsledsaga.systems.trackEntities.RestockSystem;

public class TutorialRestockTopic implements IMessageTopic {
	@Override public Array<MessageStep> getMessageSteps() {
		// The catch step starts only after the restock step has completed.
		return new Array<MessageStep>(
				new MessageStep[] {
						new EmptyStep(),
						new DelayMessageStep(1f),
						new TutorialThrowTopic.DemoCatchStep(2),
						new DelayMessageStep(1f),
				});
	}

	@Override public void setupTopic(World world) {
		world.getSystem(HungerSystem.class).setOverrideHunger(true);
		world.getSystem(RaceInputOverseerSystem.class).getOverseer().bypassDogHitboxes = true;
	}

	@Override public boolean allowAdvance(World world) {
		return true;
	}

	@Override public void cleanUpTopic(World world) {
		world.getSystem(RaceInputOverseerSystem.class).getOverseer().bypassDogHitboxes = false;
	}
	
	private static class EmptyStep extends MessageStep {
		/**
		 * Shown as a red Out of Food prompt. It is not in entitiesAdded, so end hides it instead
		 * of deleting it.
		 */
		private Entity popupEntity;
		private Restock restock;

		@Override
		public void begin(World world) {
			NestedSprite ns = OverheadPopupFactory.createNestedSprite("Out of\nFood", CommonColor.RED_VAL.get(), OverheadPopupFactory.ArrowDir.NONE);
			
			popupEntity = OverheadPopupFactory.createOverheadPopup(world, null, ns, new Position(GameRes.MIDDLE_X, 144f), -ns.getWidth() / 2f, 0f);
			
			// Looks up entities by the FoodBag, Team and Restock tags, and each one must exist.
			Entity foodBagEntity = world.getSystem(TagManager.class).getEntity("FoodBag");
			FoodBag foodBag = foodBagEntity.getComponent(FoodBag.class);
			foodBag.hide = false;
			// Makes the bag visible and limited, then sets its count to zero.
			foodBag.unlimited = false;
			FoodBagSystem.setFoodbagCount(0, foodBag);
			
			// Turns off restock skipping so that this restock takes effect.
			world.getSystem(RestockSystem.class).setSkipRestocks(false);

			WorldPos teamWorldPos = world.getSystem(TagManager.class).getEntity("Team").getComponent(WorldPos.class);
			Entity restockEntity = world.getSystem(TagManager.class).getEntity("Restock");
			restock = restockEntity.getComponent(Restock.class);
			restock.full = true;
			WorldPos restockWorldPos = restockEntity.getComponent(WorldPos.class);
			// Places a full restock 1200 ahead of the team, so a team at x 300 puts it at 1500;
			// autoPlace is also set.
			restockWorldPos.x = teamWorldPos.x + 1200f;
			restock.autoPlace = true;
			
			OverheadPopupFactory.createRestockPopup(world, restock, restockEntity.getComponent(Position.class));
		}
		
		@Override
		public void update(World world) {
			// The step completes once the restock is no longer full, and the prompt is hidden at
			// that moment.
			if(!restock.full) {
				complete = true;
				popupEntity.getComponent(OverheadPopup.class).active = false;
			}
		}
		
		@Override
		public void end(World world) {
			super.end(world);
			
			// Hides the prompt again in case update did not, skipping an inactive entity or a
			// missing component.
			if(popupEntity != null && popupEntity.isActive()) {
				OverheadPopup overheadPopup = popupEntity.getComponent(OverheadPopup.class);
				if(overheadPopup != null) {
					overheadPopup.active = false;
				}
			}
		}
	}
}
