/*
 * Builds a seeded list of scheduled days, spaced by random gaps set by minDayGap and maxDayGap,
 * and grows it lazily around whatever days callers ask about. ensureDayRange fills entries for a
 * window, ensureDay and hasDay widen the window on demand, and getNextDate searches forward,
 * widening it as it goes. firstDay, lastDay and lastStep record how far generation has reached, so
 * later calls resume instead of starting over. Subclasses use the shared random and getSeedForDay
 * for content tied to each day.
 */
package com.df.dogsledsaga.data;

import com.badlogic.gdx.utils.IntArray;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.utils.Objects;
import com.df.dogsledsaga.utils.SeededRandom;

/**
 * Creates a schedule of dates starting from a TeamData initial state
 */
public class Schedule {
	protected final IntArray entries = new IntArray();
	/**
	 * -1 marks a schedule that has generated nothing yet.
	 */
	protected int firstDay = -1;
	protected int lastStep = 0;
	protected int lastDay = 0;

	protected final TeamData teamData;
	protected final TeamDataUtils.SeedType seedType;
	protected final int minDayGap;
	protected final int maxDayGap;
	protected final SeededRandom random;

	public Schedule(TeamData teamData, TeamDataUtils.SeedType seedType, int minDayGap, int maxDayGap) {
		this.teamData = teamData;
		this.seedType = seedType;
		this.minDayGap = minDayGap;
		this.maxDayGap = maxDayGap;
		random = new SeededRandom(TeamDataUtils.getSeed(teamData, seedType));
	}

	public void ensureDayRange(TeamData teamData) {
		// The window runs from 14 days before to 21 days after the team's current day.
		ensureDayRange(teamData.daysActive - 14, teamData.daysActive + 21);
	}

	public void ensureDayRange(int low, int hi) {
		boolean fresh = this.firstDay == -1;

		if(low < firstDay || fresh) {
			// Walks the sequence from day 0 and step 0 up to the old firstDay, keeping only days
			// at or above low. On a fresh schedule firstDay is -1, so this loop runs zero times
			// and the second loop does the filling.
			for (int step = 0, day = 0; day < firstDay; step++) {
				if(day >= low) {
					entries.add(day);
				}
				// Each gap is looked up by step index rather than drawn in sequence.
				float rand = random.getFloatByStep(step);
				int dayGap = (int) Range.toRange(rand, minDayGap, maxDayGap);
				day += dayGap;
			}
			this.firstDay = low;
		}

		if(hi > lastDay) {
			// Resumes from the last kept day and its step. That day is met again first, and the
			// contains check stops it being added twice.
			for (int step  = lastStep, day = lastDay; day <= hi; step++) {
				if(Range.check(day, low, hi) && !entries.contains(day)) {
					entries.add(day);
					lastStep = step;
					lastDay = day;
				}
				float rand = random.getFloatByStep(step);
				int dayGap = (int) Range.toRange(rand, minDayGap, maxDayGap);
				day += dayGap;
			}
		}

		// Keeping entries ascending lets getNextDate return the earliest match.
		entries.sort();
	}

	protected void ensureDay(int day) {
		if(day < firstDay) {
			ensureDayRange(day, lastDay);
		}
		if(day > lastDay) {
			ensureDayRange(firstDay, day);
		}
	}

	public boolean isValidForTeam(TeamData teamData) {
		return random.getInitialSeed() == TeamDataUtils.getSeed(teamData, seedType) && Objects.equals(teamData, this.teamData);
	}

	public IntArray getEntries() {
		return entries;
	}

	public boolean hasDay(int day) {
		ensureDay(day);

		return entries.contains(day);
	}

	public int getNextDate(int dayChecked) {
		for(int i = 0; i < entries.size; i++) {
			int day = entries.get(i);
			if(day >= dayChecked) {
				return day;
			}
		}
		// Look past the last scheduled day, from dayChecked at the earliest; -1 means nothing was
		// found
		for(int i2 = 0, day = Math.max(lastDay, dayChecked - 1); i2 < 20; i2++) {
			// Example: with lastDay 30 and dayChecked 35, day starts at 34, so days 35 to 54 are
			// probed. Each probe goes through hasDay, which extends the schedule.
			day += 1;
			if(hasDay(day)) {
				return day;
			}
		}
		return -1;
	}

	public long getSeedForDay(int day) {
		// Keyed by the day number, not by the schedule step.
		return random.getLongByStep(day);
	}
}
