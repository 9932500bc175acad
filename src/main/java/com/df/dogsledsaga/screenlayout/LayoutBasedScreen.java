/*
 * A screen that installs the same layout sync and editing systems as the layout editor, including
 * the parent-position system, and loads the basics and menu-basics atlases.
 */
package com.df.dogsledsaga.screenlayout;

import com.artemis.WorldConfigurationBuilder;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.screens.abstracts.RenderableScreen;

public class LayoutBasedScreen extends RenderableScreen {

	@Override
	protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
		LayoutEditorScreen.addLayoutSyncSystems(worldConfiguration, true);
	}

	@Override
	public Array<String> getRequiredAtlases() {
		return Array.with("basics", "menu-basics");
	}

}
