/*
 * Decides which journal prompts a team should be given and reads journal entries back from saved
 * strings. updateJournal runs a fixed set of checks. Each check queues a prompt only when the
 * entry is not yet known, all its prerequisites are known and no prompt for that entry is already
 * queued. An entry counts as known when it is in the team's journalEntries.
 */
package com.df.dogsledsaga.journal;

import com.badlogic.gdx.Gdx;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.StoryJournalEntry;
import com.df.dogsledsaga.enums.dogfields.traits.BreedType;
import com.df.dogsledsaga.enums.dogfields.traits.FaultType;
import com.df.dogsledsaga.enums.dogfields.traits.FavoriteThingType;
import com.df.dogsledsaga.enums.dogfields.traits.SkillType;

public class JournalUtils {
    public static void updateJournal(TeamData teamData) {
        // SKILL_LEVEL and SKILL_CLASS wait for SKILL, and SPONSORS waits for FAME; the other three
        // have no prerequisites.
        addPromptIfNeeded(teamData, GeneralJournalEntry.SKILL_LEVEL, GeneralJournalEntry.SKILL);
        addPromptIfNeeded(teamData, GeneralJournalEntry.SKILL_CLASS, GeneralJournalEntry.SKILL);
        addPromptIfNeeded(teamData, GeneralJournalEntry.HAPPINESS);
        addPromptIfNeeded(teamData, GeneralJournalEntry.PERSONALITY);
        addPromptIfNeeded(teamData, GeneralJournalEntry.SPECIALTY);
        addPromptIfNeeded(teamData, GeneralJournalEntry.SPONSORS, GeneralJournalEntry.FAME);
    }

    public static void addPromptIfNeeded(TeamData teamData, JournalEntry entry, JournalEntry...prerequisites) {
        if (checkPrompt(teamData, entry, prerequisites)){
            // The queued prompt carries no dog.
            teamData.journalPrompts.add(new JournalPrompt(entry));
        }
    }

    public static boolean checkPrompt(TeamData teamData, JournalEntry entry, JournalEntry...prerequisites) {
        boolean promptNeeded = false;
        if (!isJournalEntryKnown(entry, teamData)){
            for (JournalEntry prerequisite : prerequisites) {
                // The first unknown prerequisite ends the check with false; with no prerequisites
                // the loop is skipped.
                if (!isJournalEntryKnown(prerequisite, teamData))
                    return promptNeeded;
            }
            if (!containsPromptType(entry, teamData))
                promptNeeded = true;
        }
        return promptNeeded;
    }

    public static boolean containsPromptType(JournalEntry entry, TeamData teamData){
        boolean contains = false;
        for (JournalPrompt prompt : teamData.journalPrompts) {
            // Matched by reference, so an existing prompt for the same entry counts no matter
            // which dog it holds.
            if (prompt.entry == entry){
                contains = true;
                break;
            }
        }
        return contains;
    }

    public static JournalEntry deserializeEntry(String string) {
        JournalEntry entry;

        String[] split = string.split("\\.");
        // Accepts either a bare GeneralJournalEntry name or "CATEGORY.KEY"; any parts after the
        // key are ignored.
        if (split.length <= 1){
            entry = GeneralJournalEntry.valueOf(string);
        } else {
            JournalEntry.Category category;
            try {
                category = JournalEntry.Category.valueOf(split[0]);
            } catch (IllegalArgumentException e){
                Gdx.app.error("JournalUtils", "failed to deserialize " + string);
                return null;
            }

            String key = split[1];

            switch (category){
                case SKILL_TYPE:
                    entry = SkillType.valueOf(key);
                    break;
                case FAULT_TYPE:
                    // The saved key RESTOCK_THEIF is mapped to FaultType.RESTOCK_THIEF; any other
                    // key goes through valueOf.
                    entry = key.equals("RESTOCK_THEIF") ? FaultType.RESTOCK_THIEF : FaultType.valueOf(key);
                    break;
                case FAV_TYPE:
                    entry = FavoriteThingType.valueOf(key);
                    break;
                case DOG_BREED:
                    entry = BreedType.valueOf(key);
                    break;
                case STORY:
                    entry = StoryJournalEntry.valueOf(key);
                    break;
                default:
                    // CAREER, RACING and DOG_TRAIT land here; an unknown key is logged and null is
                    // returned instead of throwing.
                    entry = null;
                    try {
                        entry = GeneralJournalEntry.valueOf(key);
                    } catch (IllegalArgumentException e) {
                        Gdx.app.error("JournalUtils", "failed to deserialize " + string);
                    }
            }
        }

        return entry;
    }

    public static boolean isJournalEntryKnown(JournalEntry entry, TeamData teamData) {
        return teamData.journalEntries.contains(entry, false);
    }

}
