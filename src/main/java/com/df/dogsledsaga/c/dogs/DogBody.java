/*
 * Artemis component for a dog's animated body. It keeps one body sprite and one optional tail
 * sprite per DogBodyState, the current and previous state and speed, and a NestedSprite whose
 * slots layer body, tail and other parts. The breed constructor builds every sprite up front and
 * starts in RUNNING_FAST at FAST speed; the no-argument form leaves everything unset.
 */
package com.df.dogsledsaga.c.dogs;

import com.artemis.Component;
import com.df.dogsledsaga.c.dogs.positioners.CoordinatesPerHeadStateFrame;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.enums.dogfields.race.DogSpeed;
import com.df.dogsledsaga.enums.states.DogBodyState;

import java.util.EnumMap;

public class DogBody extends Component {
    public boolean forceSadTail;
    public CoordinatesPerHeadStateFrame.Coords ropeCoord;
    public float frameRateCoefficient;
    public DogBodyState state, prevState;
    public EnumMap<DogBodyState, AnimatedSprite> spritesPerState;
    public EnumMap<DogBodyState, AnimatedSprite> tailsPerState;
    public AnimatedSprite tailAnimatedSprite;
    public AnimatedSprite currentAnimatedSprite;
    public DogSpeed currentSpeed;
    public NestedSprite display;

    public DogBody() {
    }

    public DogBody(String breed) {
        state = DogBodyState.RUNNING_FAST;
        spritesPerState = new EnumMap<>(DogBodyState.class);
        for (DogBodyState state : DogBodyState.values()) {
            AnimatedSprite sprite = state.getAnimatedSprite(breed);
            // Every body sprite gets its origin at (0, 0).
            sprite.setOrigin(0f, 0f);
            spritesPerState.put(state, sprite);
        }
        tailsPerState = new EnumMap<>(DogBodyState.class);
        for (DogBodyState state : DogBodyState.values()) {
            AnimatedSprite sprite = state.getTailAnimatedSprite(breed);
            // Some states may have no tail sprite; the null is still stored, so tailsPerState has
            // a key for every state.
            if (sprite != null) sprite.setOrigin(0f, 0f);
            tailsPerState.put(state, sprite);
        }
        currentSpeed = DogSpeed.FAST;
        currentAnimatedSprite = spritesPerState.get(state);
        display = new NestedSprite();
        // Adds one empty slot per NSLayer so slot indices equal layer ordinals, e.g. BODY is slot
        // 1 and TAIL slot 4.
        for (NSLayer layer : NSLayer.values()) {
            display.addSprite(null);
        }
        display.setSprite(NSLayer.BODY.ordinal(), currentAnimatedSprite);
        // tailAnimatedSprite is not assigned in this constructor, so the tail slot is set to null
        // here.
        display.setSprite(NSLayer.TAIL.ordinal(), tailAnimatedSprite);
        frameRateCoefficient = 1f;
    }

    /**
     * Constant order fixes the slot indices in display, so reordering changes which slot each part
     * occupies.
     */
    public enum NSLayer {UNDER_EFFECT, BODY, LEG, PAW, TAIL, OVER_EFFECT, TAP_PROMPT, DRAG_ARROWS}
}
