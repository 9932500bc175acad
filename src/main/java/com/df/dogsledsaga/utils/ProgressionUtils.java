/*
 * Applies the daily and pre-race rules to a TeamData. preRaceProcessing trims the dogs assigned to
 * the day's task to the track's team size, then rolls for a rival. advanceDay advances the hire
 * roster, updates each dog's fatigue, skill, happiness and rapports from its task and its
 * employee's perk, counts down kennel construction, runs breeding, story, notification and journal
 * updates, clears the current race track and extends the schedule. Saving and the snapshot come
 * last so they capture every change made that day.
 */
package com.df.dogsledsaga.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.IntArray;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.data.Employee;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.data.StoryJournalEntry;
import com.df.dogsledsaga.data.TeamDataUtils;
import com.df.dogsledsaga.enums.DayTask;
import com.df.dogsledsaga.enums.dogfields.dynamics.HappinessLevel;
import com.df.dogsledsaga.journal.JournalUtils;
import com.df.dogsledsaga.managers.RaceTrackManager;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScheduleManager;
import com.df.dogsledsaga.managers.TeamDataSnapshotManager;

public class ProgressionUtils {

	public static void preRaceProcessing(TeamData teamData, RaceTrack raceTrack) {
		IntArray dogsForTask = teamData.dogsForTask;
		// ensureCapacity asks for additional room, so only the shortfall below teamSize is
		// requested; size is then cut to teamSize. With teamSize 6 and 8 dogs assigned, nothing is
		// reserved and the last 2 entries drop; with 4 assigned, size stays 4.
		dogsForTask.ensureCapacity(Math.max(0, raceTrack.teamSize - dogsForTask.size));
		dogsForTask.size = Math.min(raceTrack.teamSize, dogsForTask.size);
		decideRivalPresence(teamData, raceTrack);
	}

	public static void decideRivalPresence(TeamData teamData, RaceTrack raceTrack) {
		// Once the rival employee entry is in the journal no roll happens; rival is only ever set
		// to true here, never cleared, so a flag already on the track stays.
		if (!StoryJournalEntry.RIVAL_EMPLOYEE_UNLOCK.isInJournal(teamData)) {
			// threshold drops from 1 to .5 as the days since the last rival race go from 7 to 40
			float thresh = Range.toRange(Range.clamp(Range.toScale(teamData.daysSinceRivalRace, 7f, 40f)), 1f, .5f);
			if (DogSledSaga.isDebugAllowed()) {
				Gdx.app.debug("ProgressionUtils", "rival roll " + StringUtils.singleDecimalFloat(raceTrack.rivalRoll) + ",  thresh " + StringUtils.singleDecimalFloat(thresh));
			}
			if (raceTrack.rivalRoll > thresh) {
				raceTrack.rival = true;
			}
		}
	}

	public static void advanceDay(TeamData teamData) {
		RosterUtils.advanceDay();
		IntArray dogsForTask = teamData.dogsForTask;
		// Reads the current race track's team size on race days, so this must run before the track
		// is cleared with setRaceTrack(null) below.
		dogsForTask.size = Math.min(dogsForTask.size, teamData.dayTask == DayTask.RACE ? RaceTrackManager.getRaceTrack().teamSize : teamData.currentLeague.getHiTeamSize());
		teamData.daysActive++;
		teamData.daysSinceRivalRace++;
		for (int i = 0; i < teamData.dogDatas.size; i++) {
			DogData dogData = teamData.dogDatas.get(i);
			int daysSinceRaced = DogDataUtils.getDaysSinceLastRace(dogData, teamData);
			DayTask dayTask = DayTask.getForDog(teamData, dogData.id);
			Employee employee = DayTask.getEmployeeForDog(teamData, dogData.id);
			Employee.EmployeePerk employeePerk = employee == null ? Employee.EmployeePerk.NONE : employee.perk;
			if (daysSinceRaced == 0) {
				// this dog raced today, so make sure their pts are zero so they don't
				// remove stacks next day
				dogData.fatigueRemovalPts = 0;
			} else if (dayTask == DayTask.REST || dayTask == DayTask.IDLE) {
				// The old total lets the checks below tell whether today's points crossed a
				// multiple of 2 or 8.
				int prevRemovalPts = dogData.fatigueRemovalPts;
				// Idling earns 1 point; resting earns 2, 3 with CARETAKING_1, 4 with CARETAKING_2
				// or EXPERT.
				if (dayTask == DayTask.IDLE) {
					dogData.fatigueRemovalPts += 1;
				} else {
					if (employeePerk == Employee.EmployeePerk.CARETAKING_2 || employeePerk == Employee.EmployeePerk.EXPERT) {
						dogData.fatigueRemovalPts += 4;
					} else if (employeePerk == Employee.EmployeePerk.CARETAKING_1) {
						dogData.fatigueRemovalPts += 3;
					} else {
						dogData.fatigueRemovalPts += 2;
					}
				}
				// every 2 accumulated pts remove a stack of light fatigue,
				// every 8 pts a stack of deep fatigue
				if (dogData.lightFatigue > 0) {
					int ptsNeeded = 2;
					// At most one stack of each kind comes off per day. For example 6 points plus
					// 3 from CARETAKING_1 make 9: 9/2 = 4 beats 6/2 = 3, so one light stack goes,
					// and 9/8 = 1 beats 6/8 = 0, so one deep stack goes too.
					if (dogData.fatigueRemovalPts / ptsNeeded > prevRemovalPts / ptsNeeded) {
						dogData.lightFatigue--;
					}
				}
				if (dogData.deepFatigue > 0) {
					int ptsNeeded = 8;
					if (dogData.fatigueRemovalPts / ptsNeeded > prevRemovalPts / ptsNeeded) {
						dogData.deepFatigue--;
					}
				}
				// Points accrue even when a fatigue kind is already zero; the total is then
				// reduced by Range.mod against 8, the deep-fatigue step.
				dogData.fatigueRemovalPts = Range.mod(dogData.fatigueRemovalPts, 8);
			}
			// Recomputed for every dog each day, whatever its task.
			dogData.fatigueCap = DogDataUtils.getFatigueCap(dogData.fatigueCapExp);
			int skillDelta = 0;
			// Training adds 1, 2 with TRAINING_1, 3 with TRAINING_2 or EXPERT; a race day leaves
			// skill unchanged and any other task costs 1.
			if (dayTask == DayTask.TRAIN) {
				if (employeePerk == Employee.EmployeePerk.TRAINING_2 || employeePerk == Employee.EmployeePerk.EXPERT) {
					skillDelta += 3;
				} else if (employeePerk == Employee.EmployeePerk.TRAINING_1) {
					skillDelta += 2;
				} else {
					skillDelta += 1;
				}
			} else if (dayTask != DayTask.RACE) {
				skillDelta -= 1;
			}
			DogDataUtils.applySkillDelta(dogData, skillDelta);
			dogData.daysSinceFav++;
			
			dogData.happiness = HappinessLevel.getHappinessLevel(dogData).getValue();
			for (DogData.Rapport rapport : dogData.rapports) {
				// Checked before daysApart is incremented, so it fires on each day a rapport
				// starts at 30, 60, 90 and so on; signum moves the value 6 toward zero, so 10
				// becomes 4, -10 becomes -4 and 0 stays 0.
				if (rapport.daysApart > 0 && (rapport.daysApart % 30 == 0)) {
					rapport.value -= 6 * Math.signum(rapport.value);
				}
				rapport.daysApart++;
			}
		}
		TeamDataUtils.sortActiveDogLineupByDogsForTask(teamData);
		// The countdown only runs while positive, so the 2 slots are added once, on the day it
		// reaches 0.
		if (teamData.kennelExpansionConstructionDays > 0) {
			teamData.kennelExpansionConstructionDays--;
			if (teamData.kennelExpansionConstructionDays <= 0) {
				teamData.kennelSlots += 2;
			}
		}
		BreedingUtils.processBreedingTasks(teamData);
		BreedingUtils.processPuppies(teamData);
		StoryJournalEntry.checkTriggers(teamData);
		Notification.checkNotifications(teamData);
		JournalUtils.updateJournal(teamData);
		RaceTrackManager.setRaceTrack(null);
		ScheduleManager.getRaceSchedule(teamData).ensureDayRange(teamData);
		SaveDataManager.get().saveTeamData();
		TeamDataSnapshotManager.get().addTeamDataSnapshot(teamData);
	}



}
