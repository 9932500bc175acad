/*
 * Builds the hire screen: a carousel of dog cards with a header, funds or voucher text, arrows, a
 * hire button and hire popups. The dogs come either from the current roster or, in rehire mode,
 * from the team's past dogs. One RosterCardOverseer component holds the state that every part
 * shares: the dog list, the selected index, the afford and slot flags, the overlay entities and
 * the hire request flags. Cards, arrows, the scroll band and the gamepad bindings all move
 * selectedIndex, which wraps over the dog count, and each card recomputes its slot from it every
 * frame. A press on the centered card sets shouldHireCurrent, and the popup's Yes button sets
 * shouldConfirmHire; the popups list their entities in overlayEntities so that No, Back or Yes can
 * delete them together.
 */
package com.df.dogsledsaga.screens;

import com.artemis.Component;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.components.Update;
import com.df.dfgdxshared.utils.Range;
import com.df.dfgdxshared.utils.RoundUtils;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.Harness;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.controllers.abstracts.ButtonInputActionBindings;
import com.df.dogsledsaga.controllers.abstracts.InputActions;
import com.df.dogsledsaga.controllers.abstracts.PointerInputActionBindings;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.IButtonDisplay;
import com.df.dogsledsaga.display.displayables.buttons.LooseTextButtonDisplay;
import com.df.dogsledsaga.display.displayables.buttons.TextButtonDisplay;
import com.df.dogsledsaga.display.displayables.buttons.WiggleButtonDisplay;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.enums.dogfields.traits.Sex;
import com.df.dogsledsaga.enums.states.DogBodyState;
import com.df.dogsledsaga.factories.DogFactory;
import com.df.dogsledsaga.factories.menu.DogPortraitFactory;
import com.df.dogsledsaga.factories.ui.ButtonFactory;
import com.df.dogsledsaga.journal.JournalUtils;
import com.df.dogsledsaga.managers.GameStrings;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.managers.ScreenTransitionManager;
import com.df.dogsledsaga.screenlayout.LayoutEditorScreen;
import com.df.dogsledsaga.screenlayout.supportpack.HarnessColorEditSupportPack;
import com.df.dogsledsaga.screens.abstracts.AbstractMenuScreen;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.systems.menu.roster.RosterDogCardSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.uiactions.ScrollButtonAction;
import com.df.dogsledsaga.utils.ColorUtils;
import com.df.dogsledsaga.utils.RosterUtils;

public class AssociationRosterScreen extends AbstractMenuScreen {
	/**
	 * CARD_GAP is the horizontal pitch between card left edges: 115 + 9 = 124 pixels.
	 */
	public static final int CARD_W = 115, CARD_H = 84;
	public static final int CARD_X = 30, CARD_Y = 69, CARD_GAP = CARD_W + 9;
	/**
	 * Cards alternate between these two paper colors by even or odd roster index.
	 */
	public static final Color CARD_COLOR_A = ColorUtils.createRGB255Color(227, 215, 166),
		CARD_COLOR_B = ColorUtils.createRGB255Color(190, 195, 199);
	/**
	 * Color.mul scales all four channels, so this is a dark gray that is also 20% opaque, used for
	 * the boxes drawn on the cards.
	 */
	private static final Color CARD_BOX_COLOR = new Color(Color.WHITE).mul(0.2f),
		PORTRAIT_BG_COLOR = ColorUtils.createRGB255Color(150, 157, 154);
	/**
	 * Bottom of the hire button; the selected card's hitbox is also stretched down to this y.
	 */
	private static final int HIRE_BUTTON_Y = 14;

	/**
	 * Static, so the chosen mode carries over when the HIRE screen is disposed and shown again by
	 * the rehire toggle.
	 */
	public static boolean rehireMode;

	/**
	 * Filled lazily by getDogDatas and then reused for the life of this screen instance.
	 */
	private Array<DogData> dogDatas;


	@Override
	protected void addSystems (WorldConfigurationBuilder worldConfiguration) {
		LayoutEditorScreen.addLayoutSyncSystems(worldConfiguration, true);
		HarnessColorEditSupportPack.addSystems(worldConfiguration);
		worldConfiguration.with(new RosterDogCardSystem());
		worldConfiguration.with(new DogDisplaySystem());
	}

	@Override
	protected void initialize () {
		super.initialize();

		createRibbonHeader(world);

		// This local refers to the same cached array that getDogDatas stores in the field.
		Array<DogData> dogDatas = getDogDatas();

		RosterCardOverseer overseer = createOverseerEntity(world);
		overseer.dogDatas = dogDatas;
		createTopText(world, overseer);

		// One arrow is built for each side; the boolean picks left when true.
		createArrows(world, overseer, true);
		createArrows(world, overseer, false);

		createRehireToggle(world);

		for (int i = 0; i < dogDatas.size; i++) {
			DogData dogData = dogDatas.get(i);
			createDogCard(world, overseer, i, dogData, dogDatas.size);
		}

		createScrollHitbox(world, overseer);

		// Exactly one of these two is built, and each one assigns overseer.hireButtonDisplay, so
		// the cards' press and hover forwarding always has a target.
		if (overseer.canAffordDog && overseer.hasEnoughSlots) {
			createHireButton(world, overseer);
		} else {
			createCantAffordText(world, overseer);
		}

		// With an empty list no cards are made, so a centered "none" label stands in for them.
		if (dogDatas.size == 0) {
			createNoneText();
		}

		// The gamepad bindings go to the front of the input actions array, ahead of those the base
		// screen added.
		inputActionsArray.insert(0, createGamePadInputActions(overseer));

		if (DogSledSaga.isDebugAllowed()) {
			// Debug only: releasing R clears the roster. It returns false so the key still reaches
			// the later processors.
			inputMultiplexer.addProcessor(0, new InputAdapter() {
				@Override
				public boolean keyUp (int keycode) {
					if (keycode == Input.Keys.R) {
						RosterUtils.clearRoster();
					}
					return false;
				}
			});
		}

	}

	/**
	 * Builds a hitbox over the whole card row that turns scroll input into selection steps.
	 * scroll(amount) calls scrollHor(-amount), and scrollHor subtracts dir, so an amount of +1
	 * raises selectedIndex by one. For example, with 4 dogs and the last one selected, index 3 + 1
	 * wraps back to 0 through Range.mod.
	 */
	private static int createScrollHitbox (World world, RosterCardOverseer overseer) {
		int id = world.create();
		EntityEdit e = world.edit(id);

		final Position position = e.create(Position.class);
		final Button button = e.create(Button.class);
		button.action = new ScrollButtonAction() {

			@Override
			public void act () {
				super.act();
			}

			@Override
			protected void scrollHor (int dir) {
				SoundEffect.BUTTON_DOWN.play(0.5f);
				overseer.selectedIndex -= dir;
				overseer.selectedIndex = Range.mod(overseer.selectedIndex, overseer.dogDatas.size);
			}

			@Override
			protected void scrollVert (int dir) {
			}

			@Override
			public void scroll (int amount) {
				scrollHor(-amount);
			}
		};
		button.action.setButton(button);
		button.bubbleEvents = true;
		button.blockButtonInput = true;
		// The hitbox plays its own sound in scrollHor, so the default button sound is turned off.
		button.playSound = false;
		// Spans the full virtual width at the card row's height, starting at CARD_Y.
		button.rectangle.set(0, CARD_Y, GameRes.VIRTUAL_WIDTH, CARD_H);
		position.set(0, CARD_Y);

		return id;
	}


	/**
	 * Centers the "none" label on screen and drops it 20 pixels below the middle, into the empty
	 * card row.
	 */
	private int createNoneText () {
		int id = world.create();
		EntityEdit e = world.edit(id);

		final Display display = e.create(Display.class);
		Position position = e.create(Position.class);

		Text text = new Text(GameStrings.get("common-ui.none"), Font.RONDA_BOLD);
		text.setColor(Color.LIGHT_GRAY);
		display.displayable = text;

		position.x = GameRes.MIDDLE_X - (int)(text.getWidth() / 2);
		position.y = GameRes.MIDDLE_Y - (int)(text.getHeight() / 2) - 20;

		return id;
	}

	/**
	 * Returns -1 and adds no components when not in rehire mode and the team has no past dogs,
	 * because there would be nothing to switch to.
	 */
	private static int createRehireToggle (World world) {
		int id = world.create();
		EntityEdit e = world.edit(id);

		// Captured at build time, so the action always flips the mode this screen was built in.
		boolean isRehire = rehireMode;
		TeamData teamData = SaveDataManager.get().getTeamData();
		if (isRehire == false && teamData.pastDogs.size == 0) {
			id = -1;

		} else {
			final Display display = e.create(Display.class);
			final Button button = e.create(Button.class);


			Position position = e.create(Position.class);

			LooseTextButtonDisplay buttonDisplay = new LooseTextButtonDisplay();
			buttonDisplay.setString(isRehire ? "Show New Dogs" : "Show Rehires");
			buttonDisplay.setFontType(Font.RONDA_BOLD);

			display.displayable = buttonDisplay;

			button.action = new ButtonAction() {
				@Override
				public void act () {
					// The cached dog list belongs to this screen instance, so the screen is
					// disposed and shown again to rebuild it from the other source.
					rehireMode = !isRehire;
					ScreenManager.getInstance().disposeScreen(ScreenList.HIRE);
					ScreenManager.getInstance().show(ScreenList.HIRE);
				}
			};
			button.action.setDisplay(buttonDisplay);
			button.action.setButton(button);
			button.rectangle.width = buttonDisplay.getWidth();
			button.rectangle.height = buttonDisplay.getHeight();

			// Right-aligns the toggle 24 pixels in from the right edge, 22 pixels above the
			// bottom.
			position.set(GameRes.VIRTUAL_WIDTH - buttonDisplay.getWidth() - 24, 22);
		}

		return id;
	}

	/**
	 * Shown in place of the hire button. The message blames money when slots are fine; otherwise
	 * it blames room, which includes the case where both checks fail. It installs a minimal
	 * IButtonDisplay so that pressing the centered card still flashes this text white.
	 */
	private static Entity createCantAffordText (World world, RosterCardOverseer overseer) {
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();

		Display display = e.create(Display.class);
		display.z = ZList.LAYER1_C;

		final Text text = new Text(overseer.hasEnoughSlots ? "Can't Afford It..." : "Not enough room...", Font.RONDA_BOLD);
		text.setColor(CommonColor.MENU_LIGHT_ENTITY.get());
		text.setAlignment(com.df.dfgdxshared.display.Text.HAlignment.CENTER);
		display.displayable = text;
		overseer.hireButtonDisplay = new IButtonDisplay() {
			@Override
			public void setDown (boolean pressed) {
				text.setColor(pressed ? Color.WHITE : CommonColor.MENU_LIGHT_ENTITY.get());
			}

			@Override
			public void setHover (boolean hovered) {
			}

			@Override
			public void setEnabled (boolean enabled) {
			}

			@Override
			public void update (float delta) {
			}
		};


		// Text is center aligned, so x is the screen middle; y is 13 pixels above the hire
		// button's baseline.
		e.create(Position.class).set(GameRes.MIDDLE_X, HIRE_BUTTON_Y + 13);

		return entity;
	}

	/**
	 * Builds the top right info block. With fewer than 3 dogs the team is in voucher mode and sees
	 * the vouchers left, for example 1 dog gives 3 - 1 = 2. Otherwise it shows team funds with the
	 * hire cost stacked above them. An update action switches the cost line to a green "Free (no
	 * reset)" while the selected dog has freeRehire set.
	 */
	private static Entity createTopText (World world, RosterCardOverseer overseer) {
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();

		NestedSprite ns = new NestedSprite();
		Display display = e.create(Display.class);
		display.z = ZList.LAYER1_C;
		display.displayable = ns;

		TeamData teamData = SaveDataManager.get().getTeamData();
		final boolean voucherMode = teamData.dogDatas.size < 3;

		final Text hireCostText;
		final Color textColor = CommonColor.MENU_LIGHT_ENTITY.create();

		if (voucherMode) {
			int voucherCount = 3 - teamData.dogDatas.size;
			Text text = new Text("Vouchers remaining: " + voucherCount, Font.RONDA_BOLD, com.df.dfgdxshared.display.Text.HAlignment.RIGHT);
			text.setColor(textColor);
			ns.addSprite(text);

		} else {
			int hireCost = RosterUtils.getHireCost(teamData);
			int teamFunds = teamData.money;
			hireCostText = new Text("Hire Cost: $" + hireCost, Font.RONDA_BOLD, com.df.dfgdxshared.display.Text.HAlignment.RIGHT);
			hireCostText.setColor(textColor);
			Text text = new Text("Team funds: $" + teamFunds, Font.TEMPESTA, com.df.dfgdxshared.display.Text.HAlignment.RIGHT);
			text.setColor(textColor);
			ns.addSprite(text);
			// The cost line is offset by the funds line's height plus 3 pixels so the two lines do
			// not overlap.
			ns.addSprite(hireCostText, 0, text.getHeight() + 3);

			Update update = e.create(Update.class);
			update.action = new Update.Action() {
				// prevIndex starts at -1 so the first frame always checks the dog. wasFree starts
				// false, which matches the initial cost text, so a non-free first dog needs no
				// change.
				int prevIndex = -1;
				boolean wasFree;

				@Override
				public void update (World world) {
					// Runs only when the selection changes, so the text is not rebuilt every
					// frame.
					if (prevIndex != overseer.selectedIndex) {
						int count = overseer.dogDatas.size;
						if (count != 0) {
							// Normalizes the shared index in place into 0..count-1 before indexing
							// into the list.
							overseer.selectedIndex = Range.mod(overseer.selectedIndex, 0, count);

							DogData dogData = overseer.dogDatas.get(overseer.selectedIndex);
							boolean free = dogData.freeRehire;
							// The string and color are only rewritten when freeness flips, for
							// example going from a free dog to another free dog changes nothing.
							if (free != wasFree) {
								if (free) {
									hireCostText.setString("Free (no reset)");
									hireCostText.setColor(CommonColor.GREEN_VAL.get());
								} else {
									hireCostText.setString("Hire Cost: $" + hireCost);
									hireCostText.setColor(textColor);
								}
								wasFree = free;
							}

							prevIndex = overseer.selectedIndex;
						}
					}
				}
			};
		}



		Position position = e.create(Position.class);
		// Right-aligned at x = 400. y = 213 minus the block height keeps the block's top at 213
		// however many lines it has.
		position.set(20 + 380, 162 + 51 - ns.getHeight());


		return entity;
	}


	/**
	 * Creates the big "Hire" button centered under the cards and makes it the overseer's
	 * hireButtonDisplay. Its update action drives the button animation and disables it while the
	 * dog list is empty.
	 */
	private Entity createHireButton (World world, RosterCardOverseer overseer) {
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();

		final TextButtonDisplay buttonDisplay = TextButtonDisplay.createBigButton("Hire");
		overseer.hireButtonDisplay = buttonDisplay;
		Display display = e.create(Display.class);
		display.displayable = buttonDisplay;
		display.z = ZList.LAYER1_C;

		Position position = e.create(Position.class);
		position.set(GameRes.MIDDLE_X - (int)((buttonDisplay.getWidth() - 2) / 2), HIRE_BUTTON_Y);

		e.create(Update.class).action = new Update.Action() {
			// Starts true, so an empty list disables the button on the first frame. After that
			// setEnabled is called only when the state changes.
			boolean enabled = true;

			@Override
			public void update (World world) {
				buttonDisplay.update(world.delta);

				boolean hasDogs = getDogDatas().size > 0;
				if (enabled != hasDogs) {
					buttonDisplay.setEnabled(hasDogs);
				}
				enabled = hasDogs;
			}
		};

		return entity;
	}

	/**
	 * The arrow sprite is mirrored for the left side, and its origin is moved to the bottom so the
	 * double vertical scale stretches it upward. The button height is doubled to match the
	 * stretched art.
	 */
	private Entity createArrows (World world, RosterCardOverseer overseer, final boolean left) {
		final Entity entity = world.createEntity();
		EntityEdit e = entity.edit();

		Display display = e.create(Display.class);
		display.z = ZList.LAYER1_C;
		Sprite sprite = DogSledSaga.instance.atlasManager.createSprite("arrow-right");
		sprite.setOrigin(sprite.getOriginX(), 0);
		sprite.setScale(left ? -1 : 1, 2);
		display.displayable = sprite;

		Position position = e.create(Position.class);
		position.set(left ? CARD_X - 10 : 400, 100);

		ButtonFactory.attachButtonFunctionality(entity, sprite, position, new ButtonAction() {
			@Override
			public void act () {
				// Left steps back one card and right steps forward one, with wraparound through
				// Range.mod.
				overseer.selectedIndex = overseer.selectedIndex + (left ? -1 : 1);
				overseer.selectedIndex = Range.mod(overseer.selectedIndex, overseer.dogDatas.size);
			}
		});
		Button arrowButton = entity.getComponent(Button.class);
		arrowButton.rectangle.height *= 2;
		arrowButton.blockButtonInput = true;

		e.create(Update.class).action = new Update.Action() {
			@Override
			public void update (World world) {
				// Arrows are shown and enabled only with more than 3 dogs, when there are more
				// cards than fit on screen at once.
				boolean visible = getDogDatas().size > 3;
				display.visible = visible;
				if (arrowButton.enabled != visible) {
					arrowButton.action.setEnabled(visible);
				}
			}
		};

		return entity;
	}

	/**
	 * Maps a dog index to a screen slot so that the selected dog always sits in slot 1. For
	 * example, with 3 dogs and index 0 selected, dogs 0, 1 and 2 go to slots 1, 2 and 0. A single
	 * dog is forced to slot 1, since the modulo would give 0. From 5 dogs up the slot is wrapped
	 * again between -2 and size - 2, so cards past the right end reappear as negative slots to the
	 * left.
	 */
	public static int getVisIndex (int index, RosterCardOverseer overseer) {
		int visIndex = Range.mod(index - overseer.selectedIndex + 1, overseer.dogDatas.size);
		if (overseer.dogDatas.size < 5) {
			if (overseer.dogDatas.size == 1) {
				visIndex = 1;
			}
		} else {
			visIndex = Range.mod(visIndex, -2, overseer.dogDatas.size - 2);
		}
		return visIndex;
	}

	/**
	 * Slot 0 gives x = 30, slot 1 gives 154 and slot 2 gives 278. A negative slot such as -1 gives
	 * -94, which is off the left edge.
	 */
	public static int getCardX (int visIndex) {
		return visIndex * CARD_GAP + CARD_X;
	}

	/**
	 * Creates the shared state component and registers its entity under the tag
	 * "RosterCardOverseer" for lookup. A team under 3 dogs counts as able to afford a dog whatever
	 * its money, because the hire is covered by a voucher.
	 */
	private static RosterCardOverseer createOverseerEntity (World world) {
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();

		TeamData teamData = SaveDataManager.get().getTeamData();

		RosterCardOverseer overseer = e.create(RosterCardOverseer.class);
		overseer.hireCost = RosterUtils.getHireCost(teamData);
		overseer.canAffordDog = teamData.money >= overseer.hireCost || teamData.dogDatas.size < 3;
		overseer.hasEnoughSlots = !RosterUtils.needsKennelUpgradeToHire(teamData);

		world.getSystem(TagManager.class).register("RosterCardOverseer", entity);

		return overseer;
	}

	/**
	 * Builds one card entity. Its sprite has a shadow at index 0, the card face at index 1 and the
	 * traits line below. Its button selects the card or requests the hire, its hitbox follows the
	 * card's slot every frame, and its wiggle display animates the face.
	 */
	private static Entity createDogCard (World world, final RosterCardOverseer overseer, final int index, final DogData dogData,
		final int totalDogCount) {
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();


		Color baseColor = index % 2 == 0 ? CARD_COLOR_A : CARD_COLOR_B;
		Color downColor = new Color(baseColor.r + (1 - baseColor.r) * 0.8f, baseColor.g + (1 - baseColor.g) * 0.8f,
			baseColor.b + (1 - baseColor.b) * 0.8f, 1);

		final RosterDogCard card = e.create(RosterDogCard.class);
		card.dogData = dogData;
		card.index = index;
		card.ns = new NestedSprite();

		Display display = e.create(Display.class);
		display.z = ZList.LAYER1_C;
		display.displayable = card.ns;

		final NestedSprite fullNS = card.ns;

		Quad shadowQuad = new Quad(CARD_W, CARD_H, CommonColor.MENU_SHADOW_COLOR.get());
		// The shadow sits 2 pixels right and the face 2 pixels up, which leaves room for the face
		// to drop onto the shadow when pressed.
		fullNS.addSprite(shadowQuad, 2, 0);

		final NestedSprite ns = createDogCardNS(dogData, baseColor, index);
		fullNS.addSprite(ns, 0, 2);

		// traits
		Array<com.df.dfgdxshared.display.Text.TextSegment> traitsSegments = getTraitsSegments(dogData);
		com.df.dfgdxshared.display.Text.TextConfig traitsConfig = new com.df.dfgdxshared.display.Text.TextConfig(Font.TEMPESTA,
			com.df.dfgdxshared.display.Text.HAlignment.CENTER);
		traitsConfig.vAlignment = com.df.dfgdxshared.display.Text.VAlignment.CENTER;
		traitsConfig.outlineColor = CommonColor.MENU_ENTITY.get();
		traitsConfig.wrapW = CARD_W;
		traitsConfig.lineHeight = 6;
		Text traitsText = new Text(traitsConfig, traitsSegments);
		// Taller than 14 pixels means the traits wrapped past two 6-pixel lines, so the leading
		// "Recognized traits : " label is dropped to make the line fit.
		if (traitsText.getHeight() > 14) {
			traitsSegments.removeIndex(0);
			traitsText.setSegments(traitsSegments);
		}
		fullNS.addSprite(traitsText, 57, -12);

		// createDogCardNS always adds the outline quad first, so index 0 is the quad that the
		// flash recolors.
		final Quad outlineQuad = (Quad)ns.getSprite(0);

		Position position = e.create(Position.class);
		position.set(getCardX(getVisIndex(index, overseer)), CARD_Y);

		final Button button = e.create(Button.class);
		// ignoreEntityPos is set, so the rectangle holds absolute screen coordinates and has to be
		// moved by hand.
		button.rectangle.x = position.x;
		button.rectangle.y = position.y;
		button.rectangle.width = CARD_W + 2;
		button.rectangle.height = CARD_H + 2;
		button.ignoreEntityPos = true;
		button.blockButtonInput = true;

		button.action = new ButtonAction() {
			boolean wasCenter, hover, down;

			@Override
			public void act () {
				// A press hires only when the card is already centered, no slide animation is
				// running, no popup is open, and the team can afford the dog and has room; any
				// other press just centers this card.
				if (overseer.animTime <= 0 && overseer.selectedIndex == card.index && overseer.overlayActive == false
					&& overseer.canAffordDog && overseer.hasEnoughSlots) {
					overseer.shouldHireCurrent = true;
				} else {
					overseer.selectedIndex = card.index;
				}
			}

			@Override
			public void setDown (boolean pressed) {
				super.setDown(pressed);
				down = pressed;
				// Only the centered card mirrors its pressed and hover state onto the hire button
				// or the can't-afford text.
				if (overseer.selectedIndex == card.index) {
					overseer.hireButtonDisplay.setDown(pressed);
				}
			}

			@Override
			public void setHovered (boolean hovered) {
				super.setHovered(hovered);
				hover = hovered;
				if (overseer.selectedIndex == card.index && overseer.animTime <= 0) {
					overseer.hireButtonDisplay.setHover(hovered);
					overseer.middleHovered = hovered;
				}
			}

			@Override
			public void update (float delta) {
				super.update(delta);
				boolean center = card.index == overseer.selectedIndex;
				// Changes the hitbox only on the frame the card gains or loses the center. While
				// centered it spans y 14 to 14 + 141 = 155, which covers the hire button and the
				// whole card (69 + 84 + 2 = 155), so pressing the hire area presses this card.
				if (center != wasCenter) {
					if (center) {
						button.ignoreEntityPos = true;
						button.rectangle.y = HIRE_BUTTON_Y;
						button.rectangle.height = 141;
					} else {
						button.ignoreEntityPos = false;
						button.rectangle.height = CARD_H + 2;
						button.rectangle.y = CARD_Y;
					}
				}
				// Recomputed every frame so the hitbox follows the card when the selection
				// changes.
				button.rectangle.x = getCardX(getVisIndex(card.index, overseer));
				wasCenter = center;
			}
		};


		WiggleButtonDisplay buttonDisplay = new WiggleButtonDisplay(baseColor) {
			@Override
			protected void setFlash (Color color) {
				outlineQuad.setColor(color);
			}

			@Override
			protected void setPivot (int pivot) {
				// Moves the face sprite, index 1: pivot 0 puts it at (0, 2), its raised rest
				// position, and pivot 2 puts it at (2, 0), directly over the shadow.
				card.ns.setSpritePos(1, pivot, 2 - pivot);
			}
		};
		button.action.setDisplay(buttonDisplay);

		// Adds the card to the "DogCards" group.
		world.getSystem(GroupManager.class).add(entity, "DogCards");

		return entity;
	}

	/**
	 * Labels the card with a one-based number, so index 0 shows "1".
	 */
	public static NestedSprite createDogCardNS (DogData dogData, Color paperColor, int index) {
		return createDogCardNS(dogData, paperColor, (index + 1) + "");
	}

	/**
	 * Draws the card face for a dog: outline and inner paper, name, sex check boxes, breed,
	 * personality, portrait icon and a numbered ribbon. The outline quad must stay the first
	 * sprite, because createDogCard reads it back by index 0.
	 */
	public static NestedSprite createDogCardNS (DogData dogData, Color paperColor, String indexString) {
		final NestedSprite ns = new NestedSprite();

		Quad outlineQuad = new Quad(CARD_W, CARD_H, paperColor);
		Quad innerFaceQuad = new Quad(CARD_W - 4, CARD_H - 4, paperColor);
		ns.addSprite(outlineQuad);
		ns.addSprite(innerFaceQuad, 2, 2);

		Color inkColor = CommonColor.MENU_DARK_TEXT.create();

		// dog name
		Text nameText = new Text(dogData.name, Font.WESTA);
		nameText.setColor(inkColor);
		nameText.setVAlignment(com.df.dfgdxshared.display.Text.VAlignment.CENTER);
		ns.addSprite(nameText, 8, 68);

		// sex
		Quad sexBoxOuter = new Quad(5, 5, CARD_BOX_COLOR);
		ns.addSprite(sexBoxOuter, 10, 50);
		// The same outer box quad is added twice, as the frame of both the male and the female
		// check box.
		ns.addSprite(sexBoxOuter, 31, 50);
		// The inner box is filled with ink only for the dog's own sex; the other box takes the
		// paper color and looks empty.
		Quad maleBoxInner = new Quad(3, 3, dogData.sex == Sex.Male ? inkColor : paperColor);
		ns.addSprite(maleBoxInner, 11, 51);
		Quad femaleBoxInner = new Quad(3, 3, dogData.sex == Sex.Female ? inkColor : paperColor);
		ns.addSprite(femaleBoxInner, 32, 51);
		Sprite maleSymbolSprite = DogSledSaga.instance.atlasManager.createSprite("male-symbol");
		maleSymbolSprite.setColor(inkColor);
		ns.addSprite(maleSymbolSprite, 18, 49);
		Sprite femaleSymbolSprite = DogSledSaga.instance.atlasManager.createSprite("female-symbol");
		femaleSymbolSprite.setColor(inkColor);
		ns.addSprite(femaleSymbolSprite, 39, 49);

		// breed
		Text breedLabelText = new Text("Breed:", Font.TEMPESTA);
		breedLabelText.setColor(inkColor);
		ns.addSprite(breedLabelText, 10, 39);
		Quad breedBox = new Quad(52, 9, CARD_BOX_COLOR);
		ns.addSprite(breedBox, 9, 28);
		Text breedText = new Text(dogData.breed.getDisplayName(), Font.TEMPESTA);
		breedText.setColor(inkColor);
		ns.addSprite(breedText, 10, 30);

		// personality
		Text personalityLabelText = new Text("Personality:", Font.TEMPESTA);
		personalityLabelText.setColor(inkColor);
		ns.addSprite(personalityLabelText, 10, 19);
		Quad personalityBox = new Quad(52, 9, CARD_BOX_COLOR);
		ns.addSprite(personalityBox, 9, 8);
		Text personalityText = new Text(dogData.personality.getDisplayName(), Font.TEMPESTA);
		personalityText.setColor(inkColor);
		ns.addSprite(personalityText, 10, 10);

		// portrait
		Quad portraitOutlineBox = new Quad(36, 36, CARD_BOX_COLOR);
		ns.addSprite(portraitOutlineBox, 71, 22);

		// dog icon
		Quad portraitInnerBG = new Quad(32, 32, PORTRAIT_BG_COLOR);
		ns.addSprite(portraitInnerBG, 73, 24);
		NestedSprite icon = DogPortraitFactory.createDogIcon(dogData, 2);
		// Sprite 1 of the icon is hidden on the card.
		icon.setSpriteVisible(1, false);
		ns.addSprite(icon, 73, 24);

		// ribbon
		Sprite ribbon = DogSledSaga.instance.atlasManager.createSprite("association-ribbon-small-white");
		ribbon.setColor(CARD_BOX_COLOR);
		ns.addSprite(ribbon, 75, 11);

		// ribbon text
		Text indexText = new Text(indexString, Font.WESTA);
		indexText.setColor(inkColor);
		ns.addSprite(indexText, 101, 12);

		return ns;
	}

	/**
	 * Lists only the skill, fault and favorite traits whose journal entries the team already
	 * knows, each with a comma after it. The last comma is popped off, and "None" is added if
	 * nothing was known. For example, a known skill and a known favorite give the label, "Skl - ",
	 * the skill, ", ", "Fav - " and the favorite.
	 */
	private static Array<com.df.dfgdxshared.display.Text.TextSegment> getTraitsSegments (DogData dogData) {
		TeamData teamData = SaveDataManager.get().getTeamData();
		Array<com.df.dfgdxshared.display.Text.TextSegment> segments = new Array<com.df.dfgdxshared.display.Text.TextSegment>();
		segments.add(new com.df.dfgdxshared.display.Text.TextSegment("Recognized traits : "));

		com.df.dfgdxshared.display.Text.TextSegment comma = new com.df.dfgdxshared.display.Text.TextSegment(", ");

		if (JournalUtils.isJournalEntryKnown(dogData.skillType, teamData)) {
			segments.add(new com.df.dfgdxshared.display.Text.TextSegment("Skl - "));
			segments.add(new com.df.dfgdxshared.display.Text.TextSegment(dogData.skillType.getPresentableName(), true));
			segments.add(comma);
		}

		if (JournalUtils.isJournalEntryKnown(dogData.faultType, teamData)) {
			segments.add(new com.df.dfgdxshared.display.Text.TextSegment("Flt - "));
			segments.add(new com.df.dfgdxshared.display.Text.TextSegment(dogData.faultType.getPresentableName(), true));
			segments.add(comma);
		}

		if (JournalUtils.isJournalEntryKnown(dogData.favThing, teamData)) {
			segments.add(new com.df.dfgdxshared.display.Text.TextSegment("Fav - "));
			segments.add(new com.df.dfgdxshared.display.Text.TextSegment(dogData.favThing.getShortName(dogData), true));
			segments.add(comma);
		}

		// More than one segment means at least one trait was added after the label, so the last
		// item is the trailing comma.
		if (segments.size > 1) {
			segments.pop();
		} else {
			segments.add(new com.df.dfgdxshared.display.Text.TextSegment("None"));
		}
		return segments;
	}

	/**
	 * Builds the "are you sure" popup for the selected dog. Every entity it makes goes into
	 * overlayEntities so that No, Yes or Back can delete them all at once. No also clears
	 * overlayActive, and Yes sets shouldConfirmHire so the hire can go ahead.
	 */
	public static Entity createConfirmationPopup (World world, final RosterCardOverseer overseer) {
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();

		final Array<Entity> popupEntities = new Array<Entity>();
		popupEntities.add(entity);
		overseer.overlayEntities = popupEntities;
		DogData dogData = overseer.dogDatas.get(overseer.selectedIndex);

		Display display = e.create(Display.class);
		display.z = ZList.UI_C;
		NestedSprite ns = new NestedSprite();
		display.displayable = ns;

		// A screen-sized dark quad, offset by minus the screen middle, dims everything behind the
		// popup panel.
		Quad overlayQuad = new Quad(852, 480, CommonColor.MENU_DARK_TRANSP_ENTITY.get());
		ns.addSprite(overlayQuad, -GameRes.MIDDLE_X, -GameRes.MIDDLE_Y);
		Quad shadowQuad = new Quad(215, 147, CommonColor.MENU_SHADOW_COLOR.get());
		ns.addSprite(shadowQuad, 108, 45);

		ns.addSprite(new Quad(215, 147, CommonColor.MENU_BG.get()), 106, 47);


		// dog
		Entity standingDogEntity = DogFactory.createDog(world, dogData);
		// The dog entity loses its Display and Position so it is not drawn on its own; its sprite
		// is drawn inside the popup instead.
		standingDogEntity.edit().remove(Display.class).remove(Position.class);
		RaceDog raceDog = standingDogEntity.getComponent(RaceDog.class);
		final NestedSprite dogNS = raceDog.nestedSprite;
		dogNS.setSpriteVisible(1, false);
		// Shows the dog standing in place rather than running.
		DogDisplaySystem.setBodyState(DogBodyState.STANDING, standingDogEntity.getComponent(DogBody.class), standingDogEntity.getComponent(Harness.class));
		popupEntities.add(standingDogEntity);

		// confirmation text
		Text confText = new Text("Are you sure you want to hire " + dogData.name + "?", Font.RONDA);
		confText.setAlignment(com.df.dfgdxshared.display.Text.HAlignment.CENTER);
		confText.setVAlignment(com.df.dfgdxshared.display.Text.VAlignment.BOTTOM);
		confText.setWrapW(95 + 1);
		confText.setLineHeight(10);
		confText.setColor(Color.DARK_GRAY);

		// Column height is the question text, a 4-pixel gap and 24 pixels for the dog. Halving it
		// centers the text and the dog together around y = 140.
		int leftColH = (int)(confText.getHeight() + 4 + 24);

		ns.addSprite(confText, 170, 140 - leftColH / 2);
		ns.addSprite(dogNS, 170 - (int)(dogNS.getWidth() / 2), 140 - leftColH / 2 + confText.getHeight() + 4);

		// portrait
		NestedSprite portrait = DogPortraitFactory.createDogPortrait(dogData);
		ns.addSprite(portrait, 231, 111);

		// buttons
		final TextButtonDisplay noButtonDisplay = TextButtonDisplay.createBigButton("No", 56, 34, true, false);
		ButtonAction noButtonAction = new ButtonAction() {
			@Override
			public void act () {
				for (Entity e : overseer.overlayEntities) {
					e.deleteFromWorld();
				}
				overseer.overlayActive = false;
			}
		};
		Entity noButtonEntity = ButtonFactory.createCustomButton(world, noButtonDisplay, noButtonAction, 149, 63);
		noButtonEntity.getComponent(Button.class).layer = 1;
		popupEntities.add(noButtonEntity);

		final TextButtonDisplay yesButtonDisplay = TextButtonDisplay.createBigButton("Yes", 56, 34, false, true);
		ButtonAction yesButtonAction = new ButtonAction() {
			@Override
			public void act () {
				for (Entity e : overseer.overlayEntities) {
					e.deleteFromWorld();
				}
				overseer.shouldConfirmHire = true;
			}
		};
		Entity yesButtonEntity = ButtonFactory.createCustomButton(world, yesButtonDisplay, yesButtonAction,
			224, 63);
		yesButtonEntity.getComponent(Button.class).layer = 1;
		popupEntities.add(yesButtonEntity);


		Position position = e.create(Position.class);

		return entity;
	}

	/**
	 * Builds the popup shown after a hire, with the new dog running at double scale and Change
	 * Name, Change Harness Color and Continue buttons. Leaving for the harness editor deletes this
	 * popup, and the editor's goBack builds it again with the same dog.
	 */
	public static Entity createHiredPopup (World world, final RosterCardOverseer overseer) {
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();

		final Array<Entity> popupEntities = new Array<Entity>();
		popupEntities.add(entity);
		overseer.overlayEntities = popupEntities;
		final DogData dogData = overseer.hiredDogData;

		Display display = e.create(Display.class);
		display.z = ZList.UI_C;
		NestedSprite ns = new NestedSprite();
		display.displayable = ns;

		Quad overlayQuad = new Quad(852, 480, CommonColor.MENU_DARK_TRANSP_ENTITY.get());
		ns.addSprite(overlayQuad, -GameRes.MIDDLE_X, -GameRes.MIDDLE_Y);
		Quad shadowQuad = new Quad(215, 147, CommonColor.MENU_SHADOW_COLOR.get());
		ns.addSprite(shadowQuad, 108, 45);

		ns.addSprite(new Quad(215, 147, CommonColor.MENU_BG.get()), 106, 47);


		// dog
		Entity standingDogEntity = DogFactory.createDog(world, dogData);
		standingDogEntity.edit().remove(Display.class).remove(Position.class);
		RaceDog raceDog = standingDogEntity.getComponent(RaceDog.class);
		final NestedSprite dogNS = raceDog.nestedSprite;
		DogBody dogBody = standingDogEntity.getComponent(DogBody.class);
		DogDisplaySystem.setBodyState(DogBodyState.RUNNING_FAST, dogBody, standingDogEntity.getComponent(Harness.class));
		dogNS.setScale(2);
		// The origin is moved to the bottom center so the double scale grows the dog upward and
		// evenly to both sides.
		dogNS.setOrigin(dogNS.getWidth() / 2, 0);

		popupEntities.add(standingDogEntity);

		// confirmation text
		Text confText = new Text("Congratulations! " + dogData.name + "\njust joined your team!", Font.RONDA);
		// Kept on the overseer so the text can be reached after the popup is built.
		overseer.hiredDogText = confText;
		confText.setAlignment(com.df.dfgdxshared.display.Text.HAlignment.CENTER);
		confText.setVAlignment(com.df.dfgdxshared.display.Text.VAlignment.CENTER);
		confText.setWrapW(189 + 14);
		confText.setLineHeight(10);
		confText.setColor(Color.DARK_GRAY);

		ns.addSprite(confText, GameRes.MIDDLE_X, 173);
		// The x position is rounded to a multiple of 2 so the double-scaled dog lands on the pixel
		// grid of its scaled art.
		ns.addSprite(dogNS, (int)RoundUtils.roundToNearest(GameRes.MIDDLE_X - dogNS.getWidth() + 32, 2, RoundUtils.RoundType.ROUND), 95);

		TextButtonDisplay nameButtonDisplay = new TextButtonDisplay("Change\nName", Font.TEMPESTA, 121 - 85, 71 - 41);
		ButtonAction nameButtonAction = new ButtonAction() {
			@Override
			public void act () {
				// The dog is queued before the naming screen is shown, so that screen edits this
				// dog.
				DogNameEditorScreen.setQueuedDogData(dogData);
				ScreenManager.getInstance().show(ScreenList.DOG_NAMING);
			}
		};
		Entity nameButtonEntity = ButtonFactory.createCustomButton(world, nameButtonDisplay, nameButtonAction, 85 + 36, 97 - 41);
		nameButtonEntity.getComponent(Button.class).layer = 1;
		popupEntities.add(nameButtonEntity);

		TextButtonDisplay harnessButtonDisplay = new TextButtonDisplay("Change\nHarness Color", Font.TEMPESTA, 189 - 128, 71 - 41);
		ButtonAction harnessButtonAction = new ButtonAction() {
			@Override
			public void act () {
				for (Entity e : popupEntities) {
					e.deleteFromWorld();
				}
				new HarnessColorEditSupportPack() {
					/** This custom functionality applies when the return button is pressed after backing out */
					@Override
					public void goBack (World world) {
						super.goBack(world);
						// Rebuilding the popup also replaces overseer.overlayEntities with the new
						// popup's list.
						createHiredPopup(world, overseer);
					}
				}
					.setDogData(dogData)
					.setButtonLayer(2)
					.push(world);
			}
		};
		Entity harnessButtonEntity = ButtonFactory.createCustomButton(world, harnessButtonDisplay, harnessButtonAction, 249 - 85, 97 - 41);
		harnessButtonEntity.getComponent(Button.class).layer = 1;
		popupEntities.add(harnessButtonEntity);

		final TextButtonDisplay yesButtonDisplay = TextButtonDisplay.createBigButton("Continue", 71, 30, true, false);
		ButtonAction yesButtonAction = new ButtonAction() {
			@Override
			public void act () {
				continueAfterHire();
			}
		};
		Entity yesButtonEntity = ButtonFactory.createCustomButton(world, yesButtonDisplay, yesButtonAction, 62 + 111 + 64, 15 + 41);
		yesButtonEntity.getComponent(Button.class).layer = 1;
		popupEntities.add(yesButtonEntity);
		// The Continue button is registered under the tag "HiredContinueButton" so it can be found
		// by tag.
		world.getSystem(TagManager.class).register("HiredContinueButton", yesButtonEntity);


		Position position = e.create(Position.class);

		return entity;
	}

	private static void continueAfterHire () {
		// The screen instance is fetched before disposeAllScreens, and the fetched reference is
		// then used to call goBack. With fewer than 3 dogs the HIRE screen is rebuilt for the next
		// voucher hire; otherwise the screen leaves through goBack.
		AssociationRosterScreen screen = (AssociationRosterScreen)ScreenManager.getInstance().getScreenInstance(ScreenList.HIRE);
		ScreenManager.getInstance().disposeAllScreens();
		TeamData teamData = SaveDataManager.get().getTeamData();
		if (teamData.dogDatas.size < 3) {
			ScreenManager.getInstance().disposeScreen(ScreenList.HIRE);
			ScreenManager.getInstance().show(ScreenList.HIRE);
		} else {
			screen.goBack();
		}
	}

	/**
	 * Draws the header ribbon from left to right: tip, bend, a 183-pixel face with the header art,
	 * a mirrored bend, a 129-pixel extension and a mirrored tip. The "Roster" label is drawn at
	 * double scale over the start of the extension.
	 */
	private static Entity createRibbonHeader (World world) {
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();

		Display display = e.create(Display.class);
		NestedSprite ns = new NestedSprite();
		display.displayable = ns;
		display.z = ZList.UI_B;

		Color ribbonFaceColor = new Color(190 / 255f, 195 / 255f, 199 / 255f, 1);
		Color ribbonBottomColor = new Color(153 / 255f, 166 / 255f, 176 / 255f, 1);
		Color rosterTextColor = CommonColor.MENU_DARK_TEXT.create();

		int ribbonWCenter = 183;
		Sprite leftRibbonTip = DogSledSaga.instance.atlasManager.createSprite("association-roster-ribbon-tip");
		ns.addSprite(leftRibbonTip);
		Sprite leftRibbonBend = DogSledSaga.instance.atlasManager.createSprite("association-roster-ribbon-bend");
		ns.addSprite(leftRibbonBend, leftRibbonTip.getWidth(), 0);

		int ribbonFaceX = (int)leftRibbonTip.getWidth();
		int ribbonFaceY = (int)leftRibbonBend.getHeight();
		ns.addSprite(new Quad(ribbonWCenter, 27, ribbonFaceColor), ribbonFaceX, ribbonFaceY);

		ns.addSprite(DogSledSaga.instance.atlasManager.createSprite("association-roster-ribbon-header-text"), ribbonFaceX + 8,
			ribbonFaceY + 5);


		Sprite rightRibbonBend = DogSledSaga.instance.atlasManager.createSprite("association-roster-ribbon-bend");
		rightRibbonBend.setOriginCenter();
		rightRibbonBend.setScale(-1, 1);
		// The mirrored bend is placed so its right edge meets the end of the face quad.
		ns.addSprite(rightRibbonBend, ribbonFaceX + ribbonWCenter - rightRibbonBend.getWidth(), 0);

		int rightRibbonExtensionH = (int)leftRibbonTip.getHeight();
		int rightRibbonExtensionW = 129;
		int rightRibbonExtensionX = ribbonFaceX + ribbonWCenter;
		ns.addSprite(new Quad(rightRibbonExtensionW, rightRibbonExtensionH, ribbonBottomColor), rightRibbonExtensionX, 0);
		Sprite rightRibbonTip = DogSledSaga.instance.atlasManager.createSprite("association-roster-ribbon-tip");
		rightRibbonTip.setOriginCenter();
		rightRibbonTip.setScale(-1, 1);
		ns.addSprite(rightRibbonTip, rightRibbonExtensionX + rightRibbonExtensionW, 0);

		Text rosterText = new Text("Roster", Font.RONDA_BOLD);
		rosterText.setColor(rosterTextColor);
		rosterText.setScale(2);
		ns.addSprite(rosterText, rightRibbonExtensionX - 23, 6);

		Position position = e.create(Position.class);

		position.set(17, 162);

		return entity;
	}

	/**
	 * Maps the gamepad's LEFT, FIRST and RIGHT inputs to pressing and releasing the buttons in
	 * overseer.buttonsVisible slots 0, 1 and 2. A release runs the button's action, and a missing
	 * button still plays the sound. While a popup is open these bindings return false so the input
	 * passes on. SECOND, THIRD and BACK share one binding: it continues after a hire, otherwise
	 * closes an open popup, otherwise stays unconsumed so the default back handling runs.
	 */
	private static InputActions createGamePadInputActions (final RosterCardOverseer overseer) {
		return new InputActions() {
			@Override
			protected ButtonInputActionBindings createButtonBindings () {
				ButtonInputActionBindings bindings = new ButtonInputActionBindings();
				bindings.bind(ButtonInputActionBindings.ButtonInput.LEFT, new ButtonInputActionBindings.Binding() {
					@Override
					public boolean press () {
						boolean consumed = false;
						if (!isOverlayMode(overseer)) {
							Button button = overseer.buttonsVisible[0];
							if (button != null) button.action.setDown(true);
							DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.BUTTON_DOWN);
							consumed = true;
						}
						return consumed;
					}

					@Override
					public boolean lift () {
						boolean consumed = false;
						if (!isOverlayMode(overseer)) {
							Button button = overseer.buttonsVisible[0];
							if (button != null) {
								button.action.setDown(false);
								button.action.act();
							}
							DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.BUTTON_UP);
							consumed = true;
						}
						return consumed;
					}
				});
				bindings.bind(ButtonInputActionBindings.ButtonInput.FIRST, new ButtonInputActionBindings.Binding() {
					@Override
					public boolean press () {
						// Starts as consumed and turns false only while a popup is open; LEFT
						// reaches the same result from the opposite starting value.
						boolean consumed = true;
						if (isOverlayMode(overseer)) {
							consumed = false;
						} else {
							Button button = overseer.buttonsVisible[1];
							if (button != null) button.action.setDown(true);
							DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.BUTTON_DOWN);
						}
						return consumed;
					}

					@Override
					public boolean lift () {
						boolean consumed = false;
						if (!isOverlayMode(overseer)) {
							Button button = overseer.buttonsVisible[1];
							if (button != null) {
								button.action.setDown(false);
								button.action.act();
							}
							DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.BUTTON_UP);
							consumed = true;
						}
						return consumed;
					}
				});
				bindings.bind(ButtonInputActionBindings.ButtonInput.RIGHT, new ButtonInputActionBindings.Binding() {
					@Override
					public boolean press () {
						boolean consumed = true;
						if (isOverlayMode(overseer)) {
							consumed = false;
						} else {
							// press the button at index 2
							Button button = overseer.buttonsVisible[2];
							if (button != null) button.action.setDown(true);
							DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.BUTTON_DOWN);
						}
						return consumed;
					}

					@Override
					public boolean lift () {
						boolean consumed = false;
						if (!isOverlayMode(overseer)) {
							Button button = overseer.buttonsVisible[2];
							if (button != null) {
								button.action.setDown(false);
								button.action.act();
							}
							DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.BUTTON_UP);
							consumed = true;
						}
						return consumed;
					}
				});
				ButtonInputActionBindings.Binding backBinding = new ButtonInputActionBindings.Binding() {
					@Override
					public boolean lift () {
						boolean consumed = true;
						// hiredDogData is checked first, so once a dog is hired, back acts like
						// Continue even while the popup is up.
						if (overseer.hiredDogData != null) {
							continueAfterHire();
						} else if (overseer.overlayActive) {
							for (Entity e : overseer.overlayEntities) {
								e.deleteFromWorld();
							}
							overseer.overlayActive = false;
						} else {
							consumed = false;
						}
						return consumed;
					}
				};
				bindings.bind(ButtonInputActionBindings.ButtonInput.SECOND, backBinding);
				bindings.bind(ButtonInputActionBindings.ButtonInput.THIRD, backBinding);
				bindings.bind(ButtonInputActionBindings.ButtonInput.BACK, backBinding);

				return bindings;
			}

			private boolean isOverlayMode (RosterCardOverseer overseer) {
				return overseer.overlayActive;
			}

			@Override
			protected PointerInputActionBindings createPointerBindings () {
				return new PointerInputActionBindings();
			}
		};
	}

	/**
	 * Built once per screen instance. Rehire mode copies the team's past dogs into a new array;
	 * otherwise the DogData is pulled out of each roster entry in order.
	 */
	private Array<DogData> getDogDatas () {
		if (dogDatas == null) {
			if (rehireMode) {
				dogDatas = new Array(SaveDataManager.get().getTeamData().pastDogs);
			} else {
				Array<RosterUtils.RosterDog> roster = RosterUtils.getRoster();
				dogDatas = new Array(roster.size);
				for (RosterUtils.RosterDog rosterDog : roster) {
					dogDatas.add(rosterDog.data);
				}
			}
		}
		return dogDatas;
	}

	@Override
	public void goBack () {
		ScreenList backButtonDestination = getBackButtonDestination();
		if (backButtonDestination == ScreenList.TUTORIAL) {
			ScreenTransitionManager.ScreenTransition.DIP_TO_WHITE.transitionTo(world, ScreenList.TUTORIAL);
		} else {
			ScreenManager.getInstance().disposeScreen(ScreenList.HIRE);
			super.goBack();
		}
	}

	@Override
	public ScreenList getBackButtonDestination () {
		TeamData teamData = SaveDataManager.get().getTeamData();
		return teamData.type == TeamData.Type.DEMO ? null :
			teamData.dogDatas.size < 3 ? ScreenList.MAIN_MENU :
				Notification.TUTORIAL.has(teamData) ? ScreenList.TUTORIAL :
					ScreenList.KENNEL;
	}

	@Override
	protected boolean hasSweater () {
		return false;
	}

	@Override
	public Array<String> getRequiredAtlases () {
		// Adds this screen's ribbon, icon and portrait atlases to those the base screen requires.
		Array<String> requiredAtlases = super.getRequiredAtlases();
		requiredAtlases.add("association-roster");
		requiredAtlases.add("dog-icons");
		requiredAtlases.add("dog-portraits");

		return requiredAtlases;
	}

	@Override
	protected Array<ScreenTransitionManager.ScreenTransition> getTransitionsOut () {
		Array<ScreenTransitionManager.ScreenTransition> transitions = super.getTransitionsOut();
		transitions.add(ScreenTransitionManager.ScreenTransition.DIP_TO_WHITE);
		return transitions;
	}


	/**
	 * Per-card component: the dog, its index in the list (which sets its color, label and slot)
	 * and the sprite tree built in createDogCard.
	 */
	public static class RosterDogCard extends Component {
		public DogData dogData;
		public int index;
		public NestedSprite ns;
		public float animStartX;
		public boolean down;
	}

	/**
	 * Shared state for the screen, kept on the entity tagged "RosterCardOverseer". selectedIndex
	 * is the centered dog. animTime above zero blocks hiring and hover forwarding. buttonsVisible
	 * holds the three buttons the gamepad LEFT, FIRST and RIGHT inputs press.
	 */
	public static class RosterCardOverseer extends Component {
		public int totalDogCount;
		public Array<DogData> dogDatas;
		public int selectedIndex;
		public int prevSelectedIndex = -1;
		public int animDir;
		public float animTime;
		public Button[] buttonsVisible = new Button[3];
		public IButtonDisplay hireButtonDisplay;
		public boolean canAffordDog;
		public boolean hasEnoughSlots;
		public int hireCost;

		/**
		 * Entities of the open popup, deleted together by its buttons or by the back binding.
		 */
		public Array<Entity> overlayEntities;
		public boolean overlayActive;

		/**
		 * Request flags: shouldHireCurrent is set by pressing the centered card, and
		 * shouldConfirmHire by the popup's Yes button.
		 */
		public boolean shouldHireCurrent;
		public boolean shouldConfirmHire;
		public boolean middleHovered;
		/**
		 * Set once a dog has been hired; from then on the back binding continues instead of
		 * closing popups.
		 */
		public DogData hiredDogData;
		public Text hiredDogText;
	}
}
