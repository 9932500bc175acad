/*
 * Base for menu screens. After the parent setup it can add screen padding, a sweater pattern and a
 * back button to the world. On show it sets the menu background colour, and it starts menu music.
 * Subclasses choose the decorations by overriding the has-methods. The back button is created only
 * when getBackButtonDestination returns non-null, and that same check decides whether goBack does
 * anything.
 */
package com.df.dogsledsaga.screens.abstracts;

import com.artemis.Entity;
import com.artemis.WorldConfigurationBuilder;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.Song;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.factories.ui.ScreenUIFactory;
import com.df.dogsledsaga.managers.MusicManager;
import com.df.dogsledsaga.managers.ScreenManager;

public abstract class AbstractMenuScreen extends RenderableScreen {
    protected Entity backButtonEntity;

    public static final float SWEATER_ALPHA = 0.15f;

    @Override
    protected void initialize() {
        super.initialize();

        // Padding is on by default with an 8-unit margin. A subclass turns it off by overriding
        // hasPadding.
        if (hasPadding()) ScreenUIFactory.createScreenPadding(world, 8, CommonColor.MENU_LIGHT_ENTITY.get(), ZList.UI_C);

        if (hasSweater()) ScreenUIFactory.createSweaterPattern(world, 48f);

        // backButtonEntity stays null when there is no destination, so subclasses must check it
        // before use.
        if (hasBackButton()) backButtonEntity = ScreenUIFactory.createBackButton(world, this);

    }

    @Override
    public void show() {
        super.show();

        spriteRenderSystem.setBgColor(CommonColor.MENU_BG.get());
    }

    @Override
    protected void startMusic() {
        // Menu music restarts only when nothing is playing or the last requested tag was not MENU.
        // Moving between menus therefore keeps the current track going.
        boolean noMusic = !MusicManager.get().isPlaying();
        boolean gameMusic = MusicManager.get().getPrevTagRequest() != Song.Tag.MENU;

        if (noMusic || gameMusic) MusicManager.get().playNewMusic(Song.Tag.MENU);
    }

    protected boolean hasSweater() {
        return false;
    }

    protected boolean hasPadding(){
        return true;
    }

    @Override
    protected abstract void addSystems(WorldConfigurationBuilder worldConfiguration);


    public void goBack() {
        // With a null destination this does nothing, which matches hasBackButton having created no
        // button.
        if (getBackButtonDestination() != null) ScreenManager.getInstance().show(getBackButtonDestination());
    }

    public boolean hasBackButton() {
        return getBackButtonDestination() != null;
    }

    public abstract ScreenList getBackButtonDestination();

    @Override
    public Array<String> getRequiredAtlases(){
        // A fresh array is built on each call, so callers may add their own atlases without
        // affecting other screens.
        Array<String> atlases = new Array<>();

        atlases.add("basics");
        atlases.add("menu-basics");

        return atlases;
    }

}
