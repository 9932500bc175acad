/*
 * Favorite condition that turns accumulated fame into happiness. The counter is capped at QUOTA,
 * and each trigger shows the favorite popup and runs the journal popup check.
 */
package com.df.dogsledsaga.c.dogs.favorites;

import com.artemis.Component;
import com.artemis.World;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.factories.ui.StatusEffectPopupFactory;
import com.df.dogsledsaga.systems.ui.JournalQuestionPopupSystem;

public class FameFav extends Component {
    public static final int QUOTA = 16;
    public static final float HAPPINESS = 0.0625f;

    public float count;

    public static void checkTrigger(World world, DogData dogData, float amount, FavoriteThing fav, FameFav condition, Position dogPosition) {
        if (condition.count < QUOTA) {
            // Only the part of amount that still fits under 16 is counted. With count 15 and
            // amount 3, one is added and count becomes 16.
            float leftToCount = QUOTA - condition.count;
            float toCount = Math.min(amount, leftToCount);
            condition.count += toCount;
            // This assigns rather than adds, so the delta always equals 0.0625 × count and tops
            // out at 1.0 when count reaches 16.
            fav.happinessLevelDelta = HAPPINESS * condition.count;
            StatusEffectPopupFactory.createFavPopup(world, dogPosition);
            JournalQuestionPopupSystem.checkFavoritePopups(world, dogData, dogPosition);
        }
    }
}
