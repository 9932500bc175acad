/*
 * Tracks the sponsor-management menu's state: the team's active upgrades (the save data's team
 * upgrade array), a separate list of inactive upgrades, and one selected upgrade. Each row is a
 * run of consecutive slots, each upgrade taking as many slots as its sponsorship type reports, and
 * the query methods map slot indices to upgrades. Mutators call invalidate, and each listener
 * entity's action then runs once on the next processing pass. swapSelectedUpgrade copies both rows
 * into the prev arrays first, so listeners can animate from old positions to new ones.
 */
package com.df.dogsledsaga.systems.menu;

import com.artemis.Aspect;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.annotations.Wire;
import com.artemis.systems.IteratingSystem;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.Upgrade;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.utils.Objects;

@Wire
public class SponsorManageStateSystem extends IteratingSystem {
    ComponentMapper<SponsorManageStateListener> smslMapper;

    /**
     * Frame index of the last state change. It stays -1 until the first begin sets it, so every
     * new listener (also at -1) acts once.
     */
    int lastValidFrameIndex 		= -1;
    /**
     * Incremented in each begin. invalidate copies it into lastValidFrameIndex, giving a value
     * listeners have not yet recorded unless invalidate already ran this frame.
     */
    int frameCount;
    Upgrade selectedUpgrade;
    /**
     * Read once at construction. The active row is this object's upgrades array, so swaps edit the
     * save data's team upgrades directly.
     */
    TeamData teamData = SaveDataManager.get().getTeamData();
    Array<Upgrade> inactiveUpgrades = new Array<>();
    /**
     * Copies taken by swapSelectedUpgrade; they stay empty until the first swap after a reset.
     */
    Array<Upgrade> prevActiveUpgrades = new Array<>();
    Array<Upgrade> prevInactiveUpgrades = new Array<>();


    public SponsorManageStateSystem() {
        super(Aspect.all(SponsorManageStateListener.class));
    }

    @Override
    protected void begin() {
        super.begin();
        if (lastValidFrameIndex == -1) {
            lastValidFrameIndex = frameCount;
        }
        frameCount++;

        // The default selection prefers the first inactive upgrade, then the first active one, and
        // stays null if both rows are empty.
        if (selectedUpgrade == null) {
            if (inactiveUpgrades.size > 0) {
                selectedUpgrade = inactiveUpgrades.first();
            } else if (teamData.upgrades.size > 0) {
                selectedUpgrade = teamData.upgrades.first();
            }
        }
    }

    @Override
    protected void process(int id) {
        SponsorManageStateListener listener = smslMapper.get(id);

        // A listener runs only when its recorded index differs from the system's, so it acts once
        // per invalidation rather than every frame.
        if (listener.lastValidFrameIndex != lastValidFrameIndex) {
            listener.action.act(this);
            listener.lastValidFrameIndex = lastValidFrameIndex;
        }

    }

    public void reset() {
        prevActiveUpgrades.clear();
        prevInactiveUpgrades.clear();
        inactiveUpgrades.clear();
    }

    public void invalidate() {
        lastValidFrameIndex = frameCount;
    }

    public Upgrade getSelectedUpgrade() {
        return selectedUpgrade;
    }

    public void setSelectedUpgrade(Upgrade selectedUpgrade) {
        this.selectedUpgrade = selectedUpgrade;
        invalidate();
    }

    /**
     * Walks the row summing slot counts. Example: slots [2, 1] give slots 0-1 to the first upgrade
     * and slot 2 to the second, and index 3 or beyond returns null.
     */
    public Upgrade getUpgradeForSlot(int index, boolean activeRow) {
        Array<Upgrade> upgrades;
        int groupStartIndex = 0;
        if (activeRow) upgrades = teamData.upgrades;
        else upgrades = inactiveUpgrades;
        for (Upgrade up : upgrades) {
            if (Range.check(index, groupStartIndex, groupStartIndex + up.sponsorshipType.getSlots() - 1)) return up;
            groupStartIndex += up.sponsorshipType.getSlots();
        }
        return null;
    }

    /**
     * With the same slots [2, 1], index 1 gives 1 (the second slot of the first upgrade) and index
     * 2 gives 0. Indices past the filled slots also give 0.
     */
    public int getIndexInGroup(int index, boolean activeRow) {
        Array<Upgrade> upgrades;
        int groupStartIndex = 0;
        if (activeRow) upgrades = teamData.upgrades;
        else upgrades = inactiveUpgrades;
        for (Upgrade up : upgrades) {
            if (Range.check(index, groupStartIndex, groupStartIndex + up.sponsorshipType.getSlots() - 1)) return index - groupStartIndex;
            groupStartIndex += up.sponsorshipType.getSlots();
        }
        return 0;
    }

    /**
     * True once a swap has filled either copy, until reset clears them.
     */
    public boolean arePrevArraysValid() {
        return prevInactiveUpgrades.size > 0 || prevActiveUpgrades.size > 0;
    }

    public boolean getWasUpgradeActivePrev(Upgrade upgradeToCheck) {
        return upgradeToCheck != null && prevActiveUpgrades.contains(upgradeToCheck, false);

    }

    /**
     * Returns the first slot the upgrade occupied in the copied row, matched with Objects.equals.
     * It gives 0 both for the first upgrade and for one that is not found.
     */
    public int getPrevIndexForUpgrade(Upgrade upgrade, boolean activeRow) {
        Array<Upgrade> upgrades;
        int groupStartIndex = 0;
        if (activeRow) upgrades = prevActiveUpgrades;
        else upgrades = prevInactiveUpgrades;
        for (Upgrade up : upgrades) {
            if (Objects.equals(up, upgrade)) return groupStartIndex;
            groupStartIndex += up.sponsorshipType.getSlots();
        }
        return 0;
    }

    /**
     * Slots fill from 0 with no gaps, so any index below the summed slot count is occupied.
     */
    public boolean isSlotActive(int index, boolean activeRow) {
        Array<Upgrade> upgrades;
        if (activeRow) upgrades = teamData.upgrades;
        else upgrades = inactiveUpgrades;
        int totalSlotsFilled = getTotalSlotsFilled(upgrades);
        return index < totalSlotsFilled;
    }

    /**
     * True when slots index and index+1 belong to the same upgrade. Trace for slots [2, 1]: index
     * 0 checks slot 1, and the first group starts at 0 and ends before 2, so true. Index 1 checks
     * slot 2, the second group's start, so false.
     */
    public boolean isBridgeActive(int index, boolean activeRow) {
        boolean allGood = false;
        int checkIndex = index + 1;
        Array<Upgrade> upgrades;
        if (activeRow) upgrades = teamData.upgrades;
        else upgrades = inactiveUpgrades;
        int totalSlotsFilled = getTotalSlotsFilled(upgrades);
        if (checkIndex < totalSlotsFilled) {
            int groupStartIndex = 0;
            for (Upgrade up : upgrades) {
                if (checkIndex == groupStartIndex) return false;
                groupStartIndex += up.sponsorshipType.getSlots();
                if (groupStartIndex > checkIndex) return true;
            }
        }
        return allGood;
    }

    private int getTotalSlotsFilled(Array<Upgrade> upgrades) {
        int count = 0;
        for (Upgrade upgrade : upgrades) {
            count += upgrade.sponsorshipType.getSlots();
        }
        return count;
    }

    public int getTotalSlotsFilled(boolean activeRow) {
        return getTotalSlotsFilled(activeRow, false);
    }

    /**
     * prevArrays selects the rows copied at the last swap instead of the current rows.
     */
    public int getTotalSlotsFilled(boolean activeRow, boolean prevArrays) {
        if (!prevArrays) return getTotalSlotsFilled(activeRow ? teamData.upgrades : inactiveUpgrades);
        else return getTotalSlotsFilled(activeRow ? prevActiveUpgrades : prevInactiveUpgrades);
    }

    /**
     * Callers should check canSwapSelectedUpgrade first, since the move expects a non-null
     * selection that fits in the active row.
     */
    public void swapSelectedUpgrade() {
        // cache arrays for tweening
        prevActiveUpgrades.clear();
        prevActiveUpgrades.addAll(teamData.upgrades);
        prevInactiveUpgrades.clear();
        prevInactiveUpgrades.addAll(inactiveUpgrades);

        // perform swap
        boolean wasInactive = inactiveUpgrades.removeValue(selectedUpgrade, false);
        // A successful removeValue means the selection was inactive, so it is appended to the
        // active row. Otherwise it leaves the active row and is appended to the inactive one.
        if (wasInactive) {
            teamData.upgrades.add(selectedUpgrade);
        } else {
            teamData.upgrades.removeValue(selectedUpgrade, false);
            inactiveUpgrades.add(selectedUpgrade);
        }

        invalidate();
    }

    public boolean canSwapSelectedUpgrade() {
        boolean allGood = false;
        if (selectedUpgrade != null) {
            Array<Upgrade> active = teamData.upgrades;
            // Treats the active row as 3 slots. Removing an active upgrade is always allowed, but
            // adding one needs enough free slots: for example, 2 filled leaves 1, so a 2-slot
            // upgrade is refused.
            allGood = active.contains(selectedUpgrade, false) || 3 - getTotalSlotsFilled(active) >= selectedUpgrade.sponsorshipType.getSlots();
        }

        return allGood;
    }

    /**
     * A null selection counts as active.
     */
    public boolean isSelectedUpgradeActive() {
        return selectedUpgrade == null || teamData.upgrades.contains(selectedUpgrade, false);
    }

    /**
     * Clears both copies, the inactive row and the selection, so the next begin picks a new
     * default selection (the given upgrade, if one is passed).
     */
    public void setInactiveUpgrade(Upgrade upgrade) {
        reset();
        inactiveUpgrades.clear();
        selectedUpgrade = null;
        invalidate();

        if (upgrade != null) {
            addInactiveUpgrade(upgrade);
        }
    }

    public void addInactiveUpgrade(Upgrade upgrade) {
        inactiveUpgrades.add(upgrade);
        invalidate();
    }

    public Array<Upgrade> getInactiveUpgrades() {
        return inactiveUpgrades;
    }

    /**
     * Component that marks an entity to be told of state changes; its action receives the system
     * so it can query the rows and the selection.
     */
    public static class SponsorManageStateListener extends Component {
        public abstract static class Action {
            public abstract void act(SponsorManageStateSystem system);
        }

        public Action action;
        /**
         * The system's index is never -1 after begin, so -1 makes the action run on the listener's
         * first processing pass.
         */
        public int lastValidFrameIndex = -1;

    }
}
