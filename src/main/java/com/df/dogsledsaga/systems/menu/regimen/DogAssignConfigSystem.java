/*
 * Keeps a per-row cache of the dog assignment screen and tells listener entities when it changes.
 * Row 0 holds your own task and dogs, rows 1 to n hold each employee's, and one more row after
 * them holds active-lineup dogs that no row claims. Each frame, begin copies the team data into
 * the cache. Any setter that alters the cache calls invalidate, which stamps the current frame
 * counter. process then runs each listener whose stored stamp differs from that stamp.
 */
package com.df.dogsledsaga.systems.menu.regimen;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.systems.IteratingSystem;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.data.TeamDataUtils;
import com.df.dogsledsaga.enums.DayTask;
import com.df.dogsledsaga.managers.RaceTrackManager;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.utils.Objects;

@Wire
public class DogAssignConfigSystem extends IteratingSystem {
	ComponentMapper<DogAssignConfigListener> daclMapper;
	/**
	 * Selected row: 0 is your own row and k is employee k-1's, matching the indexes of the per-row
	 * arrays.
	 */
	int employeeIndex;
	/**
	 * Index of the first of five entries shown from the other-dogs list.
	 */
	int inactiveScrollOffset;
	RaceTrack raceTrack;
	
	int frameCount;
	/**
	 * Stamp of the latest invalidation; it is -1 until the first one, which matches each
	 * listener's starting value, so no listener acts before something changes.
	 */
	int lastValidFrameIndex = -1;
	TeamData teamData;
	/**
	 * Cached copies of each row's dog IDs, with the inactive row last; keeping copies lets
	 * updateArrays compare them against team data element by element.
	 */
	Array<IntArray> dogIdsPerRow;
	Array<DayTask> taskPerRow;
	IntArray slotsPerRow;
	/**
	 * Dogs outside the selected row: the inactive ones, followed by those of every other working
	 * row.
	 */
	IntArray otherDogs;
	/**
	 * Row each dog started in; only setupDogIDInitialMap fills it.
	 */
	IntIntMap dogIDInitialMap;
	
	public DogAssignConfigSystem() {
		super(Aspect.all(DogAssignConfigListener.class));
		
		// Read once here; when it is null, updateArrays leaves every cache untouched.
		teamData = SaveDataManager.get().getTeamData();
		dogIdsPerRow = new Array<IntArray>();
		taskPerRow = new Array<DayTask>();
		slotsPerRow = new IntArray();
		otherDogs = new IntArray();
		dogIDInitialMap = new IntIntMap();
	}
	
	@Override @SuppressWarnings("unchecked")
	protected void initialize() {
		super.initialize();
	}
	
	@Override
	protected void begin() {
		super.begin();
		
		// This increments before and after updateArrays, so its changes get a stamp of their own,
		// apart from changes made later in this frame's process calls or input and from the next
		// frame's updateArrays.
		frameCount++;
		
		updateArrays();
		frameCount++;
	}

	@Override
	protected void process(int id) {
		DogAssignConfigListener listener = daclMapper.get(id);
		// A listener acts only when the system's stamp has moved since its last action, so several
		// invalidations within one stamp lead to a single call.
		if (listener.lastValidFrameIndex != lastValidFrameIndex) {
			listener.action.act(this);
			
			listener.lastValidFrameIndex = lastValidFrameIndex;
		}
	}
	
	public void invalidate() {
		lastValidFrameIndex = frameCount;
	}
	
	public void reset() {
		// Listeners still holding -1 stay quiet, while those that have already acted differ from
		// -1 and run again on the next process; the initial-index map is left as it is.
		lastValidFrameIndex = -1;
		dogIdsPerRow.clear();
		taskPerRow.clear();
		slotsPerRow.clear();
		otherDogs.clear();
	}
	
	/** Does a deep equals check against the team data to detect changes in the rows. */
	public void updateArrays() {
		if (teamData != null) {
			TeamDataUtils.checkEmployeeExtras(teamData);

			// Row 0 takes the team's own task, then each employee's task follows in list order.
			setTask(0, teamData.dayTask);
			for (int i = 0; i < teamData.employees.size; i++) {
				setTask(i + 1, teamData.dayTaskPerEmployee.get(i));
			}
			
			boolean dogRowArrayChanged = false;
			// Covers row 0 and one row per employee; the inactive row is rebuilt separately below.
			for (int i = 0; i < teamData.employees.size + 1; i++) {
				boolean youRow = i == 0;
				// Every row here gets the employee form of the slot count, so only row 0 can get
				// the race team size.
				int slotCount = calculateSlotCount(true, youRow, teamData);
				setRowSlotCount(i, slotCount);

				IntArray dogIds;
				if (i == 0) {
					dogIds = teamData.dogsForTask;
				} else {
					dogIds = teamData.dogsForTaskPerEmployee.get(i-1);	
				}
				boolean changed = setRowDogIds(i, dogIds);
				// Once any row reports a change the flag stays set, so a change in an early row
				// still triggers the rebuild even when later rows match.
				if (changed || dogRowArrayChanged) {
					dogRowArrayChanged = true;
				}
			}
			
			// Inactive and other dogs depend on every row, so they are rebuilt only after all rows
			// are compared, and only when one of them changed.
			if (dogRowArrayChanged) {
				updateInactiveDogs();
				updateOtherDogs();
			}
		}
	}
	
	public TeamData getTeamData() {
		return teamData;
	}
	
	public int getEmployeeIndex() {
		return employeeIndex;
	}
	
	public void setEmployeeIndex(int employeeIndex) {
		// Changing the selected row changes which dogs count as other dogs, so both derived lists
		// are rebuilt before listeners are invalidated; setting the same index does nothing.
		if (employeeIndex != this.employeeIndex) {
			this.employeeIndex = employeeIndex;
			updateInactiveDogs();
			updateOtherDogs();
			
			invalidate();
		}
	}
	
	public DayTask getTask() {
		return getTask(getEmployeeIndex());
	}
	
	public DayTask getTask(int rowIndex) {
		return Range.check(rowIndex, 0, taskPerRow.size-1) ? taskPerRow.get(rowIndex) : null;
	}
	
	public void setTask(int rowIndex, DayTask task) {
		int taskRowCount = rowIndex + 1;
		if (taskPerRow.size < taskRowCount) {
			taskPerRow.ensureCapacity(taskRowCount - taskPerRow.size);
			taskPerRow.size = taskRowCount;
		}
		
		if (!Objects.equals(task, taskPerRow.get(rowIndex))) {
			taskPerRow.set(rowIndex, task);
			invalidate();
		}
	}
	
	public IntArray getDogIDsForRow() {
		return getDogIDsForRow(getEmployeeIndex());
	}
	
	public IntArray getDogIDsForRow(int rowIndex) {
		return Range.check(rowIndex, 0, dogIdsPerRow.size-1) ? dogIdsPerRow.get(rowIndex) : null;
	}
	
	/**
	 * Returns true when it created or rewrote the row's cached copy and false when the copy
	 * already matched. The caller's array is copied, never kept, so later edits to team data show
	 * up as differences on the next compare.
	 */
	public boolean setRowDogIds(int rowIndex, IntArray dogIds) {
		boolean result = true;
		int rowCount = rowIndex + 1;
		if (dogIdsPerRow.size < rowCount) {
			dogIdsPerRow.ensureCapacity(rowCount - dogIdsPerRow.size);
			dogIdsPerRow.size = rowCount;
		}
		
		IntArray currentDogIDs = dogIdsPerRow.get(rowIndex);
		if (Objects.equals(currentDogIDs, null)) {
			currentDogIDs = new IntArray(dogIds);
			dogIdsPerRow.set(rowIndex, currentDogIDs);
			invalidate();
		} else if (!Objects.equals(currentDogIDs, dogIds)) {
			currentDogIDs.clear();
			currentDogIDs.addAll(dogIds);
			invalidate();
		} else {
			result = false;
		}

		return result;
	}
	
	/**
	 * Rebuilds the row after the last employee row as the active-lineup dogs minus those found in
	 * any earlier row; with 10 lineup dogs, 4 in row 0 and 3 in row 1, it holds the remaining 3
	 * and gets 3 slots.
	 */
	public void updateInactiveDogs() {
		int rowIndex = teamData.employees.size + 1;
		int necessaryRows = rowIndex + 1;
		if (dogIdsPerRow.size < necessaryRows) {
			dogIdsPerRow.ensureCapacity(necessaryRows - dogIdsPerRow.size);
			dogIdsPerRow.size = necessaryRows;
		}
		IntArray inactiveDogs = dogIdsPerRow.get(rowIndex);
		
		if (Objects.equals(inactiveDogs, null)) {
			inactiveDogs = new IntArray();
			dogIdsPerRow.set(rowIndex, inactiveDogs);
			invalidate();
		}
		// Refilled in place, so an array obtained earlier from getInactiveDogs shows the new
		// contents.
		inactiveDogs.clear();
		inactiveDogs.addAll(teamData.activeDogLineup);
		for (int i = 0; i < teamData.activeDogLineup.size; i++) {
			int id = teamData.activeDogLineup.get(i);
			for (int j = 0; j < dogIdsPerRow.size-1; j++) {
				IntArray dogIDs = dogIdsPerRow.get(j);
				if (dogIDs.contains(id)) {
					inactiveDogs.removeValue(id);
					break;
				}
			}
		}
		
		if (slotsPerRow.size < necessaryRows) {
			slotsPerRow.ensureCapacity(necessaryRows - slotsPerRow.size);
			slotsPerRow.size = necessaryRows;
		}
		slotsPerRow.set(rowIndex, inactiveDogs.size);
	}
	
	/**
	 * Must run after updateInactiveDogs because it starts from the inactive row; the loop stops
	 * before that row so those dogs are not added twice.
	 */
	private void updateOtherDogs() {
		otherDogs.clear();
		otherDogs.addAll(getInactiveDogs());
		for (int i = 0; i < dogIdsPerRow.size-1; i++) {
			if (i != employeeIndex) {
				otherDogs.addAll(dogIdsPerRow.get(i));
			}
		}
		
		// Keeps a five-entry window in range: 8 other dogs allow offsets 0 to 3, and 5 or fewer
		// allow only 0.
		inactiveScrollOffset = Range.limit(inactiveScrollOffset, 0, Math.max(otherDogs.size - 5, 0));
	}
	
	public IntArray getInactiveDogs() {
		int rowIndex = teamData.employees.size + 1;
		return getDogIDsForRow(rowIndex);
	}
	
	public int getInactiveScrollOffset() {
		return inactiveScrollOffset;
	}

	public void setInactiveScrollOffset(int inactiveScrollOffset) {
		// Clamped the same way as in updateOtherDogs; a request that clamps to the current offset
		// changes nothing and sends no invalidation.
		int limit = Range.limit(inactiveScrollOffset, 0, Math.max(getOtherDogIDs().size - 5, 0));
		if (limit != this.inactiveScrollOffset) {
			this.inactiveScrollOffset = limit;
			invalidate();
		}
	}

	public int getSlotCount() {
		return getSlotCount(getEmployeeIndex());
	}
	
	public int getSlotCount(int rowIndex) {
		return Range.check(rowIndex, 0, slotsPerRow.size-1) 
			? slotsPerRow.get(rowIndex) : 0;
	}
	
	public void setRowSlotCount(int rowIndex, int slotCount) {
		int rowsNeeded = rowIndex + 1;
		if (slotsPerRow.size < rowsNeeded) {
			slotsPerRow.ensureCapacity(rowsNeeded - slotsPerRow.size);
			slotsPerRow.size = rowsNeeded;
		}
		
		int currentSlotCount = slotsPerRow.get(rowIndex);
		if (currentSlotCount != slotCount) {
			slotsPerRow.set(rowIndex, slotCount);
			invalidate();
		}
	}
	
	/**
	 * With an employee, the count is the league's upper team size, except for your own row on a
	 * race day, which takes the current track's team size, or 0 when no track is loaded.
	 */
	public static int calculateSlotCount(boolean hasEmployee, boolean isYou, TeamData teamData) {
		int count = teamData.currentLeague.getHiTeamSize();
		int raceTeamSize = 0;
		
		RaceTrack raceTrack = RaceTrackManager.getRaceTrack();
		if (raceTrack != null)
			raceTeamSize = raceTrack.teamSize;
		
		if (hasEmployee && isYou && teamData.dayTask == DayTask.RACE)
			count = raceTeamSize;
		
		// Without an employee, the slot count is the number of dogs not yet assigned to any task.
		if (!hasEmployee) {
			// For example, 12 dogs with 4 assigned to you and 2 and 3 to two employees leave 3
			// slots.
			count = teamData.dogDatas.size;
			count -= teamData.dogsForTask.size;
			
			TeamDataUtils.checkEmployeeExtras(teamData);
			for (int i = 0; i < teamData.employees.size; i++) {
				count -= teamData.dogsForTaskPerEmployee.get(i).size;
			}
		}
		
		return count;
	}
	
	/** Just a convenience method so you don't have to write the damn code. */
	public IntArray getDogIDsFromTeamData() {
		IntArray dogsForTask;
		int employeeIndex = getEmployeeIndex();
		// Returns the team data's own list rather than the cached copy, so edits to it change the
		// team data directly and are picked up by the next updateArrays compare.
		if (employeeIndex == 0)
			dogsForTask = getTeamData().dogsForTask;
		else
			dogsForTask = getTeamData().dogsForTaskPerEmployee.get(employeeIndex -  1);
		return dogsForTask;
	}

	public IntArray getOtherDogIDs() {
		return otherDogs;
	}
	
	public void setupDogIDInitialMap() {
		setupInitialDogAssignMap(dogIDInitialMap, getTeamData());
	}
	
	/**
	 * Records where each active-lineup dog started: 0 for your row, j+1 for the first employee
	 * list j that holds it, and -1 when no list does. Dogs outside the lineup get no entry.
	 */
	public static void setupInitialDogAssignMap(IntIntMap map, TeamData teamData) {
		map.clear();
		for (int i = 0; i < teamData.activeDogLineup.size; i++) {
			int dogID = teamData.activeDogLineup.get(i);
			if (!teamData.dogsForTask.contains(dogID)) {
				boolean found = false;
				for (int j = 0; j < teamData.dogsForTaskPerEmployee.size; j++) {
					if (teamData.dogsForTaskPerEmployee.get(j).contains(dogID)) {
						found = true;
						map.put(dogID, j+1);
						break;
					}
				}
				
				if (!found) {
					map.put(dogID, -1);
				}
			} else {
				map.put(dogID, 0);
			}
		}
	}
	
	public int getDogInitialIndex(int dogID) {
		// Dogs with no entry also give -1, so before setupDogIDInitialMap runs, every dog reads as
		// unassigned.
		return dogIDInitialMap.get(dogID, -1);
	}
	
	public static class DogAssignConfigListener extends Component {
		public Action action;
		
		/**
		 * A new listener acts on the next process unless the system's stamp is still -1.
		 */
		public int lastValidFrameIndex = -1;
		
		public abstract static class Action {
			public abstract void act(DogAssignConfigSystem configSystem);
		}
	}
}
