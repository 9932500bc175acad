/*
 * A list menu for one dog: its structure comes from MenuStructureFactory when setDog is called, so
 * setDog must run before the menu has anything to show. Back leads to the kennel, and the screen
 * also asks for the dog portrait atlas.
 */
package com.df.dogsledsaga.screens;

import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.factories.menu.MenuStructureFactory;
import com.df.dogsledsaga.managers.ScreenManager;

public class DogManagementScreen extends ListMenuScreen {

  public void setDog(DogData dogData) {
    setMenuStructure(MenuStructureFactory.createDogMenuStructure(dogData));
  }

  @Override
  public ScreenList getBackButtonDestination() {
    return ScreenList.KENNEL;
  }

  @Override
  public void goBack() {
    ScreenManager.getInstance().show(ScreenList.KENNEL);
  }

  @Override
  public Array<String> getRequiredAtlases() {
    Array<String> atlases = super.getRequiredAtlases();
    atlases.add("dog-portraits");
    return atlases;
  }
}
