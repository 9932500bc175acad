/*
 * Generates seeded race tracks for a league. The league overloads choose each track option
 * (random, easiest or average), add up their challenge values with a length term and derive
 * winnings. They then pass everything to the full createRaceTrack, which keeps drawing from the
 * same seeded Random for weather, scenes, restocks and obstacle layout. setDefaultSeed is called
 * on Rand once a track is built. Tutorial and qualifying tracks are derived from these builders.
 */
package com.df.dogsledsaga.factories;

import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;
import com.df.dfgdxshared.utils.Rand;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.LightingSchemeLoader;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.enums.League;
import com.df.dogsledsaga.enums.dogfields.race.ExhaustionRate;
import com.df.dogsledsaga.enums.racetrackfields.Length;
import com.df.dogsledsaga.enums.racetrackfields.ObstacleDensity;
import com.df.dogsledsaga.enums.racetrackfields.RestockDensity;
import com.df.dogsledsaga.enums.racetrackfields.Scene;
import com.df.dogsledsaga.enums.racetrackfields.SnowQuality;
import com.df.dogsledsaga.enums.racetrackfields.TeamSize;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScheduleManager;
import com.df.dogsledsaga.utils.DateUtils;
import com.df.dogsledsaga.utils.NonRepeatingShuffler;

import java.util.Random;

public class RaceTrackFactory {

	/**
	 * Start x by team size, indexed with teamSize - 3, so only team sizes 3, 4 and 5 are accepted.
	 */
	private static final float[] START_POSITIONS = {240f, 400f, 600f};

	/**
	 * Turns a length scale into the fastest race time with Range.toRange and bounds 1 and 2.5; the
	 * length challenge term and getScreenLengths both build on it.
	 */
	public static float getFastestTime(float scale) {
		return Range.toRange(scale, 1f, 2.5f);
	}

	public static RaceTrack createRaceTrack(League league) {
		return createRaceTrack(league, Rand.seed());
	}

	public static RaceTrack createRaceTrack(League league, long seed) {
		// The option picks below run on this seeded Random before the full builder continues with
		// it, so reordering them changes the track a seed produces.
		Random random = new Random(seed);
		Rand.setCurrentSeed(random);
		float lengthRoll = Rand.diceScale(2, 6);
		int challenge = 0;

		// Length adds (ordinal - 1) * 2 to the challenge: ordinal 0 gives -2, ordinal 1 gives 0,
		// ordinal 2 gives 2.
		challenge += (Length.getByTime(getFastestTime(lengthRoll)).ordinal() - 1) * 2;

		League.Option teamSizeOption = League.getOption(league.getTeamSizeOptions());
		int teamSize = ((TeamSize) teamSizeOption.getOption()).getTeamSize();
		challenge += teamSizeOption.getChallenge();

		League.Option snowQualityOption = League.getOption(league.getSnowQualityOptions());
		SnowQuality snowQuality = (SnowQuality) snowQualityOption.getOption();
		challenge += snowQualityOption.getChallenge();

		League.Option restockDensityOption = League.getOption(league.getRestockDensityOptions());
		RestockDensity restockDensity = (RestockDensity) restockDensityOption.getOption();
		challenge += restockDensityOption.getChallenge();

		League.Option obstacleDensityOption = League.getOption(league.getObstacleDensityOptions());
		ObstacleDensity obstacleDensity = (ObstacleDensity) obstacleDensityOption.getOption();
		challenge += obstacleDensityOption.getChallenge();

		// Winnings grow linearly with challenge, e.g. base 100 and cost 10 with challenge 3 give
		// 130; a negative challenge lowers them.
		int winnings = league.getBaseWinnings() + league.getChallengeCost() * challenge;

		RaceTrack raceTrack = createRaceTrack(random, seed, teamSize, lengthRoll, challenge, winnings, snowQuality, restockDensity, obstacleDensity);
		raceTrack.league = league;

		Rand.setDefaultSeed();

		return raceTrack;
	}

	public static RaceTrack createEasiestRaceTrack(League league) {
		return createEasiestRaceTrack(league, Rand.seed());
	}

	public static RaceTrack createEasiestRaceTrack(League league, TeamData teamData) {
		return createEasiestRaceTrack(league, ScheduleManager.getRaceSchedule(teamData).getSeedForDay(teamData.daysActive));
	}

	public static RaceTrack createEasiestRaceTrack(League league, long seed) {
		Random random = new Random(seed);
		Rand.setCurrentSeed(random);
		// A fixed length scale of 0.5 replaces the dice roll, so the seed only affects the option
		// picks and the builder's own draws.
		float lengthRoll = 0.5f;
		int challenge = 0;

		challenge += (Length.getByTime(getFastestTime(lengthRoll)).ordinal() - 1) * 2;

		League.Option teamSizeOption = League.getEasyOption(league.getTeamSizeOptions());
		int teamSize = ((TeamSize) teamSizeOption.getOption()).getTeamSize();
		challenge += teamSizeOption.getChallenge();

		League.Option snowQualityOption = League.getEasyOption(league.getSnowQualityOptions());
		SnowQuality snowQuality = (SnowQuality) snowQualityOption.getOption();
		challenge += snowQualityOption.getChallenge();

		League.Option restockDensityOption = League.getEasyOption(league.getRestockDensityOptions());
		RestockDensity restockDensity = (RestockDensity) restockDensityOption.getOption();
		challenge += restockDensityOption.getChallenge();

		League.Option obstacleDensityOption = League.getEasyOption(league.getObstacleDensityOptions());
		ObstacleDensity obstacleDensity = (ObstacleDensity) obstacleDensityOption.getOption();
		challenge += obstacleDensityOption.getChallenge();

		int winnings = league.getBaseWinnings() + league.getChallengeCost() * challenge;

		RaceTrack raceTrack = createRaceTrack(random, seed, teamSize, lengthRoll, challenge, winnings, snowQuality, restockDensity, obstacleDensity);
		raceTrack.league = league;

		Rand.setDefaultSeed();

		return raceTrack;
	}

	public static RaceTrack createAverageRaceTrack(League league) {
		return createAverageRaceTrack(league, Rand.seed());
	}

	public static RaceTrack createAverageRaceTrack(League league, TeamData teamData) {
		return createAverageRaceTrack(league, ScheduleManager.getRaceSchedule(teamData).getSeedForDay(teamData.daysActive));
	}

	public static RaceTrack createAverageRaceTrack(League league, long seed) {
		Random random = new Random(seed);
		Rand.setCurrentSeed(random);
		float lengthRoll = 0.5f;
		int challenge = 0;

		challenge += (Length.getByTime(getFastestTime(lengthRoll)).ordinal() - 1) * 2;

		League.Option teamSizeOption = League.getAvgOption(league.getTeamSizeOptions());
		int teamSize = ((TeamSize) teamSizeOption.getOption()).getTeamSize();
		challenge += teamSizeOption.getChallenge();

		League.Option snowQualityOption = League.getAvgOption(league.getSnowQualityOptions());
		SnowQuality snowQuality = (SnowQuality) snowQualityOption.getOption();
		challenge += snowQualityOption.getChallenge();

		League.Option restockDensityOption = League.getAvgOption(league.getRestockDensityOptions());
		RestockDensity restockDensity = (RestockDensity) restockDensityOption.getOption();
		challenge += restockDensityOption.getChallenge();

		League.Option obstacleDensityOption = League.getAvgOption(league.getObstacleDensityOptions());
		ObstacleDensity obstacleDensity = (ObstacleDensity) obstacleDensityOption.getOption();
		challenge += obstacleDensityOption.getChallenge();

		int winnings = league.getBaseWinnings() + league.getChallengeCost() * challenge;

		RaceTrack raceTrack = createRaceTrack(random, seed, teamSize, lengthRoll, challenge, winnings, snowQuality, restockDensity, obstacleDensity);
		raceTrack.league = league;

		Rand.setDefaultSeed();

		return raceTrack;
	}

	/**
	 * Builds a track from options already chosen; random is installed on Rand here as well, so a
	 * caller can pass a fresh Random made from the same seed.
	 */
	public static RaceTrack createRaceTrack(Random random, long seed, int teamSize, float lengthRoll, int challenge, int winnings, SnowQuality snowQuality, RestockDensity restockDensity, ObstacleDensity obstacleDensity) {
		RaceTrack raceTrack = new RaceTrack();
		raceTrack.seed = seed;
		Rand.setCurrentSeed(random);

		// team size
		raceTrack.teamSize = teamSize;

		// length
		raceTrack.lengthRoll = lengthRoll;

		// weather
		raceTrack.lightingScheme = LightingSchemeLoader.getRandomScheme();
		raceTrack.snowFall = Rand.chance(0.33f);
		raceTrack.night = RaceTrack.isNight(raceTrack);
		raceTrack.xmas = DateUtils.isXmas(SaveDataManager.get().getTeamData());

		// scenes
		do {
			raceTrack.startScene = Rand.enumEntry(Scene.class);
		} while (raceTrack.startScene.isSpecialCase());
		// The end scene must be non-special and differ from the start, so Scene needs at least two
		// non-special entries or this loop never ends.
		do {
			raceTrack.endScene = Rand.enumEntry(Scene.class);
		} while (raceTrack.startScene == raceTrack.endScene || raceTrack.endScene.isSpecialCase());

		// challenge and winnings
		raceTrack.challenge = challenge;
		raceTrack.winnings = winnings;

		// position
		raceTrack.screenLengths = getScreenLengths(teamSize, lengthRoll);
		// endPos adds the screen lengths in virtual widths, so raceLength below equals
		// screenLengths * VIRTUAL_WIDTH.
		raceTrack.startPos = START_POSITIONS[teamSize - 3];
		raceTrack.endPos = raceTrack.startPos + raceTrack.screenLengths * GameRes.VIRTUAL_WIDTH;

		float raceLength = raceTrack.endPos - raceTrack.startPos;

		// snow
		raceTrack.snowQuality = snowQuality;

		// restock
		raceTrack.restockDensity = restockDensity;
		raceTrack.restockPositions = new FloatArray();

		float baseTimeToHunger = ExhaustionRate.getBySnowQuality(snowQuality).getTimeToHunger();
		// This uses the same teamSize * 2 * 0.67 speed as getScreenLengths, so minTime works out
		// to fastestTime * 60 whatever the team size; a team of 3 gives maxSpeed 4.02.
		float maxSpeed = teamSize * 2 * 0.67f;
		float minTime = raceLength / maxSpeed / 60f;
		float minHungerIncidents = minTime / baseTimeToHunger;

		// With 6 minimum hunger incidents and a density ratio of 1, round(6 * 1 / 6) = 1 restock
		// at the midpoint before jitter; a result of 0 leaves the list empty.
		int restockCount = Math.round(minHungerIncidents * restockDensity.getDensityRatio() / 6f);
		float restockInterval = raceLength / (restockCount + 1);

		for (int i = 0; i < restockCount; i++) {
			// Jitter is at most 20% of the interval each way, so restocks stay in order and
			// strictly between startPos and endPos.
			float offset = Rand.range(-restockInterval * 0.2f, 0.2f * restockInterval);
			raceTrack.restockPositions.add((i + 1) * restockInterval + offset + raceTrack.startPos);
		}

		// obstacles
		int obstacleCount = (int) Math.floor(raceLength / obstacleDensity.getInterval()) - 1;
		int treeCount = 0, jumpCount = 0, windCount = 0;

		for (int i = 0; i < obstacleCount; i++) {
			// Rolls 3 and 4 count as jumps, 5 as wind and anything lower as trees; only the counts
			// are kept, since the order is rebuilt below.
			int type = Rand.intRange(5);
			if (type == 5) windCount++;
			else if (type > 2) jumpCount++;
			else treeCount++;
		}

		// Type codes are 0 tree, 1 jump and 2 wind. The list starts grouped by type, then
		// NonRepeatingShuffler shuffles it and reduces repetitions.
		IntArray sequence = new IntArray();
		for (int i = 0; i < treeCount; i++) {
			sequence.add(0);
		}
		for (int i = 0; i < jumpCount; i++) {
			sequence.add(1);
		}
		for (int i = 0; i < windCount; i++) {
			sequence.add(2);
		}

		NonRepeatingShuffler.shuffle(sequence);
		NonRepeatingShuffler.reduceRepetitions(sequence);

		FloatArray obstaclePositions = new FloatArray();

		for (int i = 0; i < obstacleCount; i++) {
			int prev, curr, next;
			// -1 matches no type code, so the first and last obstacles behave as if their outer
			// neighbour differs.
			if (i == 0) prev = -1;
			else prev = sequence.get(i - 1);

			curr = sequence.get(i);

			if (i == obstacleCount - 1) next = -1;
			else next = sequence.get(i + 1);

			float offset;

			// Runs of one type are spread apart: the first of a run moves back a third of an
			// interval, the last moves forward, and middle ones stay on the grid. With interval
			// 100, two trees on grid 100 and 200 land at 67 and 233; a lone obstacle gets random
			// jitter in the same range.
			if (prev == curr && curr == next) {
				offset = 0f;
			} else if (prev == curr) {
				offset = obstacleDensity.getInterval() * 0.33f;
			} else if (curr == next) {
				offset = -obstacleDensity.getInterval() * 0.33f;
			} else {
				offset = Rand.range(-obstacleDensity.getInterval() * 0.33f, obstacleDensity.getInterval() * 0.33f);
			}

			// Offsets stay within a third of the interval, so positions keep increasing and the
			// last lies at least two thirds of an interval before endPos.
			obstaclePositions.add((i + 1) * obstacleDensity.getInterval() + offset + raceTrack.startPos);
		}

		raceTrack.treePositions = new FloatArray();
		raceTrack.jumpPositions = new FloatArray();
		raceTrack.windPositions = new FloatArray();

		// Splits by shared index into per-type arrays, so each stays in track order; any code
		// other than 0 or 1 goes to wind.
		for (int i = 0; i < obstacleCount; i++) {
			int type = sequence.get(i);
			float value = obstaclePositions.get(i);
			if (type == 0) raceTrack.treePositions.add(value);
			else if (type == 1) raceTrack.jumpPositions.add(value);
			else raceTrack.windPositions.add(value);
		}

		// rival roll
		raceTrack.rivalRoll = Rand.diceScale(2, 6);

		Rand.setDefaultSeed();
		return raceTrack;
	}

	/**
	 * Fastest time * 3600 * teamSize * 2 * 0.67, expressed in virtual widths; a team of 3 with
	 * time 1 gives 14472 / VIRTUAL_WIDTH.
	 */
	public static float getScreenLengths(int teamSize, float lengthScale) {
		return getFastestTime(lengthScale) * 60f * 60f * teamSize * 2f * 0.67f / GameRes.VIRTUAL_WIDTH;
	}

	public static RaceTrack createTutorialRaceTrack() {
		// Starts from a normal League.ONE track so every field is filled. It then zeroes the
		// length, forces a team of 3, clear daytime weather, no obstacles or restocks and pristine
		// snow.
		RaceTrack raceTrack = createRaceTrack(League.ONE);
		raceTrack.screenLengths = 0f;
		raceTrack.teamSize = 3;
		raceTrack.startPos = 0f;
		raceTrack.endPos = 0f;
		raceTrack.rival = false;

		boolean testingLight = false;

		if (!testingLight) {
			raceTrack.lightingScheme = LightingSchemeLoader.getSchemeByName("Clear");
			raceTrack.night = false;
			raceTrack.snowFall = false;
		}

		raceTrack.treePositions.clear();
		raceTrack.jumpPositions.clear();
		raceTrack.windPositions.clear();
		raceTrack.restockPositions.clear();
		raceTrack.snowQuality = SnowQuality.PRISTINE;

		raceTrack.tutorial = true;
		return raceTrack;
	}

	public static RaceTrack createQualifyingRaceTrack(League league, TeamData teamData) {
		RaceTrack avgTrack = createAverageRaceTrack(league, teamData);
		// Rebuilds the average track from the same seed and fields with the high team size, so
		// startPos, screenLengths and the restock positions follow that size.
		RaceTrack raceTrack = createRaceTrack(new Random(avgTrack.seed), avgTrack.seed, league.getHiTeamSize(), avgTrack.lengthRoll, (int) avgTrack.challenge, avgTrack.winnings, avgTrack.snowQuality, avgTrack.restockDensity, (ObstacleDensity) League.getAvgOption(league.getObstacleDensityOptions()).getOption());
		raceTrack.league = league;
		raceTrack.qualifying = true;
		return raceTrack;
	}

}
