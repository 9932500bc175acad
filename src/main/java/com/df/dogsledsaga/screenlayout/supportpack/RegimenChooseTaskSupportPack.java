/*
 * Binds the task-choice screen to save data and to whoever is selected in DogAssignConfigSystem.
 * Employee index 0 means the player, and any other index k means entry k-1 of the team's
 * employees. The race, care and train buttons each record a day task for that person and then call
 * goBack. The employee icon, name and perks elements show the same person. When noRaceAllowed is
 * set, goBack does nothing while the player's day task is RACE, and clear saves team data before
 * the base class clears.
 */
package com.df.dogsledsaga.screenlayout.supportpack;

import com.artemis.ComponentMapper;
import com.artemis.World;
import com.badlogic.gdx.graphics.Color;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.data.Employee;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.DayTask;
import com.df.dogsledsaga.managers.RaceTrackManager;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScheduleManager;
import com.df.dogsledsaga.screenlayout.LayoutHardcodeBindings;
import com.df.dogsledsaga.screenlayout.datacomponents.SpriteDisplayData;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.DataToElementLayoutSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.SpriteDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem;
import com.df.dogsledsaga.systems.menu.regimen.DogAssignConfigSystem;
import com.df.dogsledsaga.uiactions.ButtonAction;
import com.df.dogsledsaga.utils.Objects;

public class RegimenChooseTaskSupportPack extends LayoutSupportPack {

	/**
	 * When true, goBack returns without calling the base goBack for as long as the player's
	 * dayTask equals RACE.
	 */
	private boolean noRaceAllowed;

	public void setNoRaceAllowed(boolean noRaceAllowed) {
		this.noRaceAllowed = noRaceAllowed;
	}

	@Override
	public LayoutHardcodeBindings.IElementLabel[] getElementLabels() {
		return Element.values();
	}

	@Override
	public String getLayoutFileName() {
		return "regimen-choose-task";
	}

	@Override
	public LayoutHardcodeBindings createHardcodeBindings() {
		LayoutHardcodeBindings bindings = new LayoutHardcodeBindings();

		// Buttons
		{
			// Racing is only offered to the player (index 0), and only when the race schedule has
			// a track for teamData.daysActive. A null track disables the button, and employees can
			// never pick it.
			bindings.addAction(Element.race_button, new TaskButtonHardcodeBinding("race", DayTask.RACE, this) {
				@Override
				protected boolean isTaskEnabled(final World world) {
					final TeamData teamData = SaveDataManager.get().getTeamData();
					boolean            isYou    = world.getSystem(DogAssignConfigSystem.class).getEmployeeIndex() == 0;
					RaceTrack          ride     = ScheduleManager.getRaceSchedule(teamData).getRaceTrackForDay(teamData.daysActive);
					return isYou && ride != null;
				}
			});
			bindings.addAction(Element.care_button, new TaskButtonHardcodeBinding("care", DayTask.REST, this));
			bindings.addAction(Element.train_button, new TaskButtonHardcodeBinding("train", DayTask.TRAIN, this));
		}

		// Employee
		{
			bindings.addAction(Element.employee_icon, new LayoutHardcodeBindings.ElementHardcodeBinding() {
				@Override
				public boolean act(final World world, final int dataID, int elementID) {
					SpriteDisplayData spriteDisplayData = world.getMapper(SpriteDisplayData.class).get(dataID);
					// The sprite sheet name is set here so the index below selects a frame within
					// it.
					spriteDisplayData.name = "employee-icons";
					TeamData teamData = SaveDataManager.get().getTeamData();
					int      empIx    = world.getSystem(DogAssignConfigSystem.class).getEmployeeIndex();
					boolean  isYou    = empIx == 0;
					// The player's icon comes from the musher type, and an employee's from its
					// list entry. For example, index 2 reads employees.get(1).
					spriteDisplayData.index = isYou
						? teamData.musherType.getEmployeeIconIndex()
						: Employee.getEmployeeIconIndex(teamData.employees.get(empIx - 1));
					// Runs the sync for this one data entity right away, so the element shows the
					// new name and index without waiting for the system's own pass.
					world.getSystem(SpriteDisplayLayoutSyncSystem.class).process(dataID);
					return true;
				}
			});
			bindings.addAction(Element.employee_name, new LayoutHardcodeBindings.ElementHardcodeBinding() {
				@Override
				public boolean act(World world, int dataID, int elementID) {
					// The text is looked up by elementID, unlike the icon, whose data is read by
					// dataID.
					Text text = world.getMapper(TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class).get(elementID).text;
					int  empIx = world.getSystem(DogAssignConfigSystem.class).getEmployeeIndex();
					boolean isYou = empIx == 0;
					text.setString(
						isYou
							? "You"
							: SaveDataManager.get().getTeamData().employees.get(empIx - 1).getName()
					);
					return true;
				}
			});
			bindings.addAction(Element.employee_perks, new LayoutHardcodeBindings.ElementHardcodeBinding() {
				@Override
				public boolean act(World world, int dataID, int elementID) {
					Text text = world.getMapper(TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class).get(elementID).text;
					int  empIx = world.getSystem(DogAssignConfigSystem.class).getEmployeeIndex();
					boolean isYou = empIx == 0;
					text.setString(
						isYou
							? "None"
							: Employee.getPerksString(SaveDataManager.get().getTeamData().employees.get(empIx - 1))
					);
					// Perks text is set to the gray regimen color whether it shows an employee's
					// perks or "None".
					text.setColor(CommonColor.REGIMEN_GRAY.get());
					return true;
				}
			});
		}

		// Catch Back
		{
			bindings.addAction(Element.back_button, new LayoutHardcodeBindings.BackButtonHardcodeBinding(this));
		}

		return bindings;
	}

	@Override
	public void goBack(World world) {
		// Objects.equals keeps the check from failing when dayTask is still null.
		if (noRaceAllowed && Objects.equals(SaveDataManager.get().getTeamData().dayTask, DayTask.RACE))
			return;
		super.goBack(world);
	}

	@Override
	public void clear(World world) {
		// Saves first, so the chosen tasks persist before the base class clears the screen.
		SaveDataManager.get().saveTeamData();
		super.clear(world);
	}

	/**
	 * Wires one task button. The prefix names sibling elements "<prefix>-icon", "-title",
	 * "-description", "-icon-outline1" and "-icon-outline2", which are found through
	 * DataToElementLayoutSystem. Subclasses override isTaskEnabled to gray the button out.
	 */
	public static class TaskButtonHardcodeBinding extends LayoutHardcodeBindings.ElementHardcodeBinding {

		/* Fields */
		protected       String           prefix;
		private final   DayTask          task;
		private final   LayoutSupportPack supportPack;

		/* Constructor */
		public TaskButtonHardcodeBinding(String prefix, DayTask task, LayoutSupportPack supportPack) {
			this.prefix = prefix;
			this.task = task;
			this.supportPack = supportPack;
		}

		@Override
		public boolean act(final World world, final int dataID, final int elementID) {
			ComponentMapper<Display>        dMapper             = world.getMapper(Display.class);
			// The button element's own Display is hidden, so its visible state comes from the
			// sibling icon, text and outline elements.
			dMapper.get(elementID).visible = false;
			Button                          button              = world.getMapper(Button.class).get(elementID);
			DataToElementLayoutSystem dataToElementLayoutSystem   = world.getSystem(DataToElementLayoutSystem.class);
			button.action = new ButtonAction() {
				@Override
				public void act() {
					chooseTask(world, supportPack);
				}

				@Override
				public void setHovered(boolean hovered) {
					super.setHovered(hovered);
					// Hovering shows outline2 at 0.75 alpha, and pressing shows outline1 at 0.5
					// alpha. The two can be visible at once.
					final int outlineElementID = getElementIDBySuffix("-icon-outline2", dataToElementLayoutSystem);
					final Display display = dMapper.get(outlineElementID);
					display.visible = hovered;
					display.alpha = 0.75f;
				}

				@Override
				public void setDown(boolean down) {
					super.setDown(down);
					final int outlineElementID = getElementIDBySuffix("-icon-outline1", dataToElementLayoutSystem);
					final Display display = dMapper.get(outlineElementID);
					display.visible = down;
					display.alpha = 0.5f;
				}
			};
			// Calling setDown(false) and setHovered(false) right after attaching sets both
			// outlines to hidden and gives them their alpha before any input.
			button.action.setButton(button);
			button.action.setDown(false);
			button.action.setHovered(false);
			// A disabled task gets a disabled action and gray icon, title and description. An
			// enabled one is left with the layout's own colors.
			if (!isTaskEnabled(world)) {
				button.action.setEnabled(false);
				dMapper.get(getElementIDBySuffix("-icon", dataToElementLayoutSystem)).displayable.setColor(Color.GRAY);
				dMapper.get(getElementIDBySuffix("-title", dataToElementLayoutSystem)).displayable.setColor(Color.GRAY);
				dMapper.get(getElementIDBySuffix("-description", dataToElementLayoutSystem)).displayable.setColor(Color.GRAY);
			}
			return true;
		}

		protected void chooseTask(World world, LayoutSupportPack supportPack) {
			int empIx = world.getSystem(DogAssignConfigSystem.class).getEmployeeIndex();
			boolean isYou = empIx == 0;

			TeamData teamData = SaveDataManager.get().getTeamData();
			if (isYou) {
				teamData.dayTask = task;
				// A race cuts the dogsForTask count to the track's teamSize. For example, 8 dogs
				// on a 6-dog track leaves 6, while 4 dogs stay at 4. A null track leaves the count
				// alone.
				if (task == DayTask.RACE) {
					RaceTrack ride = RaceTrackManager.getRaceTrack();
					if (ride != null) teamData.dogsForTask.size = Math.min(ride.teamSize, teamData.dogsForTask.size);
				}
			}
			else
				teamData.dayTaskPerEmployee.set(empIx - 1, task);
			// Leaving goes through the pack's goBack, so an override such as the noRaceAllowed
			// check still applies after a choice.
			supportPack.goBack(world);
		}

		protected boolean isTaskEnabled(World world) {
			return true;
		}

		/**
		 * Maps a label to an element in two steps, from label to data entity ID and then to
		 * element ID. For example, prefix "race" with "-icon" looks up "race-icon".
		 */
		private int getElementIDBySuffix(String suffix, DataToElementLayoutSystem dataToElementLayoutSystem) {
			return dataToElementLayoutSystem.getElementIDByDataEntityID(
				dataToElementLayoutSystem.findDataIDByElementLabel(prefix + suffix)
			);
		}
	}

	/**
	 * The labels that this pack reports through getElementLabels.
	 */
	private enum Element implements LayoutHardcodeBindings.IElementLabel {
		  bg,
		  back_button,
		  train_button,   train_description,   train_title,   train_icon_outline2,   train_icon_outline1,   train_icon,
		  care_button,    care_description,    care_title,    care_icon_outline2,    care_icon_outline1,    care_icon,
		  race_button,    race_description,    race_title,    race_icon_outline2,    race_icon_outline1,    race_icon,
		  middle_divider,
		  employee_perks, employee_perks_header,
		  employee_box,   employee_icon,       employee_name,
		  choose_task_header,;
	}
}
