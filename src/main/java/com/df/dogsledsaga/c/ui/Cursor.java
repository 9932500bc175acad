/*
 * Cursor component holding a pointing sprite and a moving sprite, each with the pivot to place at
 * the pointer position. The current state, POINT by default, chooses which sprite and pivot to
 * use. Each state method receives the cursor as an argument, so the enum constants hold no data
 * and any ICursorState implementation can be assigned.
 */
package com.df.dogsledsaga.c.ui;

import com.artemis.Component;
import com.badlogic.gdx.math.Vector2;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.display.displayables.Sprite;

public class Cursor extends Component {
    public interface ICursorState {
        IDisplayable getDisplay(Cursor cursor);

        float getPivotX(Cursor cursor);

        float getPivotY(Cursor cursor);
    }

    public enum State implements ICursorState {
        POINT {
            @Override
            public IDisplayable getDisplay(Cursor cursor) {
                return cursor.pointSprite;
            }

            @Override
            public float getPivotX(Cursor cursor) {
                return cursor.pointPivot.x;
            }

            @Override
            public float getPivotY(Cursor cursor) {
                return cursor.pointPivot.y;
            }
        },
        MOVE {
            @Override
            public IDisplayable getDisplay(Cursor cursor) {
                return cursor.moveSprite;
            }

            @Override
            public float getPivotX(Cursor cursor) {
                return cursor.movePivot.x;
            }

            @Override
            public float getPivotY(Cursor cursor) {
                return cursor.movePivot.y;
            }
        }
    }

    public Sprite pointSprite, moveSprite;
    public Vector2 pointPivot;
    public Vector2 movePivot;
    public ICursorState state;

    public boolean
            hide, allowFade = true, forceOn;
    public float
            timeSinceActive;
    public float prevX, prevY;
    public ICursorState prevState;

    public Cursor() {
        state = State.POINT;
        pointSprite = DogSledSaga.instance.atlasManager.createSprite("cursor-point");

        // The pivot is fixed at (1, 15) and does not come from the sprite size, unlike the move
        // pivot.
        pointPivot = new Vector2(1, 15);

        moveSprite = DogSledSaga.instance.atlasManager.createSprite("cursor-move");
        // The pivot is the centre of the sprite: a 16-wide, 16-tall sprite gives (8, 8).
        movePivot = new Vector2(moveSprite.getWidth() / 2, (moveSprite.getHeight() / 2));
    }
}
