/*
 * Runs a tutorial scene that teaches untangling a dog and then pulling a drifted dog back into
 * line. setupTopic tags the dog at line position 1 as "TangleDog" and the one at position 2 as
 * "DriftDog". It pushes the drift dog's desired offset out, skips jumps, turns on the tangle
 * override and blocks drift. The steps read those tags in their begin methods. DemoTangleStep
 * tangles the tagged dog and shows a popup until the dog is untangled. DemoDriftAdjustStep shows a
 * popup and a "Drifted" marker until the drift offset is small. Both build a single text popup for
 * pointer input. For other input they stack prompt sprites and switch which one is visible in an
 * Update action that watches selection and dragging.
 */
package com.df.dogsledsaga.messages.demo;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.PositionDrift;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.overheadpopups.OverheadPopup;
import com.df.dogsledsaga.c.team.Jumper;
import com.df.dogsledsaga.c.team.RaceInputOverseer;
import com.df.dogsledsaga.c.team.Rope;
import com.df.dogsledsaga.controllers.InputType;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings;
import com.df.dogsledsaga.display.displayables.GamepadButtonIcon;
import com.df.dogsledsaga.display.displayables.GamepadDPadIcon;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.factories.OverheadPopupFactory;
import com.df.dogsledsaga.messages.DelayMessageStep;
import com.df.dogsledsaga.messages.MessageStep;
import com.df.dogsledsaga.messages.topics.IMessageTopic;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.systems.race.PositionDriftSystem;
import com.df.dogsledsaga.systems.race.TangleSystem;
import com.df.dogsledsaga.systems.trackEntities.JumpSystem;

public class TutorialTangleTopic implements IMessageTopic {

	/**
	 * The two demo steps are framed by one-second delays before and after.
	 */
	@Override public Array<MessageStep> getMessageSteps () {
		return new Array<>(new MessageStep[]{
			new DelayMessageStep(1f),
			new DemoTangleStep(),
			new DemoDriftAdjustStep(),
			new DelayMessageStep(1f)
		});
	}

	@Override public void setupTopic (World world) {
		ImmutableBag<Entity> dogs = world.getSystem(GroupManager.class).getEntities("Dogs");
		int tanglePos = 1;
		int driftPos = 2;
		for (int i = 0; i < dogs.size(); i++) {
			Entity dogEntity = dogs.get(i);
			RaceDog dog = dogEntity.getComponent(RaceDog.class);
			// Dogs are matched by linePos, not by their order in the group. A dog at any other
			// position is left untouched.
			if (dog.linePos == tanglePos) {
				world.getSystem(TagManager.class).register("TangleDog", dogEntity);

			} else if (dog.linePos == driftPos) {
				world.getSystem(TagManager.class).register("DriftDog", dogEntity);
				PositionDrift drift = dogEntity.getComponent(PositionDrift.class);
				// Sets the target offset to half the maximum, negated. For example, maxOffset 8
				// gives desiredOffset -4, which the drift step later asks the player to undo.
				drift.desiredOffset = -drift.maxOffset/2;
			}
		}
		world.getSystem(JumpSystem.class).setSkipJumps(true);
		world.getSystem(TangleSystem.class).setOverrideTangle(true);
		world.getSystem(PositionDriftSystem.class).setBlockDrift(true);
	}

	/**
	 * Always true, so advancing is never held back by the topic itself.
	 */
	@Override public boolean allowAdvance (World world) {
		return true;
	}

	/**
	 * Nothing is restored here; the skip, override and block flags set in setupTopic remain in
	 * effect.
	 */
	@Override public void cleanUpTopic (World world) {

	}

	private static class DemoTangleStep extends MessageStep {
		private RaceDog dog;
		private Entity popupEntity;

		@Override
		public void begin (World world) {
			Entity dogEntity = world.getSystem(TagManager.class).getEntity("TangleDog");
			dog = dogEntity.getComponent(RaceDog.class);

			RaceInputOverseer raceInputOverseer = world.getSystem(TagManager.class).getEntity("RaceInputOverseer").getComponent(RaceInputOverseer.class);
			// The selection is reset to index 0 and the onscreen selector is unblocked so the
			// player can pick the tangled dog. Because the dog at linePos 1 is not at index 0, the
			// prompt starts in its unselected state.
			raceInputOverseer.dogSelectIdx = 0;
			world.getSystem(TagManager.class).getEntity("RaceInputOverseer").getComponent(RaceInputOverseer.class).blockOncreenSelector = false;

			GamepadDPadIcon dpad = new GamepadDPadIcon();
			// The input type is sampled once when the step begins. The popup is not rebuilt if the
			// player switches input later.
			final boolean pointer = DogSledSaga.inputListener.getLatestInputType() == InputType.POINTER;
			final NestedSprite ns;
			if (pointer) {
				ns = OverheadPopupFactory.createNestedSprite("Tap dog\nrepeatedly to\nuntangle", CommonColor.RED_VAL.get(), OverheadPopupFactory.ArrowDir.NONE);
				ns.setSpriteX(0, 0);
			} else {
				// The composite holds sprite 0, a select prompt with the d-pad below its text, and
				// sprite 1, a mash-button prompt above "to untangle". Only sprite 0 is visible at
				// first.
				ns = new NestedSprite();
				NestedSprite firstNS = OverheadPopupFactory.createNestedSprite("Select tangled\ndog with", CommonColor.RED_VAL.get(), OverheadPopupFactory.ArrowDir.NONE);
				dpad.setHighlight(PovDirection.west, true);
				dpad.setHighlight(PovDirection.east, true);
				dpad.setScale(2);
				// The icon is drawn at scale 2, so the text is shifted down by twice the icon
				// height plus a 3-pixel gap.
				firstNS.setSpriteY(0, dpad.getHeight()*2 + 3);
				firstNS.addSprite(dpad, (int)((firstNS.getWidth() - dpad.getWidth()*2)/2), 0);

				NestedSprite secondNS = new NestedSprite();
				NestedSprite mashNS = OverheadPopupFactory.createNestedSprite("Mash", CommonColor.RED_VAL.get(), OverheadPopupFactory.ArrowDir.NONE);
				float mashNSWidth = mashNS.getWidth();
				float mashNSHeight = mashNS.getHeight();
				GamepadButtonIcon button = GamepadButtonIcon.create(ButtonInputActionBindings.ButtonInput.SECOND);
				button.setScale(2);
				// The button is placed 3 px to the right of the word. The row width is tracked by
				// hand, and the word is re-centred vertically against the doubled button height.
				// For example, a button 10 high (20 scaled) and text 12 high gives a y of 4.
				mashNS.addSprite(button, mashNS.getWidth() + 3, 0);
				mashNSWidth += 3 + button.getWidth()*2;
				mashNS.setSpritePos(0, mashNS.getSpriteX(0), (int)((button.getHeight()*2 - mashNSHeight)/2));

				NestedSprite untangleNS = OverheadPopupFactory.createNestedSprite("to untangle", CommonColor.RED_VAL.get(), OverheadPopupFactory.ArrowDir.NONE);
				// Each row is centred inside the wider of the two rows.
				float widestInSecondNS = Math.max(mashNSWidth, untangleNS.getWidth());
				secondNS.addSprite(untangleNS, (int)((widestInSecondNS - untangleNS.getWidth())/2), 0);
				secondNS.addSprite(mashNS, (int)((widestInSecondNS - mashNSWidth)/2), untangleNS.getHeight() + 3);

				// Negative half widths centre each prompt on the popup's x position, so the
				// swapped prompts share a centre.
				ns.addSprite(firstNS, (int)(-firstNS.getWidth()/2), 0);
				ns.addSprite(secondNS, (int)(-widestInSecondNS/2), 0);
				ns.setSpriteVisible(1, false);
			}
			popupEntity = OverheadPopupFactory.createOverheadPopup(world, null, ns, new Position(GameRes.MIDDLE_X, GameRes.MIDDLE_Y), 0, 0);
			if (!pointer) {
				OverheadPopup overheadPopup = LayoutSupportPack.getComponent(world, OverheadPopup.class, popupEntity.getId());
				// When the tangle dog's selection state changes, this action swaps between the
				// select and mash prompts and resets the popup's spawnTimer on each swap. It also
				// advances the d-pad icon's animation every frame.
				popupEntity.edit().create(Update.class).action = new Update.Action() {
					boolean wasSelected;
					@Override
					public void update (World world) {
						dpad.advanceTime(world.delta);
						boolean selected = raceInputOverseer.dogSelectIdx == dog.linePos;
						if (selected != wasSelected) {
							ns.setSpriteVisible(0, !selected);
							ns.setSpriteVisible(1, selected);
							overheadPopup.spawnTimer = 0.26666668f;
						}
						wasSelected = selected;
					}
				};
			}

			// The rope whose fromDogEntity is this dog is found. If none matches, null is passed
			// to tangleDog.
			Rope rope = null;
			ImmutableBag<Entity> ropes = world.getSystem(GroupManager.class).getEntities("Ropes");
			for (int i = 0; i < ropes.size(); i++) {
				Rope aRope = ropes.get(i).getComponent(Rope.class);
				if (aRope.fromDogEntity != null && aRope.fromDogEntity.equals(dogEntity)) {
					rope = aRope;
					break;
				}
			}
			TangleSystem.tangleDog(
				dogEntity.getComponent(DogBody.class),
				dogEntity.getComponent(Position.class),
				dog,
				dogEntity.getComponent(Jumper.class),
				rope
			);
		}

		@Override
		public void update (World world) {
			// The step completes once the dog is no longer tangled, and its popup is deactivated
			// at the same moment.
			if (!dog.tangled) {
				complete = true;
				popupEntity.getComponent(OverheadPopup.class).active = false;
			}
		}

		@Override
		public void end (World world) {
			// The popup is deactivated again if the step ends by another route. The checks skip an
			// entity that is missing or already inactive.
			super.end(world);
			if (popupEntity != null && popupEntity.isActive()) {
				OverheadPopup overheadPopup = popupEntity.getComponent(OverheadPopup.class);
				if (overheadPopup != null) {
					overheadPopup.active = false;
				}
			}
		}
	}

	private static class DemoDriftAdjustStep extends MessageStep {
		private PositionDrift drift;
		private Entity popupEntity;
		private Entity driftPopupEntity;

		@Override
		public void begin (World world) {
			Entity dogEntity = world.getSystem(TagManager.class).getEntity("DriftDog");
			drift = dogEntity.getComponent(PositionDrift.class);

			final RaceInputOverseer raceInputOverseer = world.getSystem(TagManager.class).getEntity("RaceInputOverseer").getComponent(RaceInputOverseer.class);
			final RaceDog dog = dogEntity.getComponent(RaceDog.class);
			final int linePos = dog.linePos;

			// Sets the tangle override again at the start of this step.
			world.getSystem(TangleSystem.class).setOverrideTangle(true);

			// This one icon is later placed in both the select prompt and the reduce-slack prompt.
			final GamepadDPadIcon dpad = new GamepadDPadIcon();
			dpad.setScale(2);
			final boolean pointer = DogSledSaga.inputListener.getLatestInputType() == InputType.POINTER;
			final NestedSprite ns;
			if (pointer) {
				ns = OverheadPopupFactory.createNestedSprite("Drag dog forward\nto reduce slack", CommonColor.BLUE_VAL.get(), OverheadPopupFactory.ArrowDir.NONE);
				ns.setSpriteX(0, 0);
			} else {
				ns = new NestedSprite();
				NestedSprite firstNS = OverheadPopupFactory.createNestedSprite("Select drifted\ndog with", CommonColor.RED_VAL.get(), OverheadPopupFactory.ArrowDir.NONE);
				dpad.setHighlight(PovDirection.west, true);
				dpad.setHighlight(PovDirection.east, true);
				dpad.setScale(2);
				firstNS.setSpriteY(0, dpad.getHeight()*2 + 3);
				firstNS.addSprite(dpad, (int)((firstNS.getWidth() - dpad.getWidth()*2)/2), 0);

				NestedSprite secondNS = new NestedSprite();
				NestedSprite holdNS = OverheadPopupFactory.createNestedSprite("Hold ", CommonColor.BLUE_VAL.get(), OverheadPopupFactory.ArrowDir.NONE);
				NestedSprite grabNS = OverheadPopupFactory.createNestedSprite("to grab", CommonColor.BLUE_VAL.get(), OverheadPopupFactory.ArrowDir.NONE);
				float holdNSWidth = holdNS.getWidth();
				float holdNSHeight = holdNS.getHeight();
				GamepadButtonIcon button = GamepadButtonIcon.create(ButtonInputActionBindings.ButtonInput.SECOND);
				button.setScale(2);
				holdNS.addSprite(button, holdNS.getWidth() + 3, 0);
				holdNSWidth += 3 + button.getWidth()*2;
				// The hold text is re-centred vertically against the doubled button height, the
				// same way as the mash row.
				holdNS.setSpriteY(0, (int)((button.getHeight()*2 - holdNSHeight)/2));
				float widestInSecondNS = Math.max(holdNSWidth, grabNS.getWidth());
				secondNS.addSprite(grabNS, (int)((widestInSecondNS - grabNS.getWidth())/2), 0);
				secondNS.addSprite(holdNS, (int)((widestInSecondNS - holdNSWidth)/2), grabNS.getHeight() + 3);

				NestedSprite thirdNS = new NestedSprite();
				NestedSprite slackNS = OverheadPopupFactory.createNestedSprite("Reduce slack", CommonColor.BLUE_VAL.get(), OverheadPopupFactory.ArrowDir.NONE);
				NestedSprite dpadNS = OverheadPopupFactory.createNestedSprite("with", CommonColor.BLUE_VAL.get(), OverheadPopupFactory.ArrowDir.NONE);
				float dpadNSWidth = dpadNS.getWidth();
				float dpadNSHeight = dpadNS.getHeight();
				// The d-pad sits 3 px after "with". The row height is then replaced by the scaled
				// d-pad height, so "Reduce slack" is placed below the taller icon.
				dpadNS.addSprite(dpad, dpadNSWidth + 3, 0);
				dpadNSWidth += 3 + dpad.getWidth()*2;
				dpadNS.setSpritePos(0, dpadNS.getSpriteX(0), (int)((dpad.getHeight()*2 - dpadNSHeight)/2));
				dpadNSHeight = dpad.getHeight()*2;
				float widestInThirdNS = Math.max(dpadNSWidth, slackNS.getWidth());
				thirdNS.addSprite(dpadNS, (int)((widestInThirdNS - dpadNSWidth)/2), 0);
				thirdNS.addSprite(slackNS, (int)((widestInThirdNS - slackNS.getWidth())/2), dpadNSHeight + 3);

				ns.addSprite(firstNS, (int)(-firstNS.getWidth()/2), 0);
				ns.addSprite(secondNS, (int)(-holdNSWidth/2), 0);
				ns.setSpriteVisible(1, false);
				// The third prompt becomes sprite index 2, hidden until the update action selects
				// it.
				ns.addSprite(thirdNS, (int)(-widestInThirdNS/2), 0);
				ns.setSpriteVisible(2, false);
			}
			popupEntity = OverheadPopupFactory.createOverheadPopup(world, null, ns, new Position(GameRes.MIDDLE_X, GameRes.MIDDLE_Y), 0, 0);
			if (!pointer) {
				final OverheadPopup overheadPopup = LayoutSupportPack.getComponent(world, OverheadPopup.class, popupEntity.getId());
				popupEntity.edit().create(Update.class).action = new Update.Action() {
					// Starts at 0, matching the initially visible select prompt, so no swap
					// happens until the state changes.
					int prevIndex;
					@Override
					public void update (World world) {
						boolean selected = raceInputOverseer.dogSelectIdx == linePos;
						boolean dragging = dog.dragging;

						// While the dog is selected, the west arrow is no longer highlighted.
						dpad.setHighlight(PovDirection.west, !selected);
						dpad.advanceTime(world.delta);

						// 0 = select prompt, 1 = grab prompt, 2 = reduce-slack prompt
						int index = (selected ? 1 : 0) + (dragging ? 1 : 0);
						if (index != prevIndex) {
							ns.setSpriteVisible(0, index == 0);
							ns.setSpriteVisible(1, index == 1);
							ns.setSpriteVisible(2, index == 2);
							overheadPopup.spawnTimer = 0.26666668f;

						}
						prevIndex = index;
					}
				};
			}

			final NestedSprite driftNS = OverheadPopupFactory.createNestedSprite("Drifted", CommonColor.RED_VAL.create(), OverheadPopupFactory.ArrowDir.DOWN);
			// The marker is centred over a 64-pixel span and shifted 12 px. For example, a label
			// 40 wide gives (64 - 40) / 2 + 12 = 24.
			float xOffset = (int)((64f - driftNS.getWidth())/2) + 12;
			float yOffset = dogEntity.getComponent(DogBody.class).currentAnimatedSprite.getHeight() + 16f;
			// The marker is anchored to the dog's own Position, so it follows the dog, raised 16
			// px above its current sprite height.
			driftPopupEntity = OverheadPopupFactory.createOverheadPopup(world, null, driftNS, dogEntity.getComponent(Position.class), xOffset, yOffset);
		}

		@Override
		public void update (World world) {
			// The step completes when the drift is within a quarter of the maximum. With maxOffset
			// 8, that means |currentOffset| < 2, while setupTopic aimed the dog at -4.
			if (Math.abs(drift.currentOffset) < drift.maxOffset/4) {
				complete = true;
				popupEntity.getComponent(OverheadPopup.class).active = false;
				driftPopupEntity.getComponent(OverheadPopup.class).active = false;
			}
		}

		@Override
		public void end (World world) {
			// Both popups are deactivated if the step ends before update did so. Each one is
			// checked on its own for a missing or inactive entity.
			super.end(world);
			if (popupEntity != null && popupEntity.isActive()) {
				OverheadPopup overheadPopup = popupEntity.getComponent(OverheadPopup.class);
				if (overheadPopup != null) {
					overheadPopup.active = false;
				}
			}
			if (driftPopupEntity != null && driftPopupEntity.isActive()) {
				OverheadPopup overheadPopup = driftPopupEntity.getComponent(OverheadPopup.class);
				if (overheadPopup != null) {
					overheadPopup.active = false;
				}
			}
		}
	}

}
