/*
 * Holds the on/off flag for game text edit mode, which the list and main panel systems read each
 * frame, and a latch that records whether the mode has ever been switched on. Its own
 * processSystem does nothing. The static helper registers this system on a world configuration
 * builder, along with the two panel systems and the Scene2D update and render systems.
 */
package com.df.dogsledsaga.systems.gametext;

import com.artemis.BaseSystem;
import com.artemis.WorldConfigurationBuilder;
import com.df.dogsledsaga.screenlayout.systems.editing.Scene2DUpdateSystem;

/**
 * Tracks whether game text edit mode is active and registers
 * the game text editing systems.
 */
public class GameTextEditModeToggleSystem extends BaseSystem {

	boolean editModeActive = false;
	boolean hasEditModeEverActivated = false;

	@Override
	protected void processSystem() {

	}

	public boolean isEditModeActive() {
		return editModeActive;
	}

	public void toggleEditMode() {
		setEditMode(!isEditModeActive());
	}

	public void setEditMode(boolean editMode) {
		editModeActive = editMode;
		if(editModeActive){
			// The latch is only ever set, so it stays true after edit mode is switched off again.
			hasEditModeEverActivated = true;
		}
	}

	public boolean hasEditModeEverActivated() {
		return hasEditModeEverActivated;
	}

	public static void addGameTextEditSystems(WorldConfigurationBuilder worldConfiguration) {
		worldConfiguration.with(new GameTextEditModeToggleSystem());
		worldConfiguration.with(new GameTextEntryListSystem());
		worldConfiguration.with(new GameTextMainPanelSystem());

		worldConfiguration.with(new Scene2DUpdateSystem());
		worldConfiguration.with(new Scene2DUpdateSystem.Scene2DRenderSystem());
	}
}
