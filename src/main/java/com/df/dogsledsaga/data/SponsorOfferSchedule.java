/*
 * Schedules sponsor offers 10 to 20 days apart and decides which upgrade is offered on a scheduled
 * day. The level caps come from the team's total fame level. The upgrade type and sponsorship type
 * are drawn from a seed tied to the day, so for the same fame a given day always yields the same
 * offer.
 */
package com.df.dogsledsaga.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.c.team.TeamData;

/**
 * Randomly generates upgrades for every N days
 */
public class SponsorOfferSchedule extends Schedule {
    /**
     * These buffers are reused across calls. lvlPerSponsorshipType is filled in sponsorshipTypes
     * order, so it can be indexed by ordinal.
     */
    Upgrade.SponsorshipType[] sponsorshipTypes = Upgrade.SponsorshipType.values();
    Array<Upgrade.SponsorshipType> availSponsorshipTypes = new Array<>(sponsorshipTypes.length);
    IntArray lvlPerSponsorshipType = new IntArray(sponsorshipTypes.length);

    public SponsorOfferSchedule(TeamData teamData) {
        super(teamData, TeamDataUtils.SeedType.SPONSOR_SCHEDULE, 10, 20);
    }

    public Upgrade getOfferForToday() {
        final int today = teamData.daysActive;
        // hasDay also extends the schedule when today lies beyond it.
        if (!hasDay(today)) return null;
        return getOfferForDay(today);
    }

    public Upgrade getOfferForDay(int day) {
        final int fameLevel = TeamDataUtils.getTotalFameLevel(teamData);

        availSponsorshipTypes.clear();
        lvlPerSponsorshipType.clear();
        // A non-standard sponsorship type is only offered when its max level
        // is higher than the previous type's
        for (Upgrade.SponsorshipType sponsorshipType : sponsorshipTypes) {
            int maxLvl = sponsorshipType.getMaxLvl(fameLevel);
            lvlPerSponsorshipType.add(maxLvl);
            // STANDARD is always a candidate. Each other type is compared with the value just
            // added for the preceding ordinal, and any type whose max level is 0 is left out.
            boolean include = sponsorshipType == Upgrade.SponsorshipType.STANDARD
                    || maxLvl > lvlPerSponsorshipType.get(sponsorshipType.ordinal() - 1);
            if(maxLvl > 0 && include) {
                availSponsorshipTypes.add(sponsorshipType);
            }
        }

        Upgrade upgrade = null;
        if (availSponsorshipTypes.size > 0) {
            long seedForDay = getSeedForDay(day);
            // random is reseeded for this day's draw and set back to the team seed afterwards, so
            // the schedule's later step lookups start from the team seed again.
            random.setSeed(seedForDay);
            Rand.setCurrentSeed(random);
            upgrade = new Upgrade();
            upgrade.type = Rand.enumEntry(Upgrade.UpgradeType.class);
            upgrade.sponsorshipType = availSponsorshipTypes.get(Rand.intRange(availSponsorshipTypes.size - 1));
            // The level is the chosen sponsorship type's max level at the current fame.
            upgrade.lvl = lvlPerSponsorshipType.get(upgrade.sponsorshipType.ordinal());
            Rand.setDefaultSeed();
            random.setSeed(TeamDataUtils.getSeed(teamData, seedType));
        }
        return upgrade;
    }


}
