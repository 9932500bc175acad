/*
 * Picks a dog's exhaustion tier for a race and exposes each tier's hunger time and fatigue bounds.
 * Snow quality supplies a base index. A match between the dog's specialty and its duty, and its
 * rapport with teammates, shift that index. The sum is then limited to the five tiers, which run
 * from LOW to DANGEROUS, so a lower offset means an easier tier.
 */
package com.df.dogsledsaga.enums.dogfields.race;

import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.enums.racetrackfields.SnowQuality;
import com.df.dogsledsaga.utils.DogDataUtils;

import java.util.Locale;

public enum ExhaustionRate {
    /**
     * Arguments are timeToHunger, baselineFatigue and maxFatigue. Further down the list, hunger
     * comes sooner and both fatigue values rise.
     */
    LOW(20, 1, 4),
    MODERATE(17, 1, 5),
    HIGH(14, 2, 6),
    SEVERE(11, 2, 7),
    DANGEROUS(8, 3, 9);

    /**
     * Cached copy of values(), filled on first use in getBySnowQuality.
     */
    public static ExhaustionRate[] values;

    private final int timeToHunger;
    private final int baselineFatigue;
    private final int maxFatigue;

    ExhaustionRate(int timeToHunger, int baselineFatigue, int maxFatigue) {
        this.timeToHunger = timeToHunger;
        this.baselineFatigue = baselineFatigue;
        this.maxFatigue = maxFatigue;
    }

    public String getPresentableName() {
        return this.toString().toLowerCase(Locale.US);
    }

    public int getTimeToHunger() {
        return timeToHunger;
    }

    public static ExhaustionRate getExhaustionRate(DogData dogData, TeamData teamData, RaceTrack raceTrack) {
        return getExhaustionRate(dogData, teamData, raceTrack.snowQuality, raceTrack.teamSize);
    }

    public static ExhaustionRate getExhaustionRate(DogData dogData, TeamData teamData, SnowQuality snowQuality, int teamSize) {
        int offset = 0;
        offset += getSpecialtyOffset(dogData, teamData, teamSize);
        offset += getRapportOffset(dogData, teamData, teamSize);

        return getBySnowQuality(snowQuality, offset);
    }

    private static int getSpecialtyOffset(DogData dogData, TeamData teamData, int teamSize) {
        DogDuty duty = DogDuty.getForDog(dogData, teamData, teamSize);
        // Compares enum names. A dog whose specialty name equals its duty name lowers the index by
        // its specialtyLvl; for example, a LEAD specialist at level 2 in the lead slot gets -2.
        return dogData.specialty.toString().equals(duty.toString()) ? -dogData.specialtyLvl : 0;
    }

    public static int getRapportOffset(DogData dogData, TeamData teamData, int teamSize) {
        int exhaustionRateOffset = 0;
        // Only career teams count rapport; every other team type gets an offset of 0.
        if (teamData.type == TeamData.Type.CAREER) {
            // Scans only the first teamSize entries, the running positions, and stops early if the
            // list is shorter. This includes the dog's own slot; entries with no rapport add
            // nothing.
            for (int i = 0; i < Math.min(teamSize, teamData.dogsForTask.size); i++) {
                DogData.Rapport rapport = DogDataUtils.getRapportByID(dogData, teamData.dogsForTask.get(i));
                if (rapport != null) {
                    exhaustionRateOffset += getIndividualRapportOffset(rapport);
                }
            }
        }
        return exhaustionRateOffset;
    }

    public static int getIndividualRapportOffset(DogData.Rapport rapport) {
        int i = 0;
        if (rapport != null) {
            int rapportLevel = DogDataUtils.getRapportLevel(rapport);
            // A rapport level of 2 or more eases exhaustion by one step, a negative level worsens
            // it by one, and levels 0 and 1 leave it unchanged.
            if (rapportLevel >= 2) {
                i = -1;
            } else if (rapportLevel < 0) {
                i = 1;
            }
        }
        return i;
    }

    public static ExhaustionRate getBySnowQuality(SnowQuality snowQuality) {
        return getBySnowQuality(snowQuality, 0);
    }

    public static ExhaustionRate getBySnowQuality(SnowQuality snowQuality, int exhaustionRateOffset) {
        if (values == null) {
            values = ExhaustionRate.values();
        }
        // Example: a base index of 2 with a specialty offset of -2 and two good rapports (-2)
        // gives -2, limited to LOW. A base index of 3 with two bad rapports gives 5, limited to
        // DANGEROUS.
        return values[Range.limit(snowQuality.getBaseExhaustionIdx() + exhaustionRateOffset, 0, values.length - 1)];
    }

    public int getBaselineFatigue() {
        return baselineFatigue;
    }

    public int getMaxFatigue() {
        return maxFatigue;
    }
}
