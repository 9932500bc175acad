/*
 * Runs a popup that asks whether to remove a dog from the team. The head, tail, portrait and
 * portrait background elements are hidden. The portrait frame, prompt text and body each get a
 * DogDataListener, so they rebuild whenever new DogData is set. The body listener builds a
 * standing dog entity and tags it "FireDog". The yes button finds that tag, makes the dog yelp
 * with its ears back and a sad tail, and disables both buttons. It then fades in the black
 * overlay, and after about 1.83 seconds it clears the layout and calls onDogFired. clear deletes
 * the tagged dog.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.managers.TagManager;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.DogHead;
import com.df.dogsledsaga.c.dogs.Harness;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.data.TeamDataUtils;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.IButtonDisplay;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.states.DogBodyState;
import com.df.dogsledsaga.enums.states.DogHeadState;
import com.df.dogsledsaga.factories.DogFactory;
import com.df.dogsledsaga.factories.menu.DogPortraitFactory;
import com.df.dogsledsaga.factories.ui.TextSegmentFactory;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings.ElementHardcodeBinding;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings.HideElementHardcodeBinding;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings.IElementLabel;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.DataToElementLayoutSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem.TextDisplayLayoutSync;
import com.df.dogsledsaga.systems.DogDisplaySystem;
import com.df.dogsledsaga.systems.menu.dogcard.DogDataListenerSystem;
import com.df.dogsledsaga.systems.menu.dogcard.DogDataListenerSystem.DogDataListener;
import com.df.dogsledsaga.uiactions.ButtonAction;

public class TeamRemoveConfirmSupportPack extends LayoutSupportPack {
	@Override
	public LayoutHardcodeBindings.IElementLabel[] getElementLabels() {
		return Element.values();
	}

	@Override
	public String getLayoutFileName() {
		return "dog-firing-popup";
	}

	@Override
	public LayoutHardcodeBindings createHardcodeBindings() {
		LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();

		final HideElementHardcodeBinding hideElementAction = new HideElementHardcodeBinding();
		bindings.addAction(Element.dog_head, hideElementAction);
		bindings.addAction(Element.dog_tail, hideElementAction);
		bindings.addAction(Element.dog_portrait, hideElementAction);
		bindings.addAction(Element.dog_portrait_bg, hideElementAction);

		bindings.addAction(Element.dog_portrait_frame, new ElementHardcodeBinding() {
			@Override
			public boolean act(World world, int dataID, int elementID) {
				// The Display is captured once, so each later DogData swaps only its displayable.
				final Display display = world.getMapper(Display.class).get(elementID);
				DogDataListener dogDataListener = world.edit(elementID).create(DogDataListener.class);
				dogDataListener.setNewDogDataAction = new DogDataListener.SetNewDogDataAction() {
					@Override
					public void set(DogData dogData) {
						display.displayable = DogPortraitFactory.createDogPortrait(dogData);
					}
				};
				return true;
			}
		});

		bindings.addAction(Element.fire_prompt, new ElementHardcodeBinding() {
			@Override
			public boolean act(World world, int dataID, int elementID) {
				final TextDisplayLayoutSync textSync = getComponent(world, TextDisplayLayoutSync.class, elementID);
				final Text text = textSync.text;
				// The layout text must contain "Lavender" with some text after it, since split[1]
				// is read. For example, "Fire Lavender?" gives "Fire " and "?", and the dog's name
				// segment goes between them. The split happens once, at bind time, and is reused
				// for every dog.
				final String[] split = text.getString().split("Lavender");

				DogDataListener dogDataListener = world.edit(elementID).create(DogDataListener.class);
				dogDataListener.setNewDogDataAction = new DogDataListener.SetNewDogDataAction() {
					@Override
					public void set(DogData dogData) {
						text.setSegments(
							new com.df.dfgdxshared.display.Text.TextSegment(split[0]),
							TextSegmentFactory.getDogNameLightSegment(dogData),
							new com.df.dfgdxshared.display.Text.TextSegment(split[1])
						);
					}
				};

				return true;
			}
		});

		bindings.addAction(Element.dog_body, new ElementHardcodeBinding() {
			@Override
			public boolean act(World world, int dataID, int elementID) {
				final Display display = world.getMapper(Display.class).get(elementID);
				display.visible = true;
				DogDataListener dogDataListener = world.edit(elementID).create(DogDataListener.class);
				dogDataListener.setNewDogDataAction = new DogDataListener.SetNewDogDataAction() {
					// Holds the dog built last time, so a new DogData deletes it before building
					// another.
					Entity prevDogEntity;

					@Override
					public void set(DogData dogData) {
						if (prevDogEntity != null) {
							prevDogEntity.deleteFromWorld();
						}
						Entity standingDogEntity = DogFactory.createDog(world, dogData);
						// Display and Position are removed from the dog entity, and its nested
						// sprite is shown through this element's Display instead.
						standingDogEntity.edit().remove(Display.class).remove(Position.class);
						NestedSprite dogNS = standingDogEntity.getComponent(RaceDog.class).nestedSprite;
						DogDisplaySystem.setBodyState(DogBodyState.STANDING, standingDogEntity.getComponent(DogBody.class), standingDogEntity.getComponent(Harness.class));
						display.displayable = dogNS;
						prevDogEntity = standingDogEntity;
						// The tag lets the yes button and clear find the current dog.
						world.getSystem(TagManager.class).register("FireDog", standingDogEntity);
					}
				};

				return true;
			}
		});

		bindings.addAction(Element.yes_button, new ElementHardcodeBinding() {
			@Override
			public boolean act(World world, int dataID, int elementID) {
				Button button = world.getMapper(Button.class).get(elementID);
				IButtonDisplay buttonDisplay = button.action.getDisplay();
				button.action = new ButtonAction() {
					// acted starts the timer in update, which keeps counting once act has run.
					boolean acted;
					float timeSinceActed;

					@Override
					public void act() {
						Entity dogEntity = world.getSystem(TagManager.class).getEntity("FireDog");
						DogHead dogHead = dogEntity.getComponent(DogHead.class);
						dogHead.restState = DogHeadState.EARS_BACK;
						DogDisplaySystem.setHeadState(DogHeadState.YELP, dogHead);
						dogEntity.getComponent(DogBody.class).forceSadTail = true;
						// The yes button disables itself so it can't be pressed again during the
						// fade.
						setEnabled(false);

						// Disable no button.
						DataToElementLayoutSystem dataSystem = world.getSystem(DataToElementLayoutSystem.class);
						// The no button's element ID is found from its label through its data
						// entity.
						int noButtonID = dataSystem.getElementIDByDataEntityID(dataSystem.findDataIDByElementLabel(Element.no_button));
						Button noButton = world.getMapper(Button.class).get(noButtonID);
						noButton.action.setEnabled(false);

						acted = true;
					}

					@Override
					public void update(float delta) {
						super.update(delta);
						if (acted) {
							timeSinceActed += delta;
							float fadeProg = Range.toScale(timeSinceActed, 1.5f, 1.8333334f); // Fade out over a third of a second, starting one and a half seconds in.
							// For example, at about 1.667 s the progress is about 0.5, so alpha is
							// 0.5. Before 1.5 s the value is not positive, and the overlay is left
							// untouched.
							if (fadeProg > 0) {
								// Show and update fade screen.
								DataToElementLayoutSystem dataSystem = world.getSystem(DataToElementLayoutSystem.class);
								int fadeOverlayID = dataSystem.getElementIDByDataEntityID(dataSystem.findDataIDByElementLabel(Element.fade_to_black));
								Display display = world.getMapper(Display.class).get(fadeOverlayID);
								display.visible = true;
								display.alpha = Range.clamp(fadeProg);
							}

							// Matches the end of the fade range. The dog data is read before
							// clear(world) removes the layout and the tagged dog.
							if (timeSinceActed > 1.8333334f) {
								// Fired.
								DogData dogData = world.getSystem(DogDataListenerSystem.class).getDogData();
								clear(world);
								onDogFired(dogData);
							}
						}
					}
				};
				button.action.setButton(button);
				button.action.setDisplay(buttonDisplay);

				return true;
			}
		});
		bindings.addAction(Element.no_button, new ElementHardcodeBinding() {
			@Override
			public boolean act(World world, int dataID, int elementID) {
				Button button = world.getMapper(Button.class).get(elementID);
				IButtonDisplay buttonDisplay = button.action.getDisplay();
				button.action = new ButtonAction() {
					@Override
					public void act() {
						// goBack is the inherited behaviour, so "no" closes the popup without
						// changing the team.
						goBack(world);
					}
				};
				button.action.setButton(button);
				button.action.setDisplay(buttonDisplay);
				return true;
			}
		});

		return bindings;
	}

	@Override
	public void clear(World world) {
		super.clear(world);
		TagManager tagManager = world.getSystem(TagManager.class);
		// The isRegistered check makes clear do nothing extra when no dog was built or it was
		// already deleted.
		if (tagManager.isRegistered("FireDog")) tagManager.getEntity("FireDog").deleteFromWorld();
	}

	/**
	 * Removes the dog from team data, then disposes the kennel screen and shows it again.
	 */
	protected void onDogFired (DogData dogData) {
		TeamDataUtils.removeDogFromTeamData(dogData);
		ScreenManager.getInstance().disposeScreen(ScreenList.KENNEL);
		ScreenManager.getInstance().show(ScreenList.KENNEL);
	}

	/**
	 * fade_to_black and the no button are found by label at run time. Nothing binds bg or window.
	 */
	private static enum Element implements IElementLabel {
		bg, window, dog_body, dog_head, dog_tail, fire_prompt, yes_button, no_button, dog_portrait_frame, dog_portrait_bg, dog_portrait, fade_to_black
	}
}
