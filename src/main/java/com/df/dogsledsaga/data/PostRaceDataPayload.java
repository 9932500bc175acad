/*
 * Carries the outcome of one race: the team, track and finishing place, the dogs as they were
 * before the race, and per-dog statistics gathered during it.
 */
package com.df.dogsledsaga.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.track.RaceTrack;
import com.df.dogsledsaga.enums.dogfields.race.DogDuty;
import com.df.dogsledsaga.enums.dogfields.race.ExhaustionRate;

public class PostRaceDataPayload {

    public TeamData teamData;
    public RaceTrack raceTrack;
    public int place;
    public Array<DogData> prevDogDatas;
    public IntMap<PostRaceDogStatBundle> dogBundles;


    /**
     * This constructor leaves both collections null, so whoever uses it must assign them.
     */
    public PostRaceDataPayload(){}

    /**
     * Both collections get room for dogCount entries up front.
     */
    public PostRaceDataPayload(int dogCount) {
        prevDogDatas = new Array<>(dogCount);
        dogBundles = new IntMap<>(dogCount);
    }

    /**
     * One dog's race statistics, stored in dogBundles under an int key.
     */
    public static class PostRaceDogStatBundle {
        public DogDuty duty;
        public ExhaustionRate exhaustionRate;
        public int perfectCatches;
        public int hungerIncidents;
        public float fame;
        public boolean favoriteOccurred;
    }
}
