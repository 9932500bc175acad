/*
 * Maps each kind of layout data component to its Artemis component class. For an element entity
 * given by ID, it can test for, add or remove that kind's component, and it can look a kind up
 * from a component class. The toggleable flag is stored per kind for callers to read.
 */
package com.df.dogsledsaga.screenlayout;

import com.artemis.Component;
import com.artemis.World;
import com.df.dogsledsaga.screenlayout.datacomponents.ButtonData;
import com.df.dogsledsaga.screenlayout.datacomponents.ButtonDisplayData;
import com.df.dogsledsaga.screenlayout.datacomponents.CustomDisplayData;
import com.df.dogsledsaga.screenlayout.datacomponents.DisplayData;
import com.df.dogsledsaga.screenlayout.datacomponents.EdgePinData;
import com.df.dogsledsaga.screenlayout.datacomponents.ElementData;
import com.df.dogsledsaga.screenlayout.datacomponents.ParentPositionData;
import com.df.dogsledsaga.screenlayout.datacomponents.PositionData;
import com.df.dogsledsaga.screenlayout.datacomponents.QuadDisplayData;
import com.df.dogsledsaga.screenlayout.datacomponents.SpriteDisplayData;
import com.df.dogsledsaga.screenlayout.datacomponents.TextButtonDisplayData;
import com.df.dogsledsaga.screenlayout.datacomponents.TextDisplayData;

public enum LayoutDataComponentType {

	/**
	 * The first argument is the toggleable flag, which only POSITION, DISPLAY and BUTTON set to
	 * true.
	 */
	ELEMENT(false, ElementData.class),
	POSITION(true, PositionData.class),
	EDGE_PIN(false, EdgePinData.class),
	PARENT_POSITION(false, ParentPositionData.class),
	DISPLAY(true, DisplayData.class),
	QUAD_DISPLAY(false, QuadDisplayData.class),
	BUTTON_DISPLAY(false, ButtonDisplayData.class),
	TEXT_BUTTON_DISPLAY(false, TextButtonDisplayData.class),
	BUTTON(true, ButtonData.class),
	TEXT_DISPLAY(false, TextDisplayData.class),
	SPRITE_DISPLAY(false, SpriteDisplayData.class),
	CUSTOM_DISPLAY(false, CustomDisplayData.class);

	/**
	 * Cached once because values() returns a new array on every call; the lookup below reuses it
	 * instead.
	 */
	private static LayoutDataComponentType[] values = LayoutDataComponentType.values();

	private final boolean toggleable;
	private final Class<? extends Component> componentType;

	LayoutDataComponentType(boolean toggleable, Class<? extends Component> componentType) {
		this.toggleable = toggleable;
		this.componentType = componentType;
	}

	public boolean isToggleable() {
		return toggleable;
	}

	/**
	 * Resolves the entity by ID and checks for a component of this kind's class; a null result
	 * counts as absent.
	 */
	public boolean hasComponent(int elementID, World world) {
		return world.getEntity(elementID).getComponent(componentType) != null;
	}

	public void addComponent(int elementID, World world) {
		// The check makes repeated adds a no-op for an element that already has this component.
		if (!hasComponent(elementID, world)) world.edit(elementID).create(componentType);
	}

	public void removeComponent(int elementID, World world) {
		world.edit(elementID).remove(componentType);
	}

	/**
	 * Linear scan over the twelve kinds, comparing classes with equals. It returns null for a
	 * class no kind uses, and a null argument throws when equals is called on it.
	 */
	public static LayoutDataComponentType getByComponentType(Class<? extends Component> componentClass) {
		for (LayoutDataComponentType type : values) {
			if (componentClass.equals(type.componentType)) return type;
		}
		return null;
	}

}
