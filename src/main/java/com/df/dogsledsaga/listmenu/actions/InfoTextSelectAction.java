/*
 * Hands a fixed InfoStructure to the MenuSystem when its entry is selected; the string constructor
 * wraps plain text as one Ronda-font entry with no field.
 */
package com.df.dogsledsaga.listmenu.actions;

import com.artemis.World;
import com.df.dogsledsaga.c.menu.Entry;
import com.df.dogsledsaga.listmenu.data.InfoStructure;
import com.df.dogsledsaga.systems.menu.MenuSystem;

public class InfoTextSelectAction extends Entry.SelectAction {

	private InfoStructure structure;

	public InfoTextSelectAction(InfoStructure structure) {
		this.structure = structure;
	}

	public InfoTextSelectAction(String infoText) {
		this.structure = new InfoStructure(infoText);
	}

	/**
	 * The same structure instance is passed on every selection; it is built once, in the
	 * constructor.
	 */
	@Override public void act(World world) {
		world.getSystem(MenuSystem.class).setInfoStructure(structure);
	}
}
