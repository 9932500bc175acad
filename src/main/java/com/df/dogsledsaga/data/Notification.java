/*
 * Daily events shown to the player, stored as a list on TeamData and saved with it.
 * checkNotifications compares today's team data with yesterday's snapshot and runs each constant's
 * check in declaration order. Most checks fire only on the day a condition first becomes true, so
 * the player sees each one once. add and clear keep at most one copy of a notification in the list
 * and save by default. Constants without a check override appear only when some caller adds them
 * directly.
 */
package com.df.dogsledsaga.data;

import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScheduleManager;
import com.df.dogsledsaga.managers.TeamDataSnapshotManager;
import com.df.dogsledsaga.utils.BreedingUtils;
import com.df.dogsledsaga.utils.ExpenseUtils;
import com.df.dogsledsaga.utils.RosterUtils;

public enum Notification {

    OPENING_CINE,
    TUTORIAL,
    HIRE_DOG {
        @Override protected boolean check(TeamData teamData, TeamData yesterdayTeamData) {
            // Needs at least three dogs before it can fire at all.
            if(teamData.dogDatas.size < 3) return false;
            int cost = RosterUtils.getHireCost(teamData);
            boolean todayHasMoney = teamData.money >= cost
                    && !RosterUtils.needsKennelUpgradeToHire(teamData);
            // Without a snapshot, "yesterday" counts as not affordable, so the check fires
            // whenever hiring is affordable today.
            boolean yesterdayHadMoney = yesterdayTeamData != null && yesterdayTeamData.money >= cost
                    && !RosterUtils.needsKennelUpgradeToHire(teamData);
            return todayHasMoney && !yesterdayHadMoney;
        }
    },CONSTRUCTION {
        // Fires only on the day the money first covers the kennel expansion cost.
        @Override protected boolean check(TeamData teamData, TeamData yesterdayTeamData) {
            int cost = ExpenseUtils.getKennelExpansionCost(teamData);
            boolean todayHasMoney = teamData.money >= cost;
            boolean yesterdayHadMoney = yesterdayTeamData != null && yesterdayTeamData.money >= cost;
            return todayHasMoney && !yesterdayHadMoney;
        }
    },AFFORD_LEAGUE {
        @Override protected boolean check(TeamData teamData, TeamData yesterdayTeamData) {
            Upgrade.UpgradeType moneyUpgrade = Upgrade.UpgradeType.MONEY;
            // Prices the next league's operating cost with the current dog count and employees,
            // reduced by the money upgrade's value through the factor 1 - value.
            int cost = ExpenseUtils.getOperatingCost(teamData.currentLeague.getNextLeague(), teamData.dogDatas.size,
                    1 - moneyUpgrade.getVal(teamData), teamData.employees);

            boolean todayHasMoney = teamData.money >= cost;
            boolean yesterdayHadMoney = yesterdayTeamData != null && yesterdayTeamData.money >= cost;
            // Never fires at the top league, and fires only on the first day the cost becomes
            // affordable.
            return (!teamData.currentLeague.isMaxLeague() && todayHasMoney && !yesterdayHadMoney);
        }
    },LEAGUE_UP,
    RACE {
        @Override protected boolean check(TeamData teamData, TeamData yesterdayTeamData) {
            // Fires on any day that the race schedule includes.
            RaceSchedule raceSchedule = ScheduleManager.getRaceSchedule(teamData);
            return raceSchedule.hasDay(teamData.daysActive);
        }
    },SPONSOR_OFFER {
        @Override protected boolean check(TeamData teamData, TeamData yesterdayTeamData) {
            // Ignores an offer the team already owns.
            Upgrade offer = ScheduleManager.getSponsorOfferSchedule(teamData).getOfferForToday();
            return offer != null && !teamData.upgrades.contains(offer, false);
        }
    },POST_RACE,
    KENNEL_PAN {
        // Fires on every check pass while story journal entries are queued, not only on the first
        // day.
        @Override protected boolean check(TeamData teamData, TeamData yesterdayTeamData) { return teamData.storyJournalQueue.size > 0; }
    },EMPLOYEE_SLOT_INCREASE {
        // Needs a change in current league, but slot count depends on the highest league, so it
        // fires only when that change also changes the number of slots.
        @Override protected boolean check(TeamData teamData, TeamData yesterdayTeamData) {
            return yesterdayTeamData != null && teamData.currentLeague != yesterdayTeamData.currentLeague &&
                    Employee.getEmployeeSlotCount(teamData) != Employee.getEmployeeSlotCount(yesterdayTeamData);
        }
    },EMPLOYEE_PERK_IMPROVEMENT {
        // Compares the whole allowed-perk lists element by element, so it fires when a league
        // change adds perks or removes them.
        @Override protected boolean check(TeamData teamData, TeamData yesterdayTeamData) {
            return yesterdayTeamData != null && teamData.currentLeague != yesterdayTeamData.currentLeague &&
                    !Employee.getAllowedEmployeePerks(teamData).equals(Employee.getAllowedEmployeePerks(yesterdayTeamData));
        }
    },PRE_RACE_REORDER_TUTORIAL,
    REGIMEN_TUTORIAL {
        @Override protected boolean check(TeamData teamData, TeamData yesterdayTeamData) {
            // Fires only on the move from day 0 to day 1.
            return teamData.daysActive == 1 && yesterdayTeamData != null && yesterdayTeamData.daysActive == 0;
        }
    },PUPPY_BORN {
        @Override protected boolean check(TeamData teamData, TeamData yesterdayTeamData) {
            // Processes puppies as a side effect of every check pass. Since it always returns
            // false, PUPPY_BORN is never added from here.
            BreedingUtils.processPuppies(teamData);
            return false;
        }
    },PUPPY_CONDITIONING,
    PUPPY_CONDITIONING_RESULT,
    PUPPY_GROWN_UP,
    PUPPY_KENNEL_FULL_OFFLOAD,
    SHOULD_RESTART;

    /**
     * Copied once for iteration, so the order of checks is the declaration order.
     */
    private static Notification[] notifications = Notification.values();

    /**
     * The default never fires, so constants without an override are added only by explicit add
     * calls.
     */
    protected boolean check(TeamData teamData, TeamData yesterdayTeamData){
        return false;
    }

    /**
     * Adds this notification only when its check passes.
     */
    public void checkAndAdd(TeamData teamData, TeamData yesterdayTeamData){
        if(this.check(teamData, yesterdayTeamData)){
            this.add(teamData);
        }
    }

    public void add(){
        add(SaveDataManager.get().getTeamData());
    }

    public void add(TeamData teamData){
        this.add(teamData, true);
    }

    /**
     * Skips both the add and the save when the notification is already present, so repeated adds
     * keep a single entry.
     */
    public void add(TeamData teamData, boolean save){
        if(!teamData.notifications.contains(this, false)){
            teamData.notifications.add(this);
            if(save) {
                SaveDataManager.get().saveTeamData();
            }
        }
    }

    public void clear(){
        clear(SaveDataManager.get().getTeamData());
    }

    public void clear(TeamData teamData){
        clear(teamData, true);
    }

    public void clear(TeamData teamData, boolean save){
        // The loop removes every copy, because libGDX's removeValue removes only the first match.
        // The save runs even when nothing was removed.
        while(teamData.notifications.contains(this, false)){
            teamData.notifications.removeValue(this, false);
        }
        if(save) {
            SaveDataManager.get().saveTeamData();
        }
    }

    public boolean has(TeamData teamData){
        return teamData.notifications.contains(this, false);
    }

    public static void checkNotifications(TeamData teamData){
        if(teamData != null) {
            // Yesterday's data may be null, and several checks treat that as "condition was false
            // yesterday".
            TeamData yesterdayTeamData = TeamDataSnapshotManager.get().getYesterdayTeamData(teamData);
            for (Notification notification : notifications) {
                notification.checkAndAdd(teamData, yesterdayTeamData);
            }
        }
    }

    /**
     * Removes every copy and reinserts one at the same index, which keeps the first occurrence in
     * place. For example, [A, B, A] becomes [A, B] after i = 0, and i = 1 leaves it unchanged.
     * Nothing is saved here.
     */
    public static void clearDuplicates(TeamData teamData){
        for(int i = 0; i < teamData.notifications.size; i++){
            Notification notification = teamData.notifications.get(i);
            notification.clear(teamData, false);
            teamData.notifications.insert(i, notification);
        }
    }


}
