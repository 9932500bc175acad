package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.Employee;
import com.df.dogsledsaga.enums.DayTask;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screenlayout.supportpack.RegimenTeamAssignmentSupportPack;
import com.df.dogsledsaga.utils.ProgressionUtils;

import org.junit.Test;

public class KennelRegimenTest {
	/** Kennel → Regimen (by the arrow keys) → the musher's task → Train → Go: the day advances, the dogs train, it saves. */
	@Test public void trainDayThroughRegimen() {
		GameHarness h = KennelSetup.toKennel(0);
		TeamData td = SaveDataManager.get().getTeamData();
		int[] skill = new int[td.dogDatas.size];
		for (int i = 0; i < skill.length; i++) skill[i] = td.dogDatas.get(i).skillPoints;
		// Keys from the first dog: Up to the first event, Up to Errands, Right to Regimen.
		h.key(Input.Keys.UP);
		h.key(Input.Keys.UP);
		h.key(Input.Keys.RIGHT);
		h.key(Input.Keys.SPACE);
		h.frames(60);
		assertTrue(KennelSetup.top() instanceof RegimenTeamAssignmentSupportPack);
		h.click(90, 200); // row 1 task
		h.frames(60);
		h.click(80, 160); // Train
		h.frames(60);
		assertEquals(DayTask.TRAIN, td.dayTask);
		h.click(380, 22); // Go
		h.frames(300);
		assertEquals(ScreenList.KENNEL, h.waitFor(ScreenList.KENNEL, 300));
		td = SaveDataManager.get().getTeamData();
		assertEquals(1, td.daysActive);
		for (int i = 0; i < skill.length; i++) {
			if (td.dogsForTask.contains(td.dogDatas.get(i).id)) assertEquals(skill[i] + 1, td.dogDatas.get(i).skillPoints);
		}
		assertTrue(KennelSetup.saved(h, "\"daysActive\": 1"));
		h.dispose();
	}

	/** advanceDay per task: the musher's REST takes a light fatigue stack off, an idle dog only gathers a point, a TRAINING_2 employee's dog gains 3 skill points. */
	@Test public void advanceDayEffectsPerTask() {
		GameHarness h = new GameHarness();
		h.waitFor(ScreenList.TITLE_SCREEN, 30);
		TeamData td = KennelSetup.newCareer(0);
		DogData rest = td.dogDatas.get(0), idle = td.dogDatas.get(1), train = td.dogDatas.get(2);
		for (DogData d : td.dogDatas) {
			d.lightFatigue = 2;
			d.fatigueRemovalPts = 0;
			d.skillPoints = 0;
		}
		td.dayTask = DayTask.REST;
		td.dogsForTask.clear();
		td.dogsForTask.add(rest.id);
		Employee trainer = new Employee();
		trainer.perk = Employee.EmployeePerk.TRAINING_2;
		td.employees.add(trainer);
		td.dayTaskPerEmployee.add(DayTask.TRAIN);
		td.dogsForTaskPerEmployee.add(new com.badlogic.gdx.utils.IntArray(new int[] {train.id}));
		ProgressionUtils.advanceDay(td);
		assertEquals(1, td.daysActive);
		assertEquals(1, rest.lightFatigue);
		assertEquals(2, idle.lightFatigue);
		assertEquals(1, idle.fatigueRemovalPts);
		assertEquals(3, train.skillPoints);
		assertEquals(0, idle.skillPoints);
		h.dispose();
	}
}
