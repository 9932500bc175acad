/*
 * Maps a dog's current state to one of five happiness levels and supplies display data for that
 * level. getHappinessLevel starts at GOOD, adds the mod of every HappinessModifier whose check
 * passes, and bounds the sum to a valid index. The resulting level's ordinal also gives a 0 to 1
 * value, and its private color scheme picks bright or dark icon colors.
 */
package com.df.dogsledsaga.enums.dogfields.dynamics;

import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.enums.CommonColor;

import java.util.Locale;

public enum HappinessLevel {
    DISMAL(ColorScheme.RED),
    BAD(ColorScheme.RED),
    OKAY(ColorScheme.BLUE),
    GOOD(ColorScheme.GREEN),
    GREAT(ColorScheme.GREEN);

    /**
     * Cached once because values() builds a new array on every call; getHappinessLevel indexes it
     * with the bounded sum.
     */
    private static HappinessLevel[] values = HappinessLevel.values();
    private static final HappinessModifier[] modifiers = HappinessModifier.values();
    /**
     * Number of days RECENT_FAV uses: a dog counts as recently pleased while daysSinceFav is below
     * it. It is public and non-final, so other code can change it at runtime.
     */
    public static int favThingHappinessDur = 14;

    private final ColorScheme colorScheme;

    HappinessLevel(ColorScheme colorScheme) {
        this.colorScheme = colorScheme;
    }

    public static HappinessLevel getHappinessLevel(DogData dogData) {
        // Start at GOOD, ordinal 3. Example: a recent favourite (+1) with half fatigue
        // (SOME_FATIGUE -1 and HALF_FATIGUE -1) gives 3+1-1-1 = 1? No: 3+1-1-1 = 2, which is OKAY.
        // A dog that matches no modifiers stays GOOD.
        int i = GOOD.ordinal();
        for (HappinessModifier modifier : modifiers) {
            i += modifier.check(dogData) ? modifier.getMod() : 0;
        }
        // The index is limited to 0..values.length-1. Full fatigue without a favourite gives 3-3 =
        // 0, DISMAL, and RECENT_FAV alone gives 4, GREAT.
        return values[Range.limit(i, 0, values.length - 1)];
    }

    public String getName() {
        // Lowercases with Locale.ENGLISH so the key does not change under locales such as Turkish,
        // where 'I' lowercases differently. For example, GREAT looks up happiness-level.great.
        return DogSledSaga.gameStringsManager.getString("happiness-level." + this.toString().toLowerCase(Locale.ENGLISH));
    }

    public float getValue() {
        // Divides by 4, the highest ordinal, so DISMAL maps to 0, OKAY to 0.5 and GREAT to 1.
        return ((float) ordinal()) / 4f;
    }

    private ColorScheme getColorScheme() {
        return colorScheme;
    }

    /**
     * Bright icon color: red for DISMAL and BAD, blue for OKAY, green for GOOD and GREAT.
     */
    public Color getOutlinedIconColor() {
        Color color;
        switch (getColorScheme()) {
            case RED:
                color = CommonColor.RED_VAL.create();
                break;
            case GREEN:
                color = CommonColor.GREEN_VAL.create();
                break;
            case BLUE:
                color = CommonColor.BLUE_VAL.create();
                break;
            default:
                color = CommonColor.BLUE_VAL.create();
                break;
        }
        return color;
    }

    /**
     * Dark counterpart of getOutlinedIconColor, picked from the same scheme.
     */
    public Color getUnOutlinedIconColor() {
        Color color;
        switch (getColorScheme()) {
            case RED:
                color = CommonColor.DARK_RED_VAL.create();
                break;
            case GREEN:
                color = CommonColor.DARK_GREEN_VAL.create();
                break;
            case BLUE:
                color = CommonColor.DARK_BLUE_VAL.create();
                break;
            default:
                color = CommonColor.DARK_BLUE_VAL.create();
                break;
        }
        return color;
    }

    private enum ColorScheme {
        RED,
        GREEN,
        BLUE
    }
}
