package com.df.dogsledsaga;

import com.artemis.World;
import com.artemis.managers.GroupManager;
import com.badlogic.gdx.Input;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.data.TeamDataUtils;
import com.df.dogsledsaga.enums.DayTask;
import com.df.dogsledsaga.enums.MusherType;
import com.df.dogsledsaga.factories.DogDataFactory;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.screenlayout.supportpack.KennelLayoutSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.LayoutStackManagerSystem;
import com.df.dogsledsaga.screens.abstracts.RenderableScreen;
import com.df.dogsledsaga.systems.menu.kennel.KennelNotificationOverlaySystem;
import com.df.dogsledsaga.systems.ui.ButtonsSystem;
import com.df.dogsledsaga.utils.ProgressionUtils;

/** A career past the intro (musher, 3 hired dogs, cinematic and tutorial seen), opened at the kennel. */
class KennelSetup {
	static TeamData newCareer(int money) {
		TeamData td = SaveDataManager.get().loadTeamData(TeamData.Type.CAREER, true);
		td.musherType = MusherType.ORIGINAL;
		TeamDataUtils.fillTeamWithRandomDogs(td);
		Notification.OPENING_CINE.clear(td, false);
		Notification.TUTORIAL.clear(td, false);
		td.money = money;
		SaveDataManager.get().saveTeamData();
		return td;
	}

	/** Title → Start → main menu → the clipboard (career) → KENNEL. */
	static GameHarness toKennel(int money) {
		return toKennel(money, 3);
	}

	static GameHarness toKennel(int money, int dogs) {
		GameHarness h = new GameHarness();
		h.waitFor(ScreenList.TITLE_SCREEN, 30);
		newCareer(money);
		for (int i = 3; i < dogs; i++) TeamDataUtils.addDogToTeamData(DogDataFactory.createFreshDogData(), false);
		enter(h);
		// Popups first (the story journal, "Race today": Down picks "Not yet"), as a player would.
		for (int i = 0; i < 10 && !idle(); i++) {
			h.key(Input.Keys.DOWN);
			h.key(Input.Keys.SPACE);
			h.frames(120);
		}
		h.frames(60);
		return h;
	}

	/** The kennel waits for the player: its own layout on top, no popup or story overlay. */
	static boolean idle() {
		World world = world();
		return top() instanceof KennelLayoutSupportPack && world.getSystem(ButtonsSystem.class).getCurrentLayer() == 0
				&& world.getSystem(GroupManager.class).getEntities(KennelNotificationOverlaySystem.PROMPT_OVERLAY_GROUP).size() == 0;
	}

	static World world() {
		return ((RenderableScreen) ScreenManager.getInstance().getCurrentScreenInstance()).getWorld();
	}

	/** The layout pack on top of the current screen's stack, or null. */
	static LayoutSupportPack top() {
		LayoutStackManagerSystem stack = world().getSystem(LayoutStackManagerSystem.class);
		return stack == null || stack.size() == 0 ? null : stack.peek();
	}

	static TeamData team() {
		return SaveDataManager.get().getTeamData();
	}

	/**
	 * A career past its first race as well (money 0), so a reload keeps the tutorials cleared and
	 * the opening story is read; the harness must be on the title screen.
	 */
	static TeamData create(GameHarness h) {
		TeamData teamData = newCareer(0);
		Notification.PRE_RACE_REORDER_TUTORIAL.clear(teamData, false);
		teamData.raceCount = 1;
		teamData.storyJournalQueue.clear();
		SaveDataManager.get().saveTeamData(true);
		return teamData;
	}

	/** Title → main menu → Start, then waits for the kennel. */
	static void enter(GameHarness h) {
		h.toMainMenu();
		h.key(Input.Keys.SPACE);
		h.waitFor(ScreenList.KENNEL, 600);
		h.frames(120);
	}

	/** Advances days the way the regimen's Go does, with the dogs resting. */
	static void advanceDays(TeamData teamData, int days) {
		teamData.dayTask = DayTask.REST;
		for (int i = 0; i < days; i++) ProgressionUtils.advanceDay(teamData);
		teamData.storyJournalQueue.clear();
	}

	/** Pushes a kennel pack the way the quick errands do, on button layer 1. */
	static void push(GameHarness h, LayoutSupportPack pack) {
		pack.setButtonLayer(1).push(world());
		h.frames(30);
	}

	/** The save is written on a worker thread: waits up to ~2 s for the career's save file to hold the text. */
	static boolean saved(GameHarness h, String text) {
		for (int i = 0; i < 100; i++) {
			com.badlogic.gdx.files.FileHandle file = h.saveFile("saves/" + SaveDataManager.get().getTeamData().uniqueID + "/teamData.json");
			if (file.exists() && file.readString().contains(text)) return true;
			h.frames(1);
			try {
				Thread.sleep(20);
			} catch (InterruptedException ignored) {
			}
		}
		return false;
	}
}
