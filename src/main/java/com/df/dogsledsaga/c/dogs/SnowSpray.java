/*
 * Holds a snow spray made of flakes, each with current and previous positions and its own gravity
 * starting at GRAV, plus a nested sprite and flags for auto deletion and death.
 */
package com.df.dogsledsaga.c.dogs;

import com.artemis.Component;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.display.displayables.NestedSprite;

public class SnowSpray extends Component {
    public static final float GRAV = -0.08f;

    public boolean autoDelete = true;
    public boolean dead;
    public boolean shouldSetDead = false;
    public NestedSprite ns;
    public Array<Flake> flakes;

    public SnowSpray() {
        this.flakes = new Array<>();
    }

    public SnowSpray(int maxFlakes) {
        // maxFlakes sets only the initial capacity of flakes; the libgdx Array can still grow past
        // it.
        this.flakes = new Array<>(maxFlakes);
    }

    public static class Flake {
        public float prevX, prevY;
        public float x, y;
        public float grav = GRAV;

        public Flake() {
        }

        public Flake(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
