/*
 * A race schedule bound to the league the team was in when the schedule was built. It goes stale
 * when that league changes, and it turns scheduled days into race tracks generated from each day's
 * seed.
 */
package com.df.dogsledsaga.data;

import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.enums.League;
import com.df.dogsledsaga.factories.RaceTrackFactory;

public class RaceSchedule extends Schedule {

    private League league;

    public RaceSchedule(TeamData teamData) {
        super(teamData, TeamDataUtils.SeedType.RACE_SCHEDULE, 4, 8);
        league = teamData.currentLeague;
    }

    @Override
    public void ensureDayRange(int fromDay, int toDay) {
        // While firstDay is still -1, a range starting at day 0 first records day 0 as an entry,
        // so day 0 always counts as a race day.
        if(this.firstDay == -1 && fromDay == 0) this.entries.add(0);
        super.ensureDayRange(fromDay, toDay);
    }

    @Override
    public boolean isValidForTeam(TeamData teamData) {
        // A league change invalidates the schedule even if the base checks would still pass.
        return league == teamData.currentLeague && super.isValidForTeam(teamData);
    }

    public RaceTrack getRaceTrackForToday() {
        return getRaceTrackForDay(teamData.daysActive, false);
    }

    // Return null if no race
    public RaceTrack getRaceTrackForDay(int day) {
        return getRaceTrackForDay(day, false);
    }

    public RaceTrack getRaceTrackForDay(int day, boolean ignoreIfNoRace) {
        // Day 0 always yields the league's easiest track, whatever the flag or schedule says.
        if(day == 0) return RaceTrackFactory.createEasiestRaceTrack(league, getSeedForDay(day));

        // With ignoreIfNoRace set, a track is built for any day, scheduled or not.
        if(ignoreIfNoRace || hasDay(day)) {
            return RaceTrackFactory.createRaceTrack(league, getSeedForDay(day));
        } else return null;
    }

}
