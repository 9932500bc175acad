/*
 * Builds a debug list menu with a demo-mode toggle entry followed by one entry per ScreenList
 * value flagged as debug, each of which shows that screen when chosen. Back leads to the main
 * menu.
 */
package com.df.dogsledsaga.screens;

import com.artemis.World;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.c.menu.Entry;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.listmenu.actions.InfoTextSelectAction;
import com.df.dogsledsaga.listmenu.actions.NullSelectAction;
import com.df.dogsledsaga.listmenu.data.EntryStructure;
import com.df.dogsledsaga.listmenu.data.ListMenuStructure;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.utils.PrefsUtils;

public class DebugMenuScreen extends ListMenuScreen {
  @Override
  protected void initialize() {
    super.initialize();

    Array<EntryStructure> entries = new Array<>();
    // The info text reads the pref only when the menu is built, so after toggling, the screen is
    // disposed and shown again to rebuild the entry with the new value.
    entries.add(new EntryStructure("toggle demo mode", new InfoTextSelectAction("currently " + PrefsUtils.BooleanPref.DEMO_MODE.getValueString()), new Entry.GoAction() {
      @Override
      public void act(World world) {
        PrefsUtils.BooleanPref.DEMO_MODE.toggle();
        ScreenManager.getInstance().disposeScreen(ScreenList.DEBUG_MENU);
        ScreenManager.getInstance().show(ScreenList.DEBUG_MENU);
      }
    }));
    // Non-debug screens are skipped. The loop variable is final so each anonymous action captures
    // its own screen.
    for (final ScreenList screen : ScreenList.values()) {
      if (!screen.isDebug()) continue;
      entries.add(new EntryStructure("screen:" + screen.toString(), new NullSelectAction(), new Entry.GoAction() {
        @Override
        public void act(World world) {
          ScreenManager.getInstance().show(screen);
        }
      }));
    }
    ListMenuStructure structure = new ListMenuStructure("Debug Screens", entries);
    // This is set on the structure and also returned by getBackButtonDestination, so both point to
    // the main menu.
    structure.backButtonDestination = ScreenList.MAIN_MENU;

    setMenuStructure(structure);
  }

  @Override
  public ScreenList getBackButtonDestination() {
    return ScreenList.MAIN_MENU;
  }
}
