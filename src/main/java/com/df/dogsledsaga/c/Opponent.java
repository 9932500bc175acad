/*
 * Artemis component holding an opponent's race state: current and average speed, destination and
 * two checkpoint positions, finishing place and frame count, plus the sprites for its dogs.
 * Progress is tracked through the Prog stages, starting at START.
 */
package com.df.dogsledsaga.c;

import com.artemis.Component;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.display.atlas.TextureAtlasManager;
import com.df.dogsledsaga.display.displayables.AnimatedSprite;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;

public class Opponent extends Component {
    public float speed, avgSpeed, destPosition, firstCheckpoint, secondCheckpoint, currentSpeedRatio, framesUntilFinish;
    public boolean isMoving = true;
    public int place;
    /**
     * Five is only the initial capacity; both lists start empty.
     */
    public Array<AnimatedSprite> dogASprites = new Array<>(5);
    public Array<NestedSprite> dogNSs = new Array<>(5);
    public Prog prog = Prog.START;
    /**
     * This is a field initialiser, so every new Opponent calls TextureAtlasManager.get() and
     * builds its own standing-dog sprite lit on layer three.
     */
    public Sprite dogStandingSprite = TextureAtlasManager.get().createSprite("opponent-l3-dog-standing", LightingScheme.LightLayer.LAYER3);

    public enum Prog {
        START,
        FIRST_CHECKPOINT,
        SECOND_CHECKPOINT
    }
}
