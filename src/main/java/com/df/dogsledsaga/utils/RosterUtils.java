/*
 * Keeps a static roster of ROSTER_SIZE dogs for hire, built lazily and refilled slot by slot: an
 * empty slot, or one whose daysTillReplace is zero or below, gets a new dog with a random
 * countdown. advanceDay counts every slot down, then refills; hiring takes a slot's dog and
 * refills it at once.
 */
package com.df.dogsledsaga.utils;

import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.factories.DogDataFactory;

public class RosterUtils {
	public static int ROSTER_SIZE = 8;

	private static Array<RosterDog> rosterDogs;

	public static Array<RosterDog> getRoster() {
		if (rosterDogs == null) {
			rosterDogs = new Array<RosterDog>(ROSTER_SIZE);
			// Setting size makes every slot read as null, so the loop fills them all.
			rosterDogs.size = ROSTER_SIZE;
		}
		for (int i = 0; i < ROSTER_SIZE; i++) {
			if (rosterDogs.get(i) == null || rosterDogs.get(i).daysTillReplace <= 0) {
				rosterDogs.set(i, createRosterDog());
			}
		}
		return rosterDogs;
	}

	private static RosterDog createRosterDog() {
		RosterDog dog = new RosterDog();
		dog.data = DogDataFactory.createFreshDogData(rosterDogs);
		dog.daysTillReplace = Rand.intRange(1, 8);
		return dog;
	}
	
	public static void clearRoster(){
		rosterDogs = null;
	}

	public static DogData hireDog(int i) {
		getRoster();
		RosterDog hiredDog = rosterDogs.get(i);
		rosterDogs.set(i, createRosterDog());
		return hiredDog.data;
	}

	public static void advanceDay() {
		getRoster();
		for (RosterDog rosterDog : rosterDogs) {
			rosterDog.daysTillReplace--;
		}
		getRoster();
	}

	public static boolean needsKennelUpgradeToHire(TeamData teamData) {
		// A breeding task counts as two dogs: 5 dogs, 1 task and 2 puppies fill 9, so with 9 slots
		// a hire needs an upgrade.
		int dogCount = teamData.dogDatas.size + teamData.breedingTasks.size * 2 + teamData.puppies.size;
		return dogCount + 1 > teamData.kennelSlots;
	}

	public static int getHireCost(TeamData teamData) {
		boolean firstHires = teamData.dogDatas.size < 3;
		return firstHires ? 0 : 2000;
	}
	
	public static class RosterDog {
		public DogData data;
		public int daysTillReplace;
	}
}
