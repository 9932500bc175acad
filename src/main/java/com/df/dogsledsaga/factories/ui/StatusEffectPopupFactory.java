/*
 * Spawns small icon popups that follow a dog's position. Each entity gets a ParentPosition tied to
 * the dog's Position with a fixed offset, its own Position, a sprite Display, and a marker
 * component: FavPopup or FatiguePopup. The favorite popup also plays a chime. When the
 * favorite-thing journal check passes, it records that prompt, and in races it also opens a
 * journal question popup just above the icon.
 */
package com.df.dogsledsaga.factories.ui;

import com.artemis.Entity;
import com.artemis.World;
import com.df.dfgdxshared.components.Position;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.display.ParentPosition;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.c.ui.FavPopup;
import com.df.dogsledsaga.enums.SoundEffect;
import com.df.dogsledsaga.journal.GeneralJournalEntry;
import com.df.dogsledsaga.journal.JournalUtils;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.systems.statuseffects.popups.FatiguePopupSystem;
import com.df.dogsledsaga.systems.ui.JournalQuestionPopupSystem;

public class StatusEffectPopupFactory {

	/** Plays the sound too and conditionally plays the journal prompt too */
	public static Entity createFavPopup(World world, Position dogPosition){
		// Defaults to the race context, so the journal question popup can appear.
		return createFavPopup(world, dogPosition, true);
	}
	
	/** Plays the sound too and conditionally plays the journal prompt too */
	public static Entity createFavPopup(World world, Position dogPosition, boolean isRace){
		Entity e = world.createEntity();
		
		// ParentPos
		ParentPosition parentPosition = new ParentPosition(dogPosition);
		// These offsets are measured from the dog's Position. They are also reused below to place
		// the question popup.
		parentPosition.xOffset = 48;
		parentPosition.yOffset = 22;
		e.edit().add(parentPosition);
		
		// Position
		e.edit().create(Position.class);
		
		// Display
		Display display = e.edit().create(Display.class);
		display.displayable = DogSledSaga.instance.atlasManager.createSprite("fav-icon");
		
		// Fav
		e.edit().add(new FavPopup());				
		
		DogSledSaga.instance.soundEffectManager.playSound(SoundEffect.FAV_CHIME);
		
		TeamData teamData = SaveDataManager.get().getTeamData();
		// Example: a dog at (100, 50) puts the icon at (148, 72) and the question popup at (148,
		// 82), which is 10 above the icon.
		if (JournalUtils.checkPrompt(teamData, GeneralJournalEntry.FAVORITE_THING)) {
			JournalUtils.addPromptIfNeeded(teamData, GeneralJournalEntry.FAVORITE_THING);
			// Outside races the prompt is still recorded, but no question popup is spawned.
			if (isRace)
				JournalQuestionPopupSystem.createJournalQuestionPopup(world, dogPosition.x + parentPosition.xOffset, dogPosition.y + parentPosition.yOffset + 10, null, GeneralJournalEntry.FAVORITE_THING);
		}
		
		return e;
	}
	
	public static Entity createFatiguePopup(World world, Position dogPosition){
		Entity e = world.createEntity();
		
		// ParentPos
		ParentPosition parentPosition = new ParentPosition(dogPosition);
		// Uses a smaller offset from the dog than the favorite icon does.
		parentPosition.xOffset = 36;
		parentPosition.yOffset = 14;
		e.edit().add(parentPosition);
		
		// Position
		e.edit().create(Position.class);
		
		// Display
		Display display = e.edit().create(Display.class);
		display.displayable = DogSledSaga.instance.atlasManager.createSprite("fatigue-popup");
		
		// Fatigue
		e.edit().add(new FatiguePopupSystem.FatiguePopup());
		
		return e;
	}
}
