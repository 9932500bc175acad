/*
 * Describes one list menu: a topic, its entry structures, where the back button leads and whether
 * it is blocked, plus an action that returns entities for a World.
 */
package com.df.dogsledsaga.listmenu.data;

import com.artemis.Entity;
import com.artemis.World;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.enums.ScreenList;

public class ListMenuStructure {
	public String topic;
	public Array<EntryStructure> entries;
	public ScreenList backButtonDestination;
	public boolean blockBackButton;
	public ListMenuStructure.InitializeAction initializeAction;

	/**
	 * The no-argument form leaves topic, backButtonDestination and initializeAction null.
	 */
	public ListMenuStructure() {
		this.entries = new Array<>();
	}

	public ListMenuStructure(String topic, EntryStructure...entries) {
		this(topic, new Array<>(entries));
	}

	/**
	 * The given Array is stored directly, not copied, so later changes to it show up in this menu.
	 */
	public ListMenuStructure(String topic, Array<EntryStructure> entries) {
		this.topic = topic;
		this.entries = entries;
	}

	public static abstract class InitializeAction {
		public abstract Array<Entity> initialize(World world);
	}
}
