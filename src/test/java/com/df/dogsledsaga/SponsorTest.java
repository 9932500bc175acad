/*
 * Tests the kennel's sponsor flow. The first test makes every dog famous, moves to an offer day,
 * enters the kennel, and goes from the offer screen to the manage screen, where one button adds
 * and removes the offer and Back first asks before leaving; the upgrade's level is checked at each
 * step. The second drives SponsorManageStateSystem directly to check when an exclusive and a
 * standard upgrade can swap between the active and inactive rows. upgrade builds a level-1 upgrade
 * of a given type and sponsorship.
 */
package com.df.dogsledsaga;

import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.data.SponsorOfferSchedule;
import com.df.dogsledsaga.data.Upgrade;
import com.df.dogsledsaga.managers.ScheduleManager;
import com.df.dogsledsaga.screenlayout.supportpack.SponsorManageSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.SponsorOfferSupportPack;
import com.df.dogsledsaga.systems.menu.SponsorManageStateSystem;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SponsorTest {
	@Test public void acceptedOfferBecomesTheLevelTheRaceReads() {
		GameHarness h = new GameHarness();
		TeamData teamData = KennelSetup.create(h);
		// Famous dogs draw sponsors; the day before an offer day.
		for (DogData dogData : teamData.dogDatas) dogData.fame = 4;
		SponsorOfferSchedule schedule = ScheduleManager.getSponsorOfferSchedule(teamData);
		int offerDay = 1;
		while (!schedule.hasDay(offerDay)) offerDay++;
		KennelSetup.advanceDays(teamData, offerDay);
		assertTrue(Notification.SPONSOR_OFFER.has(teamData));
		KennelSetup.enter(h);
		// The team is read again from KennelSetup after entering, and the level checks below use
		// that object.
		teamData = KennelSetup.team();
		assertTrue(KennelSetup.top() instanceof SponsorOfferSupportPack);
		Upgrade offer = ScheduleManager.getSponsorOfferSchedule(teamData).getOfferForToday();
		// The offered upgrade type starts at level 0, so the later level changes come from the
		// manage screen.
		assertEquals(0, offer.type.getLvl(teamData));

		h.click(318, 46); // Continue
		assertTrue(KennelSetup.top() instanceof SponsorManageSupportPack);
		// The button at (360, 28) toggles between Add and Remove, setting the level to the offer's
		// level or back to 0.
		h.click(360, 28); // Add
		assertEquals(offer.lvl, offer.type.getLvl(teamData));
		h.click(360, 28); // Remove
		assertEquals(0, offer.type.getLvl(teamData));
		// Back first opens a confirm popup over the screen, so the manage pack stays on top until
		// it is answered.
		h.click(28, 22); // Back asks first, in a popup over the screen
		h.frames(10);
		assertTrue(KennelSetup.top() instanceof SponsorManageSupportPack);
		h.click(262, 68); // No
		assertTrue(KennelSetup.top() instanceof SponsorManageSupportPack);
		h.click(360, 28); // Add again
		// With the offer added again, Back leaves the manage pack after 30 frames and the level
		// stays.
		h.click(28, 22);
		h.frames(30);
		assertFalse(KennelSetup.top() instanceof SponsorManageSupportPack);
		assertEquals(offer.lvl, offer.type.getLvl(teamData));
		h.dispose();
	}

	@Test public void activeRowHoldsThreeSlots() {
		GameHarness h = new GameHarness();
		TeamData teamData = KennelSetup.create(h);
		// ROPE, exclusive, is placed among the team's upgrades; BAG, standard, is added to the
		// inactive list below.
		Upgrade exclusive = upgrade(Upgrade.UpgradeType.ROPE, Upgrade.SponsorshipType.EXCLUSIVE);
		Upgrade standard = upgrade(Upgrade.UpgradeType.BAG, Upgrade.SponsorshipType.STANDARD);
		teamData.upgrades.add(exclusive);
		KennelSetup.enter(h);
		KennelSetup.push(h, new SponsorManageSupportPack());
		SponsorManageStateSystem system = KennelSetup.world().getSystem(SponsorManageStateSystem.class);
		system.addInactiveUpgrade(standard);
		system.setSelectedUpgrade(standard);
		// The standard upgrade cannot swap in while the exclusive one is active; once the
		// exclusive is swapped out it can, leaving BAG at level 1, ROPE at 0 and an inactive
		// entry.
		assertFalse(system.canSwapSelectedUpgrade());
		system.setSelectedUpgrade(exclusive);
		assertTrue(system.canSwapSelectedUpgrade());
		system.swapSelectedUpgrade();
		system.setSelectedUpgrade(standard);
		assertTrue(system.canSwapSelectedUpgrade());
		system.swapSelectedUpgrade();
		assertEquals(1, Upgrade.UpgradeType.BAG.getLvl(teamData));
		assertEquals(0, Upgrade.UpgradeType.ROPE.getLvl(teamData));
		assertNotNull(system.getInactiveUpgrades().first());
		h.dispose();
	}

	static Upgrade upgrade(Upgrade.UpgradeType type, Upgrade.SponsorshipType sponsorshipType) {
		Upgrade upgrade = new Upgrade();
		upgrade.type = type;
		upgrade.sponsorshipType = sponsorshipType;
		upgrade.lvl = 1;
		return upgrade;
	}
}
