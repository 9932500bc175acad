/*
 * Reproduces java.util.Random's 48-bit linear congruential sequence while counting calls to next,
 * so a value can be fetched again by its step number. Every tenth step the unscrambled state is
 * stored in seedCache, where index i reproduces the state after i*10 steps. setStepsTaken jumps to
 * the closest useful checkpoint, then steps forward one call at a time. reset and setSeed both
 * rewind the count to zero, but only setSeed discards the checkpoints.
 */
package com.df.dogsledsaga.utils;

import com.badlogic.gdx.utils.LongArray;

import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public class SeededRandom extends Random {
    private final AtomicLong seed = new AtomicLong(0);
    private long initialSeed;
    private int stepsTaken = 0;
    private LongArray seedCache;
    public SeededRandom(long seed) {
        super();
        this.initialSeed = seed;
        this.seed.set(initialScramble(seed));
        // Random's constructor has already called the overridden setSeed, which skips the cache
        // while it is null; entry 0 is the seed for step zero.
        if (seedCache == null) seedCache = new LongArray();
        seedCache.add(seed);
    }
    public SeededRandom() {
        this(++seedUniquifier + System.nanoTime());
    }

    private static final long multiplier = 0x5DEECE66DL;
    private static final long addend = 0xBL;
    private static final long mask = (1L << 48) - 1;

    @Override
    protected int next(int bits) {
        stepsTaken++;
        long oldseed, nextseed;
        AtomicLong seed = this.seed;
        do {
            oldseed = seed.get();
            nextseed = (oldseed * multiplier + addend) & mask;
        } while (!seed.compareAndSet(oldseed, nextseed));
        if (stepsTaken % CACHE_INTERVAL == 0) {
            // cache the seed
            int index = (stepsTaken / CACHE_INTERVAL);
            // Appends a checkpoint only the first time a step is reached, so replays after reset
            // or a jump find the index already filled.
            if (index > seedCache.size - 1) {
                seedCache.add(getSeed());
            }
        }
        return (int)(nextseed >>> (48 - bits));
    }
    private static final int CACHE_INTERVAL = 10;
    public float getFloatByStep(int step) {
        setStepsTaken(step);
        return nextFloat();
    }
    /**
     * Steps count calls to next, not values: nextFloat uses one call and nextLong two.
     */
    public long getLongByStep(int step) {
        setStepsTaken(step);
        return nextLong();
    }

    public void reset() {
        applySeed(initialSeed);
        stepsTaken = 0;
    }

    private void setToNearestCachedSeed(int desiredStep) {
        int i = (int)Math.min(Math.floor(desiredStep / (float)CACHE_INTERVAL), seedCache.size - 1);
        int resultingStepsTaken = i * CACHE_INTERVAL;
        // Rewinds when the target is behind, or when the checkpoint lies ahead of the current
        // step; e.g. at step 3 with checkpoints up to index 2, target 27 loads step 20 and leaves
        // 7 steps to run.
        if (desiredStep < stepsTaken || desiredStep - stepsTaken > desiredStep - resultingStepsTaken) {
            // use the cached seed
            long seed = seedCache.get(i);
            applySeed(seed);
            stepsTaken = resultingStepsTaken;
        }

    }


    @Override
    public synchronized void setSeed(long seed) {
        applySeed(seed);
        this.initialSeed = seed;
        stepsTaken = 0;
        // cached seeds belong to the previous seed; null while Random's constructor runs
        if (seedCache != null) {
            seedCache.clear();
            seedCache.add(seed);
        }
    }

    private void applySeed(long seed) {
        // this.seed is still null while Random's constructor calls setSeed.
        if (this.seed != null) {
            this.seed.set(initialScramble(seed));
        }
    }

    private static long initialScramble(long seed) {
        return (seed ^ multiplier) & mask;
    }
    private static long unScramble(long seed) {
        return (seed ^ multiplier) & mask;
    }
    public long getSeed() {
        return unScramble(seed.get());
    }
    public long getInitialSeed() {
        return initialSeed;
    }

    /**
     * Only the no-argument constructor uses this, pre-incremented and added to the nano time.
     */
    private static volatile long seedUniquifier = 8682522807148012L;

    public void setStepsTaken(int newStepsTaken) {
        setToNearestCachedSeed(newStepsTaken);
        // advance one step at a time up to the requested step
        while (stepsTaken < newStepsTaken) {
            next(1);
        }
    }
}
