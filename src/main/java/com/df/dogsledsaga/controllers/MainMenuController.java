/*
 * Opens the debug menu on F2, but only when FileUtils reports a file named debug; false is
 * returned in every case, so the key still passes on.
 */
package com.df.dogsledsaga.controllers;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.df.dfgdxshared.utils.FileUtils;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.ScreenManager;

public class MainMenuController extends InputAdapter {

	@Override
	public boolean keyDown(int keycode) {
		if (keycode == Input.Keys.F2 && FileUtils.fileExists("debug")) {
			ScreenManager.getInstance().show(ScreenList.DEBUG_MENU);
			return false;
		}
		return false;
	}
}
