/*
 * Builds the layout bindings for a regimen screen with three visible rows; each row shows who
 * works that day, their task and their assigned dogs. Each row element gets a
 * TeamRegimenScrollListener whose offset is its row number, and each listener's action receives a
 * scroll index and the team data. Scroll index 0 is the musher, indices 1 through the employee
 * count are employees, the next index is a resting row, and higher indices are blank. Task and
 * dogs buttons store the chosen row in DogAssignConfigSystem and push a follow-up pack, and the go
 * button either advances the day or opens the pre-race screen. The pre-race flag is read both when
 * bindings are built and in show, so it must be set before either runs.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.BaseSystem;
import com.artemis.ComponentMapper;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.data.Employee;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.display.displayables.buttons.IButtonDisplay;
import com.df.dogsledsaga.display.displayables.buttons.LooseTextButtonDisplay;
import com.df.dogsledsaga.display.displayables.buttons.WiggleButtonDisplay;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.DayTask;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.factories.menu.DogPortraitFactory;
import com.df.dogsledsaga.managers.GameStrings;
import com.df.dogsledsaga.managers.RaceTrackManager;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenTransitionManager;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.datacomponents.SpriteDisplayData;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.DataToElementLayoutSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.QuadDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.SpriteDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.TextButtonDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screens.KennelScreen;
import com.df.dogsledsaga.systems.menu.regimen.DogAssignConfigSystem;
import com.df.dogsledsaga.systems.menu.regimen.TeamRegimenScrollSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.DogDataUtils;

public class RegimenTeamAssignmentSupportPack extends LayoutSupportPack {

	/**
	 * When true, the go button is hidden and button clicks report an employee index one higher
	 * than the row's offset.
	 */
	private boolean preRaceMode;

	/**
	 * Returns this so the flag can be chained onto construction; call it before
	 * createHardcodeBindings and show, since both read the flag.
	 */
	public RegimenTeamAssignmentSupportPack setPreRaceMode(boolean preRaceMode) {
		this.preRaceMode = preRaceMode;
		return this;
	}

	/**
	 * Registers the scroll system that drives every row listener below; show looks this system up,
	 * so the world must be built with it.
	 */
	public static void addSystems(WorldConfigurationBuilder configBuilder) {
		configBuilder.with(new BaseSystem[]{new TeamRegimenScrollSystem()});
	}

	@Override
	public LayoutHardcodeBindings.IElementLabel[] getElementLabels() {
		// The enum constants are the labels the layout file's elements are bound by.
		return Element.values();
	}

	@Override
	public String getLayoutFileName() {
		// Name of the layout resource whose elements the Element labels refer to.
		return "regimen-team-assignment";
	}

	@Override
	public void show(World world) {
		// The base pack shows first, and then the scroll system receives the same pre-race flag
		// the bindings were built with.
		super.show(world);
		world.getSystem(TeamRegimenScrollSystem.class).setPreRaceMode(preRaceMode);
	}

	/**
	 * Labels of layout elements, grouped by visible row; each row has five dog slots, each with a
	 * drop, frame and bg part, plus task, person and button parts.
	 */
	public enum Element implements LayoutHardcodeBindings.IElementLabel {
		bg,
		row3_dogs_button,
		row3_slot5_drop,
		row3_slot5_frame,
		row3_slot5_bg,
		row3_slot4_drop,
		row3_slot4_frame,
		row3_slot4_bg,
		row3_slot3_drop,
		row3_slot3_frame,
		row3_slot3_bg,
		row3_slot2_drop,
		row3_slot2_frame,
		row3_slot2_bg,
		row3_slot1_drop,
		row3_slot1_frame,
		row3_slot1_bg,
		row3_task_button,
		row3_task_icon_outline2,
		row3_task_icon_outline1,
		row3_task_icon,
		row3_task_error_overlay,
		row3_task_name,
		row3_person_name,
		row3_person_icon,

		row2_dogs_button,
		row2_slot5_drop,
		row2_slot5_frame,
		row2_slot5_bg,
		row2_slot4_drop,
		row2_slot4_frame,
		row2_slot4_bg,
		row2_slot3_drop,
		row2_slot3_frame,
		row2_slot3_bg,
		row2_slot2_drop,
		row2_slot2_frame,
		row2_slot2_bg,
		row2_slot2_icon,
		row2_slot1_drop,
		row2_slot1_frame,
		row2_slot1_bg,
		row2_slot1_icon,
		row2_task_button,
		row2_task_icon,
		row2_task_icon_outline2,
		row2_task_icon_outline1,
		row2_task_name,
		row2_task_error_overlay,
		row2_person_name,
		row2_person_icon,

		row1_dogs_button,
		row1_slot5_drop,
		row1_slot5_frame,
		row1_slot5_bg,
		row1_slot4_drop,
		row1_slot4_frame,
		row1_slot4_bg,
		row1_slot3_drop,
		row1_slot3_frame,
		row1_slot3_bg,
		row1_slot2_drop,
		row1_slot2_frame,
		row1_slot2_bg,
		row1_slot2_icon,
		row1_slot1_drop,
		row1_slot1_frame,
		row1_slot1_bg,
		row1_slot1_icon,
		row1_task_button,
		row1_task_name,
		row1_task_icon_outline2,
		row1_task_icon_outline1,
		row1_task_icon,
		row1_task_error_overlay,
		row1_person_name,
		row1_person_icon,

		scroll_down_arrow,
		scroll_up_arrow,
		back_button,
		go_button
	}

	@Override
	public LayoutHardcodeBindings createHardcodeBindings() {
		// Every row binding below receives its row number (0 to 2), which becomes its scroll
		// listener's offset, and dog-slot bindings also receive a column number (0 to 4).
		LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();

		// A single hide binding instance is shared by every element it is added to. The task and
		// dogs buttons get this binding here and receive their button bindings further down as
		// well.
		LayoutHardcodeBindings.ElementHardcodeBinding hideElementAction = new LayoutHardcodeBindings.HideElementHardcodeBinding();
		bindings.addAction(Element.row1_slot1_icon, hideElementAction);
		bindings.addAction(Element.row1_slot2_icon, hideElementAction);
		bindings.addAction(Element.row2_slot1_icon, hideElementAction);
		bindings.addAction(Element.row2_slot2_icon, hideElementAction);
		bindings.addAction(Element.row1_task_button, hideElementAction);
		bindings.addAction(Element.row1_dogs_button, hideElementAction);
		bindings.addAction(Element.row2_task_button, hideElementAction);
		bindings.addAction(Element.row2_dogs_button, hideElementAction);
		bindings.addAction(Element.row3_task_button, hideElementAction);
		bindings.addAction(Element.row3_dogs_button, hideElementAction);
		bindings.addAction(Element.scroll_down_arrow, hideElementAction);
		bindings.addAction(Element.scroll_up_arrow, hideElementAction);

		// Person icon, name, task name and task icon bindings each turn their row's scroll index
		// into musher, employee, resting or blank content.
		bindings.addAction(Element.row1_person_icon, new EmployeeIconHardcodeBinding(0));
		bindings.addAction(Element.row2_person_icon, new EmployeeIconHardcodeBinding(1));
		bindings.addAction(Element.row3_person_icon, new EmployeeIconHardcodeBinding(2));

		bindings.addAction(Element.row1_person_name, new EmployeeNameHardcodeBinding(0));
		bindings.addAction(Element.row2_person_name, new EmployeeNameHardcodeBinding(1));
		bindings.addAction(Element.row3_person_name, new EmployeeNameHardcodeBinding(2));

		bindings.addAction(Element.row1_task_name, new TaskNameHardcodeBinding(0));
		bindings.addAction(Element.row2_task_name, new TaskNameHardcodeBinding(1));
		bindings.addAction(Element.row3_task_name, new TaskNameHardcodeBinding(2));

		bindings.addAction(Element.row1_task_icon, new TaskIconHardcodeBinding(0, false, false));
		bindings.addAction(Element.row2_task_icon, new TaskIconHardcodeBinding(1, false, false));
		bindings.addAction(Element.row3_task_icon, new TaskIconHardcodeBinding(2, false, false));

		// Outline variants share the icon binding; the flags select the -outline1 or -outline2
		// sprite, and these variants stay hidden on scroll until the task button's hover or press
		// state shows them.
		bindings.addAction(Element.row1_task_icon_outline1, new TaskIconHardcodeBinding(0, true, false));
		bindings.addAction(Element.row2_task_icon_outline1, new TaskIconHardcodeBinding(1, true, false));
		bindings.addAction(Element.row3_task_icon_outline1, new TaskIconHardcodeBinding(2, true, false));

		bindings.addAction(Element.row1_task_icon_outline2, new TaskIconHardcodeBinding(0, false, true));
		bindings.addAction(Element.row2_task_icon_outline2, new TaskIconHardcodeBinding(1, false, true));
		bindings.addAction(Element.row3_task_icon_outline2, new TaskIconHardcodeBinding(2, false, true));

		bindings.addAction(Element.row1_task_error_overlay, new TaskErrorOverlayHardcodeBinding(0));
		bindings.addAction(Element.row2_task_error_overlay, new TaskErrorOverlayHardcodeBinding(1));
		bindings.addAction(Element.row3_task_error_overlay, new TaskErrorOverlayHardcodeBinding(2));

		// Each task button also receives its row's label, outline and error-overlay elements, so
		// hover, press and enable states are mirrored onto them.
		bindings.addAction(Element.row1_task_button, new TaskButtonHardcodeBinding(0, Element.row1_task_name, Element.row1_task_icon_outline1, Element.row1_task_icon_outline2, Element.row1_task_error_overlay));
		bindings.addAction(Element.row2_task_button, new TaskButtonHardcodeBinding(1, Element.row2_task_name, Element.row2_task_icon_outline1, Element.row2_task_icon_outline2, Element.row2_task_error_overlay));
		bindings.addAction(Element.row3_task_button, new TaskButtonHardcodeBinding(2, Element.row3_task_name, Element.row3_task_icon_outline1, Element.row3_task_icon_outline2, Element.row3_task_error_overlay));

		// Frames and drop targets only toggle visibility by slot count, while the bg elements
		// below also swap in dog portraits.
		bindings.addAction(Element.row1_slot1_frame, new DogSlotHidableHardcodeBinding(0, 0));
		bindings.addAction(Element.row1_slot2_frame, new DogSlotHidableHardcodeBinding(0, 1));
		bindings.addAction(Element.row1_slot3_frame, new DogSlotHidableHardcodeBinding(0, 2));
		bindings.addAction(Element.row1_slot4_frame, new DogSlotHidableHardcodeBinding(0, 3));
		bindings.addAction(Element.row1_slot5_frame, new DogSlotHidableHardcodeBinding(0, 4));

		bindings.addAction(Element.row2_slot1_frame, new DogSlotHidableHardcodeBinding(1, 0));
		bindings.addAction(Element.row2_slot2_frame, new DogSlotHidableHardcodeBinding(1, 1));
		bindings.addAction(Element.row2_slot3_frame, new DogSlotHidableHardcodeBinding(1, 2));
		bindings.addAction(Element.row2_slot4_frame, new DogSlotHidableHardcodeBinding(1, 3));
		bindings.addAction(Element.row2_slot5_frame, new DogSlotHidableHardcodeBinding(1, 4));

		bindings.addAction(Element.row3_slot1_frame, new DogSlotHidableHardcodeBinding(2, 0));
		bindings.addAction(Element.row3_slot2_frame, new DogSlotHidableHardcodeBinding(2, 1));
		bindings.addAction(Element.row3_slot3_frame, new DogSlotHidableHardcodeBinding(2, 2));
		bindings.addAction(Element.row3_slot4_frame, new DogSlotHidableHardcodeBinding(2, 3));
		bindings.addAction(Element.row3_slot5_frame, new DogSlotHidableHardcodeBinding(2, 4));

		bindings.addAction(Element.row1_slot1_drop, new DogSlotHidableHardcodeBinding(0, 0));
		bindings.addAction(Element.row1_slot2_drop, new DogSlotHidableHardcodeBinding(0, 1));
		bindings.addAction(Element.row1_slot3_drop, new DogSlotHidableHardcodeBinding(0, 2));
		bindings.addAction(Element.row1_slot4_drop, new DogSlotHidableHardcodeBinding(0, 3));
		bindings.addAction(Element.row1_slot5_drop, new DogSlotHidableHardcodeBinding(0, 4));

		bindings.addAction(Element.row2_slot1_drop, new DogSlotHidableHardcodeBinding(1, 0));
		bindings.addAction(Element.row2_slot2_drop, new DogSlotHidableHardcodeBinding(1, 1));
		bindings.addAction(Element.row2_slot3_drop, new DogSlotHidableHardcodeBinding(1, 2));
		bindings.addAction(Element.row2_slot4_drop, new DogSlotHidableHardcodeBinding(1, 3));
		bindings.addAction(Element.row2_slot5_drop, new DogSlotHidableHardcodeBinding(1, 4));

		bindings.addAction(Element.row3_slot1_drop, new DogSlotHidableHardcodeBinding(2, 0));
		bindings.addAction(Element.row3_slot2_drop, new DogSlotHidableHardcodeBinding(2, 1));
		bindings.addAction(Element.row3_slot3_drop, new DogSlotHidableHardcodeBinding(2, 2));
		bindings.addAction(Element.row3_slot4_drop, new DogSlotHidableHardcodeBinding(2, 3));
		bindings.addAction(Element.row3_slot5_drop, new DogSlotHidableHardcodeBinding(2, 4));

		bindings.addAction(Element.row1_slot1_bg, new DogSlotHardcodeBinding(0, 0));
		bindings.addAction(Element.row1_slot2_bg, new DogSlotHardcodeBinding(0, 1));
		bindings.addAction(Element.row1_slot3_bg, new DogSlotHardcodeBinding(0, 2));
		bindings.addAction(Element.row1_slot4_bg, new DogSlotHardcodeBinding(0, 3));
		bindings.addAction(Element.row1_slot5_bg, new DogSlotHardcodeBinding(0, 4));

		bindings.addAction(Element.row2_slot1_bg, new DogSlotHardcodeBinding(1, 0));
		bindings.addAction(Element.row2_slot2_bg, new DogSlotHardcodeBinding(1, 1));
		bindings.addAction(Element.row2_slot3_bg, new DogSlotHardcodeBinding(1, 2));
		bindings.addAction(Element.row2_slot4_bg, new DogSlotHardcodeBinding(1, 3));
		bindings.addAction(Element.row2_slot5_bg, new DogSlotHardcodeBinding(1, 4));

		bindings.addAction(Element.row3_slot1_bg, new DogSlotHardcodeBinding(2, 0));
		bindings.addAction(Element.row3_slot2_bg, new DogSlotHardcodeBinding(2, 1));
		bindings.addAction(Element.row3_slot3_bg, new DogSlotHardcodeBinding(2, 2));
		bindings.addAction(Element.row3_slot4_bg, new DogSlotHardcodeBinding(2, 3));
		bindings.addAction(Element.row3_slot5_bg, new DogSlotHardcodeBinding(2, 4));

		// These per-row label arrays let each dogs button wiggle and flash all five frames and
		// slot backgrounds of its row together.
		LayoutHardcodeBindings.IElementLabel[] row1Frames = new LayoutHardcodeBindings.IElementLabel[] {Element.row1_slot1_frame, Element.row1_slot2_frame, Element.row1_slot3_frame, Element.row1_slot4_frame, Element.row1_slot5_frame};
		LayoutHardcodeBindings.IElementLabel[] row1Slots = new LayoutHardcodeBindings.IElementLabel[] {Element.row1_slot1_bg, Element.row1_slot2_bg, Element.row1_slot3_bg, Element.row1_slot4_bg, Element.row1_slot5_bg};
		LayoutHardcodeBindings.IElementLabel[] row2Frames = new LayoutHardcodeBindings.IElementLabel[] {Element.row2_slot1_frame, Element.row2_slot2_frame, Element.row2_slot3_frame, Element.row2_slot4_frame, Element.row2_slot5_frame};
		LayoutHardcodeBindings.IElementLabel[] row2Slots = new LayoutHardcodeBindings.IElementLabel[] {Element.row2_slot1_bg, Element.row2_slot2_bg, Element.row2_slot3_bg, Element.row2_slot4_bg, Element.row2_slot5_bg};
		LayoutHardcodeBindings.IElementLabel[] row3Frames = new LayoutHardcodeBindings.IElementLabel[] {Element.row3_slot1_frame, Element.row3_slot2_frame, Element.row3_slot3_frame, Element.row3_slot4_frame, Element.row3_slot5_frame};
		LayoutHardcodeBindings.IElementLabel[] row3Slots = new LayoutHardcodeBindings.IElementLabel[] {Element.row3_slot1_bg, Element.row3_slot2_bg, Element.row3_slot3_bg, Element.row3_slot4_bg, Element.row3_slot5_bg};
		bindings.addAction(Element.row1_dogs_button, new DogsButtonHardcodeBinding(0, row1Frames, row1Slots));
		bindings.addAction(Element.row2_dogs_button, new DogsButtonHardcodeBinding(1, row2Frames, row2Slots));
		bindings.addAction(Element.row3_dogs_button, new DogsButtonHardcodeBinding(2, row3Frames, row3Slots));

		// Hide go button in pre-race mode.
		if (preRaceMode) {
			// In pre-race mode the go button is hidden instead of getting the action below.
			bindings.addAction(Element.go_button, hideElementAction);
		} else {
			bindings.addAction(Element.go_button, new LayoutHardcodeBindings.ElementHardcodeBinding() {
				@Override
				public boolean act(World world, int dataID, int elementID) {
					// The replacement action is attached to the button component already created
					// for the layout element.
					Button button = world.getMapper(Button.class).get(elementID);
					// Keep the display of the current button action.
					IButtonDisplay buttonDisplay = button.action.getDisplay();

					button.action = new ButtonAction() {
						@Override
						public void act() {
							// A race day opens the pre-race screen with a diamond wipe; any other
							// task ends the day through the kennel screen.
							if (SaveDataManager.get().getTeamData().dayTask == DayTask.RACE) {
								ScreenTransitionManager.ScreenTransition.DIAMOND_WIPE.transitionTo(world, ScreenList.PRE_RACE);
							} else {
								KennelScreen.advanceDay(world);
							}
						}

						@Override
						public void update(float delta) {
							super.update(delta);
							// Only enable button if you can do the current task.
							RaceTrack todaysRaceTrack = RaceTrackManager.getRaceTrack();
							// Readiness needs a track for today and at least as many dogs assigned
							// as the track's team size; for example, a team size of 6 with 5 dogs
							// assigned keeps the button disabled.
							TeamData teamData = SaveDataManager.get().getTeamData();
							boolean isReadyForRace = todaysRaceTrack != null && teamData.dogsForTask.size >= todaysRaceTrack.teamSize;
							DayTask dayTask = teamData.dayTask;
							// The button is enabled when a day task is chosen, unless that task is
							// a race the team is not ready for. setEnabled is only called when the
							// state actually changes.
							boolean shouldBeEnabled = dayTask != null && !(dayTask == DayTask.RACE && !isReadyForRace);
							if (shouldBeEnabled != isEnabled()) {
								setEnabled(shouldBeEnabled);
							}
						}
					};
					// The new action is linked back to its button and given the display kept from
					// the old action.
					button.action.setButton(button);
					button.action.setDisplay(buttonDisplay);
					return true;
				}
			});
		}

		// The back button binding receives this pack.
		bindings.addAction(Element.back_button, new LayoutHardcodeBindings.BackButtonHardcodeBinding(this));

		return bindings;
	}

	/**
	 * Rows up to and including the resting row are active; with 2 employees, indices 0 to 3 are
	 * active and index 4 or higher is blank.
	 */
	private boolean isActiveRow(int scrollIndex, TeamData teamData) {
		return scrollIndex < teamData.employees.size + 2;
	}

	/**
	 * True for the musher at index 0 and for each employee; with 2 employees, indices 0, 1 and 2
	 * qualify, and the resting row at index 3 does not.
	 */
	private boolean hasEmployee(int scrollIndex, TeamData teamData) {
		return (scrollIndex < teamData.employees.size + 1);
	}

	/**
	 * Shows a row's task error overlay only while the musher row is shown, today's task is a race
	 * and no race track is available.
	 */
	private class TaskErrorOverlayHardcodeBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {
		final int index;

		public TaskErrorOverlayHardcodeBinding(int index) {
			this.index = index;
		}

		@Override
		public boolean act(World world, int dataID, int elementID) {
			EntityEdit edit = world.edit(elementID);

			final Display display = LayoutSupportPack.getComponent(world, Display.class, elementID);
			// The overlay starts hidden until the first scroll callback decides its visibility.
			display.visible = false;

			final TeamRegimenScrollSystem.TeamRegimenScrollListener scrollListener = edit.create(TeamRegimenScrollSystem.TeamRegimenScrollListener.class);
			scrollListener.scrollOffset = index;

			scrollListener.action = new TeamRegimenScrollSystem.TeamRegimenScrollListener.ScrollAction() {
				@Override
				public void act(World world, int scrollIndex, TeamData teamData) {
					boolean isRace = teamData.dayTask == DayTask.RACE;
					// Visible only when all three hold: the row is scroll index 0, the task is
					// RACE, and RaceTrackManager returns no track.
					boolean visibleIfNoTrack = scrollIndex == 0 && isRace && RaceTrackManager.getRaceTrack() == null;
					display.visible = visibleIfNoTrack;
				}
			};
			return true;
		}
	}

	/**
	 * Fills a slot background with the portrait of the dog assigned to that row and column, or
	 * with an ellipsis when the resting row holds more dogs than the row has slots.
	 */
	private class DogSlotHardcodeBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {
		final int row;
		final int col;

		public DogSlotHardcodeBinding(int row, int col) {
			this.row = row;
			this.col = col;
		}

		@Override
		public boolean act(World world, int dataID, int elementID) {
			EntityEdit edit = world.edit(elementID);

			// The system is looked up once at bind time, and the scroll action reuses that
			// reference.
			final DogAssignConfigSystem dogAssignConfigSystem = world.getSystem(DogAssignConfigSystem.class);

			final TeamRegimenScrollSystem.TeamRegimenScrollListener scrollListener = edit.create(TeamRegimenScrollSystem.TeamRegimenScrollListener.class);
			scrollListener.scrollOffset = row;

			scrollListener.action = new TeamRegimenScrollSystem.TeamRegimenScrollListener.ScrollAction() {
				@Override
				public void act(World world, int scrollIndex, TeamData teamData) {
					// The row at index employees.size + 1 is the resting row; with 2 employees,
					// index 3 is resting and index 4 is beyond every row.
					int employeeRows = teamData.employees.size + 1;
					boolean isEmployeeRow = scrollIndex < employeeRows;
					boolean isIdleRow = scrollIndex == employeeRows;

					// The dog arrays are refreshed before slot counts and dog IDs are read, so the
					// slot reflects the current assignments.
					dogAssignConfigSystem.updateArrays();
					int slotCount = dogAssignConfigSystem.getSlotCount(scrollIndex);
					// Employee rows fill only as many slots as they have dogs. The resting row
					// treats every slot as filled, so each of its active slots gets a dog or the
					// ellipsis.
					int dogCount = isEmployeeRow ? dogAssignConfigSystem.getDogIDsForRow(scrollIndex).size : slotCount;
					// A slot is shown only on a musher, employee or resting row and only when its
					// column is below that row's slot count.
					boolean isActive = (isIdleRow || isEmployeeRow) && col < slotCount;

					Display display = world.getMapper(Display.class).get(elementID);
					display.visible = isActive;

					if (isActive) {
						// Set any variable dog slots to the dog you have.
						if (col < dogCount) {
							IntArray dogIDs = dogAssignConfigSystem.getDogIDsForRow(scrollIndex);
							// The ellipsis replaces the portrait only in the fifth column of the
							// resting row, and only when that row has more than five dogs; with 8
							// resting dogs, columns 0 to 3 show portraits and column 4 shows the
							// ellipsis.
							boolean needsEllipse = isIdleRow && col == 4 && dogIDs.size > 5;
							if (needsEllipse) {
								// The ellipsis is drawn on top of the slot's own quad, so the slot
								// keeps its background.
								NestedSprite nestedSprite = new NestedSprite();
								Quad quad = LayoutSupportPack.getComponent(world, QuadDisplayLayoutSyncSystem.QuadDisplayLayoutSync.class, elementID).quad;
								nestedSprite.addSprite(quad);
								Text text = new Text("\u2026", Font.RONDA);
								text.setScale(2f);
								text.setColor(Color.LIGHT_GRAY);
								// The ellipsis text is centered in the quad, with its x position
								// nudged one pixel left.
								nestedSprite.addSprite(text, (int)((nestedSprite.getWidth() - text.getWidth())/2f) - 1, (int)((nestedSprite.getHeight() - text.getHeight())/2f));
								display.displayable = nestedSprite;
							} else {
								// The portrait is looked up by the dog ID in this column of the
								// row's dog list.
								display.displayable = DogPortraitFactory.createDogIcon(DogDataUtils.getDogDataByID(teamData, dogIDs.get(col)), 2, true);
							}
						}
					}
				}
			};
			return true;
		}
	}

	/**
	 * Toggles visibility of a slot's frame or drop element from the slot count alone, without
	 * reading dog IDs.
	 */
	private class DogSlotHidableHardcodeBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {
		final int row;
		final int col;

		public DogSlotHidableHardcodeBinding(int row, int col) {
			this.row = row;
			this.col = col;
		}

		@Override
		public boolean act(World world, int dataID, int elementID) {
			EntityEdit edit = world.edit(elementID);

			final TeamRegimenScrollSystem.TeamRegimenScrollListener scrollListener = edit.create(TeamRegimenScrollSystem.TeamRegimenScrollListener.class);
			scrollListener.scrollOffset = row;

			scrollListener.action = new TeamRegimenScrollSystem.TeamRegimenScrollListener.ScrollAction() {
				@Override
				public void act(World world, int scrollIndex, TeamData teamData) {
					int employeeRows = teamData.employees.size + 1;
					boolean isEmployeeRow = scrollIndex < employeeRows;
					boolean isIdleRow = scrollIndex == employeeRows;

					// The slot count comes from the static calculation, which is told whether this
					// is an employee row and whether it is the musher row at index 0.
					int slotCount = DogAssignConfigSystem.calculateSlotCount(isEmployeeRow, scrollIndex == 0, teamData);
					boolean visible = (isIdleRow || isEmployeeRow) && col < slotCount;

					Display display = world.getMapper(Display.class).get(elementID);
					display.visible = visible;
				}
			};
			return true;
		}
	}

	/**
	 * Shows the task sprite for a row. The main icon is visible whenever the row is active, and
	 * the two outline variants load the matching outline sprite but stay hidden here.
	 */
	private class TaskIconHardcodeBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {
		final int index;
		private final boolean isOutline1;
		private final boolean isOutline2;

		public TaskIconHardcodeBinding(int index, boolean isOutline1, boolean isOutline2) {
			this.index = index;
			this.isOutline1 = isOutline1;
			this.isOutline2 = isOutline2;
		}

		@Override
		public boolean act(World world, int dataID, int elementID) {
			EntityEdit edit = world.edit(elementID);

			final TeamRegimenScrollSystem.TeamRegimenScrollListener scrollListener = edit.create(TeamRegimenScrollSystem.TeamRegimenScrollListener.class);
			scrollListener.scrollOffset = index;

			scrollListener.action = new TeamRegimenScrollSystem.TeamRegimenScrollListener.ScrollAction() {
				@Override
				public void act(World world, int scrollIndex, TeamData teamData) {
					boolean isActive = isActiveRow(scrollIndex, teamData);
					boolean hasEmployee = hasEmployee(scrollIndex, teamData);
					// Only the main icon is grayed out or recolored; the outline variants keep
					// their own color.
					boolean isMainIcon = !(isOutline2 || isOutline1);
					boolean grayOut = false;

					Display display = world.getMapper(Display.class).get(elementID);
					// Outline variants are hidden on every scroll update, which clears any hover
					// or press outline left over from the previous row.
					display.visible = isActive && !isOutline1 && !isOutline2;
					if (isActive) {
						String iconName;
						// The musher row uses the team's day task; employee rows use the
						// per-employee task at index scrollIndex - 1, and the resting row uses the
						// IDLE icon.
						if (scrollIndex == 0) {
							iconName = teamData.dayTask.getIconName();
							if (isMainIcon && teamData.dayTask == DayTask.RACE) {
								RaceTrack raceTrackForDay = RaceTrackManager.getRaceTrack();
								grayOut = raceTrackForDay == null;
							}
						} else {
							if (hasEmployee) {
								int employeeIndex = scrollIndex-1;
								DayTask dayTask = teamData.dayTaskPerEmployee.get(employeeIndex);
								iconName = dayTask.getIconName();
							} else {
								iconName = DayTask.IDLE.getIconName();
							}
						}
						// The suffix is appended only when there is a base icon name, so a null
						// name is passed through unchanged.
						if (iconName != null) {
							if (isOutline1) {
								iconName += "-outline1";
							} else if (isOutline2) {
								iconName += "-outline2";
							}
						}
						// The sprite name is written to the layout data entity, and the sprite
						// sync system is run right away so the element's displayable is rebuilt
						// before its color is set.
						SpriteDisplayData data = world.getMapper(SpriteDisplayData.class).get(dataID);
						data.name = iconName;
						world.getSystem(SpriteDisplayLayoutSyncSystem.class).process(dataID);
						// Gray out the main icon when today's race has no track.
						if (isMainIcon) {
							// White is set explicitly when the icon is not grayed out, because the
							// displayable can be reused after an earlier grayed-out state.
							display.displayable.setColor(grayOut ? Color.GRAY : Color.WHITE);
						}
					}
				}
			};
			return true;
		}
	}

	/**
	 * Writes the task label for a row: the team's task on the musher row, the employee's task on
	 * employee rows, and an idle message on the resting row.
	 */
	private class TaskNameHardcodeBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {
		final int index;

		public TaskNameHardcodeBinding(int index) {
			this.index = index;
		}

		@Override
		public boolean act(World world, int dataID, int elementID) {
			EntityEdit edit = world.edit(elementID);

			final TeamRegimenScrollSystem.TeamRegimenScrollListener scrollListener = edit.create(TeamRegimenScrollSystem.TeamRegimenScrollListener.class);
			scrollListener.scrollOffset = index;

			scrollListener.action = new TeamRegimenScrollSystem.TeamRegimenScrollListener.ScrollAction() {
				@Override
				public void act(World world, int scrollIndex, TeamData teamData) {
					boolean isActive = isActiveRow(scrollIndex, teamData);
					boolean hasEmployee = hasEmployee(scrollIndex, teamData);
					boolean isIdleRow = isActive && !hasEmployee;
					if (isActive) {
						// Copying the color keeps later changes to the text's color from altering
						// the shared constant; only the resting row is drawn in the regimen gray.
						Color color = new Color(isIdleRow ? CommonColor.REGIMEN_GRAY.get() : Color.WHITE);
						String label;
						if (scrollIndex == 0) {
							label = teamData.dayTask.getDisplayString();
						} else {
							if (hasEmployee) {
								DayTask dayTask = teamData.dayTaskPerEmployee.get(scrollIndex-1);
								// An employee with no task yet is given TRAIN, and that choice is
								// stored back into the team data, so the saved task list changes
								// as a side effect of displaying it.
								if (dayTask == null) {
									dayTask = DayTask.TRAIN;
									teamData.dayTaskPerEmployee.set(scrollIndex-1, dayTask);
								}
								label = dayTask.getDisplayString();
							} else {
								label = GameStrings.get("regimen-team-assign-layout.idle-message");
							}
						}

						LooseTextButtonDisplay text = world.getMapper(TextButtonDisplayLayoutSyncSystem.TextButtonDisplayLayoutSync.class).get(elementID).buttonDisplay;
						// The label is written into the text-button display that the layout sync
						// created for this element.
						text.setString(label);
						text.setColor(color);
					}
					// Visibility is updated even for inactive rows, which hides the label past the
					// resting row.
					Display display = world.getMapper(Display.class).get(elementID);
					display.visible = isActive;
				}
			};
			return true;
		}
	}

	/**
	 * Writes the person line for a row: a with-you message on the musher row, a message with the
	 * employee's name on employee rows, and a resting message on the resting row.
	 */
	private class EmployeeNameHardcodeBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {
		final int index;

		public EmployeeNameHardcodeBinding(int index) {
			this.index = index;
		}

		@Override
		public boolean act(World world, int dataID, int elementID) {
			EntityEdit edit = world.edit(elementID);

			final TeamRegimenScrollSystem.TeamRegimenScrollListener scrollListener = edit.create(TeamRegimenScrollSystem.TeamRegimenScrollListener.class);
			scrollListener.scrollOffset = index;

			scrollListener.action = new TeamRegimenScrollSystem.TeamRegimenScrollListener.ScrollAction() {
				@Override
				public void act(World world, int scrollIndex, TeamData teamData) {
					boolean isActive = isActiveRow(scrollIndex, teamData);
					boolean hasEmployee = hasEmployee(scrollIndex, teamData);
					boolean isIdleRow = isActive && !hasEmployee;
					if (isActive) {
						Color color = new Color(isIdleRow ? CommonColor.REGIMEN_GRAY.get() : Color.WHITE);
						String label;
						if (scrollIndex == 0) {
							label = GameStrings.get("regimen-team-assign-layout.with-you-message");
						} else {
							if (hasEmployee) {
								int employeeNum = scrollIndex-1;
								// The employee's name is passed as the argument of the localized
								// message.
								label = GameStrings.get("regimen-team-assign-layout.with-employee-message", teamData.employees.get(employeeNum).getName());
							} else {
								label = GameStrings.get("regimen-team-assign-layout.resting-message");
							}
						}

						Text text = world.getMapper(TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class).get(elementID).text;
						text.setString(label);
						text.setColor(color);
					}
					Display display = world.getMapper(Display.class).get(elementID);
					display.visible = isActive;
				}
			};
			return true;
		}
	}

	/**
	 * Shows the musher-type icon on row 0 and each employee's icon on employee rows. The resting
	 * row and blank rows get a null displayable and are hidden.
	 */
	private class EmployeeIconHardcodeBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {
		final int index;

		public EmployeeIconHardcodeBinding(int index) {
			this.index = index;
		}

		@Override
		public boolean act(World world, int dataID, int elementID) {
			EntityEdit edit = world.edit(elementID);

			final TeamRegimenScrollSystem.TeamRegimenScrollListener scrollListener = edit.create(TeamRegimenScrollSystem.TeamRegimenScrollListener.class);
			scrollListener.scrollOffset = index;

			scrollListener.action = new TeamRegimenScrollSystem.TeamRegimenScrollListener.ScrollAction() {
				@Override
				public void act(World world, int scrollIndex, TeamData teamData) {
					boolean hasEmployee = hasEmployee(scrollIndex, teamData);
					Sprite employeeIcon = null;
					if (hasEmployee) {
						if (scrollIndex == 0) {
							employeeIcon = teamData.musherType.getEmployeeIcon();
						} else {
							employeeIcon = Employee.getEmployeeIcon(teamData.employees.get(scrollIndex-1));
						}
					}
					Display display = world.getMapper(Display.class).get(elementID);
					display.displayable = employeeIcon;
					display.visible = hasEmployee;
				}
			};
			return true;
		}
	}
	/**
	 * Turns a row's task area into a button that opens the choose-task pack. Hover, press and
	 * enable states are mirrored onto the row's label, error overlay and outline icons.
	 */
	private class TaskButtonHardcodeBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {
		final int index;
		final Element taskLabelElement;
		final Element iconOutline1Element;
		final Element iconOutline2Element;
		final Element errorOverlayElement;

		public TaskButtonHardcodeBinding(int index, Element taskLabelElement, Element iconOutline1Element, Element iconOutline2Element, Element errorOverlayElement) {
			this.index = index;
			this.taskLabelElement = taskLabelElement;
			this.iconOutline1Element = iconOutline1Element;
			this.iconOutline2Element = iconOutline2Element;
			this.errorOverlayElement = errorOverlayElement;
		}

		@Override
		public boolean act(World world, int dataID, int elementID) {
			EntityEdit edit = world.edit(elementID);
			final DataToElementLayoutSystem dataToElementLayoutSystem = world.getSystem(DataToElementLayoutSystem.class);

			Button button = world.getMapper(Button.class).get(elementID);
			button.action = new ButtonAction() {
				@Override
				public void act() {
					DogAssignConfigSystem system = world.getSystem(DogAssignConfigSystem.class);
					// In pre-race mode the index is shifted by one, so visible row 0 selects index
					// 1; the chosen index is stored before the choose-task pack is pushed on
					// button layer 1.
					system.setEmployeeIndex(TaskButtonHardcodeBinding.this.index + (preRaceMode ? 1 : 0) );
					new RegimenChooseTaskSupportPack().setButtonLayer(1).push(world);
				}
			};

			// The error overlay and task label elements must already carry text-button sync
			// components when this binding runs, since their displays are fetched once here.
			final LooseTextButtonDisplay errorButtonDisplay = LayoutSupportPack.getComponent(world, TextButtonDisplayLayoutSyncSystem.TextButtonDisplayLayoutSync.class, LayoutSupportPack.getElementIDForElement(world, errorOverlayElement)).buttonDisplay;
			final LooseTextButtonDisplay taskButtonDisplay = LayoutSupportPack.getComponent(world, TextButtonDisplayLayoutSyncSystem.TextButtonDisplayLayoutSync.class, LayoutSupportPack.getElementIDForElement(world, taskLabelElement)).buttonDisplay;

			// The adapter keeps its own down, hover and enabled flags, because the outline icons
			// are driven from these flags rather than from the button itself.
			IButtonDisplay buttonDisplay = new IButtonDisplay.ButtonDisplayAdapter() {
				boolean down;
				boolean hovered;
				boolean enabled = true;
				@Override
				public void setHover(boolean b) {
					// While disabled, hover is forced off, so neither the linked displays nor the
					// hover outline react to the pointer.
					if (!enabled) b = false;

					super.setHover(b);
					errorButtonDisplay.setHover(b);
					taskButtonDisplay.setHover(b);
					hovered = b;
					updateButtonDisplayState();
				}
				@Override
				public void setDown(boolean b) {
					super.setDown(b);
					errorButtonDisplay.setDown(b);
					taskButtonDisplay.setDown(b);
					down = b;
					updateButtonDisplayState();
				}
				@Override
				public void setEnabled(boolean b) {
					super.setEnabled(b);
					errorButtonDisplay.setEnabled(b);
					taskButtonDisplay.setEnabled(b);
					enabled = b;
				}
				@Override
				public void update(float delta) {
					super.update(delta);
					errorButtonDisplay.update(delta);
					taskButtonDisplay.update(delta);
				}

				// Element IDs are resolved through the data-to-element system on every state
				// change, not cached, and the outline alphas are reapplied each time.
				void updateButtonDisplayState() {
					int iconOutline1ElementID = dataToElementLayoutSystem.getElementIDByDataEntityID(dataToElementLayoutSystem.findDataIDByElementLabel(iconOutline1Element));
					int iconOutline2ElementID = dataToElementLayoutSystem.getElementIDByDataEntityID(dataToElementLayoutSystem.findDataIDByElementLabel(iconOutline2Element));
					ComponentMapper<Display> dMapper = world.getMapper(Display.class);
					Display outline1Display = dMapper.get(iconOutline1ElementID);
					Display outline2Display = dMapper.get(iconOutline2ElementID);
					// First outline indicates a down-click.
					outline1Display.visible = down;
					outline1Display.alpha = 0.5f;

					// Second outline indicates a hover.
					outline2Display.visible = hovered;
					outline2Display.alpha = .75f;
				}
			};
			// The display is attached before the button is linked.
			button.action.setDisplay(buttonDisplay);

			button.action.setButton(button);

			// On each scroll, the button is enabled only for rows that have a person.
			final TeamRegimenScrollSystem.TeamRegimenScrollListener scrollListener = edit.create(TeamRegimenScrollSystem.TeamRegimenScrollListener.class);
			scrollListener.scrollOffset = index;
			scrollListener.action = new TeamRegimenScrollSystem.TeamRegimenScrollListener.ScrollAction() {
				@Override
				public void act(World world, int scrollIndex, TeamData teamData) {
					boolean hasEmployee = hasEmployee(scrollIndex, teamData);
					boolean firstRow = scrollIndex == 0;
					Button button = world.getMapper(Button.class).get(elementID);
					button.action.setEnabled(hasEmployee);
					RaceTrack raceTrack = RaceTrackManager.getRaceTrack();
					// The musher row's task button is also disabled on race days whose track is a
					// qualifying race.
					if (firstRow && teamData.dayTask == DayTask.RACE && raceTrack != null && raceTrack.qualifying) {
						button.action.setEnabled(false);
					}
				}
			};

			return true;
		}
	}

	/**
	 * Wiggle-and-flash display for a dogs button that moves and tints every frame and slot
	 * background in its row together instead of a single sprite.
	 */
	public static class DogIconButtonDisplay extends WiggleButtonDisplay {
		final Button button;
		final Array<Display> displays;
		final Array<Quad> quads;

		public DogIconButtonDisplay(World world, Button button, LayoutHardcodeBindings.IElementLabel[] frames, LayoutHardcodeBindings.IElementLabel[] slots) {
			this.button = button;

			ComponentMapper<Display> dMapper = world.getMapper(Display.class);
			ComponentMapper<QuadDisplayLayoutSyncSystem.QuadDisplayLayoutSync> qdlsMapper = world.getMapper(QuadDisplayLayoutSyncSystem.QuadDisplayLayoutSync.class);
			DataToElementLayoutSystem dataToElementLayoutSystem = world.getSystem(DataToElementLayoutSystem.class);

			// Frame displays come first, followed by slot displays, and each frame also
			// contributes its quad for flashing; slot backgrounds are only pivoted, never tinted.
			displays = new Array<>(frames.length+slots.length);
			quads = new Array<>(frames.length);
			for (LayoutHardcodeBindings.IElementLabel dataLabel : frames) {
				int frameID = dataToElementLayoutSystem.getElementIDByDataEntityID(dataToElementLayoutSystem.findDataIDByElementLabel(dataLabel));
				displays.add(dMapper.get(frameID));
				quads.add(qdlsMapper.get(frameID).quad);
			}
			for (LayoutHardcodeBindings.IElementLabel slotLabel : slots) {
				int slotID = dataToElementLayoutSystem.getElementIDByDataEntityID(dataToElementLayoutSystem.findDataIDByElementLabel(slotLabel));
				displays.add(dMapper.get(slotID));
			}
			// The normal color is read from the first frame's quad, so at least one frame label is
			// required; libGDX Array.first throws on an empty array.
			setNormalColor(quads.first().getColor());
			setFlashColor(Color.LIGHT_GRAY);
		}

		@Override
		protected void setFlash(Color color) {
			// The flash color is applied only to the frame quads.
			for (Quad quad : quads) {
				quad.setColor(color);
			}
		}

		@Override
		protected void setPivot(int pivot) {
			// The same pivot is applied to every frame and slot display, so the whole row wiggles
			// as one.
			for (Display display : displays) {
				applyPivotToDisplay(pivot, display);
			}
		}
	}

	/**
	 * Makes a row's dog slots a button that opens the dog assignment pack for that row, enabled
	 * only on rows that have a person.
	 */
	private class DogsButtonHardcodeBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {
		private final int index;
		private final LayoutHardcodeBindings.IElementLabel[] frames;
		private final LayoutHardcodeBindings.IElementLabel[] slots;

		public DogsButtonHardcodeBinding(int index, LayoutHardcodeBindings.IElementLabel[] frames, LayoutHardcodeBindings.IElementLabel[] slots) {
			this.index = index;
			this.frames = frames;
			this.slots = slots;
		}

		@Override
		public boolean act(World world, int dataID, int elementID) {
			EntityEdit edit = world.edit(elementID);

			Button button = world.getMapper(Button.class).get(elementID);
			button.action = new ButtonAction() {
				@Override
				public void act() {
					DogAssignConfigSystem system = world.getSystem(DogAssignConfigSystem.class);
					// Like the task button, pre-race mode maps visible row 0 to index 1 before the
					// dog assignment pack is pushed on button layer 1.
					system.setEmployeeIndex(DogsButtonHardcodeBinding.this.index + (preRaceMode ? 1 : 0) );
					new RegimenDogAssignmentSupportPack().setButtonLayer(1).push(world);
				}
			};
			// The row's frame and slot labels are passed in so the display can wiggle and flash
			// all of them at once.
			button.action.setDisplay(new DogIconButtonDisplay(world, button, frames, slots));

			button.action.setButton(button);

			final TeamRegimenScrollSystem.TeamRegimenScrollListener scrollListener = edit.create(TeamRegimenScrollSystem.TeamRegimenScrollListener.class);
			scrollListener.scrollOffset = index;
			scrollListener.action = new TeamRegimenScrollSystem.TeamRegimenScrollListener.ScrollAction() {
				@Override
				public void act(World world, int scrollIndex, TeamData teamData) {
					// The resting row and blank rows disable the button, since hasEmployee is
					// false for them.
					boolean isActive = hasEmployee(scrollIndex, teamData);
					Button button = world.getMapper(Button.class).get(elementID);
					button.action.setEnabled(isActive);
				}
			};

			return true;
		}
	}
}
