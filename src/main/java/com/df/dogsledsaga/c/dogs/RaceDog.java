/*
 * Holds a dog's per-race state: sprite, breed, line position and duty, tangle flags and timers,
 * speed level, catch streaks, the perfect-catch boost, snow spray, drag input and a DogData
 * snapshot from race start. Both constructors set animate to true and speedCoefficient to 1, and
 * the linePos constructor chains to the no-argument one.
 */
package com.df.dogsledsaga.c.dogs;

import com.artemis.Component;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.enums.dogfields.race.DogDuty;
import com.df.dogsledsaga.enums.dogfields.race.DogSpeed;
import com.df.dogsledsaga.enums.dogfields.traits.BreedType;

public class RaceDog extends Component {
    public static final float PERFECT_CATCH_BOOST = 1.25f;
    public static final float PERFECT_CATCH_BOOST_DUR = 0.5f;
    public static final float SPEED = 1.34f;

    public NestedSprite nestedSprite;
    public BreedType breed;

    public boolean tangled, tangleProne, tangleBlocked;
    public boolean skillSpeedBoostActive;
    public float tangleTime;
    public float timeSinceTangleTap;
    public DogSpeed speedLevel = DogSpeed.FAST;
    public float speedLevelTime;
    public int consecutiveCatches;
    public boolean blockBreath;
    public boolean lockSpeedLevel;
    public boolean isTeamStopping;
    public boolean animate;
    public boolean missCatches;
    public float teamSpeed = 5f;
    public boolean spraySnow;
    public int perfectTimingFoodsCaught;
    /**
     * Starts at the full boost duration of 0.5 rather than 0, the same value as a boost window
     * that has already run out.
     */
    public float timeSincePerfectCatch = PERFECT_CATCH_BOOST_DUR;
    public boolean perfectCatchBoostActive;
    public float spraySpeedFactor = 0.24875621f;
    /**
     * Stays -1 until a spray entity id is stored.
     */
    public int snowSprayID = -1;
    public int foodsCaught;
    public float speedCoefficient;
    public int linePos;
    public int raceOpinion;
    /**
     * Snapshot of dog data from race start.
     */
    public DogData raceStartDogData;
    public int dragDir;
    public boolean dragging;
    public DogDuty duty;

    public RaceDog() {
        this.animate = true;
        speedCoefficient = 1;
    }

    public RaceDog(int linePos) {
        this();
        this.linePos = linePos;
    }
}
