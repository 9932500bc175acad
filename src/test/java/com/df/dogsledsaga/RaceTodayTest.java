/*
 * Two kennel tests built on the race schedule. The first looks for the first race day whose track
 * has a different number of trees than jumps, so a card that counted the wrong one would show a
 * different value; it then searches every displayed entity for the "Track Foliage" text, checks
 * its wording and presses Enter. foliage walks a displayable tree depth first to find that text.
 * The second sets a regimen on the eve of a race and checks that Space on the next day's card
 * enters pre-race.
 */
package com.df.dogsledsaga;

import com.artemis.Aspect;
import com.artemis.utils.IntBag;
import com.badlogic.gdx.Input;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.data.RaceSchedule;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.ScheduleManager;
import com.df.dogsledsaga.screens.KennelScreen;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RaceTodayTest {
	/** The card, on a race day whose trees and jumps differ, counts the trees as foliage; Enter goes to pre-race. */
	@Test public void raceTodayCardEntersPreRace() {
		GameHarness h = new GameHarness();
		TeamData teamData = KennelSetup.create(h);
		RaceSchedule schedule = ScheduleManager.getRaceSchedule(teamData);
		int raceDay = 1;
		// raceDay counts up from 1 past days with no race and past tracks whose tree and jump
		// counts are equal.
		while (!schedule.hasDay(raceDay) || schedule.getRaceTrackForDay(raceDay).treePositions.size
				== schedule.getRaceTrackForDay(raceDay).jumpPositions.size) raceDay++;
		KennelSetup.advanceDays(teamData, raceDay);
		assertTrue(Notification.RACE.has(teamData));
		KennelSetup.enter(h);
		h.frames(60);
		// Counts 0 to 3 map to the words below and anything larger shows as "Lots (n)"; for
		// example 5 trees give "Track Foliage\nLots (5)".
		int trees = KennelScreen.getTodaysRaceTrack().treePositions.size;
		String[] words = {"None", "One", "Two", "Three"};
		IntBag ids = h.world().getAspectSubscriptionManager().get(Aspect.all(Display.class)).getEntities();
		String shown = null;
		// The search stops at the first entity whose display holds the foliage text; shown stays
		// null if none does.
		for (int i = 0; i < ids.size() && shown == null; i++) {
			shown = foliage(h.world().getEntity(ids.get(i)).getComponent(Display.class).displayable);
		}
		assertEquals("Track Foliage\n" + (trees > 3 ? "Lots (" + trees + ")" : words[trees]), shown);
		h.click(326, 115); // Enter
		assertEquals(ScreenList.PRE_RACE, h.waitFor(ScreenList.PRE_RACE, 300));
		h.dispose();
	}

	/**
	 * Returns the Text's string when it starts with "Track Foliage", otherwise recurses into a
	 * NestedSprite's children in order and returns the first match, or null when nothing matches.
	 */
	private static String foliage(IDisplayable displayable) {
		if (displayable instanceof Text && ((Text) displayable).getString().startsWith("Track Foliage")) {
			return ((Text) displayable).getString();
		}
		if (displayable instanceof NestedSprite) {
			for (int i = 0; i < ((NestedSprite) displayable).getChildCount(); i++) {
				String shown = foliage(((NestedSprite) displayable).getSprite(i));
				if (shown != null) return shown;
			}
		}
		return null;
	}

	/**
	 * Regimen on the eve of a race: the task picked with the mouse after an arrow key, Go; Space on
	 * the "Race today" card then presses Enter, not the popped task button.
	 */
	@Test public void spaceAfterMouseRegimenEntersPreRace() {
		GameHarness h = new GameHarness();
		TeamData teamData = KennelSetup.create(h);
		int raceDay = 1;
		while (!ScheduleManager.getRaceSchedule(teamData).hasDay(raceDay)) raceDay++;
		// The career stops one day short of the race, so the regimen's Go is what brings the race
		// day and its card.
		KennelSetup.advanceDays(teamData, raceDay - 1);
		KennelSetup.enter(h);
		h.click(320, 220); // Regimen
		h.frames(60);
		h.click(90, 200); // row 1 task
		h.frames(60);
		// The arrow key moves keyboard selection before the mouse picks Train; Space later must
		// still reach the card's Enter, not that task button.
		h.key(Input.Keys.RIGHT);
		h.click(80, 160); // Train
		h.frames(60);
		h.click(380, 22); // Go
		// 300 frames let the day pass and the race card appear before Space is pressed.
		h.frames(300);
		h.key(Input.Keys.SPACE);
		assertEquals(ScreenList.PRE_RACE, h.waitFor(ScreenList.PRE_RACE, 300));
		h.dispose();
	}
}
