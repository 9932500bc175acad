/*
 * A layout editor screen. It registers the layout sync and editing systems in the world, then in
 * initialize looks those systems up and wires keyboard, scroll and mouse input to them. A hotkey
 * adapter is put first in the input multiplexer, the Scene2D stage goes right after it while edit
 * mode is on, and a drag adapter is appended at the end. Most shortcuts need Ctrl and active edit
 * mode, and F3 toggles edit mode and adds or removes the stage to match. Subclasses can override
 * the initial edit mode and supply a layout file to load at start.
 */
package com.df.dogsledsaga.screenlayout;

import com.artemis.Entity;
import com.artemis.World;
import com.artemis.WorldConfigurationBuilder;
import com.artemis.managers.WorldSerializationManager;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.UIUtils;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.components.Update;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.enums.ScreenList;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.factories.SceneEditorFactory;
import com.df.dogsledsaga.managers.GameStrings;
import com.df.dogsledsaga.managers.ScreenManager;
import com.df.dogsledsaga.screenlayout.systems.LayoutStackManagerSystem;
import com.df.dogsledsaga.screenlayout.systems.editing.ColorPickerPanelSystem;
import com.df.dogsledsaga.screenlayout.systems.editing.ElementInfoPanelSystem;
import com.df.dogsledsaga.screenlayout.systems.editing.ElementListPanelSystem;
import com.df.dogsledsaga.screenlayout.systems.editing.LayoutEditModeToggleSystem;
import com.df.dogsledsaga.screenlayout.systems.editing.LayoutEditorToolbarSystem;
import com.df.dogsledsaga.screenlayout.systems.editing.LayoutGuidesPanelSystem;
import com.df.dogsledsaga.screenlayout.systems.editing.LayoutGuidesSystem;
import com.df.dogsledsaga.screenlayout.systems.editing.LayoutMarqueeToolSystem;
import com.df.dogsledsaga.screenlayout.systems.editing.LayoutPositionMarkerSystem;
import com.df.dogsledsaga.screenlayout.systems.editing.SaveLoadLayoutSystem;
import com.df.dogsledsaga.screenlayout.systems.editing.Scene2DUpdateSystem;
import com.df.dogsledsaga.screenlayout.systems.editing.UndoLayoutHistorySystem;
import com.df.dogsledsaga.screenlayout.systems.editing.UndoableEventReporterSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.ButtonDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.ButtonLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.CustomDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.DataToElementLayoutSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.DisplayLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.EdgePinLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.LayoutDataSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.LayoutElementSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.ParentPositionLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.PositionLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.QuadDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.SpriteDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.TextButtonDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.TextDisplayLayoutSyncSystem;
import com.df.dogsledsaga.screens.abstracts.RenderableScreen;
import com.df.dogsledsaga.systems.ParentPositionSystem;

public class LayoutEditorScreen extends RenderableScreen {

	/**
	 * Set in initialize and used afterwards for stage access and resizing.
	 */
	private Scene2DUpdateSystem scene2DUpdateSystem;

	@Override
	protected void prepare(WorldConfigurationBuilder worldConfigBuilder) {
		super.prepare(worldConfigBuilder);
		blockCursor = true;
		// Shows the hardware cursor while this screen is being prepared and used.
		DogSledSaga.cursorHelper.setHWCursorVisible(true);
	}

	@Override
	protected void addSystems(WorldConfigurationBuilder worldConfiguration) {
		addLayoutSyncSystems(worldConfiguration, true);
	}

	/**
	 * Registers every layout system with the world config, and the flag lets a caller leave out
	 * ParentPositionSystem; both screens here pass true. Artemis processes systems in registration
	 * order unless priorities are given, so the editing systems come before the sync systems and
	 * the Scene2D render system is registered last.
	 */
	public static void addLayoutSyncSystems(WorldConfigurationBuilder worldConfiguration, boolean addParentPositionSystem) {
		worldConfiguration.with(new WorldSerializationManager());
		worldConfiguration.with(new LayoutEditModeToggleSystem());
		worldConfiguration.with(new SaveLoadLayoutSystem());
		worldConfiguration.with(new LayoutEditorToolbarSystem());
		worldConfiguration.with(new ElementInfoPanelSystem());
		worldConfiguration.with(new ElementListPanelSystem());
		worldConfiguration.with(new LayoutGuidesPanelSystem());
		worldConfiguration.with(new LayoutGuidesSystem());
		worldConfiguration.with(new LayoutMarqueeToolSystem());
		worldConfiguration.with(new LayoutPositionMarkerSystem());
		worldConfiguration.with(new ColorPickerPanelSystem());
		worldConfiguration.with(new UndoableEventReporterSystem());
		worldConfiguration.with(new UndoLayoutHistorySystem());
		worldConfiguration.with(new Scene2DUpdateSystem());
		worldConfiguration.with(new LayoutStackManagerSystem());
		worldConfiguration.with(new DataToElementLayoutSystem());
		worldConfiguration.with(new LayoutElementSystem());
		worldConfiguration.with(new PositionLayoutSyncSystem());
		worldConfiguration.with(new EdgePinLayoutSyncSystem());
		worldConfiguration.with(new ParentPositionLayoutSyncSystem());
		worldConfiguration.with(new DisplayLayoutSyncSystem());
		worldConfiguration.with(new ButtonDisplayLayoutSyncSystem());
		worldConfiguration.with(new TextButtonDisplayLayoutSyncSystem());
		worldConfiguration.with(new TextDisplayLayoutSyncSystem());
		worldConfiguration.with(new QuadDisplayLayoutSyncSystem());
		worldConfiguration.with(new SpriteDisplayLayoutSyncSystem());
		worldConfiguration.with(new CustomDisplayLayoutSyncSystem());
		worldConfiguration.with(new ButtonLayoutSyncSystem());
		worldConfiguration.with(new LayoutDataSyncSystem());
		if (addParentPositionSystem) worldConfiguration.with(new ParentPositionSystem());
		// Created here but fetched again by class in initialize, where it is added to the screen's
		// post-framebuffer and passive lists.
		Scene2DUpdateSystem.Scene2DRenderSystem scene2DRenderSystem = new Scene2DUpdateSystem.Scene2DRenderSystem();
		worldConfiguration.with(scene2DRenderSystem);
	}

	@Override
	protected void initialize() {
		super.initialize();
		scene2DUpdateSystem = world.getSystem(Scene2DUpdateSystem.class);
		Scene2DUpdateSystem.Scene2DRenderSystem scene2DRenderSystem = world.getSystem(Scene2DUpdateSystem.Scene2DRenderSystem.class);
		postFramebufferRenderSystems.add(scene2DRenderSystem);
		passiveSystems.add(scene2DRenderSystem);
		UndoLayoutHistorySystem undoLayoutHistorySystem = world.getSystem(UndoLayoutHistorySystem.class);
		SaveLoadLayoutSystem saveLoadLayoutSystem = world.getSystem(SaveLoadLayoutSystem.class);
		LayoutEditModeToggleSystem editModeToggleSystem = world.getSystem(LayoutEditModeToggleSystem.class);
		LayoutGuidesSystem layoutGuidesSystem = world.getSystem(LayoutGuidesSystem.class);
		PositionLayoutSyncSystem positionLayoutSyncSystem = world.getSystem(PositionLayoutSyncSystem.class);
		LayoutMarqueeToolSystem layoutMarqueeToolSystem = world.getSystem(LayoutMarqueeToolSystem.class);
		// Edit mode is set before any initial layout loads; initialEditMode() returns true unless
		// overridden.
		editModeToggleSystem.setEditMode(initialEditMode());
		FileHandle initialLayoutFile = initialLayoutFile();
		// initialLayoutFile() returns null by default, so the base editor starts with no layout
		// loaded.
		if (initialLayoutFile != null) {
			saveLoadLayoutSystem.loadNewLayout(initialLayoutFile);
		}
		Entity marginGuides = SceneEditorFactory.createMarginGuides(world);
		Display display = marginGuides.getComponent(Display.class);
		// Margin guides are drawn at cursor depth, and their visibility follows edit mode each
		// time the attached Update action runs.
		display.z = ZList.CURSOR;
		marginGuides.edit().create(Update.class).action = new Update.Action() {
			@Override
			public void update(World world) {
				display.visible = editModeToggleSystem.isEditModeActive();
			}
		};

		// Index 0 puts this hotkey adapter ahead of every processor already in the multiplexer, so
		// editor shortcuts are checked first.
		inputMultiplexer.addProcessor(0, new InputAdapter() {

			@Override
			public boolean keyDown(int keycode) {
				boolean editModeActive = editModeToggleSystem.isEditModeActive();
				// Ctrl shortcuts apply only in edit mode; a Ctrl combination not matched here
				// falls through to the Tab, F3 and Escape checks below.
				if (UIUtils.ctrl() && editModeActive) {
					if (keycode == Keys.Z) {
						// Ctrl+Shift+Z redoes, Ctrl+Alt+Z undoes and plain Ctrl+Z calls
						// toggleUndo; Shift wins when both Shift and Alt are held. The history
						// system's boolean becomes the handled result.
						return UIUtils.shift() ? undoLayoutHistorySystem.redo() : UIUtils.alt() ? undoLayoutHistorySystem.undo() : undoLayoutHistorySystem.toggleUndo();
					}
					if (keycode == Keys.S) {
						return saveLoadLayoutSystem.saveLayout();
					}
					if (keycode == Keys.O) {
						// The layouts are cleared only once a file is picked and read; the loader's
						// result decides whether the key counts as handled.
						return saveLoadLayoutSystem.loadNewLayout();
					}
					if (keycode == Keys.N) {
						saveLoadLayoutSystem.clearAllLayouts();
						return true;
					}
					if (keycode == Keys.SEMICOLON) {
						// Ctrl+; flips guide visibility to the opposite of its current state.
						layoutGuidesSystem.setShowGuides(!layoutGuidesSystem.getShowGuides());
						return true;
					}
					if (keycode == Keys.G) {
						LayoutGuidesPanelSystem layoutGuidesPanelSystem = world.getSystem(LayoutGuidesPanelSystem.class);
						// Ctrl+Shift+G toggles the guides panel, while Ctrl+G alone creates a
						// guide.
						if (UIUtils.shift()) {
							layoutGuidesPanelSystem.toggleShow();
						} else {
							layoutGuidesSystem.createLayoutGuide(false);
						}
						return true;
					}
					if (keycode == Keys.UP || keycode == Keys.DOWN) {
						// Ctrl+Up passes +1 and Ctrl+Down passes -1 to changeSelectedElement.
						int dir = keycode == Keys.UP ? 1 : -1;
						world.getSystem(ElementListPanelSystem.class).changeSelectedElement(dir);
						return true;
					}
					if (keycode == Keys.B) {
						world.getSystem(LayoutPositionMarkerSystem.class).toggleShow();
						return true;
					}
					if (keycode == Keys.L) {
						world.getSystem(LayoutDataSyncSystem.class).logElementListEnum();
						return true;
					}
					if (keycode == Keys.T) {
						GameStrings.reload();
						return true;
					}
				}
				// Starts true and is cleared only by the final else, so each matched branch claims
				// the key.
				boolean handled = true;
				if (keycode == Keys.TAB && editModeActive) {
					// Tab passes -1 and Shift+Tab passes +1.
					int dir = UIUtils.shift() ? 1 : -1;
					world.getSystem(ElementListPanelSystem.class).changeSelectedElement(dir);
				} else if (keycode == Keys.F3 && DogSledSaga.isDebugAllowed()) {
					editModeToggleSystem.toggleEditMode();
					editModeActive = editModeToggleSystem.isEditModeActive();
					// Array.contains with identity false compares with equals, checking whether
					// this stage is already registered.
					boolean stageInMultiplexer = inputMultiplexer.getProcessors().contains(scene2DUpdateSystem.getStage(), false);
					// Stage receives input only while edit mode is active
					if (editModeActive != stageInMultiplexer) {
						// Reinserted at index 1, right after the hotkey adapter, so hotkeys still
						// see keys before the stage does.
						if (editModeActive) inputMultiplexer.addProcessor(1, scene2DUpdateSystem.getStage());
						else inputMultiplexer.removeProcessor(scene2DUpdateSystem.getStage());
					}
				} else if (keycode == Keys.ESCAPE && DogSledSaga.isDebugAllowed()) {
					// Escape returns to the main menu only when a file is loaded. Otherwise it
					// calls saveLayout, ignores the result and still reports the key as handled.
					if (saveLoadLayoutSystem.isFileLoaded()) {
						ScreenManager.getInstance().show(ScreenList.MAIN_MENU);
					} else {
						saveLoadLayoutSystem.saveLayout();
					}
				} else {
					handled = false;
				}
				return handled;
			}

			@Override
			public boolean scrolled(float amountX, float amountY) {
				// The vertical scroll is truncated to an int. Scrolling by 3 gives signum -1, so
				// the element moves one sort step by -1. A fractional amount such as 0.5 becomes
				// 0, which passes a step of 0 while still returning true.
				int amount = (int) amountY;
				if (editModeToggleSystem.isEditModeActive() && UIUtils.ctrl()) {
					int selectedElementID = world.getSystem(ElementListPanelSystem.class).getSelectedElementID();
					// -1 means no element is selected; the scroll then goes on unhandled.
					if (selectedElementID != -1) {
						world.getSystem(DataToElementLayoutSystem.class).moveElementSortIndex(selectedElementID, (int) -Math.signum(amount));
						return true;
					}
				}
				return false;
			}

		});

		Stage stage = scene2DUpdateSystem.getStage();
		// Arrow nudging lives on the stage, so it fires only while the stage is in the
		// multiplexer, which is during edit mode.
		stage.addListener(new InputListener() {
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				Actor keyboardFocus = stage.getKeyboardFocus();
				boolean handled = false;
				// Skipped while a TextField has keyboard focus, so arrows keep moving the text
				// cursor there.
				if (!(keyboardFocus instanceof TextField) && positionLayoutSyncSystem.isArrowKey(keycode)) {
					// Shift sets a 10-pixel step: Shift+Left passes (-10, 0) and Left alone passes
					// (-1, 0). Up is positive y.
					int step = UIUtils.shift() ? 10 : 1;
					switch (keycode) {
						case Keys.UP:
							handled = positionLayoutSyncSystem.nudgeTarget(0, step);
							break;
						case Keys.DOWN:
							handled = positionLayoutSyncSystem.nudgeTarget(0, -step);
							break;
						case Keys.LEFT:
							handled = positionLayoutSyncSystem.nudgeTarget(-step, 0);
							break;
						case Keys.RIGHT:
							handled = positionLayoutSyncSystem.nudgeTarget(step, 0);
							break;
					}
					// Stopping the event keeps other stage listeners from handling the same nudge.
					if (handled) event.stop();
				}
				return handled;
			}
		});
		// Index 1 places the stage after the hotkey adapter and before the drag handler appended
		// below. It is added only when the initial edit mode is on; F3 later reconciles this.
		if (editModeToggleSystem.isEditModeActive()) inputMultiplexer.addProcessor(1, stage);
		// Appended without an index, so it sits after the stage and sees only events that earlier
		// processors return false for.
		inputMultiplexer.addProcessor(new InputAdapter() {

			final boolean log = false;
			// Captured on touchDown and kept for the whole gesture, so dragMove and dragEnd go to
			// the same tool even if the marquee toggle changes during the drag.
			public boolean dragging, marquee;

			@Override
			public boolean keyUp(int keycode) {
				boolean handled = false;
				// M toggles the marquee tool and Ctrl+D clears the marquee, both on key release
				// and regardless of edit mode.
				if (keycode == Keys.M) {
					world.getSystem(LayoutMarqueeToolSystem.class).toggleMarqueeToolActive();
					handled = true;
				} else if (keycode == Keys.D && UIUtils.ctrl()) {
					world.getSystem(LayoutMarqueeToolSystem.class).clearMarquee();
					handled = true;
				}
				return handled;
			}

			@Override
			public boolean touchDown(int screenX, int screenY, int pointer, int button) {
				// A touch that reaches here was not claimed by the stage, so focus is dropped from
				// its widgets, such as a TextField, which lets arrow keys nudge again.
				stage.unfocusAll();
				// Outside edit mode the touch returns false and passes to any later processor.
				dragging = editModeToggleSystem.isEditModeActive();
				if (dragging) {
					marquee = layoutMarqueeToolSystem.isMarqueeToolActive();
					if (marquee) layoutMarqueeToolSystem.dragStart(screenX, screenY);
					else positionLayoutSyncSystem.dragStart(screenX, screenY);
					return true;
				}
				return false;
			}

			@Override
			public boolean touchDragged(int screenX, int screenY, int pointer) {
				if (dragging) {
					if (marquee) layoutMarqueeToolSystem.dragMove(screenX, screenY);
					else positionLayoutSyncSystem.dragMove(screenX, screenY);
				}
				// Returns the drag flag, so moves are claimed only for a gesture this adapter
				// started.
				return dragging;
			}

			@Override
			public boolean touchUp(int screenX, int screenY, int pointer, int button) {
				if (dragging) {
					if (marquee) layoutMarqueeToolSystem.dragEnd(screenX, screenY);
					else positionLayoutSyncSystem.dragEnd(screenX, screenY);
					// Reset here so that later drag or up events with no preceding touchDown here
					// are ignored.
					dragging = false;
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Subclass hook; returning null means no layout is loaded in initialize.
	 */
	protected FileHandle initialLayoutFile() {
		return null;
	}

	/**
	 * Subclass hook; true starts in edit mode, which also adds the stage to the multiplexer at
	 * startup.
	 */
	protected boolean initialEditMode() {
		return true;
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		// Passes the new size to the Scene2D update system as well.
		scene2DUpdateSystem.resize(width, height);
	}

	@Override
	public Array<String> getRequiredAtlases() {
		Array<String> atlases = new Array<>();
		atlases.add("basics");
		atlases.add("menu-basics");
		return atlases;
	}

	@Override
	protected boolean shouldAddGlobalHotkeys() {
		// Returning false opts this screen out of the global hotkeys offered by the base screen.
		return false;
	}

}
