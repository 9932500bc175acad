/*
 * Assigns a dog its role on the line from its index in the team's dogsForTask list.
 */
package com.df.dogsledsaga.enums.dogfields.race;

import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.team.TeamData;

public enum DogDuty {
    WHEEL,
    MIDDLE,
    LEAD,
    RESTING;

    public static DogDuty getForDog(DogData dogData, TeamData teamData, int teamSize) {
        return getByLinePos(getLinePosition(dogData, teamData), teamSize);
    }

    public static int getLinePosition(DogData dogData, TeamData teamData) {
        return teamData.dogsForTask.indexOf(dogData.id);
    }

    public static DogDuty getByLinePos(int pos, int teamSize) {
        // With teamSize 4: index 0 is WHEEL, 1 and 2 are MIDDLE, 3 is LEAD, and 4 or more is
        // RESTING. LEAD is tested first, so with teamSize 1 index 0 is LEAD.
        return pos >= teamSize ? DogDuty.RESTING : pos == teamSize - 1 ? LEAD : pos == 0 ? WHEEL : MIDDLE;
    }

    public String getDisplayName() {
        return this.toString();
    }
}
