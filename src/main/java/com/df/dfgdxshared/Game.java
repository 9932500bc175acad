/*
 * Base libGDX game that stores itself in the static instance, builds a GameRes and a
 * ScreenManager, and owns an AsyncManager. Each frame, render updates the screen manager, lets the
 * libGDX base class render the current screen, advances async work by the frame delta, and logs
 * FPS if enabled. Resize updates GameRes before the screen sees the new size. Dispose releases the
 * base game, then renderers, screens and async work, in that order.
 */
package com.df.dfgdxshared;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.df.dfgdxshared.managers.RendererManager;
import com.df.dfgdxshared.managers.ScreenManager;
import com.df.dfgdxshared.utils.AsyncManager;
import com.df.dfgdxshared.utils.GLStateUtils;
import com.df.dfgdxshared.utils.GameRes;

public abstract class Game extends com.badlogic.gdx.Game {
    public static Game instance;

    private static FPSLogger fpsLogger = new FPSLogger();
    public GLStateUtils glStateUtils;

    private boolean logFPS= false;

    public final String gameName;
    public final String displayName;
    public final String saveDir;
    public final GameRes gameRes;
    public final AsyncManager async= new AsyncManager();
    public final ScreenManager screenManager;

    public Game(String gameName, String displayName, String saveDir, int gameResX, int gameResY, Class<? extends ScreenManager.IScreenType> screenTypeEnum, ScreenManager.IScreenType defaultScreenType) {
        // The last Game constructed wins, because instance is overwritten without a check.
        instance= this;

        this.gameName= gameName;
        this.displayName= displayName;
        this.saveDir= saveDir;
        gameRes= new GameRes(gameResX, gameResY);
        screenManager= new ScreenManager(this, screenTypeEnum, defaultScreenType);

        // Turns off libGDX's strict uniform checking, so setting a uniform that a shader lacks
        // does not throw.
        ShaderProgram.pedantic= false;
    }

    @Override
    public void create() {
        // create is where the real window size is first read, so GameRes is sized here as well as
        // on each resize.
        gameRes.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()); // Initialize gameRes to point to whole screen
    }

    @Override
    public void render() {
        screenManager.update();
        super.render();
        async.update(Gdx.graphics.getDeltaTime());

        if (logFPS)
            fpsLogger.log();
    }

    @Override
    public void resize(int width, int height) {
        // GameRes is resized first, so the current screen reads the new resolution in its own
        // resize.
        gameRes.resize(width, height);
        super.resize(width, height);
    }

    public boolean allowStretchFramebuffer() {
        return false;
    }

    @Override
    public void dispose() {
        super.dispose();

        RendererManager.dispose();
        screenManager.dispose();
        async.dispose();
    }

    public boolean loggingFPS() {
        return logFPS;
    }

    public void setLogFPS(boolean logging) {
        this.logFPS= logging;
    }

    public FileHandle getSaveLocation() {
        return Gdx.files.external(saveDir);
    }
}
