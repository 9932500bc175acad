/*
 * Lists the playable dog breeds and, for each, the names and asset keys used to draw it, its bark
 * and its journal entry. Each constant supplies a display name, an internal name, a
 * head-coordinate type and a journal response. Harness, paws, size offsets and bark fall back to
 * husky-style defaults unless a constant overrides them. addRequiredAtlases turns the internal
 * name, paw suffix and harness type into atlas names. The JournalEntry methods route titles,
 * queries and popups through the localized string manager, using the breed's display name.
 */
package com.df.dogsledsaga.enums.dogfields.traits;

import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.display.Text;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.enums.states.HeadCoords;
import com.df.dogsledsaga.journal.JournalEntry;
import com.df.dogsledsaga.journal.JournalUtils;
import com.df.dogsledsaga.managers.GameStrings;

public enum BreedType implements JournalEntry {
    /**
     * Overrides only the abstract members, so it takes the default harness and paws, zero offsets
     * and the normal bark. It needs the atlases dog-husky, dog-paw-husky and dog-harness-husky.
     */
    HUSKY {
        @Override
        public String getInternalName() {
            return "husky";
        }

        @Override
        public String getDisplayName() {
            return GameStrings.get("breed-type.husky");
        }

        @Override
        public HeadCoords getHeadCoordsType() {
            return HeadCoords.HUSKY;
        }

        @Override
        public Text.TextSegment[] getPromptResponse(DogData dogData) {
            // Each breed reads its own response key and passes the dog along. The dog is null when
            // this is reached through getPromptResponse() or getEntryText(). toArray with a class
            // argument returns a typed TextSegment array.
            return GameStrings.getManager().getTextSegments("journal-prompt-response.husky", dogData).toArray(Text.TextSegment.class);
        }
    },
    /**
     * Uses the husky head coordinates, harness and paws; only its body atlas dog-white, its
     * display name and its journal text differ from HUSKY.
     */
    WHITE {
        @Override
        public String getInternalName() {
            return "white";
        }

        @Override
        public String getDisplayName() {
            return GameStrings.get("breed-type.white-husky");
        }

        @Override
        public HeadCoords getHeadCoordsType() {
            return HeadCoords.HUSKY;
        }

        @Override
        public Text.TextSegment[] getPromptResponse(DogData dogData) {
            return GameStrings.getManager().getTextSegments("journal-prompt-response.white", dogData).toArray(Text.TextSegment.class);
        }
    },
    /**
     * Same husky geometry and defaults as WHITE, with its own body atlas dog-brown.
     */
    BROWN {
        @Override
        public String getInternalName() {
            return "brown";
        }

        @Override
        public String getDisplayName() {
            return GameStrings.get("breed-type.brown-husky");
        }

        @Override
        public HeadCoords getHeadCoordsType() {
            return HeadCoords.HUSKY;
        }

        @Override
        public Text.TextSegment[] getPromptResponse(DogData dogData) {
            return GameStrings.getManager().getTextSegments("journal-prompt-response.brown", dogData).toArray(Text.TextSegment.class);
        }
    },
    /**
     * Uses LAB head coordinates, the lab harness and the blacklab paws.
     */
    BLACK_LAB {
        @Override
        public String getDisplayName() {
            return GameStrings.get("breed-type.black-lab");
        }

        @Override
        public String getInternalName() {
            return "blacklab";
        }

        @Override
        public HeadCoords getHeadCoordsType() {
            return HeadCoords.LAB;
        }

        @Override
        public String getHarnessType() {
            return "lab";
        }

        @Override
        public String getPawSuffix() {
            return "blacklab";
        }

        @Override
        public Text.TextSegment[] getPromptResponse(DogData dogData) {
            return GameStrings.getManager().getTextSegments("journal-prompt-response.blacklab", dogData).toArray(Text.TextSegment.class);
        }
    },
    /**
     * Shares every drawing setting with BLACK_LAB except its body atlas dog-choclab. When several
     * labs go through addRequiredAtlases on one list, dog-paw-blacklab and dog-harness-lab are
     * added only once.
     */
    CHOC_LAB {
        @Override
        public String getDisplayName() {
            return GameStrings.get("breed-type.chocolate-lab");
        }

        @Override
        public String getInternalName() {
            return "choclab";
        }

        @Override
        public HeadCoords getHeadCoordsType() {
            return HeadCoords.LAB;
        }

        @Override
        public String getHarnessType() {
            return "lab";
        }

        @Override
        public String getPawSuffix() {
            return "blacklab";
        }

        @Override
        public Text.TextSegment[] getPromptResponse(DogData dogData) {
            return GameStrings.getManager().getTextSegments("journal-prompt-response.choclab", dogData).toArray(Text.TextSegment.class);
        }
    },
    /**
     * Differs from BLACK_LAB only in body atlas, display name and journal text.
     */
    YELLOW_LAB {
        @Override
        public String getDisplayName() {
            return GameStrings.get("breed-type.yellow-lab");
        }

        @Override
        public String getInternalName() {
            return "yellowlab";
        }

        @Override
        public HeadCoords getHeadCoordsType() {
            return HeadCoords.LAB;
        }

        @Override
        public String getHarnessType() {
            return "lab";
        }

        @Override
        public String getPawSuffix() {
            return "blacklab";
        }

        @Override
        public Text.TextSegment[] getPromptResponse(DogData dogData) {
            return GameStrings.getManager().getTextSegments("journal-prompt-response.yellowlab", dogData).toArray(Text.TextSegment.class);
        }
    },
    /**
     * Has its own head coordinates but borrows the lab harness and the blacklab paws.
     */
    ST_BERNARD {
        @Override
        public String getDisplayName() {
            return GameStrings.get("breed-type.st-bernard");
        }

        @Override
        public String getInternalName() {
            return "stbernard";
        }

        @Override
        public HeadCoords getHeadCoordsType() {
            return HeadCoords.STBERNARD;
        }

        @Override
        public String getHarnessType() {
            return "lab";
        }

        @Override
        public String getPawSuffix() {
            return "blacklab";
        }

        @Override
        public Text.TextSegment[] getPromptResponse(DogData dogData) {
            return GameStrings.getManager().getTextSegments("journal-prompt-response.stbernard", dogData).toArray(Text.TextSegment.class);
        }
    },
    /**
     * Has its own head coordinates and harness atlas, dog-harness-malamute, and uses the blacklab
     * paws.
     */
    MALAMUTE {
        @Override
        public String getDisplayName() {
            return GameStrings.get("breed-type.malamute");
        }

        @Override
        public String getInternalName() {
            return "malamute";
        }

        @Override
        public HeadCoords getHeadCoordsType() {
            return HeadCoords.MALAMUTE;
        }

        @Override
        public String getHarnessType() {
            return "malamute";
        }

        @Override
        public String getPawSuffix() {
            return "blacklab";
        }

        @Override
        public Text.TextSegment[] getPromptResponse(DogData dogData) {
            return GameStrings.getManager().getTextSegments("journal-prompt-response.malamute", dogData).toArray(Text.TextSegment.class);
        }
    },
    /**
     * Has its own head coordinates and harness, and shares the blacklab paws.
     */
    SAMOYED {
        @Override
        public String getDisplayName() {
            return GameStrings.get("breed-type.samoyed");
        }

        @Override
        public String getInternalName() {
            return "samoyed";
        }

        @Override
        public HeadCoords getHeadCoordsType() {
            return HeadCoords.SAMOYED;
        }

        @Override
        public String getHarnessType() {
            return "samoyed";
        }

        @Override
        public String getPawSuffix() {
            return "blacklab";
        }

        @Override
        public Text.TextSegment[] getPromptResponse(DogData dogData) {
            return GameStrings.getManager().getTextSegments("journal-prompt-response.samoyed", dogData).toArray(Text.TextSegment.class);
        }
    },
    /**
     * Has its own head coordinates and harness, and shares the blacklab paws.
     */
    GSHEP {
        @Override
        public String getDisplayName() {
            return GameStrings.get("breed-type.gshep");
        }

        @Override
        public String getInternalName() {
            return "gshep";
        }

        @Override
        public HeadCoords getHeadCoordsType() {
            return HeadCoords.GSHEP;
        }

        @Override
        public String getHarnessType() {
            return "gshep";
        }

        @Override
        public String getPawSuffix() {
            return "blacklab";
        }

        @Override
        public Text.TextSegment[] getPromptResponse(DogData dogData) {
            return GameStrings.getManager().getTextSegments("journal-prompt-response.gshep", dogData).toArray(Text.TextSegment.class);
        }
    },
    /**
     * A small breed. Its harness and paw atlases reuse its internal name, giving
     * dog-harness-schatzie and dog-paw-schatzie. It shrinks width and height by 3 and rope height
     * by 6, and uses the small bark. Its display key names a schnauzer, while its keys and atlases
     * use schatzie.
     */
    SCHATZIE {
        @Override
        public String getDisplayName() {
            return GameStrings.get("breed-type.schnauzer");
        }

        @Override
        public String getInternalName() {
            return "schatzie";
        }

        @Override
        public HeadCoords getHeadCoordsType() {
            return HeadCoords.SCHATZIE;
        }

        @Override
        public String getHarnessType() {
            // Calling getInternalName keeps the harness atlas name matched to the body atlas name.
            return getInternalName();
        }

        @Override
        public String getPawSuffix() {
            return getInternalName();
        }

        // Offsets are relative to the 0 that every other breed returns.
        @Override
        public int getWidthOffset() {
            return -3;
        }

        @Override
        public int getHeightOffset() {
            return -3;
        }

        @Override
        public int getRopeHeightOffset() {
            return -6;
        }

        @Override
        public Text.TextSegment[] getPromptResponse(DogData dogData) {
            return GameStrings.getManager().getTextSegments("journal-prompt-response.schatzie", dogData).toArray(Text.TextSegment.class);
        }

        @Override
        public SoundEffect getBarkSound() {
            return SoundEffect.SMALL_BARK;
        }
    },
    /**
     * Same small-dog settings as SCHATZIE, with milo atlases and a shih-poo display key.
     */
    MILO {
        @Override
        public String getDisplayName() {
            return GameStrings.get("breed-type.shih-poo");
        }

        @Override
        public String getInternalName() {
            return "milo";
        }

        @Override
        public HeadCoords getHeadCoordsType() {
            return HeadCoords.MILO;
        }

        @Override
        public String getHarnessType() {
            return getInternalName();
        }

        @Override
        public String getPawSuffix() {
            return getInternalName();
        }

        @Override
        public int getWidthOffset() {
            return -3;
        }

        @Override
        public int getHeightOffset() {
            return -3;
        }

        @Override
        public int getRopeHeightOffset() {
            return -6;
        }

        @Override
        public Text.TextSegment[] getPromptResponse(DogData dogData) {
            return GameStrings.getManager().getTextSegments("journal-prompt-response.milo", dogData).toArray(Text.TextSegment.class);
        }

        @Override
        public SoundEffect getBarkSound() {
            return SoundEffect.SMALL_BARK;
        }
    };

    /**
     * Every constant must supply these three members; the rest have defaults.
     */
    public abstract String getDisplayName();

    public abstract String getInternalName();

    public abstract HeadCoords getHeadCoordsType();

    /**
     * No constant overrides this, so it returns true for every breed.
     */
    public boolean allowedInRoster() {
        return true;
    }

    /**
     * Default harness used by HUSKY, WHITE and BROWN; every other breed overrides it.
     */
    public String getHarnessType() {
        return "husky";
    }

    /**
     * Default paws used by HUSKY, WHITE and BROWN; every other breed overrides them.
     */
    public String getPawSuffix() {
        return "husky";
    }

    /**
     * Size offsets default to zero; only SCHATZIE and MILO override them.
     */
    public int getWidthOffset() {
        return 0;
    }

    public int getHeightOffset() {
        return 0;
    }

    public int getRopeHeightOffset() {
        return 0;
    }

    @Override
    public Category getJournalEntryCategory() {
        return Category.DOG_BREED;
    }

    @Override
    public String getEntryTitle() {
        return getDisplayName();
    }

    @Override
    public String getPromptTitle() {
        // The no-argument journal forms pass a null dog, so those strings are resolved without any
        // dog context.
        return getPromptTitle(null);
    }

    @Override
    public String getPromptTitle(DogData dogData) {
        // Passes the display name to the string manager to fill in the breed title.
        return GameStrings.get("journal-prompt-title.breed", dogData, null, getDisplayName());
    }

    @Override
    public Text.TextSegment[] getPromptQuery() {
        return getPromptQuery(null);
    }

    @Override
    public Text.TextSegment[] getPromptQuery(DogData dogData) {
        return GameStrings.getManager().getTextSegments("journal-prompt-query.breed", null, dogData, getDisplayName()).toArray(Text.TextSegment.class);
    }

    @Override
    public Text.TextSegment[] getPromptResponse() {
        return getPromptResponse(null);
    }

    /**
     * The journal entry text reuses the breed response with no dog, so the entry shows the same
     * response key as the prompt.
     */
    @Override
    public Text.TextSegment[] getEntryText() {
        return getPromptResponse(null);
    }

    @Override
    public String getPopupString() {
        // Popups show the prompt title, with or without the dog.
        return getPromptTitle(null);
    }

    @Override
    public String getPopupString(DogData dogData) {
        return getPromptTitle(dogData);
    }

    @Override
    public String getEntryKey() {
        // The constant name, for example CHOC_LAB, is the entry key, so renaming a constant
        // changes its key.
        return toString();
    }

    @Override
    public boolean isInJournal(TeamData teamData) {
        return JournalUtils.isJournalEntryKnown(this, teamData);
    }

    @Override
    public boolean unlocksJournalCategory() {
        // Breed entries never unlock a journal category.
        return false;
    }

    public Array<String> addRequiredAtlases(Array<String> requiredAtlases) {
        // Builds the three atlas names from this breed's keys. For example, MALAMUTE yields
        // dog-malamute, dog-paw-blacklab and dog-harness-malamute.
        for (String required : new String[]{
                "dog-" + getInternalName(),
                "dog-paw-" + getPawSuffix(),
                "dog-harness-" + getHarnessType(),
        }) {
            // Passing false makes contains compare with equals instead of identity, so a name
            // already in the list is not added again. The list is changed in place and also
            // returned.
            if (!requiredAtlases.contains(required, false)) {
                requiredAtlases.add(required);
            }
        }

        return requiredAtlases;
    }

    /**
     * Normal bark for every breed except SCHATZIE and MILO, which use the small bark.
     */
    public SoundEffect getBarkSound() {
        return SoundEffect.BARK;
    }
}
