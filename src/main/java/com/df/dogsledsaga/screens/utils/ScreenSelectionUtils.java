package com.df.dogsledsaga.screens.utils;

import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.DemoManager;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.screens.AssociationRosterScreen;

public class ScreenSelectionUtils {
	
	/**
	 * Checks run in priority order and the first match wins. Calling this has side effects: it
	 * clears POST_RACE and resets the hire screen.
	 */
	public static ScreenList getNextScreen(){
		TeamData td = SaveDataManager.get().getTeamData();
		ScreenList screen;
		
		// If in tutorial mode
		if (td.type == TeamData.Type.TUTORIAL)
			screen = ScreenList.MAIN_MENU;
		// If in demo
		else if (td.type == TeamData.Type.DEMO)
			screen = DemoManager.getNextDemoScreen();
		// Otherwise, select based on td information
		else{
			// If a musher hasn't been chosen yet
			if (td.musherType == null)
				screen = ScreenList.MUSHER_SELECT;
			// If LeagueUp isn't dealt with
			else if (Notification.LEAGUE_UP.has(td))
				screen = ScreenList.LEAGUE_UP;
			// Else if PostRace has not been viewed
			else if (Notification.POST_RACE.has(td)){
				// Cleared as soon as it is chosen, so the post-race screen is picked only once per
				// notification.
				Notification.POST_RACE.clear(td);
				screen = ScreenList.POST_RACE;
			}
			// If still on first race and opening cine has not been dealt with
			else if (td.raceCount == 0 && Notification.OPENING_CINE.has(td))
				screen = ScreenList.OPENING_CINE;
			// If less than three dogs
			else if (td.dogDatas.size < 3){
				// Before picking HIRE, rehire mode is turned off and the cached hire screen is
				// disposed.
				AssociationRosterScreen.rehireMode = false;
				ScreenManager.getInstance().disposeScreen(ScreenList.HIRE);
				screen = ScreenList.HIRE;
			}
			// Or over kennel limit
			else if (td.dogDatas.size > td.kennelSlots)
				screen = ScreenList.UPDATE_KENNEL;
			// Or still on first race and tutorial has not been dealt with
			else if (td.raceCount == 0 && Notification.TUTORIAL.has(td))
				screen = ScreenList.TUTORIAL;
			// Otherwise, go to kennel
			else
				screen = ScreenList.KENNEL;
			
		}
		return screen;
	}
}
