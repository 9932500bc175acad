/*
 * Select action whose act does nothing; EntryStructure substitutes it when it is given a null
 * select action.
 */
package com.df.dogsledsaga.listmenu.actions;

import com.artemis.World;
import com.df.dogsledsaga.c.menu.Entry;

public class NullSelectAction extends Entry.SelectAction {

	@Override
	public void act(World world) {
	}
}
