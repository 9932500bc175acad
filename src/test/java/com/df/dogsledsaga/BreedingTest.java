package com.df.dogsledsaga;

import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.BreedingTask;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.data.TeamDataUtils;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.dogfields.traits.Sex;
import com.df.dogsledsaga.screenlayout.supportpack.BreedingConfirmLayoutSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.BreedingMainLayoutSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.HarnessColorEditSupportPack;
import com.df.dogsledsaga.screenlayout.supportpack.PuppyMessageLayoutSupportPack;
import com.df.dogsledsaga.utils.BreedingUtils;
import com.df.dogsledsaga.utils.RosterUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class BreedingTest {
	/** A career with five dogs (league ONE's team of 3 plus two), at least one of each sex, at the breeding screen. */
	private static void toBreedingScreen(GameHarness h) {
		TeamData teamData = KennelSetup.create(h);
		teamData.kennelSlots = 6;
		while (teamData.dogDatas.size < 5 || count(teamData, Sex.Male) == 0 || count(teamData, Sex.Female) == 0) {
			if (teamData.dogDatas.size == 5) TeamDataUtils.removeDogFromTeamData(teamData.dogDatas.get(3));
			TeamDataUtils.addDogToTeamData(RosterUtils.hireDog(0), false);
		}
		KennelSetup.enter(h);
		KennelSetup.push(h, new BreedingMainLayoutSupportPack());
	}

	@Test public void pairedDogsHaveAPuppyThatGrowsIntoANamedDog() {
		GameHarness h = new GameHarness();
		toBreedingScreen(h);
		TeamData teamData = KennelSetup.team();
		h.click(80, 210); // first female
		h.click(290, 210); // first male
		h.click(338, 54); // Start
		h.click(196, 36); // Confirm
		h.click(28, 22); // back from "The dogs are paired"
		h.waitFor(ScreenList.KENNEL, 300);
		assertEquals(1, teamData.breedingTasks.size);
		assertEquals(3, teamData.dogDatas.size);

		KennelSetup.advanceDays(teamData, BreedingUtils.BREEDING_TASK_DUR);
		assertEquals(5, teamData.dogDatas.size);
		assertEquals(1, teamData.puppies.size);
		BreedingTask.PuppyData puppy = teamData.puppies.first();
		assertTrue(Notification.PUPPY_BORN.has(teamData));
		// Named as DOG_NAMING does; then a week's conditioning through the kennel's puppy message.
		puppy.name = "Pip";
		Notification.PUPPY_BORN.clear(teamData, false);
		KennelSetup.advanceDays(teamData, 7);
		ScreenManagerRebuild.kennel(h);
		assertTrue(KennelSetup.top() instanceof PuppyMessageLayoutSupportPack);
		h.frames(150);
		h.click(213, 40); // Continue
		// The four boxes carry their category names from the layout.
		assertEquals("Aptitude Skill Fault Favorite", GuestBookTest.text("box1-category") + " " + GuestBookTest.text("box2-category")
				+ " " + GuestBookTest.text("box3-category") + " " + GuestBookTest.text("box4-category"));
		h.click(72, 85); // the aptitude box
		h.click(312, 30); // Start
		assertEquals(1, puppy.conditioningStepsTaken);
		assertNotNull(puppy.naturalAptitude);
		h.frames(150);
		h.click(213, 40);
		for (int week = 2; week <= 3; week++) {
			KennelSetup.advanceDays(teamData, 7);
			BreedingUtils.applyPuppyConditioning(puppy, teamData, week);
			Notification.PUPPY_CONDITIONING.clear(teamData, false);
		}
		KennelSetup.advanceDays(teamData, 7);
		ScreenManagerRebuild.kennel(h);
		assertTrue(KennelSetup.top() instanceof PuppyMessageLayoutSupportPack);
		h.frames(150);
		h.click(213, 40); // Continue: the grown dog joins, then its harness colour
		assertTrue(KennelSetup.top() instanceof HarnessColorEditSupportPack);
		assertEquals(0, teamData.puppies.size);
		assertEquals("Pip", teamData.dogDatas.peek().name);
		assertEquals(6, teamData.dogDatas.size);
		h.dispose();
	}

	/** The code shows "Start" at scale 2; the whole word takes the click, not only its first letters. */
	@Test public void startTakesClicksAcrossItsWord() {
		GameHarness h = new GameHarness();
		toBreedingScreen(h);
		h.click(80, 210);
		h.click(290, 210);
		h.click(380, 62); // the right end of "Start"
		h.frames(10);
		assertTrue(KennelSetup.top() instanceof BreedingConfirmLayoutSupportPack);
		h.dispose();
	}

	/** The arrow scrolls a column of seven females, and the hovered dog stays among the five shown. */
	@Test public void scrollKeepsTheHoveredDogOnScreen() {
		GameHarness h = new GameHarness();
		TeamData teamData = KennelSetup.create(h);
		teamData.kennelSlots = 12;
		while (count(teamData, Sex.Female) < 7) {
			DogData dogData = RosterUtils.hireDog(0);
			dogData.sex = Sex.Female;
			TeamDataUtils.addDogToTeamData(dogData, false);
		}
		KennelSetup.enter(h);
		KennelSetup.push(h, new BreedingMainLayoutSupportPack());
		h.click(190, 100); // the column's down arrow
		BreedingMainLayoutSupportPack.BreedingMainStateSystem system = h.world().getSystem(BreedingMainLayoutSupportPack.BreedingMainStateSystem.class);
		assertEquals(1, system.getScrollOffset(false));
		assertTrue(Range.check(system.getHoveredIndex(false), 1, 5));
		h.dispose();
	}

	@Test public void relativesAndPuppyAgesFollowTheRules() {
		GameHarness h = new GameHarness();
		TeamData teamData = KennelSetup.create(h);
		DogData a = teamData.dogDatas.get(0), b = teamData.dogDatas.get(1), c = teamData.dogDatas.get(2);
		assertFalse(BreedingUtils.areDogsRelatives(a, b));
		a.relatives.add(9);
		b.relatives.add(9);
		assertTrue(BreedingUtils.areDogsRelatives(a, b));
		c.relatives.add(a.id);
		assertTrue(BreedingUtils.areDogsRelatives(a, c));

		BreedingTask.PuppyData puppy = new BreedingTask.PuppyData();
		puppy.dayBorn = teamData.daysActive;
		assertFalse(BreedingUtils.shouldPuppyDoConditioning(puppy, teamData));
		teamData.daysActive += 15;
		assertTrue(BreedingUtils.shouldPuppyDoConditioning(puppy, teamData));
		puppy.conditioningStepsTaken = 2;
		assertFalse(BreedingUtils.shouldPuppyDoConditioning(puppy, teamData));
		assertFalse(BreedingUtils.isPuppyGrownUpToday(puppy, teamData));
		teamData.daysActive += 13;
		assertTrue(BreedingUtils.isPuppyGrownUpToday(puppy, teamData));

		// A puppy's conditioned trait is a parent's or, failing that, one neither parent has.
		puppy.parentIDs.addAll(a.id, b.id);
		BreedingUtils.applyPuppyConditioning(puppy, teamData, 1);
		assertNotNull(puppy.skillType);
		assertEquals(3, puppy.conditioningStepsTaken);
		h.dispose();
	}

	static int count(TeamData teamData, Sex sex) {
		int n = 0;
		for (DogData dogData : teamData.dogDatas) if (dogData.sex == sex) n++;
		return n;
	}

	/** Leaves and re-enters the kennel, as the regimen's day advance does. */
	static class ScreenManagerRebuild {
		static void kennel(GameHarness h) {
			com.df.dogsledsaga.managers.ScreenManager.getInstance().disposeScreen(ScreenList.KENNEL);
			com.df.dogsledsaga.managers.ScreenManager.getInstance().show(ScreenList.KENNEL);
			h.frames(60);
		}
	}
}
