/*
 * Gathers every shown popup into one nested sprite, owned by an entity that initialize creates at
 * screen centre on the warning-sign layer. Popups join or leave the shared list and nested sprite
 * as their show flag flips. Each shown popup's x comes from its progress: it slides in, holds,
 * then slides out.
 */
package com.df.dogsledsaga.systems.trackEntities;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.badlogic.gdx.graphics.Color;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.c.Popups;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.track.trackEntities.Popup;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.screens.abstracts.IPausableScreen;
import com.df.dogsledsaga.systems.GamePausableProcessingSystem;
import com.df.dogsledsaga.utils.Tweens;

public class PopupsSystem extends GamePausableProcessingSystem {
	private static final float SPRITE_W = 70;
	private static final float FULL_MOTION_RANGE = 992;
	
	ComponentMapper<Popup> puMapper;
	private Entity popupsEntity;
	private Popups popups;
	private NestedSprite popupsNS;
	
	public PopupsSystem(IPausableScreen raceScreen) {
		super (Aspect.all(Popup.class), raceScreen);
	}
	
	@Override
	protected void initialize() {
		popupsEntity = world.createEntity();
		popups = new Popups();
		popupsEntity.edit().add(popups);
		popupsEntity.edit().create(Position.class).set(GameRes.MIDDLE_X, GameRes.MIDDLE_Y);
		popupsNS = new NestedSprite();
		Display display = popupsEntity.edit().create(Display.class);
		display.displayable = popupsNS;
		display.z = ZList.WARNING_SIGNS;

	}

	@Override
	protected void process(int e) {
		Popup popup = puMapper.get(e);
		if (popup.show && !popup.shown) {
			// A popup's index is its slot in both popupArray and the nested sprite, so the two are
			// appended together and must stay in step.
			popup.index = popups.popupArray.size;
			popups.popupArray.add(popup);
			popup.sprite.setLightenColor(Color.BLACK);
			// The x of 496 matches the prog-0 start that getPopupX eases from, and the y offset
			// centres the sprite vertically on the parent.
			popupsNS.addSprite(popup.sprite, 496, -popup.sprite.getHeight()/2f);
			popup.shown = true;
		} else if (popup.shown && !popup.show) {
			popups.popupArray.removeIndex(popup.index);
			popupsNS.removeSprite(popup.index);
			// After the removal every later popup moves down one slot, so their stored indices are
			// renumbered to keep matching the nested sprite.
			for (int i = popup.index; i < popups.popupArray.size; i++) {
				popups.popupArray.get(i).index = i;
			}
			popup.shown = false;
		}
		
		if (popup.shown) {
			popupsNS.setSpriteX(popup.index, getPopupX(popup.prog));
		}
	}
	
	/**
	 * Maps progress to an x offset: the first quarter eases from 496 to 0, the middle half holds
	 * at 0, and the last quarter eases from 0 to -496. The result is then shifted left by half the
	 * sprite width; for example, prog 0.5 gives 0 - 35 = -35.
	 */
	private float getPopupX(float prog) {
		float val;
		if (prog < 0.25f) val = Tweens.easeOutQuad(prog, 496, -496, 0.25f);
		else if (prog < 0.75f) val = 0;
		else val = Tweens.easeInQuad(prog - 0.75f, 0, -496, 0.25f);
		return val - SPRITE_W/2;
	}
}
