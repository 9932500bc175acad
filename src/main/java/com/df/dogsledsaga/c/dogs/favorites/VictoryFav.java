/*
 * Favorite condition that rewards a victory with a large happiness step.
 */
package com.df.dogsledsaga.c.dogs.favorites;

import com.artemis.Component;
import com.artemis.World;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.factories.ui.StatusEffectPopupFactory;
import com.df.dogsledsaga.systems.ui.JournalQuestionPopupSystem;

public class VictoryFav extends Component {
    public static final float HAPPINESS = 0.5f;

    /**
     * Uncapped: each call adds 0.5, so two calls add 1.0.
     */
    public static void checkTrigger(World world, DogData dogData, FavoriteThing fav, Position dogPosition) {
        fav.happinessLevelDelta += HAPPINESS;
        StatusEffectPopupFactory.createFavPopup(world, dogPosition);
        JournalQuestionPopupSystem.checkFavoritePopups(world, dogData, dogPosition);
    }
}
