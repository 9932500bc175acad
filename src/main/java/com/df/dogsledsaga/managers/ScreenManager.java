/*
 * A lazily created singleton that forwards screen calls to the screen manager of the Game given to
 * initialize, using ScreenList values as screen types. initialize must run before any forwarding
 * call. dispose disposes the wrapped manager and drops the singleton, so the next getInstance
 * returns a new, uninitialized one.
 */
package com.df.dogsledsaga.managers;

import com.badlogic.gdx.Screen;
import com.df.dfgdxshared.Game;
import com.df.dogsledsaga.enums.ScreenList;

public final class ScreenManager {
    private static ScreenManager instance;
    private Game game;
    private final ScreenList[] screenLists = ScreenList.values();

    private ScreenManager() {}

    /**
     * Returns null while the game has no screen manager; the cast assumes every screen type is a
     * ScreenList.
     */
    public ScreenList getCurrentScreenList() {
        com.df.dfgdxshared.managers.ScreenManager sm = game.screenManager;
        return sm == null ? null : (ScreenList) sm.getCurrentScreenType();
    }

    public static ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    public void initialize(Game game) {
        this.game = game;
    }

    public Screen show(final ScreenList screenType) {
        return show(screenType, false);
    }

    /**
     * show(screenType) calls this with false, so the previous screen is kept.
     */
    public Screen show(final ScreenList screenType, final boolean disposePrevious) {
        return game.screenManager.show(screenType, disposePrevious);
    }

    public Screen getScreenInstance(final ScreenList screenType) {
        return game.screenManager.getScreenInstance(screenType);
    }

    public void disposeScreen(final ScreenList screenType) {
        game.screenManager.disposeScreen(screenType);
    }

    public void disposeAllScreens() {
        game.screenManager.disposeAllScreens();
    }

    public void dispose() {
        if (game != null && game.screenManager != null) {
            game.screenManager.dispose();
        }
        instance = null;
    }

    public void showPrevious(boolean disposePrevious) {
        game.screenManager.showPrevious(disposePrevious);
    }

    public void showPrevious() {
        showPrevious(false);
    }


    public ScreenList getPrevious() {
        return (ScreenList) game.screenManager.getPrevious();
    }

    public Screen getCurrentScreenInstance() {
        return game.screenManager.getCurrentScreenInstance();
    }
}
