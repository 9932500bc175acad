/*
 * Three speed tiers, each holding its numeric speed, 0, 1 or 2.
 */
package com.df.dogsledsaga.enums.dogfields.race;

public enum DogSpeed {
    SLOW(0),
    MID(1),
    FAST(2);

    private final float speed;

    DogSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }
}
