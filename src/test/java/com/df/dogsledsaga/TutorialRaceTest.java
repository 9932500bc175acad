package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.data.TeamDataUtils;
import com.df.dogsledsaga.enums.MusherType;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.SaveDataManager;

import org.junit.Test;

public class TutorialRaceTest {
	/**
	 * Starts from the save the game writes after the third hire (musher chosen, cinematic seen, 3
	 * dogs, TUTORIAL still set), skips the lessons from the pause menu, reads the rival's message,
	 * and lands on the kennel; a restart resumes there.
	 */
	@Test public void theTutorialEndsClearsItsNotificationAndTheCareerResumesAtTheKennel() {
		GameHarness h = new GameHarness();
		h.waitFor(ScreenList.TITLE_SCREEN, 30);
		TeamData td = SaveDataManager.get().loadTeamData(TeamData.Type.CAREER, true);
		td.musherType = MusherType.FUR_HOOD;
		TeamDataUtils.fillTeamWithRandomDogs(td);
		Notification.OPENING_CINE.clear(td, false);
		SaveDataManager.get().saveTeamData();
		assertEquals(ScreenList.TUTORIAL, CareerPath.startCareer(h, ScreenList.TUTORIAL));
		h.frames(400);
		h.key(Input.Keys.P);
		h.frames(30);
		h.click(90, 151); // Skip
		for (int i = 0; i < 100 && h.screen() == ScreenList.TUTORIAL; i++) {
			h.frames(60);
			h.click(213, 120);
		}
		assertEquals(ScreenList.KENNEL, h.waitFor(ScreenList.KENNEL, 400));
		td = CareerPath.team();
		assertFalse(Notification.TUTORIAL.has(td));
		assertEquals(3, td.dogDatas.size);
		assertTrue(CareerPath.savedTeam(h).getBoolean("hasSeenTutorial"));
		String saveDir = h.saveDir;
		h.dispose();

		h = new GameHarness(saveDir);
		assertEquals(ScreenList.KENNEL, CareerPath.startCareer(h, ScreenList.KENNEL));
		assertEquals(3, CareerPath.team().dogDatas.size);
		h.dispose();
	}
}
