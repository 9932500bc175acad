/*
 * Flashes the listed displayables in a copied color, for totalLifespan 0.1 by default, with a
 * random noise start and an optional jiggle.
 */
package com.df.dogsledsaga.c.dogs;

import com.artemis.Component;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.display.displayables.IDisplayable;

public class EyeCatchFlash extends Component {

    public Color color;
    public Array<IDisplayable> targets;
    public float lifespan;
    public float totalLifespan = 0.1f;
    public float noiseT = Rand.range(1000f);
    public boolean jiggle;

    public EyeCatchFlash(Color color) {
        // Copied so later changes here never alter the caller's Color, such as the shared
        // Color.WHITE.
        this.color = new Color(color);
        targets = new Array<>(2);
    }

    public EyeCatchFlash() {
        this(Color.WHITE);
    }
}
