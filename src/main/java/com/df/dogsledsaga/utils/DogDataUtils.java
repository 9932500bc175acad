/*
 * Converts a dog's accumulated points into levels through TriangularNumberUtils, using a separate
 * coefficient for each stat. getTerm maps points to a level and getValue maps a level to points.
 * It applies skill and fatigue changes to a DogData in place and looks up dogs and rapports by ID.
 * Skill levels stop at 4 and the fatigue cap runs from 3 to 8. Dog lookup searches the roster
 * first, and only with includeAll also searches past dogs and dogs in breeding tasks.
 */
package com.df.dogsledsaga.utils;

import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.BreedingTask;
import com.df.dogsledsaga.enums.dogfields.traits.Specialty;

public class DogDataUtils {

	/**
	 * Also serves as the coefficient for skill levels.
	 */
	private static final int
	fameCoefficient = 4;

	//region skill stuff
	public static int getSkillLevel(int skillPoints) {
		return (int) Math.min(4f, TriangularNumberUtils.getTerm(skillPoints, fameCoefficient));
	}

	public static int getPtsForSkillLevel(int skillLevel) {
		return (int) TriangularNumberUtils.getValue(skillLevel, fameCoefficient);
	}

	public static int getSkillCap(int skillCapExp){
		return Math.min( // cannot exceed the max level
						4,
						// add one to the level so the cap is one above current level
						getSkillLevel((int) Math.floor(skillCapExp/2f)) + 1
		);
	}

	public static int getPtsForSkillCap(int skillCap){
		// Inverts getSkillCap: takes the points for the level below the cap and doubles them,
		// because getSkillCap halved the exp.
		return (getPtsForSkillLevel(skillCap - 1))*2;
	}

	public static void applySkillDelta(DogData dogData, int skillDelta) {
		// dir is -1, 0 or 1. The loop applies unit steps, recomputing the cap each time because
		// skillCapExp may change mid-loop.
		int dir = Math.round(Math.signum(skillDelta));
		for (int i = 0; i < Math.abs(skillDelta); i++){
			int skillCap = getSkillCap(dogData.skillCapExp);
			int ptsForCapSkillLevel = getPtsForSkillLevel(skillCap);
			// Points can't fall below one less than the points of the level under the cap, and
			// never below 0.
			int minPts = Math.max(getPtsForSkillLevel(Range.limit(skillCap - 1, 0, 4)) - 1, 0);
			// A step that stays within the cap level's points changes skillPoints. Otherwise it
			// moves skillCapExp instead.
			if (dogData.skillPoints + dir <= ptsForCapSkillLevel){
				dogData.skillPoints = Range.limit(
												dogData.skillPoints + dir,
												minPts,
												ptsForCapSkillLevel
				);
			} else { // exceeding cap. raise exp only
				dogData.skillCapExp+= dir;
			}
		}

	}
	//endregion

	//region fatigue stuff
	public static int getFatigueCap(int fatigueCapExp){
		// The cap is 3 plus the term for the exp, limited to 8.
		return (int) Math.min(8, 3 + TriangularNumberUtils.getTerm(fatigueCapExp, 10));
	}

	public static int getPtsForFatigueCap(int fatigueCap){
		// Inverse of getFatigueCap, so a cap of 3 needs the points for term 0.
		return (int) TriangularNumberUtils.getValue(fatigueCap - 3, 10);
	}

	public static void applyFatigueDelta(DogData dogData, int fatigueDelta) {
		// put into light first if there are any open slots
		int openLightFatigueSlots;
		// Light fatigue fills first. For example, with cap 5, light 3 and delta 4, light becomes 5
		// and 2 slots are used. The remaining 2 go to deep fatigue, which is also capped at 5.
		if (dogData.lightFatigue < dogData.fatigueCap) {
			openLightFatigueSlots = dogData.fatigueCap - dogData.lightFatigue;
			dogData.lightFatigue = Math.min(dogData.lightFatigue + fatigueDelta, dogData.fatigueCap);
			fatigueDelta -= openLightFatigueSlots; // take up that many slots in
		}
		// now if there are any still that need to be put in somewhere put into heavy.
		if (fatigueDelta > 0) dogData.deepFatigue = Math.min(dogData.deepFatigue + fatigueDelta, dogData.fatigueCap);
	}
	//endregion

	public static DogData getDogDataByID(TeamData teamData, int dogID) {
		return getDogDataByID(teamData, dogID, false);
	}

	/** Includes breeding Task dogs and past dogs */
	public static DogData getDogDataByID(TeamData teamData, int dogID, boolean includeAll) {
		// Returns null if no list holds the ID.
		DogData ddata = getDogDataByID(teamData.dogDatas, dogID);
		if (ddata == null && includeAll) {
			ddata = getDogDataByID(teamData.pastDogs, dogID);
			if (ddata == null) {
				for (BreedingTask bt : teamData.breedingTasks ) {
					if (bt.dogDataL.id == dogID) return bt.dogDataL;
					if (bt.dogDataR.id == dogID) return bt.dogDataR;
				}
			}
		}
		return ddata;
	}

	public static DogData getDogDataByID(Array<DogData> dogDatas, int dogID) {
		for (DogData ddata : dogDatas) {
			if (ddata.id == dogID) return ddata;
		}
		return null;
	}

	public static boolean isAptitudeKnown(DogData dogData) {
		// Known only when a specialty is set and its level is above 0.
		return dogData.specialty != Specialty.NONE && dogData.specialtyLvl > 0;
	}

	public static String getAptitudeString(DogData dogData, Specialty specialty) {
		// The natural position gives "Natural" and the struggle position gives "None". Any other
		// specialty gives "Able".
		return dogData.naturalPos == specialty ? "Natural" : (dogData.strugglePos == specialty ? "None" : "Able");
	}

	public static DogData.Rapport getRapportByID(DogData dogData, int rapID) {
		for (DogData.Rapport rapport : dogData.rapports){
			if (rapport.dogID == rapID) return rapport;
		}
		return null;
	}

	public static int getRapportLevel(DogData.Rapport rapport){
		return rapport == null ? 0 : getRapportLevel(rapport.value);
	}

	public static int getRapportLevel(int rapportValue) {
		// Takes the term for the absolute value with coefficient 6, floors it and reapplies the
		// sign, so negative values give mirrored negative levels.
		return (int)
			(Math.floor(
				TriangularNumberUtils.getTerm(
						Math.abs(rapportValue),
						6
				)
			) * Math.signum(rapportValue));
	}

	public static String getRapportString(DogData.Rapport rapport){
		return getRapportString(getRapportLevel(rapport));
	}

	public static String getRapportString(int rapportLvl) {
		String result;
		// For example, level -2 gives "--" and level 3 gives "+++".
		if (rapportLvl == 0){
			result = "None";
		} else if (rapportLvl < 0) {
			result = "";
			for (int j = 0; j < Math.abs(rapportLvl); j++){
				result +="-";
			}
		} else {
			result = "";
			for (int j = 0; j < rapportLvl; j++){
				result +="+";
			}
		}
		return result;
	}

	public static int getDaysSinceLastRace(DogData dogData, TeamData teamData){
		return getDaysSinceLastRace(dogData, teamData.daysActive);
	}

	public static int getDaysSinceLastRace(DogData dogData, int currentDay){
		int lastRaceDay = 0;
		// peek returns the last entry of raceHistory. With no history, days are counted from day
		// 0, and Math.max keeps the result at 0 or above.
		if (dogData.raceHistory.size > 0) lastRaceDay = dogData.raceHistory.peek().day;
		return Math.max(currentDay - lastRaceDay, 0);
	}

	public static int getFameLvl(float fame) {
		return (int) TriangularNumberUtils.getTerm(fame, fameCoefficient);
	}

	public static int getPointsForFameLvl(int lvl){
		return (int) TriangularNumberUtils.getValue(lvl, fameCoefficient);
	}

}
