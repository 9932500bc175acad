/*
 * Enumerates dog faults; each constant attaches its fault component to a dog entity, names the
 * pausable systems that process that component, and gives a total lifespan. Text for titles,
 * descriptions and journal prompts comes from the game strings manager, under keys built from a
 * prefix plus the constant's label suffix. Most player-facing text is masked as "???" until the
 * team's journal knows the entry. addSystems turns a dependency list into system instances on a
 * world configuration builder, so it has to run before that builder builds the world.
 */
package com.df.dogsledsaga.enums.dogfields.traits;

import com.artemis.BaseSystem;
import com.artemis.Entity;
import com.artemis.WorldConfigurationBuilder;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Constructor;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.df.dfgdxshared.display.Text;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.faults.BottomlessPitFault;
import com.df.dogsledsaga.c.dogs.faults.DropSpeedFault;
import com.df.dogsledsaga.c.dogs.faults.MissCatchFault;
import com.df.dogsledsaga.c.dogs.faults.RestockThiefFault;
import com.df.dogsledsaga.c.dogs.faults.TangleProneFault;
import com.df.dogsledsaga.c.dogs.faults.TooProudFault;
import com.df.dogsledsaga.c.dogs.faults.WaveringFault;
import com.df.dogsledsaga.c.dogs.skills.ChokeFault;
import com.df.dogsledsaga.c.dogs.statuseffects.ExclamationMark;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.journal.JournalEntry;
import com.df.dogsledsaga.journal.JournalUtils;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;
import com.df.dogsledsaga.systems.faults.BottomlessPitFaultSystem;
import com.df.dogsledsaga.systems.faults.ChokeFaultSystem;
import com.df.dogsledsaga.systems.faults.DropSpeedFaultSystem;
import com.df.dogsledsaga.systems.faults.MissCatchFaultSystem;
import com.df.dogsledsaga.systems.faults.RestockThiefFaultSystem;
import com.df.dogsledsaga.systems.faults.TangleProneFaultSystem;
import com.df.dogsledsaga.systems.faults.TooProudFaultSystem;
import com.df.dogsledsaga.systems.faults.WaveringFaultSystem;
import com.df.dogsledsaga.systems.statuseffects.ExclamationMarkSystem;

public enum FaultType implements JournalEntry {
    /**
     * Each constant passes the suffix used in every string key below; for example, DROP_SPEED
     * reads "fault-title.drop-speed". Every constant overrides addComponents and
     * getSystemDependencies, and some also override getTotalLifespan.
     */
    DROP_SPEED("drop-speed") {
        @Override
        public void addComponents(Entity e) {
            e.edit().add(new DropSpeedFault());
        }
        @Override
        public Array<Class<? extends GamePausableProcessingSystem>> getSystemDependencies() {
            // A new array is built on every call, so callers can merge or change the returned list
            // without touching another fault's list.
            Array<Class<? extends GamePausableProcessingSystem>> systems = new Array<>(1);
            systems.add(DropSpeedFaultSystem.class);

            return systems;
        }
        // Overrides the default of 10 with 5. TANGLE_PRONE and TOO_PROUD return 15, CHOKE returns
        // 7, and MISS_CATCH, RESTOCK_THIEF, BOTTOMLESS_PIT and WAVERING keep 10.
        @Override public float getTotalLifespan() {
            return 5;
        }
    },
    MISS_CATCH("miss-catch") {
        @Override
        public void addComponents(Entity e) {
            e.edit().add(new MissCatchFault());

            // The marker is added only when it is missing. A dog carrying several of the faults
            // that use it (MISS_CATCH, RESTOCK_THIEF, CHOKE) therefore keeps the marker it already
            // has.
            if (e.getComponent(ExclamationMark.class) == null)
                e.edit().add(new ExclamationMark());
        }
        @Override
        public Array<Class<? extends GamePausableProcessingSystem>> getSystemDependencies() {
            Array<Class<? extends GamePausableProcessingSystem>> systems = new Array<>(1);
            systems.add(MissCatchFaultSystem.class);
            // The marker component needs its own system, so that system is listed beside the
            // fault's system. A caller merging several faults' lists may get ExclamationMarkSystem
            // more than once.
            systems.add(ExclamationMarkSystem.class);

            return systems;
        }
    },
    RESTOCK_THIEF("restock-thief") {
        @Override
        public void addComponents(Entity e) {
            e.edit().add(new RestockThiefFault());
            if (e.getComponent(ExclamationMark.class) == null)
                e.edit().add(new ExclamationMark());
        }
        @Override
        public Array<Class<? extends GamePausableProcessingSystem>> getSystemDependencies() {
            Array<Class<? extends GamePausableProcessingSystem>> systems = new Array<>(1);
            systems.add(RestockThiefFaultSystem.class);
            systems.add(ExclamationMarkSystem.class);

            return systems;
        }
    },
    BOTTOMLESS_PIT("bottomless-pit") {
        @Override
        public void addComponents(Entity e) {
            e.edit().add(new BottomlessPitFault());
        }
        @Override
        public Array<Class<? extends GamePausableProcessingSystem>> getSystemDependencies() {
            Array<Class<? extends GamePausableProcessingSystem>> systems = new Array<>(1);
            systems.add(BottomlessPitFaultSystem.class);

            return systems;
        }
    },
    TANGLE_PRONE("tangle-prone") {
        @Override
        public void addComponents(Entity e) {
            e.edit().add(new TangleProneFault());
        }
        @Override
        public Array<Class<? extends GamePausableProcessingSystem>> getSystemDependencies() {
            Array<Class<? extends GamePausableProcessingSystem>> systems = new Array<>(1);
            systems.add(TangleProneFaultSystem.class);

            return systems;
        }
        @Override public float getTotalLifespan() {
            return 15;
        }
    },
    CHOKE("choke") {
        @Override
        public void addComponents(Entity e) {
            e.edit().add(new ChokeFault());
            if (e.getComponent(ExclamationMark.class) == null)
                e.edit().add(new ExclamationMark());
        }
        @Override
        public Array<Class<? extends GamePausableProcessingSystem>> getSystemDependencies() {
            Array<Class<? extends GamePausableProcessingSystem>> systems = new Array<>(1);
            systems.add(ChokeFaultSystem.class);
            systems.add(ExclamationMarkSystem.class);

            return systems;
        }
        @Override public float getTotalLifespan() {
            return 7;
        }
    },
    TOO_PROUD("too-proud") {
        @Override
        public void addComponents(Entity e) {
            e.edit().add(new TooProudFault());
        }
        @Override
        public Array<Class<? extends GamePausableProcessingSystem>> getSystemDependencies() {
            Array<Class<? extends GamePausableProcessingSystem>> systems = new Array<>(1);
            systems.add(TooProudFaultSystem.class);

            return systems;
        }
        @Override public float getTotalLifespan() {
            return 15;
        }
    },
    WAVERING("wavering") {
        @Override
        public void addComponents(Entity e) {
            e.edit().add(new WaveringFault());
        }
        @Override
        public Array<Class<? extends GamePausableProcessingSystem>> getSystemDependencies() {
            Array<Class<? extends GamePausableProcessingSystem>> systems = new Array<>(1);
            systems.add(WaveringFaultSystem.class);

            return systems;
        }
    };

    /**
     * Suffix joined to every string key prefix in this enum; set once per constant by the
     * constructor.
     */
    private final String labelSuffix;
    FaultType(String labelSuffix) {
        this.labelSuffix = labelSuffix;
    }

    /**
     * Lifespan used by every fault that does not override this method.
     */
    public float getTotalLifespan() {
        return 10;
    }
    /**
     * Gives a dog entity the components that make the fault act; the systems from
     * getSystemDependencies process those components once they are registered.
     */
    public abstract void addComponents(Entity e);
    public abstract Array<Class<? extends GamePausableProcessingSystem>> getSystemDependencies();

    /**
     * Shows the real title only after the team's journal knows this fault, otherwise the
     * placeholder "???".
     */
    public String getPresentableName(TeamData teamData) {
        return isInJournal(teamData) ? getPresentableName() : "???";
    }
    public String getPresentableName() {
        return DogSledSaga.gameStringsManager.getString("fault-title." + labelSuffix);
    }

    public Text.TextSegment[] getDescription() {
        // Passes no dog, so the description key is resolved without dog-specific data.
        return getDescription(null);
    }
    public Text.TextSegment[] getDescription(DogData dogData) {
        return DogSledSaga.gameStringsManager.getTextSegments("fault-description." + labelSuffix,
                dogData).toArray(Text.TextSegment.class);
    }
    /**
     * Uses the same journal gate as getPresentableName and returns a one-segment "???" array while
     * the entry is unknown.
     */
    public Text.TextSegment[] getDescription(DogData dogData, TeamData teamData) {
        return isInJournal(teamData) ?
                getDescription(dogData) :
                new Text.TextSegment[]{new Text.TextSegment("???")};
    }

    // JournalEntry method implementations
    @Override public JournalEntry.Category getJournalEntryCategory() { return JournalEntry.Category.FAULT_TYPE; }
    /**
     * The key is the constant name, not the label suffix, so renaming a constant changes the key
     * that journal lookups receive.
     */
    @Override public String getEntryKey() { return name(); }
    @Override public String getEntryTitle() {
        return DogSledSaga.gameStringsManager.getString("journal-entry-title." + labelSuffix);
    }
    @Override public Text.TextSegment[] getEntryText() {
        return DogSledSaga.gameStringsManager.getTextSegments("journal-entry." + labelSuffix)
                .toArray(Text.TextSegment.class);
    }
    /**
     * Each no-argument prompt overload passes a null dog to its dog-aware version.
     */
    @Override
    public String getPromptTitle() { return getPromptTitle(null); }
    @Override
    public String getPromptTitle(DogData dogData) {
        return DogSledSaga.gameStringsManager.getString("journal-prompt-title." + labelSuffix,
                dogData);
    }


    @Override
    public Text.TextSegment[] getPromptQuery() { return getPromptQuery(null); }
    @Override
    public Text.TextSegment[] getPromptQuery(DogData dogData) {
        return DogSledSaga.gameStringsManager.getTextSegments("journal-prompt-query." + labelSuffix,
                dogData).toArray(Text.TextSegment.class);
    }


    @Override
    public Text.TextSegment[] getPromptResponse() { return  getPromptResponse(null); }
    @Override
    public Text.TextSegment[] getPromptResponse(DogData dogData) {
        return DogSledSaga.gameStringsManager.getTextSegments("journal-prompt-response." + labelSuffix,
                dogData).toArray(Text.TextSegment.class);
    }


    @Override
    public boolean unlocksJournalCategory() { return false; }

    /**
     * Popups reuse the journal prompt title instead of a key of their own.
     */
    @Override
    public String getPopupString() { return getPromptTitle(null); }
    @Override
    public String getPopupString(DogData dogData) { return getPromptTitle(dogData); }

    /**
     * Each listed class needs a public constructor that takes an IPausableScreen. That constructor
     * is found by reflection and called with screen, and the new instance is registered on the
     * builder. Null entries are skipped. A reflection failure only prints its stack trace, so that
     * one system is left out and the loop goes on with the rest.
     */
    public static void addSystems(
            Array<Class<? extends GamePausableProcessingSystem>> systemsToAdd,
            WorldConfigurationBuilder worldConfiguration,
            IPausableScreen screen) {
        for (Class<? extends GamePausableProcessingSystem> system : systemsToAdd) {
            if (system != null)
                try {
                    Constructor constructor =
                            ClassReflection.getConstructor(system, IPausableScreen.class);
                    worldConfiguration.with(
                            (BaseSystem) constructor.newInstance(new Object[]{ screen }));
                } catch (ReflectionException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Delegates to JournalUtils with this constant as the entry; every "???" gate in this enum
     * goes through here.
     */
    @Override public boolean isInJournal(TeamData teamData) {
        return JournalUtils.isJournalEntryKnown(this, teamData);
    }

    public Sprite getIcon() {
        // Frames in "dog-fault-icons" are picked by ordinal, so reordering the constants changes
        // which icon each fault shows.
        return DogSledSaga.instance.atlasManager.createSprite("dog-fault-icons", ordinal());
    }
    public static Sprite getUnknownIcon() {
        // Uses the index one past the last constant, 8 with the eight faults listed, so the
        // unknown icon is expected right after the fault icons.
        return DogSledSaga.instance.atlasManager.createSprite("dog-fault-icons", values().length);
    }
}
