/*
 * Drives the whole game through a harness. It sets up a career, enters the kennel and opens the
 * guest book, then reads its two name-list texts on each of three pages, and checks the first name
 * in the names data file is among them. Back must return to the kennel.
 */
package com.df.dogsledsaga;

import com.badlogic.gdx.Gdx;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GuestBookTest {
	@Test public void guestBookShowsTheNamesPageByPage() {
		GameHarness h = new GameHarness();
		KennelSetup.create(h);
		KennelSetup.enter(h);
		ScreenManager.getInstance().show(ScreenList.GUEST_BOOK);
		assertEquals(ScreenList.GUEST_BOOK, h.waitFor(ScreenList.GUEST_BOOK, 100));
		h.frames(10);
		// The first tab-separated field of the file's first line, trimmed of surrounding
		// whitespace.
		String firstName = Gdx.files.internal("data/gameData/guestBookNames.tsv").readString().split("\n")[0].split("\t")[0].trim();
		StringBuilder shown = new StringBuilder();
		// Each page is read before the click, so pages one to three are collected and the last
		// click only turns past them.
		for (int page = 0; page < 3; page++) {
			shown.append(text("names-list-1")).append(text("names-list-2"));
			h.click(376, 30); // turn the page
			h.frames(5);
		}
		assertTrue(shown.toString(), shown.toString().contains(firstName));
		h.click(28, 22); // Back
		assertEquals(ScreenList.KENNEL, h.waitFor(ScreenList.KENNEL, 300));
		h.dispose();
	}

	/**
	 * Looks up the labelled element in the world of whichever screen is current, so the label must
	 * exist on that screen.
	 */
	static String text(String label) {
		int id = LayoutSupportPack.getElementIDForElement(KennelSetup.world(), label);
		Text text = LayoutSupportPack.getComponent(KennelSetup.world(), TextDisplayLayoutSyncSystem.TextDisplayLayoutSync.class, id).text;
		return text.getString();
	}
}
