/*
 * Component for one draggable dog box on the pre-race screen, with a nested overseer holding data
 * shared across all boxes: the grabbed box, hover and incapacitated counts, lineup mode, and the
 * dog swap order. The overseer builds its initial assignment map and swap array from the saved
 * team data.
 */
package com.df.dogsledsaga.c.menu.prerace;

import com.artemis.Component;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.ui.Cursor;
import com.df.dogsledsaga.data.TeamDataUtils;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.systems.menu.regimen.DogAssignConfigSystem;

public class DogBox extends Component {
	public boolean hide;
	public int orderIndex;
	public boolean grabbed;
	public boolean hovered;
	public boolean incapacitated;
	public boolean inLineup = true;
	public int linePos;
	public DogData dogData;
	public Cursor.ICursorState cursorState;
	public IntArray attachedEntitiesIDs = new IntArray();

	public static class DogBoxOverseer {
		public boolean dropDogBox;
		public int hoveredDogBoxCount;
		public int incapCount;
		public int buttonInputHoveredDogIndex;
		public DogBox grabbedDogBox;

		public boolean lineupMode = true;
		public IntIntMap initialDogAssignMap = new IntIntMap();
		public IntArray swapDogIdArray = new IntArray();
		public int offDutySwapStep;

		public void setupInitialDogAssignMap() {
			TeamData teamData = SaveDataManager.get().getTeamData();
			DogAssignConfigSystem.setupInitialDogAssignMap(initialDogAssignMap, teamData);
		}

		/**
		 * Rebuilds the swap order from the active lineup, drops every dog assigned to a task, then
		 * appends each employee's task dogs in employee order. Example: lineup [1,2,3],
		 * dogsForTask [2] and employee 0 holding [2] give [1,3] and then [1,3,2].
		 */
		public void setupSwapArray() {
			TeamData teamData = SaveDataManager.get().getTeamData();
			swapDogIdArray.clear();
			swapDogIdArray.addAll(teamData.activeDogLineup);

			// remove the dogs assigned to tasks
			for (int i = 0; i < teamData.dogsForTask.size; i++) {
				int dogID = teamData.dogsForTask.get(i);
				// removeValue drops only the first match, so the loop repeats until no copy of the
				// dog is left.
				while (swapDogIdArray.contains(dogID)) {
					swapDogIdArray.removeValue(dogID);
				}
			}

			// move each employee's task dogs to the end
			TeamDataUtils.checkEmployeeExtras(teamData);
			for (int i = 0; i < teamData.employees.size; i++) {
				IntArray employeeDogIDs = teamData.dogsForTaskPerEmployee.get(i);
				for (int j = 0; j < employeeDogIDs.size; j++) {
					int dogID = employeeDogIDs.get(j);
					// Remove-then-add moves a dog already in the array to the end instead of
					// listing it twice.
					swapDogIdArray.removeValue(dogID);
					swapDogIdArray.add(dogID);
				}
			}
		}
	}
}
