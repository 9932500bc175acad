/*
 * Holds the running happiness change that the favorite condition components add to or set.
 */
package com.df.dogsledsaga.c.dogs.favorites;

import com.artemis.Component;

public class FavoriteThing extends Component {
    public float happinessLevelDelta;
}
