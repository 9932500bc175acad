package com.df.dogsledsaga;

import com.badlogic.gdx.Input;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.data.TeamDataUtils;
import com.df.dogsledsaga.enums.MusherType;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.SaveDataManager;

/**
 * A career that has done its intro, set up the way the game leaves it: a musher, three dogs, the
 * opening and tutorial notifications cleared, saved through SaveDataManager. The tests of the
 * kennel's jobs start from it and enter the kennel through the title and the main menu.
 */
class KennelCareer {
	static TeamData team() {
		return SaveDataManager.get().getTeamData();
	}

	/** A fresh career at the kennel; the harness must be on the title screen. */
	static TeamData create(GameHarness h) {
		TeamData teamData = SaveDataManager.get().loadTeamData(TeamData.Type.CAREER, true);
		teamData.musherType = MusherType.values()[0];
		TeamDataUtils.fillTeamWithRandomDogs(teamData);
		Notification.OPENING_CINE.clear(teamData, false);
		Notification.TUTORIAL.clear(teamData, false);
		Notification.PRE_RACE_REORDER_TUTORIAL.clear(teamData, false);
		// Past its first race, so a reload keeps the tutorials cleared; the opening story is read.
		teamData.raceCount = 1;
		teamData.storyJournalQueue.clear();
		SaveDataManager.get().saveTeamData(true);
		return teamData;
	}

	/** Title → main menu → Start, then waits for the kennel. */
	static void enter(GameHarness h) {
		h.waitFor(ScreenList.TITLE_SCREEN, 60);
		h.frames(300);
		h.key(Input.Keys.SPACE);
		h.waitFor(ScreenList.MAIN_MENU, 300);
		h.frames(60);
		h.key(Input.Keys.SPACE);
		h.waitFor(ScreenList.KENNEL, 600);
		h.frames(120);
	}

	static com.artemis.World world() {
		return ((com.df.dogsledsaga.screens.abstracts.RenderableScreen) com.df.dogsledsaga.managers.ScreenManager.getInstance().getCurrentScreenInstance()).getWorld();
	}

	/** The layout pack on top of the current screen's stack, or null. */
	static com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack top() {
		com.artemis.World w = world();
		com.df.dogsledsaga.screenlayout.systems.LayoutStackManagerSystem s = w.getSystem(com.df.dogsledsaga.screenlayout.systems.LayoutStackManagerSystem.class);
		return s == null || s.size() == 0 ? null : s.peek();
	}

	/** Advances days the way the regimen's Go does, with the dogs resting. */
	static void advanceDays(TeamData teamData, int days) {
		teamData.dayTask = com.df.dogsledsaga.enums.DayTask.REST;
		for (int i = 0; i < days; i++) com.df.dogsledsaga.utils.ProgressionUtils.advanceDay(teamData);
		teamData.storyJournalQueue.clear();
	}

	/** Pushes a kennel pack the way the quick errands do, on button layer 1. */
	static void push(GameHarness h, com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack pack) {
		pack.setButtonLayer(1).push(world());
		h.frames(30);
	}
}
