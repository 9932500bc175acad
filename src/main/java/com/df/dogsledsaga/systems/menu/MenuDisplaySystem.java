/*
 * Base for menu display systems that iterate entities with an Entry component. On initialize it
 * registers itself with MenuSystem, and subclasses supply clear and the menu's Layout component.
 */
package com.df.dogsledsaga.systems.menu;

import com.artemis.Aspect;
import com.artemis.systems.EntityProcessingSystem;
import com.df.dogsledsaga.c.menu.Entry;
import com.df.dogsledsaga.c.menu.Layout;

public abstract class MenuDisplaySystem extends EntityProcessingSystem {

	public MenuDisplaySystem() {
		super(Aspect.all(Entry.class));
	}

	@Override
	protected void initialize() {
		MenuSystem menuSystem = world.getSystem(MenuSystem.class);
		menuSystem.setMenuDisplaySystem(this);
	}

	public abstract void clear();

	public abstract Layout createLayoutComponent();
}
