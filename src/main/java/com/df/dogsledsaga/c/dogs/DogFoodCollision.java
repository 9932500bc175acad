/*
 * Holds two boxes for a dog catching food, a 15x3 hit box and a 42x48 ready box, each at a fixed
 * offset from the given origin, plus the id of the food in focus.
 */
package com.df.dogsledsaga.c.dogs;

import com.artemis.Component;

public class DogFoodCollision extends Component {
    public float hitX, hitY, hitW, hitH;
    public float readyX, readyY, readyW, readyH;
    public int foodFocusedID = -1;

    public DogFoodCollision(int offsetX, int offsetY) {
        hitX = offsetX + 50;
        hitY = offsetY + 18;
        hitW = 15;
        hitH = 3;

        readyX = offsetX + 36;
        readyY = offsetY + 44;
        readyW = 42;
        readyH = 48;
    }

    public DogFoodCollision() {
        this(0, 0);
    }
}
