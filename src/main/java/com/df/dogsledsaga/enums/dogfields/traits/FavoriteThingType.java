/*
 * Enumerates the things a dog can favor; each constant builds the component that represents that
 * favorite for a given dog. WEATHER alone carries sub-data, a choice among fixed options stored on
 * the dog. PLACE_UP and VICTORY also return a group name. Names, short names, descriptions and
 * journal text come from the game strings manager under keys ending in the constant's label
 * suffix, and the team-aware overloads return "???" until the journal knows the entry.
 */
package com.df.dogsledsaga.enums.dogfields.traits;

import com.artemis.Component;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.display.Text;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.dogs.favorites.ConsecutiveCatchFav;
import com.df.dogsledsaga.c.dogs.favorites.FameFav;
import com.df.dogsledsaga.c.dogs.favorites.PerfectCatchFav;
import com.df.dogsledsaga.c.dogs.favorites.PlaceUpFav;
import com.df.dogsledsaga.c.dogs.favorites.VictoryFav;
import com.df.dogsledsaga.c.dogs.favorites.WeatherFav;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.journal.JournalEntry;
import com.df.dogsledsaga.journal.JournalUtils;

public enum FavoriteThingType implements JournalEntry {
    FAME("fame-fav") {
        @Override
        public Component getFavType(DogData dogData) {
            return new FameFav();
        }
    },
    WEATHER("weather") {
        @Override
        public Component getFavType(DogData dogData) {
            // Reads the sub-data already stored on the dog, so dogData must be non-null for
            // WEATHER and is expected to hold one of the getSubdataOptions values.
            return new WeatherFav(dogData.favThingSubData);
        }
        @Override
        public Array<String> getSubdataOptions() {
            // A new array is built on every call; these four strings are the only values
            // getRandomSubdata can return.
            return new Array<>(new String[]{ "Snow", "Fog", "Clear", "Night" });
        }
    },
    PLACE_UP("place-up") {
        @Override
        public Component getFavType(DogData dogData) {
            return new PlaceUpFav();
        }
        @Override
        public String getGroupName() {
            // Only PLACE_UP and VICTORY return a group name; every other constant gets null from
            // the default.
            return "PlaceUpFavDogs";
        }
    },
    VICTORY("victory") {
        @Override
        public Component getFavType(DogData dogData) {
            return new VictoryFav();
        }
        @Override
        public String getGroupName() {
            return "VictoryFavDogs";
        }
    },
    CONSECUTIVE_CATCH("consec-catches") {
        @Override
        public Component getFavType(DogData dogData) {
            return new ConsecutiveCatchFav();
        }
    },
    PERFECT_CATCH("perfect-catches") {
        @Override
        public Component getFavType(DogData dogData) {
            return new PerfectCatchFav();
        }
    },
   PETTING("petting") {
       @Override
       public Component getFavType(DogData dogData) {
           // PETTING has no component, so callers of getFavType must handle a null result.
           return null;
       }
   };

   /**
    * Suffix joined to each key prefix; for example, WEATHER reads "favorite-title.weather".
    */
   private final String labelSuffix;
    FavoriteThingType(String labelSuffix) {
        this.labelSuffix = labelSuffix;
    }

    public String getPresentableName() {
        return getPresentableName(null);
    }
    public String getGroupName() {
        return null;
    }

    public Array<String> getSubdataOptions() {
        return null;
    }

    public String getRandomSubdata() {
        // Returns null for every constant without options. For WEATHER, the index comes from
        // Rand.intRange called with the last index, 3 for the four options.
        Array<String> options = getSubdataOptions();
        return options == null ? null : options.get(Rand.intRange(options.size - 1));
    }

    public String getPresentableName(DogData dogData) {
        return DogSledSaga.gameStringsManager.getString("favorite-title." + labelSuffix, dogData);
    }
    public String getPresentableName(DogData dogData, TeamData teamData) {
        return isInJournal(teamData) ? getPresentableName(dogData) : "???";
    }

    public String getShortName() {
        return getShortName(null);
    }
    public String getShortName(DogData dogData) {
        return DogSledSaga.gameStringsManager.getString("favorite-title-short." + labelSuffix, dogData);
    }
    public String getShortName(DogData dogData, TeamData teamData) {
        return isInJournal(teamData) ? getShortName(dogData) : "???";
    }

    /**
     * The plain description overloads are private, so outside code reaches descriptions only
     * through the journal-gated overload.
     */
    private Text.TextSegment[] getDescription() {
        return getDescription(null);
    }
    private Text.TextSegment[] getDescription(DogData dogData) {
        Array<Text.TextSegment> textSegments =
                DogSledSaga.gameStringsManager.getTextSegments("favorite-description." + labelSuffix,
                        dogData);
        return textSegments.toArray(Text.TextSegment.class);
    }
    public Text.TextSegment[] getDescription(DogData dogData, TeamData teamData) {
        return isInJournal(teamData) ?
                getDescription(dogData) :
                new Text.TextSegment[]{new Text.TextSegment("???")};
    }

    /**
     * Returns a new component for the dog; among the constants shown, only WEATHER reads the dog
     * argument.
     */
    public abstract Component getFavType(DogData dogData);

    @Override public String getPopupString() { return getPromptTitle(null); }
    /**
     * Popups reuse the journal prompt title instead of a key of their own.
     */
    @Override public String getPopupString(DogData dogData) { return getPromptTitle(dogData); }

    // JournalEntry method implementations
    @Override public JournalEntry.Category getJournalEntryCategory() { return JournalEntry.Category.FAV_TYPE; }
    @Override public String getEntryKey() {
        // The key is the constant name, not the label suffix, so renaming a constant changes the
        // key that journal lookups receive.
        return name();
    }
    @Override public String getEntryTitle() {
        return DogSledSaga.gameStringsManager.getString("journal-entry-title." + labelSuffix);
    }
    @Override public Text.TextSegment[] getEntryText() {
        return DogSledSaga.gameStringsManager.getTextSegments("journal-entry." + labelSuffix)
                .toArray(Text.TextSegment.class);
    }
    @Override
    public String getPromptTitle() { return getPromptTitle(null); }
    @Override
    public String getPromptTitle(DogData dogData) {
        return DogSledSaga.gameStringsManager.getString(
                "journal-prompt-title." + labelSuffix, dogData);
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
        return DogSledSaga.gameStringsManager.getTextSegments(
                "journal-prompt-response." + labelSuffix, dogData).toArray(Text.TextSegment.class);
    }

    @Override
    public boolean unlocksJournalCategory() { return false; }
    /**
     * Delegates to JournalUtils with this constant as the entry; every "???" gate in this enum
     * depends on it.
     */
    @Override public boolean isInJournal(TeamData teamData) {
        return JournalUtils.isJournalEntryKnown(this, teamData);
    }
}
