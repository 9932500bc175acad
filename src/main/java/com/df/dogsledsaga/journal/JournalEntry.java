/*
 * Defines what anything shown in the journal must provide, plus the categories that group entries
 * for display. Each category builds its entry list once, on first request, and caches it. The
 * three general categories filter GeneralJournalEntry by category, and the trait and breed
 * categories take all constants of their own enums. STORY takes the StoryJournalEntry constants
 * and re-sorts them by the current save on every request.
 */
package com.df.dogsledsaga.journal;

import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.display.Text;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.StoryJournalEntry;
import com.df.dogsledsaga.data.StoryJournalRecord;
import com.df.dogsledsaga.enums.dogfields.traits.BreedType;
import com.df.dogsledsaga.enums.dogfields.traits.FaultType;
import com.df.dogsledsaga.enums.dogfields.traits.FavoriteThingType;
import com.df.dogsledsaga.enums.dogfields.traits.SkillType;
import com.df.dogsledsaga.managers.SaveDataManager;

import java.util.Arrays;
import java.util.Comparator;

public interface JournalEntry {
    enum Category {
        CAREER("Career"),
        RACING("Racing"),
        DOG_TRAIT("Dog traits"),
        SKILL_TYPE("Skill types"){
            @Override
            protected JournalEntry[] createEntriesArray() {
                return SkillType.values();
            }
        },
        FAULT_TYPE("Fault types"){
            @Override
            protected JournalEntry[] createEntriesArray() {
                return FaultType.values();
            }
        },
        FAV_TYPE("Favorites"){
            @Override
            protected JournalEntry[] createEntriesArray() {
                return FavoriteThingType.values();
            }
        },
        DOG_BREED("Breeds"){
            @Override
            protected JournalEntry[] createEntriesArray() {
                return BreedType.values();
            }
        },
        STORY("Story"){
            @Override
            protected JournalEntry[] createEntriesArray() {
                return StoryJournalEntry.values();
            }

            @Override
            public JournalEntry[] getEntriesArray() {
                // The cached array itself is sorted in place, so every caller shares the latest
                // order, which depends on the save's team data at call time.
                JournalEntry[] entriesArray = super.getEntriesArray();
                Arrays.sort(entriesArray, storyEntryComparator);
                return entriesArray;
            }

            // Puts known entries before unknown ones, and unknown entries follow declaration
            // order. Known entries are ordered by the day in their story record, with entries
            // lacking a record placed after those that have one. Example: known A on day 3, known
            // B on day 1 and unknown C sort as B, A, C.
            Comparator<JournalEntry> storyEntryComparator = new Comparator<JournalEntry>() {
                @Override
                public int compare(JournalEntry e1, JournalEntry e2) {
                    // Starts at -1, which stands whenever no branch overwrites it: when e1 is
                    // known and e2 is not, or when only e1 has a record.
                    int i = -1;
                    TeamData teamData = SaveDataManager.get().getTeamData();
                    boolean inJournal1 = e1.isInJournal(teamData);
                    boolean inJournal2 = e2.isInJournal(teamData);

                    if (inJournal1 != inJournal2){
                        if (!inJournal1)
                            i = 1;
                    } else if (!inJournal1){
                        i = Integer.compare(((StoryJournalEntry)e1).ordinal(), ((StoryJournalEntry)e2).ordinal());
                    } else {
                        StoryJournalRecord record1 = StoryJournalRecord.getForEntry(teamData, (StoryJournalEntry) e1);
                        StoryJournalRecord record2 = StoryJournalRecord.getForEntry(teamData, (StoryJournalEntry) e2);
                        if (record1 != null && record2 != null){
                            i = Integer.compare(record1.day, record2.day);
                        } else if (record1 == null){
                            i = record2 == null ? 0 : 1;
                        }
                    }

                    return i;
                }
            };
        };

        /**
         * Shared by all categories and filled once with GeneralJournalEntry.values(), so the
         * general categories do not each copy the constants.
         */
        private static GeneralJournalEntry[] generalEntries;
        /**
         * Per-category cache, set on the first getEntriesArray call and not reset afterwards.
         */
        private JournalEntry[] entries;
        private final String displayName;


        Category(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }

        /**
         * Lazy: createEntriesArray runs at most once per category, and later calls return the same
         * array instance.
         */
        public JournalEntry[] getEntriesArray() {
            if (entries == null){
                entries = createEntriesArray();
            }
            return entries;
        }

        /**
         * Default for CAREER, RACING and DOG_TRAIT: keeps the general entries whose category is
         * this constant, in declaration order. A category with none yields an empty array.
         */
        protected JournalEntry[] createEntriesArray(){
            Array<JournalEntry> entriesArray = new Array<>();
            if (generalEntries == null){
                generalEntries = GeneralJournalEntry.values();
            }
            for (GeneralJournalEntry generalEntry : generalEntries) {
                if (generalEntry.getJournalEntryCategory() == this)
                    entriesArray.add(generalEntry);
            }
            return entriesArray.toArray(JournalEntry.class);
        }
    }

    Text.TextSegment[] getEntryText();
    String getEntryTitle();
    String getPromptTitle();
    String getPromptTitle(DogData dogData);
    Text.TextSegment[] getPromptQuery();
    Text.TextSegment[] getPromptQuery(DogData dogData);
    Text.TextSegment[] getPromptResponse();
    Text.TextSegment[] getPromptResponse(DogData dogData);
    String getPopupString();
    String getPopupString(DogData dogData);
    String getEntryKey();
    boolean unlocksJournalCategory();
    Category getJournalEntryCategory();
    boolean isInJournal(TeamData teamData);
}
