/*
 * Builds overhead popup entities in an Artemis world, plus the label-and-arrow sprites they can
 * show. Each specific creator makes its popup component, works out offsets from the anchor's size
 * and hands off to createOverheadPopup. createOverheadPopup attaches a ParentPosition linked to
 * the anchor's Position, an empty Position and a Display. createNestedSprite separately composes a
 * colored label with an optional arrow.
 */
package com.df.dogsledsaga.factories;

import com.artemis.Component;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.display.Text.HAlignment;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.LightingScheme;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.c.dogs.RaceDog;
import com.df.dogsledsaga.c.overheadpopups.NotHungryPopup;
import com.df.dogsledsaga.c.overheadpopups.OverheadPopup;
import com.df.dogsledsaga.c.overheadpopups.RestockPopup;
import com.df.dogsledsaga.c.overheadpopups.SuperHungryPopup;
import com.df.dogsledsaga.c.track.trackEntities.Restock;
import com.df.dogsledsaga.display.displayables.IDisplayable;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.Font;

public class OverheadPopupFactory {

	public static Entity createSuperHungryPopup(World world, RaceDog dog, Position dogPos) {
		SuperHungryPopup shPopup = new SuperHungryPopup(dog);

		// Centers the popup across 64 units and shifts it 12 right, truncating to whole units: a
		// 20-wide sprite gives (int)(44 / 2) + 12 = 34. The y offset puts it 2 units above the dog
		// sprite's height.
		float xOffset = (int) ((64f - shPopup.ns.getWidth()) / 2f) + 12;
		float yOffset = dog.nestedSprite.getHeight() + 2;

		return createOverheadPopup(world, shPopup, shPopup.ns, dogPos, xOffset, yOffset);
	}

	public static Entity createNotHungryPopup(World world, RaceDog dog, Position dogPos) {
		NotHungryPopup popup = new NotHungryPopup();

		float xOffset = (int) ((64f - popup.ns.getWidth()) / 2f) + 12;
		float yOffset = dog.nestedSprite.getHeight() + 2;

		return createOverheadPopup(world, popup, popup.ns, dogPos, xOffset, yOffset);
	}

	public static Entity createRestockPopup(World world, Restock restock, Position restockPos) {
		RestockPopup popup = new RestockPopup(restock, restockPos);

		Entity entity = createOverheadPopup(world, popup, popup.ns, restockPos, -16f, 56f);
		entity.getComponent(ParentPosition.class).ignoreX = true;
		// Writes a fixed x so the popup's right edge sits 16 units left of 426, e.g. a 40-wide
		// sprite lands at 370; ignoreX is set on the ParentPosition alongside it.
		entity.getComponent(Position.class).x = 426f - popup.ns.getWidth() - 16f;

		return entity;
	}

	/**
	 * popupTypeComponent may be null, leaving the OverheadPopup marker as the only popup tag;
	 * alpha starts at 0, so a new popup is fully transparent.
	 */
	public static Entity createOverheadPopup(World world, Component popupTypeComponent, IDisplayable displayable, Position parentPos, float xOffset, float yOffset) {
		int id = world.create();
		EntityEdit edit = world.edit(id);

		edit.create(OverheadPopup.class);
		if (popupTypeComponent != null) edit.add(popupTypeComponent);

		ParentPosition parentPosition = new ParentPosition(parentPos);
		parentPosition.xOffset = xOffset;
		parentPosition.yOffset = yOffset;
		edit.add(parentPosition);

		edit.create(Position.class);

		Display display = edit.create(Display.class);
		display.displayable = displayable;
		display.alpha = 0f;

		return world.getEntity(id);
	}

	public static NestedSprite createNestedSprite(String label, Color color, ArrowDir arrowDir) {
		NestedSprite ns = new NestedSprite();

		Text text = new Text(label, Font.RONDA_BOLD, HAlignment.CENTER);
		text.setOutline(true);
		text.setColor(color);

		float arrowHeight = 0f;
		Sprite arrow = null;
		if (arrowDir != ArrowDir.NONE) {
			arrow = DogSledSaga.instance.atlasManager.createSprite("overhead-popup-arrow", LightingScheme.LightLayer.NONE);
			arrow.setColor(color);
			if (arrowDir == ArrowDir.UP) arrow.setScale(1f, -1f);
			arrowHeight = arrow.getHeight();
		}

		// A DOWN arrow raises the text by the arrow height plus 1 so the arrow sits under it, e.g.
		// a 5-high arrow puts the text at y 6; UP instead flips the arrow with a -1 y scale and
		// keeps the text at 0.
		float textY = arrowDir == ArrowDir.DOWN ? arrowHeight + 1 : 0f;
		ns.addSprite(text, (int) (text.getWidth() / 2f), textY);
		// Centers the arrow on the text width, e.g. text 30 and arrow 7 give (int)(23 / 2) = 11.
		if (arrow != null) ns.addSprite(arrow, (int) ((text.getWidth() - arrow.getWidth()) / 2f), 0f);

		return ns;
	}

	public enum ArrowDir {
		DOWN, UP, NONE
	}

}
