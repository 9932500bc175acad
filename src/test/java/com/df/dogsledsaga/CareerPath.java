package com.df.dogsledsaga;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.SaveDataManager;

/** Steps of the new-career path, driven through the real screens by keys and clicks. */
class CareerPath {
	static TeamData team() {
		return SaveDataManager.get().getTeamData();
	}

	/** The team as last written to the save folder (the write runs on another thread). */
	static JsonValue savedTeam(GameHarness h) {
		h.frames(10);
		try {
			Thread.sleep(300);
		} catch (InterruptedException ignored) {
		}
		return new JsonReader().parse(h.saveFile("saves/" + team().uniqueID + "/teamData.json"));
	}

	/** Title → Start → main menu → the career clipboard; returns the screen the career lands on. */
	static ScreenList startCareer(GameHarness h, ScreenList expected) {
		h.toMainMenu();
		h.key(Input.Keys.SPACE);
		return h.waitFor(expected, 400);
	}

	/** On musher select: the card with focus (Right moves it), Space, then Select on the prompt. */
	static ScreenList pickMusher(GameHarness h, boolean right) {
		h.frames(120);
		if (right) h.key(Input.Keys.RIGHT);
		h.key(Input.Keys.SPACE);
		h.frames(60);
		h.key(Input.Keys.SPACE);
		return h.waitFor(ScreenList.OPENING_CINE, 400);
	}

	/** Clicks through the cinematic (in a corner, away from the hire cards that follow). */
	static ScreenList throughCinematic(GameHarness h) {
		for (int i = 0; i < 40 && h.screen() == ScreenList.OPENING_CINE; i++) {
			h.frames(120);
			h.click(420, 235);
		}
		ScreenList s = h.waitFor(ScreenList.HIRE, 400);
		h.frames(200);
		return s;
	}

	/** On the roster: Space on the centre card, then Yes on the confirmation popup. */
	static void hireCentreDog(GameHarness h) {
		h.key(Input.Keys.SPACE);
		h.frames(30);
		h.click(252, 80);
		h.frames(30);
	}

	/** Continue on the "just joined your team" popup. */
	static void continueAfterHire(GameHarness h) {
		h.click(272, 71);
		h.frames(60);
	}

	/** The whole path up to the roster: a fresh career, ORIGINAL musher, cinematic done. */
	static GameHarness toRoster() {
		GameHarness h = new GameHarness();
		startCareer(h, ScreenList.MUSHER_SELECT);
		pickMusher(h, false);
		throughCinematic(h);
		return h;
	}
}
