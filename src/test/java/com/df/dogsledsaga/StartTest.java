/*
 * Checks the boot path and strict resource lookups. The first test expects the title screen within
 * 30 frames, then Space to the main menu, DOWN and Space to options, and Escape back. The second
 * checks that a missing label throws MissingResourceException, that a missing region is null from
 * findRegion, and that createSprite throws NullPointerException for it.
 */
package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.GameStrings;

import org.junit.Test;

import java.util.MissingResourceException;

public class StartTest {
	@Test public void bootsToTitleThenMainMenuAndOptions() {
		GameHarness h = new GameHarness();
		assertEquals(ScreenList.TITLE_SCREEN, h.waitFor(ScreenList.TITLE_SCREEN, 30));
		// The title runs for 300 frames before Space is pressed.
		h.frames(300);
		h.key(Input.Keys.SPACE);
		assertEquals(ScreenList.MAIN_MENU, h.waitFor(ScreenList.MAIN_MENU, 200));
		h.frames(60);
		h.key(Input.Keys.DOWN);
		h.key(Input.Keys.SPACE);
		assertEquals(ScreenList.OPTIONS, h.waitFor(ScreenList.OPTIONS, 200));
		h.key(Input.Keys.ESCAPE);
		assertEquals(ScreenList.MAIN_MENU, h.waitFor(ScreenList.MAIN_MENU, 200));
		h.dispose();
	}

	/** The boot's resources are looked up strictly: a missing label or region fails loudly. */
	@Test public void missingLabelOrRegionIsNotReplaced() {
		GameHarness h = new GameHarness();
		// hasLabel answers without throwing, so it is the way to test for a label; get throws for
		// a missing one.
		assertTrue(GameStrings.getManager().hasLabel("day-task.rest-display-name"));
		assertFalse(GameStrings.getManager().hasLabel("no-such-label"));
		assertThrows(MissingResourceException.class, () -> GameStrings.get("no-such-label"));
		assertNotNull(TextureAtlasManager.get().findRegion("rectBase"));
		// A missing region is null from findRegion but makes createSprite throw, so sprites are
		// never built from a missing region.
		assertNull(TextureAtlasManager.get().findRegion("no-such-region"));
		assertThrows(NullPointerException.class, () -> TextureAtlasManager.get().createSprite("no-such-region"));
		h.dispose();
	}
}
