/*
 * Defines the conditions that raise or lower a dog's happiness, each with a signed step and a
 * localized label. HappinessLevel sums the mod of every modifier whose check passes. The three
 * fatigue modifiers stack, so a dog at or over its fatigue cap loses three levels.
 */
package com.df.dogsledsaga.enums.dogfields.dynamics;

import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.managers.GameStrings;

public enum HappinessModifier {
    /**
     * Labels are looked up once, when the enum class initializes, and then stored in
     * displayString.
     */
    RECENT_FAV(1, GameStrings.get("happiness-modifier.recent-fav")) {
        @Override
        public boolean check(DogData dogData) {
            return dogData.daysSinceFav < HappinessLevel.favThingHappinessDur;
        }
    },
    SOME_FATIGUE(-1, GameStrings.get("happiness-modifier.some-fatigue")) {
        @Override
        public boolean check(DogData dogData) {
            return dogData.deepFatigue != 0;
        }
    },
    HALF_FATIGUE(-1, GameStrings.get("happiness-modifier.half-fatigue")) {
        @Override
        public boolean check(DogData dogData) {
            // Float division makes a ratio such as 3/6 compare as 0.5 instead of truncating to 0.
            // A fatigueCap of 0 gives Infinity or NaN here instead of throwing.
            return ((float) dogData.deepFatigue) / (float) dogData.fatigueCap >= 0.5f;
        }
    },
    FULL_FATIGUE(-1, GameStrings.get("happiness-modifier.full-fatigue")) {
        @Override
        public boolean check(DogData dogData) {
            return dogData.deepFatigue >= dogData.fatigueCap;
        }
    };

    private final int mod;
    private final String displayString;

    HappinessModifier(int mod, String displayString) {
        this.mod = mod;
        this.displayString = displayString;
    }

    public abstract boolean check(DogData dogData);

    public int getMod() {
        return mod;
    }

    public String getDisplayString() {
        return displayString;
    }
}
