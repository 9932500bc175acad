/*
 * Creates the food bag UI entity from a given capacity, centred horizontally at its resting height
 * and tagged "FoodBag" for lookup.
 */
package com.df.dogsledsaga.factories;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.managers.TagManager;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.food.FoodBag;
import com.df.dogsledsaga.enums.ZList;

public class FoodBagFactory {
	public static Entity createFoodBag(World world, int capacity) {
		Entity e = world.createEntity();
		FoodBag foodBag = new FoodBag(capacity);
		e.edit().add(foodBag);
		Display display = e.edit().create(Display.class);
		display.displayable = foodBag.fullNS;
		display.z = ZList.UI_C;
		float w = foodBag.fullNS.getWidth();
		// x = MIDDLE_X − width/2, truncated to an int, so the full bag sprite is centred.
		e.edit().create(Position.class).set((int) (GameRes.MIDDLE_X - w / 2), foodBag.restingY);

		world.getSystem(TagManager.class).register("FoodBag", e);

		return e;
	}
}
