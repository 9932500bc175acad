/*
 * Shows the game text editing panel by itself. addSystems installs the game text edit systems.
 * initialize switches them into edit mode and hooks the Scene2D stage into input and
 * post-framebuffer rendering. resize passes the new window size on to the stage's system. Escape
 * returns to the debug menu, and the screen loads no atlases and adds no global hotkeys.
 */
package com.df.dogsledsaga.screens.tests;

import com.artemis.BaseSystem;
import com.artemis.WorldConfigurationBuilder;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.screenlayout.systems.editing.Scene2DUpdateSystem;
import com.df.dogsledsaga.screens.abstracts.RenderableScreen;
import com.df.dogsledsaga.systems.gametext.GameTextEditModeToggleSystem;

public class GameTextPanelTestScreen extends RenderableScreen {

	@Override
	protected void prepare(WorldConfigurationBuilder worldConfigBuilder) {
		super.prepare(worldConfigBuilder);
		blockCursor = true;
		// The hardware cursor is shown so the panel can be used with the mouse.
		DogSledSaga.cursorHelper.setHWCursorVisible(true);
	}

	@Override
	protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
		GameTextEditModeToggleSystem.addGameTextEditSystems(worldConfiguration);
	}

	@Override
	protected void initialize() {
		super.initialize();
		
		BaseSystem scene2DRenderSystem = world.getSystem(Scene2DUpdateSystem.Scene2DRenderSystem.class);
		// The Scene2D render system is put in the base screen's post-framebuffer and passive
		// lists, so it is handled through those lists.
		postFramebufferRenderSystems.add(scene2DRenderSystem);
		passiveSystems.add(scene2DRenderSystem);
		
		world.getSystem(GameTextEditModeToggleSystem.class).setEditMode(true);
		
		// Added before the stage, so the multiplexer offers each key to this handler first; Escape
		// is consumed and never reaches the stage.
		inputMultiplexer.addProcessor(new InputAdapter() {
			@Override
			public boolean keyUp(int keycode) {
				if(keycode == Input.Keys.ESCAPE) {
					ScreenManager.getInstance().show(ScreenList.DEBUG_MENU);
					return true;
				}
				return false;
			}
		});
		inputMultiplexer.addProcessor(world.getSystem(Scene2DUpdateSystem.class).getStage());
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		world.getSystem(Scene2DUpdateSystem.class).resize(width, height);
	}

	@Override
	public Array<String> getRequiredAtlases() {
		return new Array<>();
	}

	@Override
	protected boolean shouldAddGlobalHotkeys() {
		return false;
	}
}
