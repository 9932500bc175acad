/*
 * Favorite condition that rewards perfect catches up to QUOTA times. Each accepted trigger adds a
 * fixed happiness step, shows a popup and runs the journal popup check.
 */
package com.df.dogsledsaga.c.dogs.favorites;

import com.artemis.Component;
import com.artemis.World;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.factories.ui.StatusEffectPopupFactory;
import com.df.dogsledsaga.systems.ui.JournalQuestionPopupSystem;

public class PerfectCatchFav extends Component {
    public static final int QUOTA = 8;
    public static final float HAPPINESS = 0.125f;

    public int count;

    /**
     * The cap is 8 × 0.125 = 1.0 in total. After eight calls the method does nothing.
     */
    public static void checkTrigger(World world, DogData dogData, FavoriteThing fav, PerfectCatchFav condition, Position dogPosition) {
        if (condition.count < QUOTA) {
            condition.count++;
            fav.happinessLevelDelta += HAPPINESS;
            StatusEffectPopupFactory.createFavPopup(world, dogPosition);
            JournalQuestionPopupSystem.checkFavoritePopups(world, dogData, dogPosition);
        }
    }
}
