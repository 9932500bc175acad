/*
 * Hands out stored ints in random order with no repeats until every item has been drawn, then
 * starts a new pass. pos is the last index of the undrawn part, and each grab swaps a random
 * undrawn item to pos and shrinks that part.
 */
package com.df.dfgdxshared.utils;

import com.badlogic.gdx.utils.IntArray;

public class ShuffleBag {

    private IntArray bag;
    private int pos = -1;

    public ShuffleBag() {
        // This shuffle draws from Rand, so its order follows Rand's current seed.
        this.bag = new IntArray() {
            @Override
            public void shuffle()
            {
                int value;
                int[] items = this.items;

                for (int i = this.size - 1; i >= 0; i--)
                {
                    int ii = Rand.intRange(i);
                    value = items[i];
                    items[i] = items[ii];
                    items[ii] = value;
                }
            }
        };
    }

    public ShuffleBag(int startCount) {
        this();

        fillIncrementally(startCount);
    }

    public void add(int val, int count) {
        for (int i = 0; i < count; i++) {
            bag.add(val);
        }

        pos = bag.size - 1;

        bag.shuffle();
    }

    public void fillIncrementally(int count) {
        int startSize = bag.size;

        // Adds consecutive values that continue from the current size. For example, size 3 with
        // count 2 adds 3 and 4.
        for (int i = startSize; i < count+startSize; i++) {
            bag.add(i);
        }

        pos = bag.size - 1;

        bag.shuffle();
    }

    public int grab() {
        int value;
        // When one item is left, it sits at index 0. grab returns it and resets pos for a fresh
        // pass without reshuffling. The bag must not be empty.
        if (pos < 1) {
            pos = bag.size-1;
            value = bag.get(0);
        }
        else {
            int k = Rand.intRange(0, pos);
            value = bag.get(k);
            bag.set(k, bag.get(pos));
            bag.set(pos, value);
            pos--;
        }

        return value;
    }

    public int getSize() {
        return bag.size;
    }

    public void clear() {
        bag.clear();
    }
}
