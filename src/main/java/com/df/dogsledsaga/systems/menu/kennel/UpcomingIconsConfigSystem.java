/*
 * Builds and caches a list of upcoming events for the kennel menu icons, each with its days
 * remaining and sorted furthest first. The events are the next two races, dues, kennel
 * construction, litters and puppies, and a sponsor offer. begin() rebuilds the list when the
 * team's day count changes or invalidate() was called, and getEntry() also rebuilds on demand.
 * Each rebuild stamps the current frame counter. Every entity carrying an
 * UpcomingIconsConfigListener then runs its action once per new stamp, so it can read fresh
 * entries through getEntry().
 */
package com.df.dogsledsaga.systems.menu.kennel;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.systems.IteratingSystem;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.BreedingTask;
import com.df.dogsledsaga.data.SponsorOfferSchedule;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScheduleManager;
import com.df.dogsledsaga.utils.ExpenseUtils;

import java.util.Comparator;

@Wire
public class UpcomingIconsConfigSystem extends IteratingSystem {

    public static class UpcomingIconEntry {
        public int days;
        /**
         * Left at -1 by the two-argument constructor; only DUES entries are given an amount.
         */
        public int money = -1;
        public UpcomingIconsConfigSystem.UpcomingIconType type;

        public UpcomingIconEntry(int days, int money, UpcomingIconsConfigSystem.UpcomingIconType type) {
            this.days = days;
            this.money = money;
            this.type = type;
        }

        public UpcomingIconEntry(int days, UpcomingIconsConfigSystem.UpcomingIconType type) {
            this.days = days;
            this.type = type;
        }
    }

    public static class UpcomingIconsConfigListener extends Component {
        public UpcomingIconsConfigSystem.UpcomingIconsConfigListener.Action action;
        /**
         * Frame stamp of the last rebuild this listener reacted to; -1 makes it fire on the first
         * frame it is processed.
         */
        public int lastValidFrameIndex = -1;

        public static abstract class Action {
            /**
             * Receives the system so the action can pull entries with getEntry().
             */
            protected abstract void act(UpcomingIconsConfigSystem system);
        }
    }

    public static enum UpcomingIconType {
        RACE,
        DUES,
        CONSTRUCTION,
        PUPPY,
        SPONSOR,
    }

    ComponentMapper<UpcomingIconsConfigListener> uiclMapper;

    private final TeamData teamData;
    int frameCount;
    private int prevDaysActive;
    /**
     * Negating the comparison sorts descending, so index 0 holds the event furthest away; days 3,
     * 10, 7 become 10, 7, 3.
     */
    final Comparator<UpcomingIconsConfigSystem.UpcomingIconEntry> comparator = new Comparator<UpcomingIconsConfigSystem.UpcomingIconEntry>() {
        @Override
        public int compare(UpcomingIconsConfigSystem.UpcomingIconEntry o1, UpcomingIconsConfigSystem.UpcomingIconEntry o2) {
            return -Integer.compare(o1.days, o2.days);
        }
    };
    boolean valid;
    /**
     * Value of frameCount at the last rebuild; each listener compares its own copy against it.
     */
    int lastValidFrameIndex = -1;

    Array<UpcomingIconsConfigSystem.UpcomingIconEntry> entries = new Array<>();

    public UpcomingIconsConfigSystem() {
        super(Aspect.all(UpcomingIconsConfigListener.class));
        // TeamData is fetched once here; its fields are reread on every rebuild.
        this.teamData = SaveDataManager.get().getTeamData();
    }

    protected void updateEntries() {
        if (!valid) {
            entries.clear();
            int daysTillRace = ScheduleManager.getRaceSchedule(teamData).getNextDate(teamData.daysActive) - teamData.daysActive;
            // Searches from the day after the first race but still measures from today: daysActive
            // 10 with the next race on day 13 gives 3, and a race found from day 14 on day 20
            // gives 10.
            int daysTillRace2 = ScheduleManager.getRaceSchedule(teamData).getNextDate(teamData.daysActive + daysTillRace + 1) - teamData.daysActive;
            int daysTillDues = teamData.dayOfNextDues - teamData.daysActive;
            entries.add(new UpcomingIconEntry(daysTillRace, UpcomingIconType.RACE));
            entries.add(new UpcomingIconEntry(daysTillRace2, UpcomingIconType.RACE));
            entries.add(new UpcomingIconEntry(daysTillDues, ExpenseUtils.getOperatingCost(teamData), UpcomingIconType.DUES));
            if (teamData.kennelExpansionConstructionDays > 0) {
                entries.add(new UpcomingIconEntry(teamData.kennelExpansionConstructionDays, UpcomingIconType.CONSTRUCTION));
            }
            for (BreedingTask breedingTask : teamData.breedingTasks) {
                // Days left of a 28-day span since the breeding task began: started on day 5 and
                // now day 12 gives 28 - 7 = 21.
                entries.add(new UpcomingIconEntry(28 - (teamData.daysActive - breedingTask.startDay), UpcomingIconType.PUPPY));
            }
            for (BreedingTask.PuppyData puppy : teamData.puppies) {
                // Days to the next 7-day mark since birth, from 1 to 7 for non-negative ages: age
                // 9 gives 7 - 2 = 5, and age 7 gives 7 rather than 0.
                entries.add(new UpcomingIconEntry(7 - (teamData.daysActive - puppy.dayBorn) % 7, UpcomingIconType.PUPPY));
            }
            SponsorOfferSchedule sponsorOfferSchedule = ScheduleManager.getSponsorOfferSchedule(teamData);
            int nextSponsorOfferDay = sponsorOfferSchedule.getNextDate(teamData.daysActive);
            int daysTillSponsorship = nextSponsorOfferDay - teamData.daysActive;
            // A sponsor icon is added only when an offer exists on that next date, it is at most
            // 14 days away, and it is not today.
            if (daysTillSponsorship <= 14 && 0 != daysTillSponsorship && (sponsorOfferSchedule.getOfferForDay(nextSponsorOfferDay) != null))
                entries.add(new UpcomingIconEntry(daysTillSponsorship, UpcomingIconType.SPONSOR));
            entries.sort(comparator);
            valid = true;
            // Stamping the frame makes process() run each listener's action once for this rebuild.
            lastValidFrameIndex = frameCount;
            prevDaysActive = teamData.daysActive;
        }
    }

    @Override
    protected void begin() {
        // A new day makes every day count stale, so a rebuild is forced before listeners are
        // processed.
        if (teamData.daysActive != prevDaysActive) {
            invalidate();
        }
        updateEntries();
        // Incremented after the rebuild, so a rebuild triggered later in the same frame through
        // getEntry() gets a different stamp.
        frameCount++;
    }

    @Override
    protected void process(int entityId) {
        UpcomingIconsConfigListener listener = uiclMapper.get(entityId);
        if (listener.lastValidFrameIndex != lastValidFrameIndex) {
            listener.action.act(this);
            listener.lastValidFrameIndex = lastValidFrameIndex;
        }
    }

    public void invalidate() {
        valid = false;
    }

    public UpcomingIconsConfigSystem.UpcomingIconEntry getEntry(int index) {
        if (!valid) {
            updateEntries();
        }
        // Indices past the end return null, so callers can ask for more slots than there are
        // events.
        return index >= entries.size ? null : entries.get(index);
    }
}
