package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Input;
import com.df.dogsledsaga.enums.ScreenList;

import org.junit.Test;

public class StartTest {
	@Test public void bootsToTitleThenMainMenuAndOptions() {
		GameHarness h = new GameHarness();
		assertEquals(ScreenList.TITLE_SCREEN, h.waitFor(ScreenList.TITLE_SCREEN, 30));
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
}
