/*
 * Caches one race schedule and one sponsor offer schedule in static fields. Each is rebuilt when
 * missing or when it reports it is not valid for the given team. Before being returned, each is
 * asked to ensure its day range for that team.
 */
package com.df.dogsledsaga.managers;

import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.RaceSchedule;
import com.df.dogsledsaga.data.SponsorOfferSchedule;

public class ScheduleManager {

    private static RaceSchedule raceSchedule;
    static SponsorOfferSchedule sponsorOfferSchedule;


    public static RaceSchedule getRaceSchedule(TeamData teamData) {
        if (raceSchedule == null || !raceSchedule.isValidForTeam(teamData)) {
            raceSchedule = new RaceSchedule(teamData);
        }
        raceSchedule.ensureDayRange(teamData);
        return raceSchedule;
    }


    public static SponsorOfferSchedule getSponsorOfferSchedule(TeamData teamData) {
        if (sponsorOfferSchedule == null || !sponsorOfferSchedule.isValidForTeam(teamData)) {
            sponsorOfferSchedule = new SponsorOfferSchedule(teamData);
        }
        sponsorOfferSchedule.ensureDayRange(teamData);
        return sponsorOfferSchedule;
    }
}
