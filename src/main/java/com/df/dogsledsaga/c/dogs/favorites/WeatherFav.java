/*
 * Favorite condition that rewards racing in a chosen weather. subData names the weather and is
 * compared against the track's state.
 */
package com.df.dogsledsaga.c.dogs.favorites;

import com.artemis.Component;
import com.artemis.World;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.factories.ui.StatusEffectPopupFactory;
import com.df.dogsledsaga.systems.ui.JournalQuestionPopupSystem;

public class WeatherFav extends Component {
    public static final float HAPPINESS = 1f;

    public WeatherFav(String subData) {
        this.subData = subData;
    }
    /**
     * This constructor leaves subData null, and checkTrigger calls equals on it, so subData must
     * be set before any trigger.
     */
    public WeatherFav(){}

    public String subData;

    public static void checkTrigger(World world, DogData dogData, RaceTrack track, FavoriteThing fav, WeatherFav condition, Position dogPosition) {
        boolean clear = RaceTrack.isClear(track);
        boolean night = RaceTrack.isNight(track);
        boolean snow = RaceTrack.isSnowy(track);
        boolean fog = RaceTrack.isFoggy(track);
        String s = condition.subData;

        // The match is exact and case-sensitive against "Snow", "Fog", "Night" or "Clear". Any
        // other text never triggers. A match adds 1 only once, even if the track has several of
        // these states.
        if ((s.equals("Snow") && snow ||
                s.equals("Fog") && fog ||
                s.equals("Night") && night ||
                s.equals("Clear") && clear)) {
            fav.happinessLevelDelta += HAPPINESS;
            StatusEffectPopupFactory.createFavPopup(world, dogPosition);
            JournalQuestionPopupSystem.checkFavoritePopups(world, dogData, dogPosition);
        }
    }
}
