package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.artemis.World;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.screenlayout.systems.editing.SaveLoadLayoutSystem;

import org.junit.Test;

public class LayoutEditorSaveTest {
	/** The layout editor opens a layout and saves it to the file it names (the path behind the Save dialog). */
	@Test public void layoutEditorSavesTheLayoutItOpened() {
		GameHarness h = new GameHarness(true);
		assertEquals(ScreenList.LAYOUT_EDITOR_SCREEN, h.openDebugScreen(ScreenList.LAYOUT_EDITOR_SCREEN));
		World world = h.world();
		SaveLoadLayoutSystem saveLoad = world.getSystem(SaveLoadLayoutSystem.class);

		FileHandle source = h.saveFile("in.layout");
		Gdx.files.internal("data/layouts/guest-book.layout").copyTo(source);
		saveLoad.loadNewLayout(source);
		h.frames(5);
		assertTrue(saveLoad.isLayoutLoaded());

		FileHandle target = h.saveFile("out");
		saveLoad.saveLayout(target);
		FileHandle written = h.saveFile("out.layout");
		assertTrue(written.exists());
		String json = written.readString();
		assertTrue(json.contains("LayoutData"));
		assertTrue(json.contains("ElementData"));
		// Open leaves the layout in place until a picked file is read, and no file is picked here.
		saveLoad.loadNewLayout();
		h.frames(5);
		assertTrue(saveLoad.isLayoutLoaded());
		// With a file loaded, Esc (on press) leaves for the main menu.
		h.input().keyDown(Input.Keys.ESCAPE);
		assertEquals(ScreenList.MAIN_MENU, h.waitFor(ScreenList.MAIN_MENU, 200));
		h.dispose();
	}
}
