/*
 * A menu screen that shows one ListMenuStructure at a time and keeps a stack of the structures
 * opened before it, so that back steps through earlier menus before leaving the screen.
 * setMenuStructure hands the new structure to MenuSystem, pushes the old one, and makes the back
 * button follow the new structure's blockBackButton flag. goBack pops the stack, or falls through
 * to the base class when the stack is empty. hide empties the stack, and showMenu switches to the
 * MENU screen instance and sets a structure on it.
 */
package com.df.dogsledsaga.screens;

import com.artemis.BaseSystem;
import com.artemis.WorldConfigurationBuilder;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.listmenu.data.ListMenuStructure;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.screens.abstracts.AbstractMenuScreen;
import com.df.dogsledsaga.systems.menu.MenuSystem;
import com.df.dogsledsaga.systems.menu.StandardMenuSystem;

public class ListMenuScreen extends AbstractMenuScreen {
	protected ListMenuStructure currentListMenuStructure;
	/**
	 * Stack of structures to return to, with the most recent one on top.
	 */
	protected Array<ListMenuStructure> previousMenuStructures;
	protected ScreenList backButtonDestination;

	@Override
	protected void prepare (WorldConfigurationBuilder worldConfigBuilder) {
		previousMenuStructures = new Array<ListMenuStructure>();
	}
	
	@Override
	protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
		worldConfiguration.with(new MenuSystem());
		worldConfiguration.with(new StandardMenuSystem());
	}
	
	@Override 
	protected void initialize() {	
		super.initialize();
	}

	public void setMenuStructure(ListMenuStructure newMenuStructures) {
		setMenuStructure(newMenuStructures, false);
	}
	public void setMenuStructure(ListMenuStructure newMenuStructures, boolean skipPreviousSave) {
		// Setting the structure already shown does nothing, so a structure is never pushed onto
		// the stack on top of itself.
		if (newMenuStructures == currentListMenuStructure) return;
		
		// skipPreviousSave is true when going back, so the menu being left is not pushed again.
		if (currentListMenuStructure != null && skipPreviousSave == false) {
			previousMenuStructures.add(currentListMenuStructure);
		}
		
		world.getSystem(MenuSystem.class).setupMenuStructure(newMenuStructures);
		Display backButtonDisplay = backButtonEntity.getComponent(Display.class);
		backButtonDisplay.visible = !newMenuStructures.blockBackButton;
		backButtonEntity.getComponent(Button.class).enabled = !newMenuStructures.blockBackButton;
		
		// Only a root menu, shown while the stack is empty, sets the screen's back destination.
		// Nested menus leave the destination unchanged.
		if (newMenuStructures.backButtonDestination != null && previousMenuStructures.size == 0) {
			setBackButtonDestination(newMenuStructures.backButtonDestination);
		}
		
		currentListMenuStructure = newMenuStructures;
	}
	
	@Override
	public void hide () {
		super.hide();
		
		// Clears the history so that the next showing starts with an empty stack and no current
		// structure.
		previousMenuStructures.clear();
		currentListMenuStructure = null;
	}

	@Override
	public void goBack () {
		// A structure that blocks the back button ignores back entirely.
		if (currentListMenuStructure != null && currentListMenuStructure.blockBackButton) return;
		
		// Cleared first so that the popped structure cannot match it in setMenuStructure's
		// identity check.
		currentListMenuStructure = null;
    	
		if (previousMenuStructures.size > 0) {
			setMenuStructure(previousMenuStructures.pop(), true);
		} else {
			super.goBack();
		}
	}
	
	public ScreenList getBackButtonDestination () {
		return backButtonDestination;
	}
	
	public void setBackButtonDestination (ScreenList sl){
		backButtonDestination = sl;
	}
	
	@Override
	public boolean hasBackButton () {
		return currentListMenuStructure == null || currentListMenuStructure.blockBackButton == false;
	}
	
	
	
	// Static methods
	public static void showMenu(ListMenuStructure menuStructureToShow) {
		ScreenManager sm = ScreenManager.getInstance();
		
		
		
		// Casts the MENU instance to ListMenuScreen and shows it only when it is not already
		// current. It then sets the structure, which pushes the one shown before.
		ListMenuScreen menu = (ListMenuScreen) sm.getScreenInstance(ScreenList.MENU);
		if (sm.getCurrentScreenList() != ScreenList.MENU) ScreenManager.getInstance().show(ScreenList.MENU);
		menu.setMenuStructure(menuStructureToShow);
	}
}
