/*
 * Keyboard and touch input for an editor that places a marker on the per-frame coordinates of a
 * dog's body. Arrow keys step the dog's animation frame or body state. Each step calls
 * updateCoordinates, which fetches the Coords for the current state and frame and moves the marker
 * there. While the dog is not animating, a touch or drag moves the marker and writes the same
 * integer position into that Coords. S logs the whole coordinate set as JSON.
 */
package com.df.dogsledsaga.controllers;

import com.artemis.Entity;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.FileUtils;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.dogs.DogBody;
import com.df.dogsledsaga.c.dogs.Harness;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.dogs.positioners.CoordinatesPerHeadStateFrame;
import com.df.dogsledsaga.c.dogs.positioners.CoordinatesPerStateFrame;
import com.df.dogsledsaga.enums.states.DogBodyState;
import com.df.dogsledsaga.systems.DogDisplaySystem;

public class DogCoordinateEditorController implements InputProcessor {
    private CoordinatesPerStateFrame coordinates;
    private Entity dogEntity;
    private Position markerPos;
    /**
     * Entry for the dog's current body state and frame. touchDown writes into it, so it must be
     * fetched before any input arrives.
     */
    private CoordinatesPerHeadStateFrame.Coords currentCoord;
    public boolean animating;

    public DogCoordinateEditorController (CoordinatesPerStateFrame coordinates, Entity dogEntity, Position markerPos) {
        this.dogEntity = dogEntity;
        this.markerPos = markerPos;
        this.coordinates = coordinates;
        // Loads currentCoord up front, since touchDown writes through it and would hit a null
        // reference otherwise.
        updateCoordinates();
        animating = dogEntity.getComponent(RaceDog.class).animate;
    }

    public void updateCoordinates () {
        DogBody body = dogEntity.getComponent(DogBody.class);
        currentCoord = coordinates.getCoordinate(body.state, body.currentAnimatedSprite.getCurrentFrame());
        markerPos.x = currentCoord.x;
        markerPos.y = currentCoord.y;
    }

    @Override
    public boolean keyDown (int keycode) {

        // Right/advance animation frame
        if (keycode == Input.Keys.RIGHT) {
            dogEntity.getComponent(DogBody.class).currentAnimatedSprite.advanceFrame();
            updateCoordinates();

        // Left/regress animation frame
        } else if (keycode == Input.Keys.LEFT) {
            dogEntity.getComponent(DogBody.class).currentAnimatedSprite.advanceFrame(-1);
            updateCoordinates();

        // Up/advance body state
        } else if (keycode == Input.Keys.UP) {
            DogBody body = dogEntity.getComponent(DogBody.class);
            // Wraps forward: with n states and the last one current, (n-1+1) % n = 0 selects the
            // first state.
            DogBodyState state = DogBodyState.values()[(body.state.ordinal() + 1) % DogBodyState.values().length];
            DogDisplaySystem
                    .setBodyState(state, body, dogEntity.getComponent(Harness.class));
            updateCoordinates();

        // Down/regress body state
        } else if (keycode == Input.Keys.DOWN) {
            DogBody body = dogEntity.getComponent(DogBody.class);
            DogBodyState state = DogBodyState.values()[
                    (DogBodyState.values().length + (body.state.ordinal() - 1)) % DogBodyState.values().length];
            DogDisplaySystem.setBodyState(state, body, dogEntity.getComponent(Harness.class));
            updateCoordinates();

        // Space/start/stop animating
        } else if (keycode == Input.Keys.SPACE) {
            RaceDog raceDog = dogEntity.getComponent(RaceDog.class);
            raceDog.animate = !raceDog.animate;
            // Keeps the local flag in step with the component, so touchDown knows whether edits
            // are allowed.
            animating = raceDog.animate;

        } else {
            // S/log the coordinates as JSON, without consuming the key
            if (keycode == Input.Keys.S) {
                Gdx.app.log("coordinates", FileUtils.getJsonString(coordinates));
            }
            // Unhandled keys, S included, return false so later input processors still receive
            // them.
            return false;
        }
        return true;
    }

    @Override
    public boolean keyUp (int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped (char character) {
        return false;
    }

    @Override
    public boolean touchDown (int screenX, int screenY, int pointer, int button) {
        if (!animating) {
            // The screen position is converted to local coordinates and truncated, so the marker
            // and the Coords hold the same whole numbers.
            markerPos.x = (int) GameRes.globalToLocalX(screenX);
            markerPos.y = (int) GameRes.globalToLocalY(screenY);
            currentCoord.x = (int)markerPos.x;
            currentCoord.y = (int)markerPos.y;
            return true;
        }
        return false;
    }

    @Override
    public boolean touchUp (int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged (int screenX, int screenY, int pointer) {
        // Drags reuse touchDown with button 0, so the marker follows the pointer while the dog is
        // not animating.
        return touchDown(screenX, screenY, pointer, 0);
    }

    @Override
    public boolean mouseMoved (int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }
}
