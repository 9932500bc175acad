/*
 * Favorite condition tied to improving race place. bestPlace starts at 5 and is not read in this
 * class.
 */
package com.df.dogsledsaga.c.dogs.favorites;

import com.artemis.Component;
import com.artemis.World;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.factories.ui.StatusEffectPopupFactory;
import com.df.dogsledsaga.systems.ui.JournalQuestionPopupSystem;

public class PlaceUpFav extends Component {
    public static final float HAPPINESS = 0.125f;

    public int bestPlace = 5;

    /**
     * There is no quota here, so every call adds 0.125 and shows the popup again.
     */
    public static void checkTrigger(World world, DogData dogData, FavoriteThing fav, Position dogPosition) {
        fav.happinessLevelDelta += HAPPINESS;
        StatusEffectPopupFactory.createFavPopup(world, dogPosition);
        JournalQuestionPopupSystem.checkFavoritePopups(world, dogData, dogPosition);
    }
}
