package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.utils.PrefsUtils;

import org.junit.Test;

public class DebugMenuTest {
	/** Without the debug file F2 does nothing on the title. */
	@Test public void f2NeedsTheDebugFile() {
		GameHarness h = new GameHarness();
		h.waitFor(ScreenList.TITLE_SCREEN, 30);
		h.frames(60);
		h.key(Input.Keys.F2);
		h.frames(100);
		assertEquals(ScreenList.TITLE_SCREEN, h.screen());
		h.dispose();
	}

	/** The first entry toggles demo mode each time; the list wraps, so Down past the last screen returns to it. */
	@Test public void toggleDemoModeEntryFlipsThePref() {
		GameHarness h = new GameHarness(true);
		h.waitFor(ScreenList.TITLE_SCREEN, 30);
		h.frames(60);
		h.key(Input.Keys.F2);
		assertEquals(ScreenList.DEBUG_MENU, h.waitFor(ScreenList.DEBUG_MENU, 200));
		h.key(Input.Keys.SPACE);
		assertTrue(PrefsUtils.BooleanPref.DEMO_MODE.get());
		int count = 0;
		for (ScreenList s : ScreenList.values()) if (s.isDebug()) count++;
		for (int i = 0; i <= count; i++) h.key(Input.Keys.DOWN);
		h.key(Input.Keys.SPACE);
		assertFalse(PrefsUtils.BooleanPref.DEMO_MODE.get());
		assertEquals(ScreenList.DEBUG_MENU, h.screen());
		h.dispose();
	}

	/** TEXT_TEST lists every game-strings label and opens on the first. */
	@Test public void textTestOpensAndSteps() {
		GameHarness h = new GameHarness(true);
		assertEquals(ScreenList.TEXT_TEST, h.openDebugScreen(ScreenList.TEXT_TEST));
		h.key(Input.Keys.RIGHT);
		h.key(Input.Keys.LEFT);
		h.key(Input.Keys.LEFT);
		assertEquals(ScreenList.TEXT_TEST, h.screen());
		h.dispose();
	}
}
