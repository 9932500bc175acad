/*
 * Confirmation prompt for deleting the save: confirming reloads career team data with the true
 * flag, then returns to the main menu.
 */
package com.df.dogsledsaga.screens.confirmations;

import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.screens.abstracts.ConfirmationScreen;

public class DeleteSaveConfirmationScreen extends ConfirmationScreen {

	@Override
	protected String getPrompt() {
		return "Are you sure you want to delete your save?";
	}

	@Override
	protected void confirm() {
		SaveDataManager.get().loadTeamData(TeamData.Type.CAREER, true);
		// Existing screens are disposed only after the reload and before the main menu is
		// requested.
		ScreenManager.getInstance().disposeAllScreens();
		ScreenManager.getInstance().show(ScreenList.MAIN_MENU);
	}
	
}
