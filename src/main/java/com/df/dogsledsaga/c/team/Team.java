/*
 * Team motion and race state: speed, acceleration, timing, jump input, progress and race-phase
 * flags.
 */
package com.df.dogsledsaga.c.team;

import com.artemis.Component;

public class Team extends Component {
    public static final float RACE_START_ACCEL = .04f;
    public static final float RACE_END_ACCEL = .025f;

    public float speed;
    public int size;
    public float accel;
    public float time;
    public float lastPosDelta;
    public int jumpPresses;
    public float accelCoefficient;
    public float desiredSpeed;
    public float minSpeedRatio;
    public float normalSpeed;
    public float frictionRatio;
    public float naturalDogDist;
    public float raceProg;
    public float endDest;
    public boolean startAnimFinished;
    public boolean approachingJump;
    public boolean canJump;

    public boolean raceStarted, raceActive, raceEndDecelStarted, raceEnding;
    public int ropeUpgradeLvl;

    /**
     * Starts at rest with accel .01 and coefficient 1, with jumping allowed and the start
     * animation counted as finished.
     */
    public Team (int size) {
        this.size = size;
        speed = 0;
        accel = .01f;
        accelCoefficient = 1f;
        jumpPresses = 0;
        canJump = true;
        startAnimFinished = true;
    }

    public Team () {
        // Defaults to a team of 3.
        this (3);
    }
}
