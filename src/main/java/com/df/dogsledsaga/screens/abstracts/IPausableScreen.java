/*
 * Contract for screens that pause, unpause and toggle gameplay, and can block pausing.
 */
package com.df.dogsledsaga.screens.abstracts;

public interface IPausableScreen {
    boolean isPausedGame();

    void pauseGame();

    void unpauseGame();

    void setPreventPause(boolean b);

    boolean isPausePrevented();

    void togglePause();

    void toggleHidePause();
}
