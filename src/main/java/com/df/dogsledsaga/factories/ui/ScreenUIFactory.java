/*
 * Builds screen-wide decoration entities and the standard back button. Screen padding is a frame
 * made of two quads, each placed twice around the virtual screen. The sweater pattern is a faint
 * tiled strip. The back button reuses ButtonFactory.createCustomButton, swaps its action's display
 * for a wiggle display, and pins it to the bottom-left edge. Each entity gets a Display and a
 * Position; the sweater and the back button are also registered by tag.
 */
package com.df.dogsledsaga.factories.ui;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.c.ui.EdgePinUI;
import com.df.dogsledsaga.c.ui.ScreenPadding;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Quad;
import com.df.dogsledsaga.display.displayables.Sprite;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screenlayout.supportpack.EmployeeHireSupportPack;
import com.df.dogsledsaga.screens.abstracts.AbstractMenuScreen;
import com.df.dogsledsaga.uiactions.ButtonAction;

public class ScreenUIFactory {
	
	/**
	 * Uses the same thickness for the side bands and the top and bottom bands.
	 */
	public static Entity createScreenPadding(World world, int w, Color color, ZList z) {
		return createScreenPadding(world, w, w, color, z);
	}
	public static Entity createScreenPadding(World world, int w, int h, Color color, ZList z) {
		Entity e = world.createEntity();
		
		// Create quads
		Quad hQuads = new Quad(GameRes.VIRTUAL_WIDTH, h, color);
		// Each quad is added twice. The horizontal band goes at the bottom and the top, and the
		// vertical band at the left and the right.
		Quad vQuads = new Quad(w, GameRes.VIRTUAL_HEIGHT, color);
		
		NestedSprite ns = new NestedSprite();
		ns.addSprite(hQuads);
		ns.addSprite(vQuads);
		// The top band starts at VIRTUAL_HEIGHT - h, so it ends exactly at the screen's top edge.
		// The right band starts at VIRTUAL_WIDTH - w for the same reason.
		ns.addSprite(hQuads, 0f, GameRes.VIRTUAL_HEIGHT - h);
		ns.addSprite(vQuads, GameRes.VIRTUAL_WIDTH - w, 0f);
		
		// Display
		Display display = e.edit().create(Display.class);
		display.displayable = ns;
		display.z = z;
		
		e.edit().create(Position.class);
		
		// Keeps references to the shared quads and the nested sprite alongside the band sizes.
		ScreenPadding screenPadding = new ScreenPadding(w, h, hQuads, vQuads, ns);
		e.edit().add(screenPadding);
		
		return e;
	}
	
	/* Tiles the sweater sprite across twice the screen width inside a single nested sprite. */
	public static Entity createSweaterPattern(World world, float y) {
		Entity e = world.createEntity();

		NestedSprite ns = new NestedSprite();
		Sprite sprite = DogSledSaga.instance.atlasManager.createSprite("sweater");
		sprite.setOrigin(0, 0);
		sprite.setScale(3);
		float spriteW = ((float) sprite.getRegionWidth()) * 3;
		int w = 0;
		// spriteW is a whole number because the region width is an int, so the int accumulator w
		// loses nothing. Example: a 20-pixel region scaled by 3 gives copies at 0, 60, 120 and so
		// on, until w reaches twice the virtual width.
		while (w < GameRes.VIRTUAL_WIDTH * 2) {
			ns.addSprite(sprite, w, 0f);
			w += spriteW;
		}
		
		Display display = e.edit().create(Display.class);
		display.displayable = ns;
		display.z = ZList.LAYER1_B;
		display.alpha = 0.15f;
		
		Position p = e.edit().create(Position.class);
		// Starting at minus half the screen width with a strip at least twice the screen wide
		// leaves at least half a screen of overhang on each side.
		p.set(-GameRes.VIRTUAL_WIDTH/2f, y);
		
		world.getSystem(TagManager.class).register("Sweater", e);
		
		return e;
	}
	
	
	/** Creates the back icon button pinned to the bottom left of the screen. */
	public static Entity createBackButton(World world, final AbstractMenuScreen screen) {
		final Sprite backIconSprite = DogSledSaga.instance.atlasManager.createSprite("back-icon");
		backIconSprite.setColor(1f, 1f, 1f, 0.5f);
		// The placement 18, 16 matches the edge-pin offsets set below.
		Entity entity = ButtonFactory.createCustomButton(world, backIconSprite, new BackButtonAction(backIconSprite, screen, Color.WHITE, new Color(1, 1, 1, 0.5f)), 18f, 16f);
		Button button = entity.getComponent(Button.class);
		button.blockButtonInput = true;

		// The wiggle action wraps the entity's Display component. It replaces whatever display
		// createCustomButton linked to the back action.
		EmployeeHireSupportPack.SimpleSpriteWiggleButtonAction buttonDisplay = new EmployeeHireSupportPack.SimpleSpriteWiggleButtonAction(entity.getComponent(Display.class));
		Color c = new Color(Color.WHITE);
		c.a = 0.5f;
		buttonDisplay.setNormalColor(c);
		c.a = 1f;
		buttonDisplay.setFlashColor(c);
		button.action.setDisplay(buttonDisplay);
		
		// Pin to bottom left
		EdgePinUI edgePin = entity.edit().create(EdgePinUI.class);
		edgePin.hLocation = EdgePinUI.HAlign.LEFT;
		edgePin.xOffset = 18;
		edgePin.vLocation = EdgePinUI.VAlign.BOTTOM;
		edgePin.yOffset = 16;
		
		world.getSystem(TagManager.class).register("BackButton", entity);
		return entity;
	}
	
	/**
	 * act() is the only behavior overridden here. The constructor only stores the icon sprite, the
	 * screen and the two colors.
	 */
	public static class BackButtonAction extends ButtonAction {

		private boolean hovered, down;
		private Sprite sprite;
		private AbstractMenuScreen screen;
		private final Color upColor, downColor;
		
		public BackButtonAction(Sprite backIconSprite, AbstractMenuScreen screen, Color upColor, Color downColor) {
			sprite = backIconSprite;
			this.screen = screen;
			this.upColor = upColor;
			this.downColor = downColor;
		}
		
		@Override
		public void act() {
			// Team data is saved before the screen navigates back.
			SaveDataManager.get().saveTeamData();
			screen.goBack();
		}
	}
}
