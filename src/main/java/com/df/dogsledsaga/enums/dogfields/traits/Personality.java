/*
 * Maps a dog's struggle position to a personality, and displays each personality as its raw
 * constant name.
 */
package com.df.dogsledsaga.enums.dogfields.traits;

public enum Personality {
    OBEDIENT, STEADY, STRONG;

    public String getDisplayName() {
        return name();
    }

    public static Personality getPersonality(Specialty strugglePos) {
        // Stays null for any specialty other than WHEEL, MIDDLE or LEAD.
        Personality personality = null;
        switch(strugglePos) {
            case WHEEL:
                personality = OBEDIENT;
                break;
            case MIDDLE:
                personality = STRONG;
                break;
            case LEAD:
                personality = STEADY;
                break;
        }
        return personality;
    }
}
