/*
 * Builds the regimen screen where dogs are assigned to the musher or to one employee for the
 * current day task. The screen has a left column of up to five slots for the dogs assigned to the
 * current row and a right column showing other dogs five at a time, starting at a shared scroll
 * offset. Almost every binding adds a DogAssignConfigListener to its element entity, and that
 * listener's action reads from DogAssignConfigSystem (task, team data, employee index, slot count,
 * both dog ID lists, scroll offset) to refresh visibility, text and sprites. Buttons in either
 * column move dog IDs between the row's list and the other task lists, and DogAssignPopupSystem
 * shows a dog popup on hover. On leave, duplicate task assignments are cleared and the team data
 * is saved.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.ComponentMapper;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.badlogic.gdx.utils.IntArray;
import com.df.dfgdxshared.display.Text.TextSegment;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.data.Employee;
import com.df.dogsledsaga.data.TeamDataUtils;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.LooseTextButtonDisplay;
import com.df.dogsledsaga.display.displayables.special.FatigueBar;
import com.df.dogsledsaga.display.displayables.special.SkillBar;
import com.df.dogsledsaga.enums.DayTask;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.enums.dogfields.traits.Specialty;
import com.df.dogsledsaga.factories.menu.DogPortraitFactory;
import com.df.dogsledsaga.factories.ui.TextSegmentFactory;
import com.df.dogsledsaga.managers.GameStrings;
import com.df.dogsledsaga.managers.RaceTrackManager;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings.BackButtonHardcodeBinding;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings.ElementHardcodeBinding;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings.HideElementHardcodeBinding;
import com.df.dogsledsaga.screenlayout.datacomponents.SpriteDisplayData;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.DataToElementLayoutSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.SpriteDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.TextButtonDisplayLayoutSyncSystem.TextButtonDisplayLayoutSync;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem.TextDisplayLayoutSync;
import com.df.dogsledsaga.systems.menu.kennel.KennelDogInfoPopupSystem;
import com.df.dogsledsaga.systems.menu.regimen.DogAssignConfigSystem;
import com.df.dogsledsaga.systems.menu.regimen.DogAssignConfigSystem.DogAssignConfigListener;
import com.df.dogsledsaga.systems.menu.regimen.DogAssignPopupSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.DogDataUtils;

/**
 * Layout support pack for the dog assignment screen; all per-element behaviour is attached in
 * createHardcodeBindings, keyed by the Element labels below.
 */
public class RegimenDogAssignmentSupportPack extends LayoutSupportPack {

	/**
	 * Hands every Element constant to the layout code, so any label used in a binding must exist
	 * in that enum.
	 */
	@Override
	public LayoutHardcodeBindings.IElementLabel[] getElementLabels() {
		return Element.values();
	}

	/**
	 * Registers the three systems this screen uses; they must be added when the world is built,
	 * because show and the bindings fetch them with world.getSystem.
	 */
	public static void addSystems(WorldConfigurationBuilder configBuilder) {
		configBuilder.with(new DogAssignConfigSystem());
		configBuilder.with(new DogAssignPopupSystem());
		configBuilder.with(new KennelDogInfoPopupSystem());
	}

	/**
	 * Name of the layout definition this pack loads.
	 */
	@Override
	public String getLayoutFileName() {
		return "regimen-dog-assignment";
	}

	/**
	 * Runs the base show first, then builds the config system's initial map of dog IDs, which the
	 * left column's buttons later read through getDogInitialIndex to send a removed dog back to
	 * where it started.
	 */
	@Override
	public void show(World world) {
		super.show(world);

		world.getSystem(DogAssignConfigSystem.class).setupDogIDInitialMap();
	}

	/**
	 * Each element label gets one or more bindings; every binding's act receives the layout data
	 * entity ID and the on-screen element entity ID, and returns true.
	 */
	@Override
	public LayoutHardcodeBindings createHardcodeBindings() {
		LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();

		// One binding instance is shared by all the hitbox and icon elements below, so any state
		// it kept would be shared too. The enum has no dog5_icon or r_dog5_icon, so only four
		// icons per column are bound here.
		ElementHardcodeBinding hideElementAction = new HideElementHardcodeBinding();
		bindings.addAction(Element.dog1_hitbox, hideElementAction);
		bindings.addAction(Element.dog2_hitbox, hideElementAction);
		bindings.addAction(Element.dog3_hitbox, hideElementAction);
		bindings.addAction(Element.dog4_hitbox, hideElementAction);
		bindings.addAction(Element.dog5_hitbox, hideElementAction);
		bindings.addAction(Element.dog1_icon, hideElementAction);
		bindings.addAction(Element.dog2_icon, hideElementAction);
		bindings.addAction(Element.dog3_icon, hideElementAction);
		bindings.addAction(Element.dog4_icon, hideElementAction);

		bindings.addAction(Element.r_dog1_hitbox, hideElementAction);
		bindings.addAction(Element.r_dog2_hitbox, hideElementAction);
		bindings.addAction(Element.r_dog3_hitbox, hideElementAction);
		bindings.addAction(Element.r_dog4_hitbox, hideElementAction);
		bindings.addAction(Element.r_dog5_hitbox, hideElementAction);
		bindings.addAction(Element.r_dog1_icon, hideElementAction);
		bindings.addAction(Element.r_dog2_icon, hideElementAction);
		bindings.addAction(Element.r_dog3_icon, hideElementAction);
		bindings.addAction(Element.r_dog4_icon, hideElementAction);

		// Info elements show a per-dog detail that depends on the task; the boolean selects the
		// left (assigned) column when true and the right (other dogs) column when false, and the
		// int is the slot position from 0 to 4.
		bindings.addAction(Element.dog1_info, new DogInfoHardcodeBinding(0, true));
		bindings.addAction(Element.dog2_info, new DogInfoHardcodeBinding(1, true));
		bindings.addAction(Element.dog3_info, new DogInfoHardcodeBinding(2, true));
		bindings.addAction(Element.dog4_info, new DogInfoHardcodeBinding(3, true));
		bindings.addAction(Element.dog5_info, new DogInfoHardcodeBinding(4, true));

		bindings.addAction(Element.r_dog1_info, new DogInfoHardcodeBinding(0, false));
		bindings.addAction(Element.r_dog2_info, new DogInfoHardcodeBinding(1, false));
		bindings.addAction(Element.r_dog3_info, new DogInfoHardcodeBinding(2, false));
		bindings.addAction(Element.r_dog4_info, new DogInfoHardcodeBinding(3, false));
		bindings.addAction(Element.r_dog5_info, new DogInfoHardcodeBinding(4, false));

		// Left-column hitboxes, which already had the shared binding above, now also get a button
		// that removes the dog at that slot. Frame and bg are passed so the button display can
		// draw its state on those elements.
		bindings.addAction(Element.dog1_hitbox, new ActiveDogButtonHardcodeBinding(0, Element.dog1_frame, Element.dog1_bg));
		bindings.addAction(Element.dog2_hitbox, new ActiveDogButtonHardcodeBinding(1, Element.dog2_frame, Element.dog2_bg));
		bindings.addAction(Element.dog3_hitbox, new ActiveDogButtonHardcodeBinding(2, Element.dog3_frame, Element.dog3_bg));
		bindings.addAction(Element.dog4_hitbox, new ActiveDogButtonHardcodeBinding(3, Element.dog4_frame, Element.dog4_bg));
		bindings.addAction(Element.dog5_hitbox, new ActiveDogButtonHardcodeBinding(4, Element.dog5_frame, Element.dog5_bg));

		// Frames and drops share one binding type: both show only while their slot index is below
		// the row's slot count.
		bindings.addAction(Element.dog1_frame, new ActiveDogRowEntryHardcodeBinding(0));
		bindings.addAction(Element.dog2_frame, new ActiveDogRowEntryHardcodeBinding(1));
		bindings.addAction(Element.dog3_frame, new ActiveDogRowEntryHardcodeBinding(2));
		bindings.addAction(Element.dog4_frame, new ActiveDogRowEntryHardcodeBinding(3));
		bindings.addAction(Element.dog5_frame, new ActiveDogRowEntryHardcodeBinding(4));
		bindings.addAction(Element.dog1_drop, new ActiveDogRowEntryHardcodeBinding(0));
		bindings.addAction(Element.dog2_drop, new ActiveDogRowEntryHardcodeBinding(1));
		bindings.addAction(Element.dog3_drop, new ActiveDogRowEntryHardcodeBinding(2));
		bindings.addAction(Element.dog4_drop, new ActiveDogRowEntryHardcodeBinding(3));
		bindings.addAction(Element.dog5_drop, new ActiveDogRowEntryHardcodeBinding(4));
		// The bg elements carry the dog portrait, layered over the element's existing sprite.
		bindings.addAction(Element.dog1_bg, new ActiveDogIconHardcodeBinding(0));
		bindings.addAction(Element.dog2_bg, new ActiveDogIconHardcodeBinding(1));
		bindings.addAction(Element.dog3_bg, new ActiveDogIconHardcodeBinding(2));
		bindings.addAction(Element.dog4_bg, new ActiveDogIconHardcodeBinding(3));
		bindings.addAction(Element.dog5_bg, new ActiveDogIconHardcodeBinding(4));
		bindings.addAction(Element.dog1_name, new ActiveDogNameHardcodeBinding(0));
		bindings.addAction(Element.dog2_name, new ActiveDogNameHardcodeBinding(1));
		bindings.addAction(Element.dog3_name, new ActiveDogNameHardcodeBinding(2));
		bindings.addAction(Element.dog4_name, new ActiveDogNameHardcodeBinding(3));
		bindings.addAction(Element.dog5_name, new ActiveDogNameHardcodeBinding(4));

		// Right-column hitboxes get a button that moves the dog shown at that position (after
		// scrolling) into the current row.
		bindings.addAction(Element.r_dog1_hitbox, new InactiveDogButtonHardcodeBinding(0, Element.r_dog1_frame, Element.r_dog1_bg));
		bindings.addAction(Element.r_dog2_hitbox, new InactiveDogButtonHardcodeBinding(1, Element.r_dog2_frame, Element.r_dog2_bg));
		bindings.addAction(Element.r_dog3_hitbox, new InactiveDogButtonHardcodeBinding(2, Element.r_dog3_frame, Element.r_dog3_bg));
		bindings.addAction(Element.r_dog4_hitbox, new InactiveDogButtonHardcodeBinding(3, Element.r_dog4_frame, Element.r_dog4_bg));
		bindings.addAction(Element.r_dog5_hitbox, new InactiveDogButtonHardcodeBinding(4, Element.r_dog5_frame, Element.r_dog5_bg));

		bindings.addAction(Element.r_dog1_frame, new InactiveDogRowEntryHardcodeBinding(0));
		bindings.addAction(Element.r_dog2_frame, new InactiveDogRowEntryHardcodeBinding(1));
		bindings.addAction(Element.r_dog3_frame, new InactiveDogRowEntryHardcodeBinding(2));
		bindings.addAction(Element.r_dog4_frame, new InactiveDogRowEntryHardcodeBinding(3));
		bindings.addAction(Element.r_dog5_frame, new InactiveDogRowEntryHardcodeBinding(4));
		bindings.addAction(Element.r_dog1_drop, new InactiveDogRowEntryHardcodeBinding(0));
		bindings.addAction(Element.r_dog2_drop, new InactiveDogRowEntryHardcodeBinding(1));
		bindings.addAction(Element.r_dog3_drop, new InactiveDogRowEntryHardcodeBinding(2));
		bindings.addAction(Element.r_dog4_drop, new InactiveDogRowEntryHardcodeBinding(3));
		bindings.addAction(Element.r_dog5_drop, new InactiveDogRowEntryHardcodeBinding(4));
		bindings.addAction(Element.r_dog1_bg, new InactiveDogIconHardcodeBinding(0));
		bindings.addAction(Element.r_dog2_bg, new InactiveDogIconHardcodeBinding(1));
		bindings.addAction(Element.r_dog3_bg, new InactiveDogIconHardcodeBinding(2));
		bindings.addAction(Element.r_dog4_bg, new InactiveDogIconHardcodeBinding(3));
		bindings.addAction(Element.r_dog5_bg, new InactiveDogIconHardcodeBinding(4));
		bindings.addAction(Element.r_dog1_name, new InactiveDogNameHardcodeBinding(0));
		bindings.addAction(Element.r_dog2_name, new InactiveDogNameHardcodeBinding(1));
		bindings.addAction(Element.r_dog3_name, new InactiveDogNameHardcodeBinding(2));
		bindings.addAction(Element.r_dog4_name, new InactiveDogNameHardcodeBinding(3));
		bindings.addAction(Element.r_dog5_name, new InactiveDogNameHardcodeBinding(4));

		// Only the right column shows each dog's current task icon, because those dogs may already
		// belong to another task.
		bindings.addAction(Element.r_dog1_task_icon, new InactiveDogTaskHardcodeBinding(0));
		bindings.addAction(Element.r_dog2_task_icon, new InactiveDogTaskHardcodeBinding(1));
		bindings.addAction(Element.r_dog3_task_icon, new InactiveDogTaskHardcodeBinding(2));
		bindings.addAction(Element.r_dog4_task_icon, new InactiveDogTaskHardcodeBinding(3));
		bindings.addAction(Element.r_dog5_task_icon, new InactiveDogTaskHardcodeBinding(4));

		// true makes the arrow step the offset down by one (scroll up), false steps it up by one.
		bindings.addAction(Element.scroll_up_arrow, new ScrollInactiveArrowHardcodeBinding(true));
		bindings.addAction(Element.scroll_down_arrow, new ScrollInactiveArrowHardcodeBinding(false));

		// Shows the portrait of whoever the row belongs to: employee index 0 is the musher and
		// index n is teamData.employees.get(n - 1).
		bindings.addAction(Element.person_icon, new ElementHardcodeBinding() {
			@Override
			public boolean act(final World world, final int dataID, final int elementID) {
				EntityEdit e = world.edit(elementID);

				// The sprite data lives on the data entity, while the listener is put on the
				// element entity; the sync system later copies data to element.
				final SpriteDisplayData spriteDisplayData = world.getMapper(SpriteDisplayData.class).get(dataID);

				DogAssignConfigListener configListener = e.create(DogAssignConfigListener.class);
				configListener.action = new DogAssignConfigListener.Action() {
					@Override
					public void act(DogAssignConfigSystem system) {
						TeamData teamData = system.getTeamData();
						int employeeIndex = system.getEmployeeIndex();

						// Example: employeeIndex 2 reads the icon of employees.get(1), the second
						// employee.
						int spriteIndex;
						if (employeeIndex == 0) {
							spriteIndex = teamData.musherType.getEmployeeIconIndex();
						} else {
							spriteIndex = Employee.getEmployeeIconIndex(teamData.employees.get(employeeIndex - 1));
						}

						spriteDisplayData.index = spriteIndex;

						// Pushes the new sprite index to the element right away instead of waiting
						// for the sync system's own pass.
						world.getSystem(SpriteDisplayLayoutSyncSystem.class).process(dataID);
					}
				};
				return true;
			}
		});
		// Labels the row's owner as "with You" for the musher (index 0) or "with " plus the
		// employee's name otherwise.
		bindings.addAction(Element.person_name, new ElementHardcodeBinding() {
			@Override
			public boolean act(final World world, final int dataID, final int elementID) {
				EntityEdit e = world.edit(elementID);

				final Text text = world.getMapper(TextDisplayLayoutSync.class).get(elementID).text;

				DogAssignConfigListener configListener = e.create(DogAssignConfigListener.class);
				configListener.action = new DogAssignConfigListener.Action() {
					@Override
					public void act(DogAssignConfigSystem system) {
						String s = "with ";

						int employeeIndex = system.getEmployeeIndex();

						if (employeeIndex == 0) {
							s += "You";
						} else {
							s += system.getTeamData().employees.get(employeeIndex - 1).getName();
						}

						text.setString(s);
					}
				};
				return true;
			}
		});
		// Three sprites share the task icon: the plain icon and two outline variants whose names
		// get a suffix; TaskButtonHardcodeBinding toggles the outlines on hover and press.
		bindings.addAction(Element.task_icon, new TaskIconHardcodeBinding(false, false));
		bindings.addAction(Element.task_icon_outline1, new TaskIconHardcodeBinding(true, false));
		bindings.addAction(Element.task_icon_outline2, new TaskIconHardcodeBinding(false, true));

		// Keeps the task button's label equal to the current task's display string.
		bindings.addAction(Element.task_name, new ElementHardcodeBinding() {
			@Override
			public boolean act(final World world, final int dataID, final int elementID) {
				EntityEdit e = world.edit(elementID);

				final LooseTextButtonDisplay text = world.getMapper(TextButtonDisplayLayoutSync.class).get(elementID).buttonDisplay;

				DogAssignConfigListener configListener = e.create(DogAssignConfigListener.class);
				configListener.action = new DogAssignConfigListener.Action() {
					@Override
					public void act(DogAssignConfigSystem system) {
						text.setString(system.getTask().getDisplayString());
					}
				};
				return true;
			}
		});
		// The task hitbox needs the label and both outline elements to mirror its hover and press
		// state on them.
		bindings.addAction(Element.task_hitbox, new TaskButtonHardcodeBinding(Element.task_name, Element.task_icon_outline1, Element.task_icon_outline2));

		// Turns the right column's hitbox into a drag and wheel scroller over the other dogs;
		// clicking it does nothing by itself.
		bindings.addAction(Element.r_scroll_hitbox, new ElementHardcodeBinding() {
			@Override
			public boolean act(final World world, final int dataID, final int elementID) {
				final DogAssignConfigSystem dogAssignConfigSystem = world.getSystem(DogAssignConfigSystem.class);

				final Button button = world.getMapper(Button.class).get(elementID);

				// Drag state lives in the anonymous action: dragging is set once the threshold is
				// first crossed, timeDown counts seconds the press has lasted, and totalDY holds
				// vertical movement not yet turned into scroll steps.
				button.action = new ButtonAction() {
					boolean dragging;
					float timeDown;
					float totalDY = 0f;

					@Override
					public void act() {
					}

					@Override
					public void drag(float dX, float dY) {
						// A press held longer than 0.25 seconds uses a smaller step of 24 pixels;
						// a fresh drag must first move 36 pixels.
						boolean held = timeDown > 0.25f;
						float thresh = held ? 24f : 36f;

						// Before a drag starts every movement counts; once dragging, movement only
						// counts while the press is past 0.25 seconds.
						if ( !dragging || held) {
							totalDY += dY;
						}
						if (Math.abs(totalDY) > thresh) {
							// The first crossing starts a drag: the button stops enter and exit
							// changes and stops passing events on, so hovering other dog buttons
							// doesn't react during the drag, and any open popup is cleared.
							if ( ! dragging) {
								dragging = true;
								button.blockEnterExit = true;
								button.bubbleEvents = false;

								world.getSystem(DogAssignPopupSystem.class).clear();
							}

							// The sign of the accumulated movement picks the step direction;
							// positive dY raises the offset by one.
							int dir = (int) Math.signum(totalDY);
							int scrollOffset = dogAssignConfigSystem.getInactiveScrollOffset() + dir;
							// The offset stays within 0 to max(otherDogs - 5, 0), which keeps
							// index + offset valid for all five right-column slots. Example: 8
							// other dogs allow offsets 0 to 3, and slot 4 at offset 3 reads entry
							// 7, the last one.
							if (Range.check(scrollOffset, 0, Math.max(dogAssignConfigSystem.getOtherDogIDs().size - 5, 0))) {
								DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.BUTTON_DOWN, 0.5f);
								dogAssignConfigSystem.setInactiveScrollOffset(scrollOffset);
							}

							// Takes one step's worth off the total even when the offset was at a
							// limit, so extra dragging past the end is dropped. Example: held,
							// thresh 24, totalDY 30 gives one step and leaves 6.
							totalDY -= dir * thresh;
						}
					}

					// Releasing the press restores event bubbling and enter/exit handling and
					// resets all drag state, so the next press starts at the 36-pixel threshold
					// again.
					@Override
					public void setDown(boolean b) {
						super.setDown(b);

						if ( ! b) {
							dragging = false;
							button.bubbleEvents = true;
							button.blockEnterExit = false;

							totalDY = 0f;
							timeDown = 0f;
						}
					}

					// Counts press time only while the button is down; this feeds the 0.25-second
					// held test in drag.
					@Override
					public void update(float delta) {
						super.update(delta);

						if (isDown()) {
							timeDown += delta;
						}
					}

					// A mouse wheel moves one row per event whatever the amount's size, within the
					// same bounds as dragging.
					@Override
					public void scroll(int amount) {
						super.scroll(amount);

						if (amount != 0) {
							int scrollOffset = dogAssignConfigSystem.getInactiveScrollOffset() + (amount > 0 ? 1 : -1);
							if (Range.check(scrollOffset, 0, Math.max(dogAssignConfigSystem.getOtherDogIDs().size - 5, 0))) {
								DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.BUTTON_DOWN, 0.5f);
								dogAssignConfigSystem.setInactiveScrollOffset(scrollOffset);
							}
						}
					}
				};
				// The action is linked to its button, events bubble so presses can still reach
				// other elements while not dragging, and the button's own sound is turned off
				// because scrolling plays its own sound at half volume.
				button.action.setButton(button);
				button.bubbleEvents = true;
				button.playSound = false;

				return true;
			}
		});
		bindings.addAction(Element.back_button, new BackButtonHardcodeBinding(this));

		return bindings;
	}

	/**
	 * Before the base clear, duplicate dog assignments across task lists are removed from the
	 * saved team data and the result is written, so leaving the screen always persists the edits
	 * made here.
	 */
	@Override
	public void clear(World world) {
		TeamDataUtils.clearDogsForTaskDuplicates(SaveDataManager.get().getTeamData());
		SaveDataManager.get().saveTeamData();

		super.clear(world);

		// Runs after the base clear so no dog popup stays on screen once the layout is gone.
		world.getSystem(DogAssignPopupSystem.class).clear();
	}

	/**
	 * Sets the task icon sprite by name from the current task; outline1 wins if both flags were
	 * true, adding "-outline1", otherwise "-outline2" or no suffix.
	 */
	private static class TaskIconHardcodeBinding extends ElementHardcodeBinding {
		private final boolean isOutline1;
		private final boolean isOutline2;

		public TaskIconHardcodeBinding(boolean isOutline1, boolean isOutline2) {
			this.isOutline1 = isOutline1;
			this.isOutline2 = isOutline2;
		}

		@Override
		public boolean act(final World world, final int dataID, final int elementID) {
			EntityEdit e = world.edit(elementID);

			final SpriteDisplayData spriteDisplayData = world.getMapper(SpriteDisplayData.class).get(dataID);

			DogAssignConfigListener configListener = e.create(DogAssignConfigListener.class);
			configListener.action = new DogAssignConfigListener.Action() {
				@Override
				public void act(DogAssignConfigSystem system) {
					String iconName = system.getTask().getIconName();
					if (isOutline1) {
						iconName += "-outline1";
					} else if (isOutline2) {
						iconName += "-outline2";
					}

					spriteDisplayData.name = iconName;

					// Applies the changed sprite name to the element immediately.
					world.getSystem(SpriteDisplayLayoutSyncSystem.class).process(dataID);
				}
			};
			return true;
		}
	}

	/**
	 * Fills a slot's info element with a task-specific widget for the dog in that slot, or hides
	 * it when the slot is empty.
	 */
	private class DogInfoHardcodeBinding extends ElementHardcodeBinding {
		private final int index;
		private final boolean leftCol;

		public DogInfoHardcodeBinding(int index, boolean leftCol) {
			this.index = index;
			this.leftCol = leftCol;
		}

		@Override
		public boolean act(final World world, final int dataID, final int elementID) {
			EntityEdit e = world.edit(elementID);

			final Display display = world.getMapper(Display.class).get(elementID);

			DogAssignConfigListener configListener = e.create(DogAssignConfigListener.class);
			configListener.action = new DogAssignConfigListener.Action() {
				@Override
				public void act(DogAssignConfigSystem system) {
					DayTask task = system.getTask();
					TeamData teamData = system.getTeamData();
					DogData dogData = null;

					boolean active;
					// Left column: a slot counts only when it is within the row's slot count and
					// the row's list reaches that far; no scroll offset applies.
					if (leftCol) {
						IntArray activeDogs = system.getDogIDsForRow();
						active = index < system.getSlotCount() && index < activeDogs.size;
						if (active) {
							dogData = DogDataUtils.getDogDataByID(teamData, activeDogs.get(index));
						}
					} else {
						// Right column: the check uses the raw index, while the read adds the
						// scroll offset, relying on the offset bounds kept by the scroll handlers.
						IntArray inactiveDogs = system.getOtherDogIDs();
						active = index < inactiveDogs.size;
						if (active) {
							dogData = DogDataUtils.getDogDataByID(teamData, inactiveDogs.get(index + system.getInactiveScrollOffset()));
						}
					}

					if (active) {
						IDisplayable displayable = null;
						// A new widget is built on every refresh: REST shows a 48 by 8 fatigue
						// bar, TRAIN a skill bar without text, and RACE a line of text.
						switch (task) {
							case REST:
								FatigueBar fatigueBar = new FatigueBar(dogData);
								fatigueBar.setTotalW(48);
								fatigueBar.setTotalH(8);
								displayable = fatigueBar;
								break;
							case TRAIN:
								SkillBar skillBar = new SkillBar(dogData);
								skillBar.setShowText(false);
								displayable = skillBar;
								break;
							case RACE:
								Text text = new Text(new com.df.dfgdxshared.display.Text.TextConfig(Font.TEMPESTA));
								// The specialty message is used only for a dog with a specialty
								// other than NONE and a level above 0; otherwise the personality
								// message is shown.
								if (dogData.specialty != Specialty.NONE && dogData.specialtyLvl > 0) {
									text.setString(GameStrings.get("regimen-dog-assign-layout.specialty-message", dogData.specialty.getName(), String.valueOf(dogData.specialtyLvl)));
								} else {
									text.setString(GameStrings.get("regimen-dog-assign-layout.personality-message", dogData.personality.getDisplayName()));
								}
								displayable = text;
								break;
							// Any other task leaves the displayable null while the element is
							// still set visible.
							default: break;
						}
						display.displayable = displayable;
						display.visible = true;
					} else {
						display.visible = false;
					}
				}
			};
			return true;
		}
	}

	/**
	 * Arrow buttons step the other-dogs scroll offset by one, and their listener shows and enables
	 * each arrow only when a step that way stays in range.
	 */
	private class ScrollInactiveArrowHardcodeBinding extends ElementHardcodeBinding {
		private final boolean up;

		public ScrollInactiveArrowHardcodeBinding(boolean up) {
			this.up = up;
		}

		@Override
		public boolean act(final World world, final int dataID, final int elementID) {
			EntityEdit e = world.edit(elementID);

			final DogAssignConfigSystem dogAssignConfigSystem = world.getSystem(DogAssignConfigSystem.class);
			final Display display = world.getMapper(Display.class).get(elementID);

			final Button button = world.getMapper(Button.class).get(elementID);
			button.action = new ButtonAction() {
				@Override
				public void act() {
					// No range check here; the listener below disables the button whenever this
					// step would leave the valid range.
					dogAssignConfigSystem.setInactiveScrollOffset(dogAssignConfigSystem.getInactiveScrollOffset() + (up ? -1 : 1));
				}
			};

			DogAssignConfigListener configListener = e.create(DogAssignConfigListener.class);
			configListener.action = new DogAssignConfigListener.Action() {
				@Override
				public void act(DogAssignConfigSystem system) {
					int count = system.getOtherDogIDs().size;
					int scrollOffset = system.getInactiveScrollOffset();

					// the inactive column shows five dogs at a time
					boolean canScroll = 5 < count;
					// Example: 7 other dogs at offset 2 show the up arrow (2 > 0) but hide the
					// down arrow (2 < 2 is false).
					boolean canScrollDir = up ? scrollOffset > 0 : scrollOffset < count - 5;

					display.visible = canScroll && canScrollDir;
					// The button's enabled state follows the arrow's visibility, so a hidden arrow
					// can't be clicked.
					button.action.setEnabled(display.visible);
				}
			};

			return true;
		}
	}

	/**
	 * Shows the task icon of the right-column dog at this position, looked up from the team data
	 * by dog ID.
	 */
	private class InactiveDogTaskHardcodeBinding extends ElementHardcodeBinding {
		private final int index;

		public InactiveDogTaskHardcodeBinding(int index) {
			this.index = index;
		}

		@Override
		public boolean act(final World world, final int dataID, final int elementID) {
			EntityEdit e = world.edit(elementID);

			final Display display = world.getMapper(Display.class).get(elementID);
			final SpriteDisplayData spriteDisplayData = world.getMapper(SpriteDisplayData.class).get(dataID);
			final SpriteDisplayLayoutSyncSystem spriteSyncSystem = world.getSystem(SpriteDisplayLayoutSyncSystem.class);

			DogAssignConfigListener configListener = e.create(DogAssignConfigListener.class);
			configListener.action = new DogAssignConfigListener.Action() {
				@Override
				public void act(DogAssignConfigSystem system) {
					IntArray otherDogIDs = system.getOtherDogIDs();
					// Hidden when no dog fills this position; the sprite is left as it was.
					boolean active = index < otherDogIDs.size;
					display.visible = active;
					if (active) {
						// Adds the scroll offset so the icon matches the dog named in the same
						// row.
						int dogID = otherDogIDs.get(system.getInactiveScrollOffset() + index);
						spriteDisplayData.name = DayTask.getForDog(system.getTeamData(), dogID).getIconName();
						spriteSyncSystem.process(dataID);
					}
				}
			};
			return true;
		}
	}

	/**
	 * Shows a right-column frame or drop only when a dog fills that position.
	 */
	private class InactiveDogRowEntryHardcodeBinding extends ElementHardcodeBinding {
		private final int index;

		public InactiveDogRowEntryHardcodeBinding(int index) {
			this.index = index;
		}

		@Override
		public boolean act(final World world, final int dataID, final int elementID) {
			EntityEdit e = world.edit(elementID);

			final Display display = world.getMapper(Display.class).get(elementID);

			DogAssignConfigListener configListener = e.create(DogAssignConfigListener.class);
			configListener.action = new DogAssignConfigListener.Action() {
				@Override
				public void act(DogAssignConfigSystem system) {
					display.visible = index < system.getOtherDogIDs().size;
				}
			};
			return true;
		}
	}

	/**
	 * Shows a left-column frame or drop for each slot the row has, whether or not a dog fills it.
	 */
	private class ActiveDogRowEntryHardcodeBinding extends ElementHardcodeBinding {
		private final int index;

		public ActiveDogRowEntryHardcodeBinding(int index) {
			this.index = index;
		}

		@Override
		public boolean act(final World world, final int dataID, final int elementID) {
			EntityEdit e = world.edit(elementID);

			final Display display = world.getMapper(Display.class).get(elementID);

			DogAssignConfigListener configListener = e.create(DogAssignConfigListener.class);
			configListener.action = new DogAssignConfigListener.Action() {
				@Override
				public void act(DogAssignConfigSystem system) {
					display.visible = index < system.getSlotCount();
				}
			};
			return true;
		}
	}

	/**
	 * Button for a right-column dog: clicking adds that dog to the current row, and hovering shows
	 * its popup.
	 */
	private class InactiveDogButtonHardcodeBinding extends ElementHardcodeBinding {
		private final int index;
		private final LayoutHardcodeBindings.IElementLabel frame;
		private final LayoutHardcodeBindings.IElementLabel slot;

		public InactiveDogButtonHardcodeBinding(int index, Element frame, Element slot) {
			this.index = index;
			this.frame = frame;
			this.slot = slot;
		}

		@Override
		public boolean act(final World world, final int dataID, final int elementID) {
			EntityEdit e = world.edit(elementID);

			final Button button = world.getMapper(Button.class).get(elementID);
			// Hover still works while disabled, so a dog's popup can be seen even when the row is
			// full.
			button.hoverWhileDisabled = true;

			final DogAssignPopupSystem popupSystem = world.getSystem(DogAssignPopupSystem.class);
			final DogAssignConfigSystem configSystem = world.getSystem(DogAssignConfigSystem.class);

			button.action = new ButtonAction() {
				@Override
				public void act() {
					IntArray inactiveDogs = configSystem.getOtherDogIDs();
					// Maps the visible position to the list entry through the scroll offset.
					int offsetIndex = index + configSystem.getInactiveScrollOffset();
					if (Range.check(offsetIndex, 0, inactiveDogs.size - 1)) {
						TeamData teamData = configSystem.getTeamData();
						int dogID = inactiveDogs.get(offsetIndex);

						// remove dog from every other load out before adding it to this one
						{
							teamData.dogsForTask.removeValue(dogID);
							for (IntArray dogIDs : teamData.dogsForTaskPerEmployee) {
								dogIDs.removeValue(dogID);
							}
						}

						// Appends to the row's list after the removals above, so if that list is
						// one of the cleared ones the dog ends up in it only once.
						configSystem.getDogIDsFromTeamData().add(dogID);
					}
				}

				@Override
				public void setHovered(boolean b) {
					super.setHovered(b);

					if (b) {
						TeamData teamData = configSystem.getTeamData();
						IntArray inactiveDogs = configSystem.getOtherDogIDs();
						int offsetIndex = index + configSystem.getInactiveScrollOffset();
						if (Range.check(offsetIndex, 0, inactiveDogs.size - 1)) {
							DogData dogData = DogDataUtils.getDogDataByID(teamData, inactiveDogs.get(offsetIndex));

							// Popup anchored at the button's left edge, vertically centred; the
							// first argument is false here and true for the left column.
							int x = (int) button.rectangle.x;
							int y = (int) (button.rectangle.y + button.rectangle.height / 2f);

							popupSystem.showPopup(false, elementID, dogData, x, y);
						} else {
							popupSystem.hidePopup(elementID);
						}
					} else {
						popupSystem.hidePopup(elementID);
					}
				}
			};
			button.action.setButton(button);

			button.action.setDisplay(new RegimenTeamAssignmentSupportPack.DogIconButtonDisplay(world, button,
					new LayoutHardcodeBindings.IElementLabel[]{frame},
					new LayoutHardcodeBindings.IElementLabel[]{slot}));

			DogAssignConfigListener configListener = e.create(DogAssignConfigListener.class);
			configListener.action = new DogAssignConfigListener.Action() {
				@Override
				public void act(DogAssignConfigSystem system) {
					// Enabled only when the row has a free slot and a dog fills this position.
					// Example: a row with 3 slots and 3 dogs disables every right-column button.
					boolean enabled = system.getDogIDsForRow().size < system.getSlotCount() &&
							index < system.getOtherDogIDs().size;
					button.action.setEnabled(enabled);
				}
			};
			return true;
		}
	}

	/**
	 * Button for a left-column slot: clicking takes the dog out of the row and returns it to the
	 * list it started in, and hovering shows its popup.
	 */
	private static class ActiveDogButtonHardcodeBinding extends ElementHardcodeBinding {
		private final int index;
		private final LayoutHardcodeBindings.IElementLabel frame;
		private final LayoutHardcodeBindings.IElementLabel slot;

		public ActiveDogButtonHardcodeBinding(int index, LayoutHardcodeBindings.IElementLabel frame,
		                                      LayoutHardcodeBindings.IElementLabel slot) {
			this.index = index;
			this.frame = frame;
			this.slot = slot;
		}

		@Override
		public boolean act(final World world, final int dataID, final int elementID) {
			EntityEdit e = world.edit(elementID);

			final Button button = world.getMapper(Button.class).get(elementID);
			// Hover still works while disabled, as in the right column.
			button.hoverWhileDisabled = true;

			final DogAssignPopupSystem popupSystem = world.getSystem(DogAssignPopupSystem.class);
			final DogAssignConfigSystem configSystem = world.getSystem(DogAssignConfigSystem.class);

			button.action = new ButtonAction() {
				@Override
				public void act() {
					IntArray dogsForTask = configSystem.getDogIDsFromTeamData();
                    // Cuts the row's list down to the slot count first, which drops the entries
                    // beyond the last slot from the team data for good.
                    if (dogsForTask.size > configSystem.getSlotCount()) {
                        dogsForTask.size = configSystem.getSlotCount();
                    }
					if (Range.check(index, 0, dogsForTask.size - 1)) {
						int dogID = dogsForTask.removeIndex(index);

						// Looks up which list the dog was in when the screen opened: 0 means the
						// musher's dogsForTask and n means dogsForTaskPerEmployee.get(n - 1).
						int initialIndex = configSystem.getDogInitialIndex(dogID);
						int employeeIndex = configSystem.getEmployeeIndex();
						// A dog that started in this same row gets -1, so it is added to no list
						// and becomes unassigned.
						if (employeeIndex == initialIndex) {
							initialIndex = -1;
						}

						TeamData teamData = configSystem.getTeamData();
						// Example: a dog that started with employee index 2, removed while viewing
						// the musher, goes back to dogsForTaskPerEmployee.get(1).
						if (initialIndex == 0) {
							teamData.dogsForTask.add(dogID);
						} else if (initialIndex > 0) {
							teamData.dogsForTaskPerEmployee.get(initialIndex - 1).add(dogID);
						}
					}
				}

				@Override
				public void setHovered(boolean b) {
					super.setHovered(b);

					if (b) {
						TeamData teamData = configSystem.getTeamData();
						IntArray dogsForTask = configSystem.getDogIDsFromTeamData();
						if (index < configSystem.getSlotCount() && index < dogsForTask.size) {
							DogData dogData = DogDataUtils.getDogDataByID(teamData, dogsForTask.get(index));

							// Popup anchored 12 pixels inside the button's right edge, vertically
							// centred.
							int x = (int) (button.rectangle.x + button.rectangle.width - 12);
							int y = (int) (button.rectangle.y + button.rectangle.height / 2f);

							popupSystem.showPopup(true, elementID, dogData, x, y);
						} else {
							popupSystem.hidePopup(elementID);
						}
					} else {
						popupSystem.hidePopup(elementID);
					}
				}
			};
			button.action.setButton(button);

			button.action.setDisplay(new RegimenTeamAssignmentSupportPack.DogIconButtonDisplay(world, button,
					new LayoutHardcodeBindings.IElementLabel[]{frame},
					new LayoutHardcodeBindings.IElementLabel[]{slot}));

			DogAssignConfigListener configListener = e.create(DogAssignConfigListener.class);
			configListener.action = new DogAssignConfigListener.Action() {
				@Override
				public void act(DogAssignConfigSystem system) {
					// Enabled only for slots within the slot count that hold a dog.
					boolean enabled = index < system.getSlotCount() &&
							index < system.getDogIDsForRow().size;
					button.action.setEnabled(enabled);
				}
			};
			return true;
		}
	}

	/**
	 * Shows the name of the right-column dog at this position, styled by TextSegmentFactory, or
	 * hides the label when no dog fills it.
	 */
	private static class InactiveDogNameHardcodeBinding extends ElementHardcodeBinding {
		private final int index;

		public InactiveDogNameHardcodeBinding(int index) {
			this.index = index;
		}

		@Override
		public boolean act(final World world, final int dataID, final int elementID) {
			EntityEdit e = world.edit(elementID);

			final Display display = world.getMapper(Display.class).get(elementID);
			final Text text = world.getMapper(TextDisplayLayoutSync.class).get(elementID).text;
			// One segment object is reused on every refresh; only its string changes before it is
			// passed to the factory.
			final TextSegment textSegment = new TextSegment();

			DogAssignConfigListener configListener = e.create(DogAssignConfigListener.class);
			configListener.action = new DogAssignConfigListener.Action() {
				@Override
				public void act(DogAssignConfigSystem system) {
					IntArray inactiveDogs = system.getOtherDogIDs();
					if (index < inactiveDogs.size) {
						TeamData teamData = system.getTeamData();
						// The read adds the scroll offset, and the assert expects every listed ID
						// to resolve to a dog.
						DogData dogData = DogDataUtils.getDogDataByID(teamData, inactiveDogs.get(index + system.getInactiveScrollOffset()));
						assert dogData != null;

						textSegment.string = dogData.name;
						text.setSegments(TextSegmentFactory.getDogNameLightSegment(dogData, textSegment));
						display.visible = true;
					} else {
						display.visible = false;
					}
				}
			};
			return true;
		}
	}

	/**
	 * Shows the name of the dog in a left-column slot; the label is hidden outside the slot count
	 * and also when the slot is empty.
	 */
	private static class ActiveDogNameHardcodeBinding extends ElementHardcodeBinding {
		private final int index;

		public ActiveDogNameHardcodeBinding(int index) {
			this.index = index;
		}

		@Override
		public boolean act(final World world, final int dataID, final int elementID) {
			EntityEdit e = world.edit(elementID);

			final Display display = world.getMapper(Display.class).get(elementID);
			final Text text = world.getMapper(TextDisplayLayoutSync.class).get(elementID).text;
			final TextSegment textSegment = new TextSegment();

			DogAssignConfigListener configListener = e.create(DogAssignConfigListener.class);
			configListener.action = new DogAssignConfigListener.Action() {
				@Override
				public void act(DogAssignConfigSystem system) {
					boolean enabled = index < system.getSlotCount();
					display.visible = enabled;
					if (enabled) {
						TeamData teamData = system.getTeamData();
						IntArray activeDogs = system.getDogIDsForRow();
						if (index < activeDogs.size) {
							DogData dogData = DogDataUtils.getDogDataByID(teamData, activeDogs.get(index));
							assert dogData != null;

							textSegment.string = dogData.name;
							text.setSegments(TextSegmentFactory.getDogNameLightSegment(dogData, textSegment));
							display.visible = true;
						} else {
							display.visible = false;
						}
					}
				}
			};
			return true;
		}
	}

	/**
	 * Shows the portrait of the right-column dog at this position, hiding the whole element when
	 * no dog fills it.
	 */
	private class InactiveDogIconHardcodeBinding extends ElementHardcodeBinding {
		private final int index;

		public InactiveDogIconHardcodeBinding(int index) {
			this.index = index;
		}

		@Override
		public boolean act(final World world, final int dataID, final int elementID) {
			EntityEdit e = world.edit(elementID);

			final Display display = world.getMapper(Display.class).get(elementID);

			// The element's existing sprite becomes child 0 of a nested sprite and the dog
			// portrait goes in child 1, so the portrait draws with the original background.
			final NestedSprite ns = new NestedSprite();
			ns.addSprite(display.displayable);
			display.displayable = ns;

			DogAssignConfigListener configListener = e.create(DogAssignConfigListener.class);
			configListener.action = new DogAssignConfigListener.Action() {
				@Override
				public void act(DogAssignConfigSystem system) {
					IntArray inactiveDogs = system.getOtherDogIDs();
					if (index < inactiveDogs.size) {
						TeamData teamData = system.getTeamData();
						DogData dogData = DogDataUtils.getDogDataByID(teamData, inactiveDogs.get(index + system.getInactiveScrollOffset()));

						ns.setSprite(1, DogPortraitFactory.createDogIcon(dogData, 1, true));
						display.visible = true;
					} else {
						display.visible = false;
					}
				}
			};
			return true;
		}
	}

	/**
	 * Shows the portrait of the dog in a left-column slot; an empty slot inside the slot count
	 * keeps its background but hides the portrait.
	 */
	private static class ActiveDogIconHardcodeBinding extends ElementHardcodeBinding {
		private final int index;

		public ActiveDogIconHardcodeBinding(int index) {
			this.index = index;
		}

		@Override
		public boolean act(final World world, final int dataID, final int elementID) {
			EntityEdit e = world.edit(elementID);

			final Display display = world.getMapper(Display.class).get(elementID);

			// Same layering as the right column: the existing sprite is child 0 and the portrait
			// is child 1.
			final NestedSprite ns = new NestedSprite();
			ns.addSprite(display.displayable);
			display.displayable = ns;

			DogAssignConfigListener configListener = e.create(DogAssignConfigListener.class);
			configListener.action = new DogAssignConfigListener.Action() {
				@Override
				public void act(DogAssignConfigSystem system) {
					boolean enabled = index < system.getSlotCount();
					display.visible = enabled;
					if (enabled) {
						TeamData teamData = system.getTeamData();
						IntArray activeDogs = system.getDogIDsForRow();
						if (index < activeDogs.size) {
							DogData dogData = DogDataUtils.getDogDataByID(teamData, activeDogs.get(index));

							ns.setSprite(1, DogPortraitFactory.createDogIcon(dogData, 1, true));
							ns.setSpriteVisible(1, true);
						} else if (ns.getChildCount() > 1) {
							ns.setSpriteVisible(1, false);
						}
					}
				}
			};
			return true;
		}
	}

	/**
	 * Task button: clicking opens the task chooser, and its hover and press are mirrored on the
	 * label and the two outline sprites.
	 */
	private class TaskButtonHardcodeBinding extends ElementHardcodeBinding {
		private final Element taskLabelElement;
		private final Element iconOutline1Element;
		private final Element iconOutline2Element;

		public TaskButtonHardcodeBinding(Element taskLabelElement, Element iconOutline1Element, Element iconOutline2Element) {
			this.taskLabelElement = taskLabelElement;
			this.iconOutline1Element = iconOutline1Element;
			this.iconOutline2Element = iconOutline2Element;
		}

		@Override
		public boolean act(final World world, final int dataID, final int elementID) {
			final DataToElementLayoutSystem dataToElementLayoutSystem = world.getSystem(DataToElementLayoutSystem.class);

			final Button button = world.getMapper(Button.class).get(elementID);
			// The label's button display is found once through its element label and updated
			// directly by the handlers below.
			final LooseTextButtonDisplay labelButtonDisplay = getComponent(world,
					TextButtonDisplayLayoutSync.class, getElementIDForElement(world, taskLabelElement)).buttonDisplay;

			button.action = new ButtonAction() {
				@Override
				public void act() {
					// Pushes the task chooser pack with button layer 1 on top of this screen.
					new RegimenChooseTaskSupportPack().setButtonLayer(1).push(world);
				}

				@Override
				public void setHovered(boolean b) {
					// A disabled button is always treated as not hovered, so its label and outline
					// never show hover.
					if ( ! isEnabled()) {
						b = false;
					}

					super.setHovered(b);

					labelButtonDisplay.setHover(b);
					updateButtonDisplayState();
				}

				@Override
				public void setDown(boolean b) {
					super.setDown(b);

					labelButtonDisplay.setDown(b);
					updateButtonDisplayState();
				}

				@Override
				public void update(float delta) {
					super.update(delta);

					labelButtonDisplay.update(delta);
				}

				// Outline1 shows at half alpha while pressed and outline2 at 0.75 alpha while
				// hovered, both only when enabled; element IDs are looked up from their labels on
				// each call.
				void updateButtonDisplayState() {
					int iconOutline1ElementID = dataToElementLayoutSystem.getElementIDByDataEntityID(dataToElementLayoutSystem.findDataIDByElementLabel(iconOutline1Element));
					int iconOutline2ElementID = dataToElementLayoutSystem.getElementIDByDataEntityID(dataToElementLayoutSystem.findDataIDByElementLabel(iconOutline2Element));

					boolean enabled = isEnabled();
					boolean hovered = enabled && isHovered();
					boolean down = enabled && isDown();

					ComponentMapper<Display> dMapper = world.getMapper(Display.class);
					Display outline1Display = dMapper.get(iconOutline1ElementID);
					Display outline2Display = dMapper.get(iconOutline2ElementID);

					outline1Display.visible = down;
					outline1Display.alpha = 0.5f;

					outline2Display.visible = hovered;
					outline2Display.alpha = 0.75f;
				}
			};
			button.action.setButton(button);

			// Decided once when the binding runs, not in a listener, so it reflects the task and
			// track at that moment.
			DogAssignConfigSystem configSystem = world.getSystem(DogAssignConfigSystem.class);
			TeamData teamData = configSystem.getTeamData();
			RaceTrack raceTrack = RaceTrackManager.getRaceTrack();
			if (teamData.dayTask == DayTask.RACE && raceTrack != null && raceTrack.qualifying) {
				// the task can't be changed during a qualifying race
				button.action.setEnabled(false);
			}

			return true;
		}
	}

	/**
	 * Labels for every layout element this pack binds; names with an r_ prefix belong to the right
	 * column, and dog1 to dog5 are slot indexes 0 to 4.
	 */
	private enum Element implements LayoutHardcodeBindings.IElementLabel {
		bg, back_button,

		scroll_down_arrow, scroll_up_arrow,

		r_scroll_hitbox,

		r_dog5_hitbox, r_dog5_drop, r_dog5_frame, r_dog5_bg, r_dog5_task_icon, r_dog5_info, r_dog5_name,
		r_dog4_hitbox, r_dog4_drop, r_dog4_frame, r_dog4_bg, r_dog4_task_icon, r_dog4_icon, r_dog4_info, r_dog4_name,
		r_dog3_hitbox, r_dog3_drop, r_dog3_frame, r_dog3_bg, r_dog3_task_icon, r_dog3_icon, r_dog3_info, r_dog3_name,
		r_dog2_hitbox, r_dog2_drop, r_dog2_frame, r_dog2_bg, r_dog2_task_icon, r_dog2_icon, r_dog2_info, r_dog2_name,
		r_dog1_hitbox, r_dog1_drop, r_dog1_frame, r_dog1_bg, r_dog1_task_icon, r_dog1_icon, r_dog1_info, r_dog1_name,

		dog5_hitbox, dog5_drop, dog5_frame, dog5_bg, dog5_info, dog5_name,
		dog4_hitbox, dog4_drop, dog4_frame, dog4_bg, dog4_icon, dog4_info, dog4_name,
		dog3_hitbox, dog3_drop, dog3_frame, dog3_bg, dog3_icon, dog3_info, dog3_name,
		dog2_hitbox, dog2_drop, dog2_frame, dog2_bg, dog2_icon, dog2_info, dog2_name,
		dog1_hitbox, dog1_drop, dog1_frame, dog1_bg, dog1_icon, dog1_info, dog1_name,

		task_hitbox, person_name, task_name, task_icon_outline2, task_icon_outline1, task_icon, person_icon,

		right_column_header, center_line
	}
}
