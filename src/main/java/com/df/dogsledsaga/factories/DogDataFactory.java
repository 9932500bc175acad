/*
 * Generates `DogData` records for new dogs. The base generator randomizes sex, name, breed,
 * harness colour, traits and natural/struggle positions. One overload then steers the new dog away
 * from names, skills, faults, favourites and breeds already on a roster. Another overload copies a
 * puppy's inherited values over the random ones and gathers its family IDs from the saved team.
 * Name checks also read the saved team through `SaveDataManager`.
 */
package com.df.dogsledsaga.factories;

import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.BreedingTask;
import com.df.dogsledsaga.enums.dogfields.dynamics.HappinessLevel;
import com.df.dogsledsaga.enums.dogfields.traits.BreedType;
import com.df.dogsledsaga.enums.dogfields.traits.FaultType;
import com.df.dogsledsaga.enums.dogfields.traits.FavoriteThingType;
import com.df.dogsledsaga.enums.dogfields.traits.Personality;
import com.df.dogsledsaga.enums.dogfields.traits.Sex;
import com.df.dogsledsaga.enums.dogfields.traits.SkillType;
import com.df.dogsledsaga.enums.dogfields.traits.Specialty;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.utils.DogDataUtils;
import com.df.dogsledsaga.utils.DogNameLoader;
import com.df.dogsledsaga.utils.RosterUtils;

import org.jetbrains.annotations.NotNull;

public class DogDataFactory {
	public static DogData createFreshDogData() {
		DogData dogData = new DogData();
		dogData.sex = Rand.chance() ? Sex.Male : Sex.Female;
		dogData.name = DogNameLoader.getName(dogData.sex);
		// An ID of -1 marks data not yet assigned a real ID.
		dogData.id = -1;
		// Redraws until the breed is allowed in the roster, so at least one `BreedType` must be
		// allowed or this never ends.
		do {
			dogData.breed = Rand.enumEntry(BreedType.class);
		} while (!dogData.breed.allowedInRoster());
		// Hue spans the full 0–360 circle, while saturation and value stay at 0.2 or above.
		dogData.harnessHSV[0] = Rand.range(0f, 360f);
		dogData.harnessHSV[1] = Rand.range(0.2f, 1f);
		dogData.harnessHSV[2] = Rand.range(0.2f, 1f);
		dogData.hireDate = 0;
		dogData.raceCount = 0;
		dogData.fame = 0;
		dogData.happiness = HappinessLevel.GOOD.getValue();
		dogData.faultType = Rand.enumEntry(FaultType.class);
		dogData.skillType = Rand.enumEntry(SkillType.class);
		dogData.favThing = Rand.enumEntry(FavoriteThingType.class);
		dogData.favThingSubData = dogData.favThing.getRandomSubdata();
		// `setNaturalPos` ignores NONE, so this repeats until a real specialty has been stored.
		do {
			setNaturalPos(dogData, Rand.enumEntry(Specialty.class));
		} while (dogData.naturalPos == null || dogData.naturalPos == Specialty.NONE);
		// Specialty starts at NONE; the natural position is a separate field.
		dogData.specialty = Specialty.NONE;
		return dogData;
	}

	public static DogData createFreshDogData(Array<RosterUtils.RosterDog> rosterDogs) {
		DogData data = createFreshDogData();
		// Names are fixed first. Each trait is then rerolled on its own against the same roster.
		checkRepeatNames(data, rosterDogs);
		rerollSkill(data, rosterDogs);
		rerollFault(data, rosterDogs);
		rerollFav(data, rosterDogs);
		rerollBreed(data, rosterDogs);
		return data;
	}

	/**
	 * The random base dog supplies any trait the puppy leaves null.
	 */
	public static DogData createFreshDogData(BreedingTask.PuppyData puppy) {
		DogData dog = createFreshDogData();
		dog.name = puppy.name;
		dog.sex = puppy.sex;
		dog.breed = puppy.breedType;
		if (puppy.naturalAptitude != null)
			setNaturalPos(dog, puppy.naturalAptitude);
		if (puppy.skillType != null)
			dog.skillType = puppy.skillType;
		if (puppy.faultType != null)
			dog.faultType = puppy.faultType;
		// A new favourite type gets fresh random subdata. Explicit puppy subdata, checked next,
		// replaces it.
		if (puppy.favType != null) {
			dog.favThing = puppy.favType;
			dog.favThingSubData = dog.favThing.getRandomSubdata();
		}
		if (puppy.favoriteThingSubData != null)
			dog.favThingSubData = puppy.favoriteThingSubData;
		// Relatives are the parents plus every relative of each parent, with duplicates skipped.
		dog.relatives.addAll(puppy.parentIDs);
		TeamData teamData = SaveDataManager.get().getTeamData();
		for (int a = 0; a < puppy.parentIDs.size; a++) {
			DogData parent = DogDataUtils.getDogDataByID(teamData, puppy.parentIDs.get(a), true);
			for (int b = 0; b < parent.relatives.size; b++) {
				int relativeID = parent.relatives.get(b);
				if (!dog.relatives.contains(relativeID)) dog.relatives.add(relativeID);
			}
		}
		return dog;
	}

	/**
	 * NONE leaves the data untouched. Otherwise the struggle position is drawn until it differs
	 * from both NONE and the natural position, and personality follows the struggle position.
	 */
	public static void setNaturalPos(DogData dogData, @NotNull Specialty naturalPos) {
		if (naturalPos != Specialty.NONE) {
			dogData.naturalPos = naturalPos;
			do {
				dogData.strugglePos = Rand.enumEntry(Specialty.class);
			} while (dogData.strugglePos == Specialty.NONE || dogData.strugglePos == dogData.naturalPos);
			dogData.personality = Personality.getPersonality(dogData.strugglePos);
		}
	}

	private static void rerollSkill(DogData data, Array<RosterUtils.RosterDog> rosterDogs) {
		int coinFlipCount = 0;
		for (int a = 0; a < rosterDogs.size; a++) {
			if (rosterDogs.get(a) != null && rosterDogs.get(a).data.skillType.equals(data.skillType))
				coinFlipCount++;
		}
		boolean reroll = false;
		// Each roster dog sharing the skill gives one `Rand.chance(0.8f)` roll, and any success
		// forces a reroll. With 80% hits, two matches reroll 96% of the time, and zero matches
		// never do. The recursion repeats the test on each new draw.
		for (int a = 0; a < coinFlipCount; a++) {
			if (reroll || Rand.chance(0.8f)) reroll = true;
		}
		if (reroll) {
			data.skillType = Rand.enumEntry(SkillType.class);
			rerollSkill(data, rosterDogs);
		}
	}

	private static void rerollFault(DogData data, Array<RosterUtils.RosterDog> rosterDogs) {
		int coinFlipCount = 0;
		for (int a = 0; a < rosterDogs.size; a++) {
			if (rosterDogs.get(a) != null && rosterDogs.get(a).data.faultType.equals(data.faultType))
				coinFlipCount++;
		}
		boolean reroll = false;
		for (int a = 0; a < coinFlipCount; a++) {
			if (reroll || Rand.chance(0.8f)) reroll = true;
		}
		if (reroll) {
			data.faultType = Rand.enumEntry(FaultType.class);
			rerollFault(data, rosterDogs);
		}
	}

	private static void rerollFav(DogData data, Array<RosterUtils.RosterDog> rosterDogs) {
		int coinFlipCount = 0;
		for (int a = 0; a < rosterDogs.size; a++) {
			if (rosterDogs.get(a) != null && rosterDogs.get(a).data.favThing.equals(data.favThing))
				coinFlipCount++;
		}
		boolean reroll = false;
		for (int a = 0; a < coinFlipCount; a++) {
			if (reroll || Rand.chance(0.8f)) reroll = true;
		}
		if (reroll) {
			data.favThing = Rand.enumEntry(FavoriteThingType.class);
			data.favThingSubData = data.favThing.getRandomSubdata();
			rerollFav(data, rosterDogs);
		}
	}

	private static void rerollBreed(DogData data, Array<RosterUtils.RosterDog> rosterDogs) {
		int coinFlipCount = 0;
		for (int a = 0; a < rosterDogs.size; a++) {
			if (rosterDogs.get(a) != null && rosterDogs.get(a).data.breed.equals(data.breed))
				coinFlipCount++;
		}
		boolean reroll = false;
		for (int a = 0; a < coinFlipCount; a++) {
			if (reroll || Rand.chance(0.8f)) reroll = true;
		}
		// Unlike the other rerolls, the breed reroll happens at most once, with no recursion.
		if (reroll) {
			do {
				data.breed = Rand.enumEntry(BreedType.class);
			} while (!data.breed.allowedInRoster());
		}
	}

	private static void checkRepeatNames(DogData data, Array<RosterUtils.RosterDog> rosterDogs) {
		data.name = checkRepeatNames(data.name, data.sex, rosterDogs);
	}

	/**
	 * The name is checked against the roster (null allowed) and every saved team dog. On a match a
	 * new name is drawn and the scan restarts.
	 */
	public static String checkRepeatNames(String name, Sex sex, Array<RosterUtils.RosterDog> rosterDogs) {
		Array<String> namesInPlay = new Array<>();
		if (rosterDogs != null) {
			for (int a = 0; a < rosterDogs.size; a++) {
				if (rosterDogs.get(a) != null)
					namesInPlay.add(rosterDogs.get(a).data.name);
			}
		}
		TeamData teamData = SaveDataManager.get().getTeamData();
		for (int a = 0, size = teamData.dogDatas.size; a < size; a++) {
			namesInPlay.add(teamData.dogDatas.get(a).name);
		}
		int loopCount = 0;
		// At most five replacements are drawn, so a duplicate can still be returned if names keep
		// colliding.
		for (int a = 0; a < namesInPlay.size && loopCount < 5; a++) {
			if (namesInPlay.get(a).equals(name)) {
				name = DogNameLoader.getName(sex);
				// restart the scan from the first name after the loop increment
				a = -1;
				loopCount++;
			}
		}
		return name;
	}
}
