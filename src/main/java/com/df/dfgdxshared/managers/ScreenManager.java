/*
 * Tracks which screen of a game is current and which was previous, creating Screen instances
 * lazily and caching one per screen type, keyed by ordinal. show() switches the Game to the
 * requested screen, and it first drops cached instances that must be rebuilt. Disposal never
 * happens inside show() or disposeScreen(): it is queued as an action and runs only when update()
 * drains the queue. As a result, a screen being replaced is still intact when the Game hands
 * control away from it. Screen types are expected to be enum constants that implement IScreenType.
 */
package com.df.dfgdxshared.managers;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

/**
 * Utility class to manage screen creation, disposal and switching
 */
public class ScreenManager {

    private IScreenType currentScreen;
    private IScreenType prevScreen;
    /**
     * Deferred dispose calls, run in the order they were added by update().
     */
    private Array<Runnable> queuedActions = new Array<Runnable>();
    private Game game;
    private Class<? extends IScreenType> screenTypeEnum;
    private IScreenType defaultScreenType;
    private final IScreenType[] screenTypes;

    private IntMap<Screen> screens;

    public ScreenManager(Game game, Class<? extends IScreenType> screenTypeEnum, IScreenType defaultScreenType) {
        this.game = game;
        this.screenTypeEnum = screenTypeEnum;
        this.defaultScreenType = defaultScreenType;

        // Returns null unless screenTypeEnum is an enum class, in which case the next line throws.
        screenTypes = screenTypeEnum.getEnumConstants();

        screens = new IntMap<Screen>(screenTypes.length);
    }

    public IScreenType getCurrentScreenType() {
        return currentScreen;
    }

    public Screen show(IScreenType screenType) {
        return show(screenType, false);
    }

    public Screen show(IScreenType screenType, boolean freshInstance) {
        // Dispose current screen if we need a fresh instance
        if (currentScreen != null && (freshInstance || currentScreen.freshEachTime())) {
            // Removing the current screen from the cache here means the lookup below builds a new
            // instance when the same type is shown again.
            disposeScreen(currentScreen);
        }

        // The previous screen is recorded even when it is the same type as the new one.
        prevScreen = currentScreen;
        currentScreen = screenType;

        // Create the fresh screen if it doesn't exist;
        Screen screenInstance;
        // Without a Game, only the current and previous types change, and null is returned.
        if (game == null) {
            screenInstance = null;
        } else {
            // A type marked freshEachTime always gets a new instance, even if it was cached from
            // an earlier, non-current use.
            if (screenType.freshEachTime()) {
                disposeScreen(screenType);
            }
            if (!screens.containsKey(screenType.ordinal())) {
                screens.put(screenType.ordinal(), screenType.getScreenInstance());
            }

            // Retrieve the screen instance
            screenInstance = screens.get(screenType.ordinal());

            // Transition to the screen
            game.setScreen( screenInstance );
        }

        return screenInstance;
    }

    /**
     * Unlike show(), this creates and caches an instance without switching the Game to it.
     */
    public Screen getScreenInstance(IScreenType screenType) {
        if (!screens.containsKey(screenType.ordinal())) {
            screens.put(screenType.ordinal(), screenType.getScreenInstance());
        }
        return screens.get(screenType.ordinal());
    }

    public void disposeScreen( final IScreenType screenType ) {
        if (screens.containsKey( screenType.ordinal() )) {
            // The instance leaves the map immediately, so a later lookup creates a new one even
            // before the queued dispose has run.
            final Screen toDisposeScreen = screens.remove(screenType.ordinal());
            queuedActions.add(new Runnable() {
                @Override
                public void run() {
                    toDisposeScreen.dispose();
                }
            });
        }
    }

    public void disposeAllScreens() {
        for (IScreenType screenType : screenTypes) {
            disposeScreen(screenType);
        }
    }

    /**
     * Disposes the cached screens at once, bypassing the queue. Screens already removed by
     * disposeScreen() are disposed only by update().
     */
    public void dispose() {
        for (Screen screen : screens.values()) {
            screen.dispose();
        }
        screens.clear();
    }

    public void showPrevious(boolean disposeCurrent) {
        // Falls back to the default type when there is no history. Because show() records the
        // screen it leaves, repeated calls alternate between the last two screens.
        show(prevScreen == null ? defaultScreenType : prevScreen, disposeCurrent);
    }

    public void showPrevious() {
        this.showPrevious(false);
    }

    public IScreenType getPrevious() {
        return prevScreen;
    }

    public Screen getCurrentScreenInstance() {
        return currentScreen == null ? null : getScreenInstance(currentScreen);
    }

    public IScreenType getDefaultScreenType() {
        return defaultScreenType;
    }

    public interface IScreenType {
        Screen getScreenInstance();
        boolean freshEachTime();
        int ordinal();
    }

    public void update() {
        while (queuedActions.size > 0) {
            // Removing from the front keeps first-in, first-out order.
            Runnable action = queuedActions.removeIndex(0);
            action.run();
        }
    }
}
