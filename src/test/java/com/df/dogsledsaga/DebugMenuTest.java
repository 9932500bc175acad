package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.artemis.managers.TagManager;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.GameStrings;
import com.df.dogsledsaga.systems.gametext.GameTextEntryListSystem;
import com.df.dogsledsaga.systems.gametext.GameTextMainPanelSystem;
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

	/** GAME_TEXT_EDIT_TEST lists the game-strings labels; a click picks one into the editor, whose text and label can be typed into. */
	@Test public void gameTextEditListsPicksAndEdits() {
		GameHarness h = new GameHarness(true);
		assertEquals(ScreenList.GAME_TEXT_EDIT_TEST, h.openDebugScreen(ScreenList.GAME_TEXT_EDIT_TEST));
		TagManager tags = h.world().getSystem(TagManager.class);
		Table list = tags.getEntity("GameTextEntryListSystemPanel").getComponent(GameTextEntryListSystem.GameTextEntryListPanel.class).tree;
		assertEquals(GameStrings.getManager().getLabels().size, list.getChildren().size);
		Label first = (Label) list.getChildren().first();
		String label = first.getText().toString();
		click(h, first);
		assertEquals(label, h.world().getSystem(GameTextEntryListSystem.class).getSelectedEntryLabel());
		TextArea contents = tags.getEntity("GameTextMainPanelSystemPanel").getComponent(GameTextMainPanelSystem.GameTextMainPanel.class).entryTextArea;
		String text = GameStrings.getManager().getRawString(label);
		assertEquals(text, contents.getText());
		click(h, contents);
		h.input().keyTyped('!');
		h.frames(2);
		assertEquals(text.length() + 1, contents.getText().length());
		// A new label renames the entry in GameStrings, which keeps it selected with the typed text.
		TextField name = tags.getEntity("GameTextMainPanelSystemPanel").getComponent(GameTextMainPanelSystem.GameTextMainPanel.class).labelTextField;
		click(h, name);
		h.input().keyTyped('2');
		h.frames(70);
		assertEquals(name.getText(), h.world().getSystem(GameTextEntryListSystem.class).getSelectedEntryLabel());
		assertEquals(contents.getText(), GameStrings.getManager().getRawString(name.getText()));
		GameStrings.reload();
		h.dispose();
	}

	/** Clicks an actor's centre (stage pixels are the 852x480 window's, the click takes game units). */
	private static void click(GameHarness h, Actor actor) {
		Vector2 v = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		h.click(v.x / 2, v.y / 2);
	}
}
