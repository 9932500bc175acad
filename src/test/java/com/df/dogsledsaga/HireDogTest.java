/*
 * Checks hire costs on the roster screen. The first three hires made through CareerPath cost
 * nothing, leave money unchanged and lead to the tutorial. A team that already has three dogs pays
 * 2000 for its fourth.
 */
package com.df.dogsledsaga;

import static org.junit.Assert.assertEquals;

import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.utils.RosterUtils;

import org.junit.Test;

public class HireDogTest {
	@Test public void theFirstThreeHiresAreFreeThenTheTutorialFollows() {
		GameHarness h = CareerPath.toRoster();
		assertEquals(ScreenList.HIRE, h.screen());
		TeamData td = CareerPath.team();
		int money = td.money;
		for (int i = 1; i <= 3; i++) {
			assertEquals(0, RosterUtils.getHireCost(td));
			CareerPath.hireCentreDog(h);
			assertEquals(i, td.dogDatas.size);
			assertEquals(money, td.money);
			CareerPath.continueAfterHire(h);
			// After the third hire there is no return to HIRE, and the tutorial check below takes
			// over.
			if (i < 3) assertEquals(ScreenList.HIRE, h.waitFor(ScreenList.HIRE, 200));
		}
		assertEquals(ScreenList.TUTORIAL, h.waitFor(ScreenList.TUTORIAL, 400));
		h.dispose();
	}

	@Test public void aFourthDogIsCharged() {
		GameHarness h = CareerPath.toRoster();
		TeamData td = CareerPath.team();
		// Three dogs are added directly and the tutorial notice is cleared so the roster treats
		// the team as past its free hires. Money 5000 minus the cost of 2000 leaves the 3000
		// checked below.
		for (int i = 0; i < 3; i++) td.dogDatas.add(com.df.dogsledsaga.factories.DogDataFactory.createFreshDogData());
		Notification.TUTORIAL.clear(td, false);
		td.money = 5000;
		// The roster as the kennel's errands open it, with a full starting team.
		ScreenManager.getInstance().disposeScreen(ScreenList.HIRE);
		ScreenManager.getInstance().show(ScreenList.HIRE);
		h.frames(200);
		assertEquals(2000, RosterUtils.getHireCost(td));
		CareerPath.hireCentreDog(h);
		assertEquals(4, td.dogDatas.size);
		assertEquals(3000, td.money);
		h.dispose();
	}
}
