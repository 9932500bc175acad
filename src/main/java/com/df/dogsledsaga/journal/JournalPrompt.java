/*
 * Represents a pending journal question: an entry plus, optionally, the dog it is about. Its text
 * methods forward that dog to the entry. It round-trips through a dot-separated string of category
 * name, entry key and dog id, which deserialize splits and resolves against the team's dogs.
 */
package com.df.dogsledsaga.journal;

import com.df.dfgdxshared.display.Text;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.utils.DogDataUtils;

public class JournalPrompt {
    public JournalEntry entry;
    public DogData dogData;

    public JournalPrompt(){}

    public JournalPrompt(JournalEntry entry) {
        this.entry = entry;
    }

    public JournalPrompt(JournalEntry entry, DogData dogData) {
        this.entry = entry;
        this.dogData = dogData;
    }

    public String getPromptTitle(){
        return entry.getPromptTitle(dogData);
    }

    public Text.TextSegment[] getPromptQuery(){
        return entry.getPromptQuery(dogData);
    }

    public Text.TextSegment[] getPromptResponse(){
        return entry.getPromptResponse(dogData);
    }

    public String serialize() {
        String dogSuffix = "";
        if (dogData != null)
            dogSuffix = "." + dogData.id;
        // Example: SKILL with no dog gives "DOG_TRAIT.SKILL"; with a dog of id 7 it gives
        // "DOG_TRAIT.SKILL.7".
        return entry.getJournalEntryCategory().toString() + "." + entry.getEntryKey() + dogSuffix;
    }

    public static JournalPrompt deserialize(String string, TeamData teamData){
        String[] split = string.split("\\.");
        JournalPrompt prompt = null;
        // A string without a dot is read as a bare GeneralJournalEntry name.
        if (split.length <= 1){
            prompt = new JournalPrompt(GeneralJournalEntry.valueOf(string));
        } else {
            DogData dogData;
            if (split.length < 3)
                dogData = null;
            else
                dogData = DogDataUtils.getDogDataByID(teamData, Integer.valueOf(split[2]));

            JournalEntry.Category category = JournalEntry.Category.valueOf(split[0]);
            switch (category){
                // For trait and breed prompts the entry is taken from the dog's current field, not
                // from the saved key. If no dog data was obtained, prompt stays null and null is
                // returned.
                case SKILL_TYPE:
                    if (dogData != null)
                        prompt = new JournalPrompt(dogData.skillType, dogData);
                    break;
                case FAULT_TYPE:
                    if (dogData != null)
                        prompt = new JournalPrompt(dogData.faultType, dogData);
                    break;
                case FAV_TYPE:
                    if (dogData != null)
                        prompt = new JournalPrompt(dogData.favThing, dogData);
                    break;
                case DOG_BREED:
                    if (dogData != null)
                        prompt = new JournalPrompt(dogData.breed, dogData);
                    break;
                default:
                    prompt = new JournalPrompt(GeneralJournalEntry.valueOf(split[1]));
            }
        }
        return prompt;
    }
}
