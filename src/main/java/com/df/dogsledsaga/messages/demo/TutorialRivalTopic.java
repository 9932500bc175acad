/*
 * Runs a two-step tutorial scene in which a rival appears and leaves. setupTopic turns on the
 * hunger and tangle overrides, blocks position drift, blocks the onscreen selector, and hides and
 * empties the food bag. The first step creates the rival layer in cutscene mode and finishes once
 * no entity is tagged "Rival". The second step waits until the team's speed is zero or less. It
 * then shows a typed-out "What a jerk..." line and a click-anywhere continue prompt, whose button
 * finishes the step.
 */
package com.df.dogsledsaga.messages.demo;

import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.display.Text.TextSegment;
import com.df.dfgdxshared.utils.Interpolation;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.InputTypeConditional;
import com.df.dogsledsaga.c.food.FoodBag;
import com.df.dogsledsaga.c.team.RaceInputOverseer;
import com.df.dogsledsaga.c.team.Team;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.controllers.ControlMode;
import com.df.dogsledsaga.controllers.InputType;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings;
import com.df.dogsledsaga.display.displayables.GamepadButtonIcon;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.messages.MessageStep;
import com.df.dogsledsaga.messages.topics.IMessageTopic;
import com.df.dogsledsaga.systems.RivalLayer2DisplaySystem;
import com.df.dogsledsaga.systems.demo.TutorialOverseerSystem;
import com.df.dogsledsaga.systems.race.HungerSystem;
import com.df.dogsledsaga.systems.race.PositionDriftSystem;
import com.df.dogsledsaga.systems.race.TangleSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;

public class TutorialRivalTopic implements IMessageTopic {

	/**
	 * A fresh array is built on each call, with the rival spawn step placed before the reaction
	 * step.
	 */
	@Override public Array<MessageStep> getMessageSteps () {
		return new Array<>(new MessageStep[]{
			new RivalSpawnStep(),
			new WhatAJerkStep(),
		});
	}

	/**
	 * The food bag is emptied: count 0 with unlimited false, so the player has no food to give
	 * during the scene.
	 */
	@Override public void setupTopic (World world) {
		world.getSystem(HungerSystem.class).setOverrideHunger(true);
		world.getSystem(TangleSystem.class).setOverrideTangle(true);
		world.getSystem(PositionDriftSystem.class).setBlockDrift(true);

		TagManager tagManager = world.getSystem(TagManager.class);
		Entity raceInputOverseerEntity = tagManager.getEntity("RaceInputOverseer");
		RaceInputOverseer raceInputOverseer = raceInputOverseerEntity.getComponent(RaceInputOverseer.class);
		raceInputOverseer.blockOncreenSelector = true;

		Entity foodBagEntity = tagManager.getEntity("FoodBag");
		FoodBag foodBag = foodBagEntity.getComponent(FoodBag.class);
		foodBag.hide = true;
		foodBag.unlimited = false;
		foodBag.count = 0;
	}

	/**
	 * Always true, so this topic never holds back advancing to the next step.
	 */
	@Override public boolean allowAdvance (World world) {
		return true;
	}

	/**
	 * Nothing is reset here, so the overrides and flags set in setupTopic stay in effect after the
	 * topic ends.
	 */
	@Override public void cleanUpTopic (World world) {

	}

	private class RivalSpawnStep extends MessageStep {
		/**
		 * Assigned in begin and read in update, so update depends on begin having run first.
		 */
		TagManager tagManager;

		@Override
		public void begin (World world) {
			world.getSystem(RivalLayer2DisplaySystem.class).createRivalLayer2(RivalLayer2DisplaySystem.RivalLayer2.Mode.CUTSCENE);
			tagManager = world.getSystem(TagManager.class);
			TutorialOverseerSystem tutorialOverseerSystem = world.getSystem(TutorialOverseerSystem.class);
			// The tutorial overseer system may not be registered in this world, so the popup block
			// is applied only when it exists.
			if (tutorialOverseerSystem != null) {
				tutorialOverseerSystem.setBlockNotHungryPopups(true);
			}
		}

		@Override
		public void update (World world) {
			// The step completes on the first update where the "Rival" tag is no longer
			// registered. The !complete guard keeps it from being set again.
			if (!complete && !tagManager.isRegistered("Rival")) {
				complete = true;
			}
		}

	}

	private class WhatAJerkStep extends MessageStep {
		/**
		 * Stays true after the first run, so the message and button are created exactly once.
		 */
		boolean hasStarted;
		Team team;

		@Override
		public void begin (World world) {
			team = world.getSystem(TagManager.class).getEntity("Team").getComponent(Team.class);
		}

		@Override
		public void update (World world) {
			// While the team is still moving, the step waits. The first frame with speed at or
			// below zero spawns both entities and records them in entitiesAdded.
			if (hasStarted || team.speed > 0) return;
			hasStarted = true;
			int id = createMessage(world);
			entitiesAdded.add( world.getEntity(id) );
			id = createAdvanceButton(world);
			entitiesAdded.add( world.getEntity(id) );
		}

		private int createAdvanceButton (World world) {
			int id = world.create();
			EntityEdit e = world.edit(id);

			Display display = e.create(Display.class);
			Position position = e.create(Position.class);
			Update update = e.create(Update.class);
			InputTypeConditional inputTypeConditional = e.create(InputTypeConditional.class);

			Text text = new Text("Click to continue", Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.CENTER);
			text.setColor(CommonColor.JOURNAL_TEXT.get());
			text.setOutline(true);
			text.setOutlineColor(Color.WHITE);
			position.x = GameRes.MIDDLE_X;
			position.y = 20;
			display.displayable = text;
			// Starts fully transparent. The update action below fades it in.
			display.alpha = 0f;

			update.action = new Update.Action() {
				float t;
				@Override
				public void update (World world) {
					// t starts at 0 and is advanced after use. (t - 1.8) / 0.67 is 0 at t = 1.8 s
					// and 1 at about t = 2.47 s, so alpha rises over that window while the pivot
					// eases from 12 to 0 with backOut.
					float prog = Range.clamp((t - 1.8f) / .67f);
					display.alpha = prog;
					display.pivotY = Interpolation.backOut.apply(12f, 0f, prog);
					t += world.delta;
				}
			};

			inputTypeConditional.action = new InputTypeConditional.Action() {
				@Override
				public void act (ControlMode controlMode, InputType inputType) {
					// The label is reworded for the current control mode. For a gamepad, the
					// middle segment is the first button's face character in its face colour. Any
					// other mode falls back to the click wording.
					switch (controlMode) {
					case TOUCH:
						text.setString("Tap to continue");
						break;
					case KEYBOARD:
						text.setString("Press space to continue");
						break;
					case GAMEPAD:
						GamepadButtonIcon button = GamepadButtonIcon.create(ButtonInputActionBindings.ButtonInput.FIRST);
						text.setSegments(
							new TextSegment("Press "),
							new TextSegment(String.valueOf(button.getChar()), button.getFaceColor()),
							new TextSegment(" to continue")
						);
						break;
					default:
						text.setString("Click to continue");
						break;
					}
				}
			};

			Button button = e.create(Button.class);
			// With ignoreEntityPos and clickAnywhere set, a click anywhere fires the action, not
			// only a click on the text.
			button.ignoreEntityPos = true;
			button.clickAnywhere = true;
			button.action = new ButtonAction() {
				@Override
				public void act () {
					complete = true;
					despawned = true;
				}
			};

			return id;
		}

		private int createMessage (World world) {
			int id = world.create();
			EntityEdit e = world.edit(id);

			Display display = e.create(Display.class);
			Position position = e.create(Position.class);
			Update update = e.create(Update.class);

			Text text = new Text("What a jerk...", Font.RONDA);
			text.setColor(CommonColor.JOURNAL_TEXT.get());
			text.setOutline(true);
			text.setOutlineColor(Color.WHITE);
			// Centring uses the width of the full string, measured before truncation hides it, so
			// the text stays in place as it types out.
			position.x = GameRes.MIDDLE_X - text.getWidth()/2;
			position.y = 30;
			display.displayable = text;
			// An index of 0 shows no characters at first.
			text.setTruncateIndex(0);

			update.action = new Update.Action() {
				float t;
				@Override
				public void update (World world) {
					// Reveals 18 characters per second. "What a jerk..." has 14 characters, so it
					// is fully shown after about 0.78 s, and at 0.5 s the index is 9.
					text.setTruncateIndex((int)(t * 18f));
					t += world.delta;
				}
			};

			return id;
		}
	}

}
