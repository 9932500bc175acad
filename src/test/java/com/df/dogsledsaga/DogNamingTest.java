package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.Input;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.menu.kennel.KennelOverseer;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.systems.menu.kennel.KennelOverseerSystem;

import org.junit.Test;

public class DogNamingTest {
	@Test public void renamingAHiredDogKeepsOnlyCharactersTheFontHas() {
		GameHarness h = CareerPath.toRoster();
		CareerPath.hireCentreDog(h);
		DogData dog = CareerPath.team().dogDatas.first();
		h.click(139, 71); // Change Name
		assertEquals(ScreenList.DOG_NAMING, h.waitFor(ScreenList.DOG_NAMING, 200));
		h.frames(30);
		h.click(230, 110); // the name box takes the keyboard
		for (int i = 0; i < dog.name.length(); i++) type(h, '\b');
		assertNull(Font.WESTA.getData().getGlyph('\u2665'));
		for (char c : "Rex\u2665 2".toCharArray()) type(h, c);
		h.click(345, 36); // Accept
		assertEquals(ScreenList.HIRE, h.waitFor(ScreenList.HIRE, 200));
		assertEquals("Rex 2", dog.name);
		assertEquals("Rex 2", CareerPath.savedTeam(h).get("dogDatas").get(0).getString("name"));
		h.dispose();
	}

	/** Enter in the name box (the desktop backend types '\n') accepts the name. */
	@Test public void enterAcceptsTheTypedName() {
		GameHarness h = CareerPath.toRoster();
		CareerPath.hireCentreDog(h);
		DogData dog = CareerPath.team().dogDatas.first();
		String name = dog.name;
		h.click(139, 71); // Change Name
		assertEquals(ScreenList.DOG_NAMING, h.waitFor(ScreenList.DOG_NAMING, 200));
		h.frames(30);
		for (char c : " Jr\n".toCharArray()) type(h, c);
		assertEquals(ScreenList.HIRE, h.waitFor(ScreenList.HIRE, 200));
		assertEquals(name + " Jr", dog.name);
		h.dispose();
	}

	/** The kennel's dog card, turned to its Edit page: Rename, clicked where the page shows it, opens the naming screen. */
	@Test public void dogCardRenameOpensNaming() {
		GameHarness h = KennelSetup.toKennel(0);
		KennelOverseer overseer = h.world().getSystem(KennelOverseerSystem.class).getKennelOverseer();
		for (int i = 0; i < 4 && overseer.selectedDogIdx == -1; i++) h.key(Input.Keys.DOWN);
		h.key(Input.Keys.SPACE); // the dog card
		h.frames(60);
		for (int i = 0; i < 8; i++) h.click(415, 120); // ">" to the last pages
		h.frames(30);
		h.click(351, 160); // Rename, on the Edit page
		assertEquals(ScreenList.DOG_NAMING, h.waitFor(ScreenList.DOG_NAMING, 200));
		h.dispose();
	}

	private static void type(GameHarness h, char c) {
		h.input().keyTyped(c);
		h.frames(1);
	}
}
