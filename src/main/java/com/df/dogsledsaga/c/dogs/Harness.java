/*
 * Keeps a dog's harness sprites, one per DogBodyState for the given breed, and nests the current
 * one in display, starting with RUNNING_FAST. The static S and V bounds are shared by all
 * instances and, not being final, can be changed at run time; hsv holds three floats.
 */
package com.df.dogsledsaga.c.dogs;

import com.artemis.Component;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.enums.dogfields.traits.BreedType;
import com.df.dogsledsaga.enums.states.DogBodyState;

import java.util.EnumMap;

public class Harness extends Component {
    public static float S_MIN = 0f, S_MAX = 0.75f;
    public static float V_MIN = 0.2f, V_MAX = 0.7f;

    public EnumMap<DogBodyState, Sprite> spritesPerState;
    public NestedSprite display;
    public Sprite currentHarness;

    public float[] hsv;

    public Harness() {
        this(BreedType.HUSKY);
    }

    public Harness(BreedType breed) {
        spritesPerState = new EnumMap<>(DogBodyState.class);
        for (DogBodyState state : DogBodyState.values()) {
            Sprite sprite = state.getHarnessSprite(breed);
            // The origin is set on each sprite without a null check, so the breed must supply a
            // harness sprite for every body state.
            sprite.setOrigin(0f, 0f);
            spritesPerState.put(state, sprite);
        }
        currentHarness = spritesPerState.get(DogBodyState.RUNNING_FAST);

        display = new NestedSprite();
        display.addSprite(currentHarness);

        hsv = new float[3];
    }
}
