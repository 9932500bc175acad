/*
 * Caches one race track in a static field. When no track is set, getRaceTrack derives it from the
 * loaded team's race schedule for that team's daysActive, and setRaceTrack can replace it.
 */
package com.df.dogsledsaga.managers;

import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.data.RaceSchedule;

public class RaceTrackManager {
    private static RaceTrack raceTrack;

    public static RaceTrack getRaceTrack() {
        if (raceTrack == null) {
            TeamData teamData = SaveDataManager.get().getTeamData();

            RaceSchedule schedule = ScheduleManager.getRaceSchedule(teamData);
            setRaceTrack(schedule.getRaceTrackForDay(teamData.daysActive));
        }
        return raceTrack;
    }

    public static void setRaceTrack(RaceTrack raceTrack) {
        RaceTrackManager.raceTrack = raceTrack;
    }
}
