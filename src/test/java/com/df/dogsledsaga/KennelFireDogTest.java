package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screenlayout.supportpack.TeamManageSupportPack;

import org.junit.Test;

public class KennelFireDogTest {
	/** Errands → Manage Dogs → Fire → Yes: the shown dog leaves the team for the past dogs. */
	@Test public void firedDogMovesToPastDogs() {
		GameHarness h = KennelSetup.toKennel(0, 4);
		TeamData td = SaveDataManager.get().getTeamData();
		h.click(218, 220); // Errands
		h.frames(60);
		h.click(398, 68); // Down
		h.frames(30);
		h.click(120, 154); // Manage Dogs, scrolled to the top row
		h.frames(60);
		assertTrue(KennelSetup.top() instanceof TeamManageSupportPack);
		com.df.dogsledsaga.c.dogs.DogData shown = td.dogDatas.get(0);
		h.click(163, 66); // Fire
		h.frames(60);
		h.click(152, 68); // Yes
		h.frames(240);
		assertEquals(ScreenList.KENNEL, h.waitFor(ScreenList.KENNEL, 300));
		td = SaveDataManager.get().getTeamData();
		assertEquals(3, td.dogDatas.size);
		assertEquals(1, td.pastDogs.size);
		assertEquals(shown.id, td.pastDogs.get(0).id);
		assertTrue(!td.activeDogLineup.contains(shown.id));
		h.dispose();
	}

	/** Firing is offered only above three dogs. */
	@Test public void threeDogsCannotBeFired() {
		GameHarness h = KennelSetup.toKennel(0, 3);
		h.click(218, 220);
		h.frames(60);
		h.click(398, 68);
		h.frames(30);
		h.click(120, 154);
		h.frames(60);
		h.click(163, 66);
		h.frames(60);
		h.click(152, 68);
		h.frames(120);
		assertTrue(KennelSetup.top() instanceof TeamManageSupportPack);
		assertEquals(3, SaveDataManager.get().getTeamData().dogDatas.size);
		assertEquals(0, SaveDataManager.get().getTeamData().pastDogs.size);
		h.dispose();
	}
}
