/*
 * Shows a Scene2D "Layout" toolbar window while layout edit mode is on, and deletes it when edit
 * mode is off. Each frame, processSystem compares the edit-mode flag with whether the toolbar tag
 * is registered, so the toolbar is built or removed only when that state changes. The buttons pass
 * clicks to the save/load system and the guides panel system. Each checkbox writes to its target,
 * either the marquee tool, the bounds markers or the autosave preference. Each checkbox also
 * carries a permanent Action that pulls the target's value back every frame, so the box stays
 * correct when something else changes it.
 */
package com.df.dogsledsaga.screenlayout.systems.editing;

import com.artemis.BaseSystem;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.annotations.Wire;
import com.artemis.managers.GroupManager;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.factories.SceneEditorFactory;
import com.df.dogsledsaga.utils.PrefsUtils;

@Wire
public class LayoutEditorToolbarSystem extends BaseSystem {
	/**
	 * Whether this tag is registered is the only record of whether the toolbar exists;
	 * processSystem reads it as "is shown".
	 */
	public static final String TAG = "LayoutEditorToolbarSystem";

	public static final String TOOLBAR_TAG = "LayoutEditorToolbarSystem";
	TagManager tagManager;
	GroupManager groupManager;
	Scene2DUpdateSystem scene2DUpdateSystem;
	
	LayoutMarqueeToolSystem marqueeToolSystem;
	LayoutPositionMarkerSystem layoutPositionMarkerSystem;
	LayoutGuidesPanelSystem layoutGuidesPanelSystem;
	
	SaveLoadLayoutSystem saveLoadLayoutSystem;
	LayoutEditModeToggleSystem editModeToggleSystem;
	
	@Override
	protected void initialize() {
		super.initialize();
	}
	
	@Override
	protected void processSystem() {
		boolean shouldShow = editModeToggleSystem.isEditModeActive();
		boolean isShown = tagManager.isRegistered(TAG);
		// Acting only when the two flags differ means the window is built once each time edit mode
		// is entered, not every frame.
		if (shouldShow != isShown){
			if (shouldShow){
				createToolbar();
			} else {
				Entity toolbar = tagManager.getEntity(TAG);
				toolbar.deleteFromWorld();
			}
		}
	}

	/**
	 * Window.add without row() puts every control into one horizontal row, in the order added
	 * here.
	 */
	private Entity createToolbar() {
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();
		Scene2DUpdateSystem.Scene2DActor scene2DActor = e.create(Scene2DUpdateSystem.Scene2DActor.class);

		Window window = new Window("Layout", scene2DUpdateSystem.getSkin());
		window.align(Align.topLeft);
		
		window.add(createSaveButton());
		window.add(createLoadButton());
		window.add(createRefreshButton());
		// The 10-pixel gap separates the Save/Open/Refresh/New group from the guides button and
		// checkboxes.
		window.add(createNewButton()).padRight(10);;
		
		window.add(createShowGuidesPanelButton());
		
		window.add(createBoundsMarkerCheckbox());
		window.add(createMarqueeToolCheckbox());
		window.add(createAutoSaveCheckbox());

		// Packing must come before positioning: Align.topLeft offsets by the window's height, so
		// an unpacked window would be placed with its top at the screen edge but zero height. With
		// a 720-pixel screen and a 40-pixel packed window, the bottom lands at y = 680.
		window.pack();
		
		window.setPosition(0, Gdx.graphics.getHeight(), Align.topLeft);
		scene2DActor.actor = window;
		// Registering the tag makes isRegistered true on the next frame, so processSystem does not
		// build a second toolbar.
		groupManager.add(entity, "LayoutEditorUIGroup");
		tagManager.register(TAG, entity);
		return entity;
	}

	/**
	 * Two-way binding to the autosave preference: the listener writes user clicks into the
	 * preference, and the action copies the stored preference back onto the box.
	 */
	private CheckBox createAutoSaveCheckbox() {
		CheckBox checkbox = new CheckBox("AutoSave", scene2DUpdateSystem.getSkin());
		// The 0.67 font scale is used on every toolbar control so they match in size.
		checkbox.getLabel().setFontScale(.67f);
		checkbox.setChecked(PrefsUtils.BooleanPref.AUTOSAVE_LAYOUT.get());
		checkbox.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				PrefsUtils.BooleanPref.AUTOSAVE_LAYOUT.set(checkbox.isChecked());
			}
		});
		checkbox.addAction(new Action(){
			@Override
			public boolean act(float delta) {
				boolean pref = PrefsUtils.BooleanPref.AUTOSAVE_LAYOUT.get();
				if (pref != checkbox.isChecked()){
					checkbox.setChecked(pref);
				}
				// Returning false keeps the action attached to the checkbox, so this resync runs
				// on every act for as long as the toolbar exists.
				return false;
			}
		});
		return checkbox;
	}

	/**
	 * Same binding pattern as the autosave box, but the source of truth is the marquee tool
	 * system's active flag.
	 */
	private CheckBox createMarqueeToolCheckbox() {
		CheckBox checkbox = new CheckBox("Marquee", scene2DUpdateSystem.getSkin());
		checkbox.getLabel().setFontScale(.67f);
		checkbox.setChecked(marqueeToolSystem.isMarqueeToolActive());
		checkbox.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				marqueeToolSystem.setMarqueeToolActive(checkbox.isChecked());
			}
		});
		checkbox.addAction(new Action(){
			@Override
			public boolean act(float delta) {
				if (marqueeToolSystem.isMarqueeToolActive() != checkbox.isChecked()){
					checkbox.setChecked(marqueeToolSystem.isMarqueeToolActive());
				}
				return false;
			}
		});
		return checkbox;
	}

	/**
	 * Same binding pattern, driven by whether the position marker system is showing bounds.
	 */
	private CheckBox createBoundsMarkerCheckbox() {
		CheckBox checkbox = new CheckBox("Bounds", scene2DUpdateSystem.getSkin());
		checkbox.getLabel().setFontScale(.67f);
		checkbox.setChecked(layoutPositionMarkerSystem.shouldShow());
		checkbox.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				layoutPositionMarkerSystem.setShow(checkbox.isChecked());
			}
		});
		checkbox.addAction(new Action(){
			@Override
			public boolean act(float delta) {
				if (layoutPositionMarkerSystem.shouldShow() != checkbox.isChecked()){
					checkbox.setChecked(layoutPositionMarkerSystem.shouldShow());
				}
				return false;
			}
		});
		return checkbox;
	}
	
	private TextButton createButton(String label, ClickListener l) {
		TextButton button = new TextButton(label, scene2DUpdateSystem.getSkin());
		button.addListener(l);
		button.getLabel().setFontScale(.67f);
		return button;
	}
	
	/**
	 * Refresh reloads the layout first. It then deletes the tagged SafeMargins entity and creates
	 * a new one through the factory, setting its z to the cursor layer. Finally it rebuilds the
	 * marker dots so they match the reloaded layout.
	 */
	private Actor createRefreshButton() {
		return createButton("Refresh", new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				saveLoadLayoutSystem.refreshLayout();
				world.getSystem(TagManager.class).getEntity("SafeMargins").deleteFromWorld();
				Entity safeMarginsEntity = SceneEditorFactory.createMarginGuides(world);
				Display display = safeMarginsEntity.getComponent(Display.class);
				display.z = ZList.CURSOR;

				world.getSystem(LayoutPositionMarkerSystem.class).reloadDots();
			}
		});
	}
	
	private Actor createSaveButton() {
		return createButton("Save", new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				saveLoadLayoutSystem.saveLayout();
				// Stopping the event keeps the click from propagating to other listeners once the
				// save has run.
				event.stop();
			}
		});
	}
	
	private Actor createLoadButton() {
		return createButton("Open", new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				saveLoadLayoutSystem.loadNewLayout();
				event.stop();
			}
		});
	}

	private Actor createNewButton() {
		return createButton("New", new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				saveLoadLayoutSystem.clearAllLayouts();
				event.stop();
			}
		});
	}

	/**
	 * This only flips the panel system's show flag; that system builds or removes its window on
	 * its own next processSystem.
	 */
	private Actor createShowGuidesPanelButton() {
		return createButton("Guides", new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				layoutGuidesPanelSystem.toggleShow();
			}
		});
	}

}
