/*
 * Drives a dog's head display. It holds one sprite per DogHeadState for the breed, a
 * breed-specific positioner, current, previous and rest states, elapsed state time, and counts of
 * queued yelps and barks. The breed constructor builds every state's sprite with origin at 0,0,
 * starts in IDLE and nests the IDLE sprite in display.
 */
package com.df.dogsledsaga.c.dogs;

import com.artemis.Component;
import com.df.dogsledsaga.c.dogs.positioners.CoordinatesPerHeadStateFrame;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.enums.dogfields.traits.BreedType;
import com.df.dogsledsaga.enums.states.DogHeadState;

import java.util.EnumMap;

public class DogHead extends Component {
    public EnumMap<DogHeadState, Sprite> spritesPerState;
    public CoordinatesPerHeadStateFrame positioner;
    public DogHeadState restState;
    public DogHeadState state;
    public DogHeadState prevState;

    public NestedSprite display;
    public float stateTime;
    public int yelpsQueued, barksQueued;

    public DogHead() {
    }

    public DogHead(BreedType breed) {
        spritesPerState = new EnumMap<>(DogHeadState.class);
        for (DogHeadState state : DogHeadState.values()) {
            Sprite sprite = state.getSpriteInstance(breed.getInternalName());
            // States with no sprite for this breed are stored as null in the map.
            if (sprite != null) sprite.setOrigin(0f, 0f);
            spritesPerState.put(state, sprite);
        }

        positioner = breed.getHeadCoordsType().getCoordsInstance();
        stateTime = 0;
        state = restState = DogHeadState.IDLE;

        display = new NestedSprite();
        display.addSprite(spritesPerState.get(state));

        yelpsQueued = 0;
        barksQueued = 0;
    }
}
