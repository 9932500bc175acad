/*
 * Per-dog jump and crash state, keyed by team position, with shared constants for jump length,
 * height, gravity and crash motion.
 */
package com.df.dogsledsaga.c.team;

import com.artemis.Component;

public class Jumper extends Component {
    public static final float JUMP_FRAMES = 90f;
    public static final float JUMP_HEIGHT = 2.5f;
    public static final float JUMP_GRAV = 0.055555556f;
    public static final float CRASH_DEACCEL = 180f;
    /**
     * 1/4f is float division, so this is 45, a quarter of CRASH_DEACCEL; written as 1/4 it would
     * be integer 0.
     */
    public static final float CRASH_ACCEL = 1/4f * CRASH_DEACCEL;
    public static final float CRASH_DELAY_COEFFICIENT = .2f;

    public int index;
    public boolean queueJump, queueCrash, blockJump;
    public float framesLeft;
    public float distUntilJump;
    public float timeUntilCrash;
    public float startX, startY, height;    //for Jump
    public float jumpV;                     //for Jump
    public float crashOffset;               //for Crash
    public float crashV;                    //for Crash

    public Jumper() {}

    public Jumper(int position) {
        index = position;
    }
}
