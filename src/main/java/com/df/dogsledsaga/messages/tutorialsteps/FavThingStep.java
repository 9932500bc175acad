/*
 * Creates a tutorial box holding both messages, then cuts its text back to the first message. Once
 * that text is fully revealed, it spawns a favourite popup over a randomly chosen dog every 1.75
 * seconds. One second of world time after the first popup, it appends the second message and
 * allows advancing again.
 */
package com.df.dogsledsaga.messages.tutorialsteps;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.managers.GroupManager;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.display.displayables.NestedSprite;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.factories.messages.MessagesFactory;
import com.df.dogsledsaga.factories.ui.StatusEffectPopupFactory;
import com.df.dogsledsaga.messages.MessageStep;

public class FavThingStep extends MessageStep{
	private Text text;
	private String message, message2;
	private boolean popupCreated;
	private float text2Delay;
	private final float popupInterval;
	private float popupTimer;
	public FavThingStep(String message, String message2) {
		popupInterval = 1.75f; popupTimer = 0;
		text2Delay = 1;
		this.message = message; this.message2 = message2;
	}
	@Override
	public void begin(World world) {
		preventAdvance = true;
		Entity messageEntity = MessagesFactory.createTutorialMessageBox(world, message + "\n\n" + message2, this, true);
		entitiesAdded.add(messageEntity);
		// Takes nested sprite 1 as the box's Text, which relies on the layout that
		// createTutorialMessageBox builds.
		text = (Text) ((NestedSprite)messageEntity.getComponent(Display.class).displayable).getSprite(1);
		text.setString(message);
	}
	@Override public void update(World world) {
		// A truncate index reaching the message length is taken to mean that the first message is
		// fully shown.
		if (text.getTruncateIndex() >= message.length()) {
			popupTimer -= world.delta;
			if (popupTimer <= 0) {
				StatusEffectPopupFactory.createFavPopup(world,
						world.getSystem(GroupManager.class).getEntities("Dogs").get(Rand.intRange(2)).getComponent(Position.class));
				popupCreated = true;
				// The timer starts at 0, so the first popup appears at once. Adding the interval
				// rather than resetting keeps the 1.75 s cadence when a frame overshoots.
				popupTimer +=  popupInterval;
			}
		}
		// The text2Delay > 0 guard makes the text swap happen once, while popups keep spawning
		// afterward.
		if (popupCreated && text2Delay > 0) {
			text2Delay -= world.getDelta();
			if (text2Delay <= 0) {
				text.setString(message + "\n\n" + message2);
				preventAdvance = false;
			}
		}
	}
}
