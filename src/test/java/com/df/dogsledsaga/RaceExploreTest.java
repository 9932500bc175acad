package com.df.dogsledsaga;

import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.TeamDataUtils;
import com.df.dogsledsaga.enums.MusherType;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.managers.ScreenManager;
import org.junit.Test;

public class RaceExploreTest {
	@Test public void explore() {
		GameHarness h = new GameHarness();
		h.waitFor(ScreenList.TITLE_SCREEN, 30);
		TeamData t = SaveDataManager.get().loadTeamData(TeamData.Type.CAREER, true);
		t.musherType = MusherType.values()[0];
		TeamDataUtils.fillTeamWithRandomDogs(t);
		SaveDataManager.get().saveTeamData(true);
		ScreenManager.getInstance().show(ScreenList.PRE_RACE);
		System.out.println("SCREEN " + h.waitFor(ScreenList.PRE_RACE, 100));
		h.frames(120);
		h.click(336, 207);
		System.out.println("SCREEN " + h.waitFor(ScreenList.RACE, 600));
		for (int i = 0; i < 20; i++) {
			h.frames(600);
			System.out.println("SCREEN " + h.screen());
		}
		h.dispose();
	}
}
