/*
 * Pushes the expansion pack over the kennel and presses Build. Money goes from 9000 to 1000, so
 * the build costs 8000, and construction is set to 14 days.
 */
package com.df.dogsledsaga;

import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.screenlayout.supportpack.KennelExpansionSupportPack;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class KennelExpansionTest {
	@Test public void buildingAddsTwoSlotsAfterItsDays() {
		GameHarness h = new GameHarness();
		KennelSetup.create(h);
		KennelSetup.enter(h);
		TeamData teamData = KennelSetup.team();
		teamData.money = 9000;
		KennelSetup.push(h, new KennelExpansionSupportPack());
		h.click(74, 86); // Build
		h.waitFor(ScreenList.KENNEL, 300);
		assertEquals(1000, teamData.money);
		assertEquals(14, teamData.kennelExpansionConstructionDays);
		// After 13 days the slots are still 4. The 14th day adds two, making 6, and resets the
		// counter to 0.
		KennelSetup.advanceDays(teamData, 13);
		assertEquals(4, teamData.kennelSlots);
		KennelSetup.advanceDays(teamData, 1);
		assertEquals(6, teamData.kennelSlots);
		assertEquals(0, teamData.kennelExpansionConstructionDays);
		h.dispose();
	}
}
