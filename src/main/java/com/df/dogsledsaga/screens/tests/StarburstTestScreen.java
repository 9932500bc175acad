/*
 * Menu-style test screen that registers StarburstSystem and spawns one green starburst at the
 * screen centre when it starts. The back button leads to the debug menu, and both padding and
 * sweater are turned off.
 */
package com.df.dogsledsaga.screens.tests;

import com.artemis.BaseSystem;
import com.artemis.WorldConfigurationBuilder;
import com.df.dogsledsaga.GameRes;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.screens.abstracts.AbstractMenuScreen;
import com.df.dogsledsaga.systems.statuseffects.StarburstSystem;

public class StarburstTestScreen extends AbstractMenuScreen {
	
	@Override
	protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
		worldConfiguration.with(new BaseSystem[]{new StarburstSystem()});
	}
	
	@Override
	protected void initialize() {
		super.initialize();
		StarburstSystem.createStarburst(world, CommonColor.GREEN_VAL.get(), false, GameRes.MIDDLE_X, GameRes.MIDDLE_Y);
	}
	
	@Override
	public ScreenList getBackButtonDestination() {
		return ScreenList.DEBUG_MENU;
	}
	
	@Override
	protected boolean hasPadding() {
		return false;
	}
	
	@Override
	protected boolean hasSweater() {
		return false;
	}
}
