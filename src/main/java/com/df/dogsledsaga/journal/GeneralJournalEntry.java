/*
 * Journal entries for general racing, career and dog-trait topics, each tied to a category and a
 * text-key suffix. Every text method builds a key from a fixed prefix plus the suffix and asks the
 * shared game strings manager for a string or for text segments. The no-argument prompt variants
 * pass a null dog. Whether an entry is already known is decided by JournalUtils against the team's
 * save data.
 */
package com.df.dogsledsaga.journal;

import com.df.dfgdxshared.display.Text;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.team.TeamData;

public enum GeneralJournalEntry implements JournalEntry {
    BREATHING("breathing", Category.RACING),
    SPEED("speed", Category.RACING),
    DRIFT("drift", Category.RACING),
    TANGLE("tangle", Category.RACING),
    PERFECT_FEEDING("perfect-feeding", Category.RACING),
    FAME("fame", Category.CAREER),
    SPONSORS("sponsors", Category.CAREER),
    FATIGUE("fatigue", Category.DOG_TRAIT),
    /**
     * SKILL, FAULT and FAVORITE_THING are the only constants that pass true for unlocks; all
     * others take false through the two-argument constructor.
     */
    SKILL("skill", Category.DOG_TRAIT, true),
    SKILL_LEVEL("skill-level", Category.DOG_TRAIT),
    FAULT("fault", Category.DOG_TRAIT, true),
    HAPPINESS("happiness", Category.DOG_TRAIT),
    FAVORITE_THING("favorite-thing", Category.DOG_TRAIT, true),
    PERSONALITY("personality", Category.DOG_TRAIT),
    SPECIALTY("specialty", Category.DOG_TRAIT),
    SKILL_CLASS("skill-class", Category.DOG_TRAIT);

    private final String suffix;
    private final Category category;
    private final boolean unlocks;

    GeneralJournalEntry(String suffix, Category category) {
        this(suffix, category, false);
    }

    GeneralJournalEntry(String suffix, Category category, boolean unlocks) {
        this.suffix = suffix;
        this.category = category;
        this.unlocks = unlocks;
    }

    @Override
    public String getEntryTitle() {
        // Keys are prefix plus suffix, so PERFECT_FEEDING reads
        // "journal-entry-title.perfect-feeding".
        return DogSledSaga.gameStringsManager.getString("journal-entry-title." + suffix);
    }

    @Override
    public Text.TextSegment[] getEntryText() {
        return DogSledSaga.gameStringsManager.getTextSegments
                ("journal-entry." + suffix).toArray(Text.TextSegment.class);
    }

    @Override
    public String getPromptTitle() {
        return getPromptTitle(null);
    }

    @Override
    public String getPromptTitle(DogData dogData) {
        // The dog data is handed to the strings manager along with the key, so the same key can
        // yield dog-specific text; null is passed for the generic form.
        return DogSledSaga.gameStringsManager.getString("journal-prompt-title." + suffix, dogData);
    }

    @Override
    public Text.TextSegment[] getPromptQuery() {
        return getPromptQuery(null);
    }

    @Override
    public Text.TextSegment[] getPromptQuery(DogData dogData) {
        return DogSledSaga.gameStringsManager.getTextSegments
                ("journal-prompt-query." + suffix, dogData).toArray(Text.TextSegment.class);
    }

    @Override
    public Text.TextSegment[] getPromptResponse() {
        return getPromptResponse(null);
    }

    @Override
    public Text.TextSegment[] getPromptResponse(DogData dogData) {
        return DogSledSaga.gameStringsManager.getTextSegments
                ("journal-prompt-response." + suffix, dogData).toArray(Text.TextSegment.class);
    }

    @Override
    public String getPopupString() {
        // Popup text reuses the prompt title rather than a separate key.
        return getPromptTitle(null);
    }

    @Override
    public String getPopupString(DogData dogData) {
        return getPromptTitle(dogData);
    }

    @Override
    public String getEntryKey() {
        // The key is the constant name, not the suffix. JournalPrompt.serialize writes it and
        // JournalUtils.deserializeEntry reads it back with valueOf, so renaming a constant stops
        // old saved strings from resolving.
        return name();
    }

    @Override
    public Category getJournalEntryCategory() {
        return category;
    }

    @Override
    public boolean unlocksJournalCategory() {
        return unlocks;
    }

    @Override
    public boolean isInJournal(TeamData teamData) {
        return JournalUtils.isJournalEntryKnown(this, teamData);
    }
}
