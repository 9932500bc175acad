/*
 * Day activities with localised display names and atlas icon sprites. The display strings are read
 * from GameStrings once, when the enum initialises. The static helpers read a TeamData to work out
 * which task, and which employee, a given dog is on. A team-wide assignment takes precedence over
 * per-employee ones.
 */
package com.df.dogsledsaga.enums;

import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.Employee;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.managers.GameStrings;

import java.util.Locale;

public enum DayTask {

	REST(GameStrings.get("day-task.rest-display-name")),
	TRAIN(GameStrings.get("day-task.train-display-name")),
	RACE(GameStrings.get("day-task.race-display-name")),
	IDLE(GameStrings.get("day-task.idle-display-name")),
	;

	final String displayString;

	DayTask(String displayString) {
		this.displayString = displayString;
	}

	public Sprite getIcon() {
		return TextureAtlasManager.get().createSprite(getIconName());
	}

	public String getDisplayString() {
		return displayString;
	}

	public String getIconName() {
		// TRAIN gives "day-task-icon-train"; Locale.US keeps the lowercasing the same under any
		// default locale.
		return "day-task-icon-" + toString().toLowerCase(Locale.US);
	}

	/**
	 * Dogs in the team-wide dogsForTask set get teamData.dayTask. Otherwise the first per-employee
	 * list holding the dog wins, and its index picks the task from dayTaskPerEmployee, so the two
	 * lists must line up. A dog in no list is IDLE.
	 */
	public static DayTask getForDog(TeamData teamData, int dogID) {
		if (!teamData.dogsForTask.contains(dogID)) {
			for (int i = 0; i < teamData.dogsForTaskPerEmployee.size; i++) {
				if (teamData.dogsForTaskPerEmployee.get(i).contains(dogID)) {
					return teamData.dayTaskPerEmployee.get(i);
				}
			}
			return IDLE;
		} else {
			return teamData.dayTask;
		}
	}
	
	/**
	 * Same search as getForDog, but the matching index reads employees instead. The result is null
	 * both for dogs on the team-wide task and for dogs with no assignment.
	 */
	public static Employee getEmployeeForDog(TeamData teamData, int dogID) {
		if (!teamData.dogsForTask.contains(dogID)) {
			for (int i = 0; i < teamData.dogsForTaskPerEmployee.size; i++) {
				if (teamData.dogsForTaskPerEmployee.get(i).contains(dogID)) {
					return teamData.employees.get(i);
				}
			}
			return null;
		} else {
			return null;
		}
	}
	
}
