/*
 * Checks the costs of running a kennel. Entering the kennel on dues day opens the league screen,
 * and paying there deducts the operating cost and sets the next dues day 30 days on. The cost
 * formula adds league dues, a fee per dog and staff wages, then scales the total by funding. A
 * kennel expansion charges its cost and starts a 14-day build.
 */
package com.df.dogsledsaga;

import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.Employee;
import com.df.dogsledsaga.enums.League;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.screenlayout.supportpack.ChangeLeagueSupportPack;
import com.df.dogsledsaga.utils.ExpenseUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DuesTest {
	@Test public void duesDayForcesLeagueScreenAndPayingMovesTheNextDuesDay() {
		GameHarness h = new GameHarness();
		TeamData teamData = KennelSetup.create(h);
		// Thirty days from creation reach the dues day, so entering the kennel pushes
		// ChangeLeagueSupportPack on top.
		KennelSetup.advanceDays(teamData, 30);
		teamData.money = 2000;
		KennelSetup.enter(h);
		// Re-read after entering, since money and days are checked on the team the kennel uses.
		teamData = KennelSetup.team();
		assertEquals(ScreenList.KENNEL, h.screen());
		assertTrue(KennelSetup.top() instanceof ChangeLeagueSupportPack);
		int cost = ExpenseUtils.getOperatingCost(teamData);
		h.click(213, 120); // the "Bills are due!" banner
		h.frames(10);
		h.click(170, 46); // Pay dues
		h.waitFor(ScreenList.KENNEL, 300);
		assertEquals(2000 - cost, teamData.money);
		assertEquals(teamData.daysActive + 30, teamData.dayOfNextDues);
		h.dispose();
	}

	@Test public void operatingCostIsDuesDogFeesAndStaffScaledByFunding() {
		Employee employee = new Employee();
		employee.costPerMonth = 300;
		// League ONE: dues 200, 100 a dog.
		assertEquals(200 + 3 * 100, ExpenseUtils.getOperatingCost(League.ONE, 3, 1f, null));
		// Scaling applies to the whole sum before the int cast: (200 + 400 + 300) × 0.9 = 810.
		assertEquals((int) ((200 + 4 * 100 + 300) * 0.9f), ExpenseUtils.getOperatingCost(League.ONE, 4, 0.9f, new Array<>(new Employee[] {employee})));
	}

	@Test public void expansionCostsAndTakesTwoWeeks() {
		GameHarness h = new GameHarness(); // TeamData's defaults read the game strings
		TeamData teamData = new TeamData();
		teamData.money = 10000;
		ExpenseUtils.purchaseKennelExpansions(teamData);
		assertEquals(10000 - ExpenseUtils.getKennelExpansionCost(teamData), teamData.money);
		assertEquals(14, teamData.kennelExpansionConstructionDays);
		h.dispose();
	}
}
