/*
 * Holds a dog's paw display: a nested sprite, main and trail animated sprites with their colors,
 * the breed's paw suffix, the body state and the display pattern bound to it.
 */
package com.df.dogsledsaga.c.dogs;

import com.artemis.Component;
import com.badlogic.gdx.graphics.Color;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.pawdisplaypatterns.PawDisplayPattern;
import com.df.dogsledsaga.enums.dogfields.traits.BreedType;
import com.df.dogsledsaga.enums.states.DogBodyState;

public class Paw extends Component {
    public NestedSprite ns;
    public AnimatedSprite mainASprite;
    public AnimatedSprite trailASprite;
    public String suffix;
    public DogBodyState state;

    public boolean showTrail;
    public Color mainColor = new Color();
    public Color trailColor = new Color();

    public PawDisplayPattern displayPattern;

    public Paw() {}

    public Paw(BreedType breed, PawDisplayPattern pattern) {
        this.suffix = breed.getPawSuffix();
        this.ns = new NestedSprite();
        // Two null slots are added before pattern.setPaw(this) runs, so the pattern receives a paw
        // whose nested sprite already holds two entries.
        ns.addSprite(null);
        ns.addSprite(null);

        pattern.setPaw(this);
        displayPattern = pattern;
    }
}
