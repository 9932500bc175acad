/*
 * Runs a team's breeding cycle. It checks whether two dogs may breed, then takes a pair out of the
 * roster into a BreedingTask. Once BREEDING_TASK_DUR days have passed, it returns the pair and
 * adds a PuppyData to teamData.puppies. processPuppies raises notifications for unnamed puppies,
 * puppies due for conditioning and grown puppies. Each applyPuppyConditioning call sets one trait
 * from the parents' values, with chooseAttribute deciding between inheriting and mutating. All
 * ages and durations are counted in teamData.daysActive.
 */
package com.df.dogsledsaga.utils;

import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.BreedingTask;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.enums.dogfields.dynamics.HappinessLevel;
import com.df.dogsledsaga.enums.dogfields.traits.FaultType;
import com.df.dogsledsaga.enums.dogfields.traits.FavoriteThingType;
import com.df.dogsledsaga.enums.dogfields.traits.Sex;
import com.df.dogsledsaga.enums.dogfields.traits.SkillType;
import com.df.dogsledsaga.enums.dogfields.traits.Specialty;
import com.df.dogsledsaga.managers.SaveDataManager;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public class BreedingUtils {


	/**
	 * Days a pair stays in a breeding task, compared against teamData.daysActive.
	 */
	public static final int BREEDING_TASK_DUR = 28;

	/**
	 * Chance passed to Rand.chance for a failed inheritance when the parents' values differ.
	 */
	static final float failChance = 0.2f;
	static final float superFailChance = 0.16666667f;

	public static boolean isRapportEligible(@NotNull DogData a, @NotNull DogData b){
		// A missing rapport entry gives level 0, so dogs that have never met pass. Only a's
		// rapport toward b is checked.
		DogData.Rapport raportToB = DogDataUtils.getRapportByID(a, b.id);
		return DogDataUtils.getRapportLevel(raportToB) >= 0; // can only breed dogs you don't hate
	}
	public static boolean isDogHappyEnoughForBreeding(DogData dogData) {
		HappinessLevel minHappinessLvl = HappinessLevel.GOOD;
		// Compares ordinals, so any level declared at or after GOOD passes.
		return HappinessLevel.getHappinessLevel(dogData).ordinal() >= minHappinessLvl.ordinal();
	}

	public static boolean areDogsRelatives(@NotNull DogData a, @NotNull DogData b){
		// Dogs count as related if either lists the other, or if their relative lists share any
		// ID.
		if (a.relatives.contains(b.id) || b.relatives.contains(a.id)) return true;
		for (int i = 0; i < a.relatives.size; i++) {
			if (b.relatives.contains(a.relatives.get(i) )) return true;
		}
		for (int i = 0; i < b.relatives.size; i++) {
			if (a.relatives.contains(b.relatives.get(i))) return true;
		}
		return false;
	}

	/** Two dogs 'engage' in breeding and the task enters the que**/
	public static void setupBreedingTask(TeamData teamData, DogData dogL, DogData dogR) {
		// The pair leaves the roster, the active lineup and the task list until the task is
		// removed.
		teamData.dogDatas.removeValue(dogL, false);
		teamData.dogDatas.removeValue(dogR, false);
		teamData.activeDogLineup.removeValue(dogL.id);
		teamData.activeDogLineup.removeValue(dogR.id);
		teamData.dogsForTask.removeValue(dogL.id);
		teamData.dogsForTask.removeValue(dogR.id);
		BreedingTask breedingTask = new BreedingTask();
		breedingTask.dogDataL = dogL;
		breedingTask.dogDataR = dogR;
		breedingTask.startDay = teamData.daysActive;
		teamData.breedingTasks.add(breedingTask);
	}

	public static void processBreedingTasks(TeamData teamData) {
		// Iterates over a copy because removeBreedingTask removes entries from
		// teamData.breedingTasks inside the loop.
		BreedingTask[] breedingTasks = teamData.breedingTasks.toArray(BreedingTask.class);
		for (BreedingTask breedingTask : breedingTasks) {
			if (isBreedingTaskComplete(breedingTask, teamData)) {
				removeBreedingTask(breedingTask, teamData);
			}
		}
	}

	public static boolean isBreedingTaskComplete(BreedingTask breedingTask, TeamData teamData) {
		// For example, a task started on day 10 is complete from day 38 onward.
		return teamData.daysActive >= breedingTask.startDay + BREEDING_TASK_DUR;
	}

	/** Removes the given breeding task from the team data. Returns the puppy's data **/
	public static BreedingTask.PuppyData removeBreedingTask(BreedingTask breedingTask, TeamData teamData) {
		DogData dogL = breedingTask.dogDataL;
		DogData dogR = breedingTask.dogDataR;
		teamData.breedingTasks.removeValue(breedingTask, false);
		teamData.dogDatas.addAll(dogL, dogR);
		// The parents go back to dogDatas and activeDogLineup, but not to dogsForTask.
		teamData.activeDogLineup.addAll(dogL.id, dogR.id);
		BreedingTask.PuppyData puppyData = new BreedingTask.PuppyData();
		// Index 0 holds the left parent and index 1 the right parent, which applyPuppyConditioning
		// relies on. Both parents' relatives follow, so duplicates are possible.
		puppyData.parentIDs.addAll(dogL.id, dogR.id);
		puppyData.parentIDs.addAll(dogL.relatives);
		puppyData.parentIDs.addAll(dogR.relatives);
		puppyData.dayBorn = teamData.daysActive;
		puppyData.breedType = Rand.chance() ? dogL.breed : dogR.breed;
		// Rerolls until the sex is anything but Either, since Either is an enum entry and not a
		// valid puppy sex.
		do {
			puppyData.sex = Rand.enumEntry(Sex.class);
		} while (puppyData.sex == Sex.Either);
		teamData.puppies.add(puppyData);
		return puppyData;
	}

	public static void processPuppies(TeamData teamData) {
		for (int i = 0; i < teamData.puppies.size; i++) {
			BreedingTask.PuppyData puppyData = teamData.puppies.get(i);
			// A puppy without a name counts as newly born, so PUPPY_BORN is raised on every call
			// until it is named.
			if (puppyData.name == null || puppyData.name.length() == 0) {
				Notification.PUPPY_BORN.add(teamData);
			}
			if (shouldPuppyDoConditioning(puppyData, teamData)) {
				Notification.PUPPY_CONDITIONING.add(teamData);
			}
			if (BreedingUtils.isPuppyGrownUpToday(puppyData, teamData)) {
				Notification.PUPPY_GROWN_UP.add(teamData);
			}
		}
	}

	/** One conditioning step per week of age, up to three **/
	public static boolean shouldPuppyDoConditioning(BreedingTask.PuppyData puppyData, TeamData teamData) {
		// Uses integer division. For example, a puppy 15 days old needs 15/7 = 2 steps, and the
		// cap is 3.
		int conditioningStepsNeeded = Math.min(3, (teamData.daysActive - puppyData.dayBorn)/7);
		return puppyData.conditioningStepsTaken < conditioningStepsNeeded;
	}

	/** Puppies grow up 28 days after birth **/
	public static boolean isPuppyGrownUpToday(BreedingTask.PuppyData puppyData, TeamData teamData) {
		// Returns true on day 28 after birth and on every later day, not only that one.
		return (teamData.daysActive - puppyData.dayBorn >= 28);
	}

	public static void applyPuppyConditioning(BreedingTask.PuppyData puppyData, TeamData teamData, int requestIndex) {
		// includeAll lets the lookup find parents that are now in pastDogs or in a breeding task.
		DogData parentL = DogDataUtils.getDogDataByID(teamData, puppyData.parentIDs.get(0), true);
		DogData parentR = DogDataUtils.getDogDataByID(teamData, puppyData.parentIDs.get(1), true);
		// requestIndex picks the trait. Values outside 0 to 3 change no trait but still count as a
		// step and are saved.
		switch (requestIndex) {
			case 0:
			puppyData.naturalAptitude = (Specialty) chooseAttribute (
					parentL.naturalPos,
					parentR.naturalPos,
					new Specialty[]{Specialty.LEAD, Specialty.MIDDLE, Specialty.WHEEL}
			);
			break;
			case 1:
			puppyData.skillType = (SkillType) chooseAttribute(
					parentL.skillType,
					parentR.skillType,
					SkillType.values()
			);
			break;
			case 2:
			puppyData.faultType = (FaultType) chooseAttribute(
					parentL.faultType,
					parentR.faultType,
					FaultType.values()
			);
			break;
			case 3:
			puppyData.favType = (FavoriteThingType) chooseAttribute(
					parentL.favThing,
					parentR.favThing,
					FavoriteThingType.values()
			);
			// Sub data is rolled anew for whichever favourite type was chosen.
			puppyData.favoriteThingSubData = puppyData.favType.getRandomSubdata();
			break;
		}
		// The incremented step count is what shouldPuppyDoConditioning compares against.
		puppyData.prevConditioningRequestIndex = requestIndex;
		puppyData.conditioningStepsTaken++;
		SaveDataManager.get().saveTeamData();
	}

	/**
	 * For Traits only. On success one of the parents' values is passed on.
	 * On failure a random option that neither parent has is chosen.
	 * Parents with the same value fail less often.
	 */
	private static Object chooseAttribute(Object valL, Object valR, Object[] options ) {
		boolean bothSame = Objects.equals(valL, valR);
		// Parents with equal values use superFailChance instead of failChance.
		boolean fail = Rand.chance(bothSame ? superFailChance : failChance);
		Object result;
		if (!fail) { // success. choose either one
			result = Rand.chance() ? valL : valR;
		} else {
			do {
				// Redraws until the pick matches neither parent.
				result = options[Rand.intRange(options.length - 1)];
			} while (Objects.equals(valL, result) || Objects.equals(valR, result));
		}
		return result;
	}

}
