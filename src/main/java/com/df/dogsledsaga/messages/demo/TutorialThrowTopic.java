/*
 * Scripts a demo in which the player throws food and then feeds two panting dogs. setupTopic
 * freezes hunger, tangle and drift, bypasses dog hitboxes and hides an unlimited food bag, and the
 * steps from getMessageSteps then run against the same world. Each step shows a popup centred on
 * screen and marks itself complete from game state: the thrown food losing its Food component, or
 * the caught-food count rising.
 */
package com.df.dogsledsaga.messages.demo;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.TutorialOverseer;
import com.df.dogsledsaga.c.dogs.DogHead;
import com.df.dogsledsaga.c.dogs.Hunger;
import com.df.dogsledsaga.c.food.Food;
import com.df.dogsledsaga.c.food.FoodBag;
import com.df.dogsledsaga.c.musher.AimArc;
import com.df.dogsledsaga.c.overheadpopups.OverheadPopup;
import com.df.dogsledsaga.c.team.RaceInputOverseer;
import com.df.dogsledsaga.controllers.InputType;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings;
import com.df.dogsledsaga.display.displayables.GamepadButtonIcon;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.states.DogHeadState;
import com.df.dogsledsaga.factories.OverheadPopupFactory;
import com.df.dogsledsaga.messages.DelayMessageStep;
import com.df.dogsledsaga.messages.MessageStep;
import com.df.dogsledsaga.messages.topics.IMessageTopic;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.systems.controls.RaceInputOverseerSystem;
import com.df.dogsledsaga.systems.race.FoodSystem;
import com.df.dogsledsaga.systems.race.HungerSystem;
import com.df.dogsledsaga.systems.race.PositionDriftSystem;
import com.df.dogsledsaga.systems.race.TangleSystem;

public class TutorialThrowTopic implements IMessageTopic
{
	@Override public Array<MessageStep> getMessageSteps() {
		// Steps run in this order: one throw, catch 0, a 1f delay, catch 1, another 1f delay; the
		// number given to each catch step picks its popup text.
		return new Array<>(new MessageStep[] {
			new DemoThrowStep(),
			new DemoCatchStep(0),
			new DelayMessageStep(1f),
			new DemoCatchStep(1),
			new DelayMessageStep(1f)
		});
	}

	@Override public void setupTopic(World world) {
		world.getSystem(HungerSystem.class).setOverrideHunger(true);
		world.getSystem(TangleSystem.class).setOverrideTangle(true);
		world.getSystem(PositionDriftSystem.class).setBlockDrift(true);
		world.getSystem(RaceInputOverseerSystem.class).getOverseer().bypassDogHitboxes = true;

		// The tagged RaceInputOverseer and FoodBag entities must exist before setup, since both
		// lookups are used without null checks.
		TagManager tagManager = world.getSystem(TagManager.class);
		Entity ent = tagManager.getEntity("RaceInputOverseer");
		ent.getComponent(RaceInputOverseer.class).blockOncreenSelector = true;

		Entity foodBagEntity = tagManager.getEntity("FoodBag");
		FoodBag foodBag = foodBagEntity.getComponent(FoodBag.class);
		foodBag.hide = true;
		foodBag.unlimited = true;
	}

	@Override public boolean allowAdvance(World world) {
		return true;
	}

	/**
	 * Only the hitbox bypass is switched back off here.
	 */
	@Override public void cleanUpTopic(World world) {
		world.getSystem(RaceInputOverseerSystem.class).getOverseer().bypassDogHitboxes = false;
	}

	private static class DemoThrowStep extends MessageStep
	{
		private AimArc aimArc;
		/**
		 * Time the aim arc has stayed active without a break; it drops to zero on any frame the
		 * arc is inactive.
		 */
		private float aimTime;
		private Entity popupEntity;
		private Entity foodEntity;
		/**
		 * Set once the hold passes 0.5 and the popup switches to the release prompt; it is never
		 * cleared, so that swap happens only once.
		 */
		private boolean aimArcActivated;

		@Override public void begin(World world) {
			NestedSprite ns;
			// Pointer input gets a text-only prompt; any other input type also gets a gamepad
			// button icon.
			if(DogSledSaga.inputListener.getLatestInputType() == InputType.POINTER) {
				ns = OverheadPopupFactory.createNestedSprite("Press and Hold\nAnywhere", CommonColor.BLUE_VAL.get(), OverheadPopupFactory.ArrowDir.NONE);
			}
			else {
				ns = OverheadPopupFactory.createNestedSprite("Press and Hold", CommonColor.BLUE_VAL.get(), OverheadPopupFactory.ArrowDir.NONE);
				GamepadButtonIcon button = GamepadButtonIcon.create(ButtonInputActionBindings.ButtonInput.FIRST);
				button.setScale(2f);
				// Centres the button at twice its width: with a popup 60 wide and a button 10
				// wide, x = (60 - 20) / 2 = 20.
				int x = (int)((ns.getWidth() - button.getWidth() * 2f) / 2f);
				ns.addSprite(button, x, 0f);
				// Moves sprite 0 up by the doubled button height plus 3 so it clears the icon.
				ns.setSpriteY(0, button.getHeight() * 2f + 3f);
			}
			// The offset of minus half the width centres the popup on the screen middle.
			popupEntity = OverheadPopupFactory.createOverheadPopup(world, null, ns, new Position(GameRes.MIDDLE_X, GameRes.MIDDLE_Y), -(ns.getWidth() / 2f), 0f);
			aimArc = world.getSystem(TagManager.class).getEntity("AimArc").getComponent(AimArc.class);
		}

		@Override public void update(World world) {
			// Example: at a delta of 0.016 the hold passes 0.5 on the 32nd straight active frame;
			// a single inactive frame starts the count over.
			if(aimArc.active) {
				aimTime += world.delta;
			}
			else {
				aimTime = 0f;
			}

			if(aimTime > .5f && !aimArcActivated) {
				// Hides the hold prompt before creating the release prompt in its place.
				popupEntity.getComponent(OverheadPopup.class).active = false;
				NestedSprite ns = OverheadPopupFactory.createNestedSprite("Release to\nthrow", CommonColor.GREEN_VAL.get(), OverheadPopupFactory.ArrowDir.NONE);
				popupEntity = OverheadPopupFactory.createOverheadPopup(world, null, ns, new Position(GameRes.MIDDLE_X, GameRes.MIDDLE_Y), -(ns.getWidth() / 2f), 0f);
				aimArcActivated = true;
			}

			// After release, the first entity in the food group is taken as the thrown food; if
			// none exists yet this retries every frame, and the popup is hidden either way.
			if(aimArcActivated && !aimArc.active && foodEntity == null) {
				ImmutableBag<Entity> foodEntities = world.getSystem(GroupManager.class).getEntities("food");
				if(foodEntities != null && foodEntities.size() > 0) {
					foodEntity = foodEntities.get(0);
				}
				OverheadPopup overheadPopup = popupEntity.getComponent(OverheadPopup.class);
				if(overheadPopup != null) overheadPopup.active = false;
			}

			// Completion waits for that food entity to lose its Food component, not just for the
			// release.
			if(foodEntity != null && foodEntity.getComponent(Food.class) == null) {
				this.complete = true;
			}
		}

		@Override public void end(World world) {
			super.end(world);
			// Hides whichever popup is still active when the step ends.
			if(popupEntity != null && popupEntity.isActive()) {
				OverheadPopup overheadPopup = popupEntity.getComponent(OverheadPopup.class);
				if(overheadPopup != null) overheadPopup.active = false;
			}
		}
	}

	/**
	 * Asks the player to feed one dog made hungry at random and completes on the next catch;
	 * number 1 selects the "again" wording, any other value the plain one.
	 */
	public static class DemoCatchStep extends MessageStep
	{
		private Hunger hunger;
		private int initialCatches;
		private Entity popupEntity;
		private int number;

		public DemoCatchStep(int number) {
			this.number = number;
		}

		@Override public void begin(World world) {
			// Snapshot of the catch count; update completes once the count goes above it.
			initialCatches = world.getSystem(FoodSystem.class).getFoodsCaught();

			String string;
			switch (number) {
				case 0:
					string = "Feed the\npanting dog";
					break;
				case 1:
					string = "Feed the\npanting dog\nagain";
					break;
				default:
					string = "Feed the\npanting dog";
					break;
			}
			NestedSprite ns = OverheadPopupFactory.createNestedSprite(string, CommonColor.RED_VAL.get(), OverheadPopupFactory.ArrowDir.NONE);
			popupEntity = OverheadPopupFactory.createOverheadPopup(world, null, ns, new Position(GameRes.MIDDLE_X, GameRes.MIDDLE_Y), -(ns.getWidth() / 2f), 0f);

			//Pick a random dog to make hungry.
			TutorialOverseer overseer = world.getSystem(TagManager.class).getEntity("TutorialOverseer").getComponent(TutorialOverseer.class);
			ImmutableBag<Entity> dogs = world.getSystem(GroupManager.class).getEntities("Dogs");
			int index;
			do {
				index = Rand.intRange(dogs.size() - 1);
			}
			//Skip dogs already panting; while fewer than two are panting, also skip wincing dogs
			while(overseer.dogsPanting.contains(index)
				|| (overseer.dogsPanting.size < 2 && LayoutSupportPack.getComponent(world, DogHead.class, dogs.get(index).getId()).state == DogHeadState.WINCE));
			// Recording the index keeps the second catch step from picking the same dog.
			overseer.dogsPanting.add(index);
			Hunger hunger = dogs.get(index).getComponent(Hunger.class);
			hunger.rate = Hunger.rateCutoffMid;
			hunger.isTutorialTarget = true;
			// Kept in a field so end can clear the tutorial flag on the same Hunger.
			this.hunger = hunger;
		}

		@Override public void update(World world) {
			// Any catch raises the count, not only one by the chosen dog.
			if(world.getSystem(FoodSystem.class).getFoodsCaught() > initialCatches) {
				this.complete = true;
				popupEntity.getComponent(OverheadPopup.class).active = false;
			}
		}

		@Override public void end(World world) {
			super.end(world);
			if(popupEntity != null && popupEntity.isActive()) {
				OverheadPopup overheadPopup = popupEntity.getComponent(OverheadPopup.class);
				if(overheadPopup != null) overheadPopup.active = false;
			}

			// Relies on begin having run, since hunger is only set there.
			hunger.isTutorialTarget = false;
		}
	}
}
