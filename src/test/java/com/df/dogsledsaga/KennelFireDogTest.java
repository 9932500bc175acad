package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.display.displayables.buttons.TextButtonDisplay;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screenlayout.supportpack.TeamManageSupportPack;
import com.df.dogsledsaga.systems.menu.dogcard.PageTurnListenerSystem;
import com.df.dogsledsaga.systems.ui.ButtonsSystem;

import org.junit.Test;

public class KennelFireDogTest {
	/** Errands → Down → Manage Dogs, scrolled to the top row. */
	private static void openManageDogs(GameHarness h) {
		h.click(218, 220); // Errands
		h.frames(60);
		h.click(398, 68); // Down
		h.frames(30);
		h.click(120, 154); // Manage Dogs
		h.frames(60);
	}

	/** Errands → Manage Dogs → Fire → Yes: the shown dog leaves the team for the past dogs. */
	@Test public void firedDogMovesToPastDogs() {
		GameHarness h = KennelSetup.toKennel(0, 4);
		TeamData td = SaveDataManager.get().getTeamData();
		openManageDogs(h);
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
		openManageDogs(h);
		h.click(163, 66);
		h.frames(60);
		h.click(152, 68);
		h.frames(120);
		assertTrue(KennelSetup.top() instanceof TeamManageSupportPack);
		assertEquals(3, SaveDataManager.get().getTeamData().dogDatas.size);
		assertEquals(0, SaveDataManager.get().getTeamData().pastDogs.size);
		h.dispose();
	}

	/** More Info opens the dog card beside the team; the keys reach its ">" (shown focused) and turn the page. */
	@Test public void moreInfoCardTurnsPagesWithKeys() {
		GameHarness h = KennelSetup.toKennel(0, 3);
		openManageDogs(h);
		h.click(82, 71); // More Info
		h.frames(60);
		h.key(Input.Keys.RIGHT); // the first dog
		h.key(Input.Keys.DOWN); // More Info
		h.key(Input.Keys.RIGHT); // the card's ">"
		Button arrow = h.world().getSystem(ButtonsSystem.class).getCurrentButton();
		assertEquals(">", ((TextButtonDisplay) arrow.action.getDisplay()).getText().getString());
		h.key(Input.Keys.SPACE);
		assertEquals(1, h.world().getSystem(PageTurnListenerSystem.class).getIndex());
		h.dispose();
	}
}
