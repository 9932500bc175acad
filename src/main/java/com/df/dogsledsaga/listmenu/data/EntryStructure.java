/*
 * Plain data holder for one list-menu entry: its text, the actions run on select, go and update,
 * an optional custom display and extra components. Both constructors replace a null select action
 * with a NullSelectAction.
 */
package com.df.dogsledsaga.listmenu.data;

import com.artemis.Component;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.c.menu.Entry;
import com.df.dogsledsaga.listmenu.actions.NullSelectAction;

public class EntryStructure {
	public String text;
	public Entry.SelectAction selectAction;
	public Entry.GoAction goAction;
	public Entry.UpdateAction updateAction;
	public Entry.EntryDisplay customDisplay;
	public Array<Component> extraComponents;

	/**
	 * goAction, updateAction, customDisplay and extraComponents all stay null here.
	 */
	public EntryStructure(String text, Entry.SelectAction selectAction) {
		this.text = text;
		this.selectAction = selectAction == null ? new NullSelectAction() : selectAction;
	}

	public EntryStructure(String text, Entry.SelectAction selectAction, Entry.GoAction goAction) {
		this.text = text;
		this.selectAction = selectAction == null ? new NullSelectAction() : selectAction;
		this.goAction = goAction;
	}
}
