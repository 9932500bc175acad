/*
 * Favorite condition that rewards catches while a per-race counter stays under QUOTA. Each
 * accepted trigger adds a fixed happiness step to the shared FavoriteThing, then shows a favorite
 * popup and runs the journal popup check.
 */
package com.df.dogsledsaga.c.dogs.favorites;

import com.artemis.Component;
import com.artemis.World;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.factories.ui.StatusEffectPopupFactory;
import com.df.dogsledsaga.systems.ui.JournalQuestionPopupSystem;

public class ConsecutiveCatchFav extends Component {
    public static final int QUOTA = 10;
    public static final float HAPPINESS = 0.1f;


    public int count;

    /**
     * Only the first 10 calls count, so the total added here is capped at 10 × 0.1 = 1.0. Later
     * calls do nothing, not even the popup.
     */
    public static void checkTrigger(World world, DogData dogData, FavoriteThing fav, ConsecutiveCatchFav condition, Position dogPosition) {
        if (condition.count < QUOTA) {
            condition.count++;
            fav.happinessLevelDelta += HAPPINESS;
            StatusEffectPopupFactory.createFavPopup(world, dogPosition);
            JournalQuestionPopupSystem.checkFavoritePopups(world, dogData, dogPosition);
        }
    }
}
