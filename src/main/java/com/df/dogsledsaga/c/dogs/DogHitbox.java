/*
 * Stores a dog's hitbox as a libgdx Rectangle, created at zero size.
 */
package com.df.dogsledsaga.c.dogs;

import com.artemis.Component;
import com.badlogic.gdx.math.Rectangle;

public class DogHitbox extends Component {
    public Rectangle rectangle = new Rectangle();
}
