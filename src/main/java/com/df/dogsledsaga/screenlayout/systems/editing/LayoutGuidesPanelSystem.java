/*
 * Manages a Scene2D "Guides" window that lists the layout guides, with one editable row per guide.
 * The window exists only while edit mode is on and the show flag is set; processSystem creates or
 * deletes the tagged panel entity when that wanted state changes. While the window is shown, each
 * frame adds a row for any guide id from LayoutGuidesSystem that panelEntryMap does not yet hold.
 * Rows leave through removePanelForID, or all at once through clearPanel. Each row binds a guide's
 * value, its horizontal flag and its hover flag, and uses per-frame actions to pull the guide's
 * values back into the widgets.
 */
package com.df.dogsledsaga.screenlayout.systems.editing;

import com.artemis.BaseSystem;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.artemis.utils.IntBag;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.df.dogsledsaga.screenlayout.systems.editing.infopanel.ElementInfoSubPanelFactory;

@Wire
public class LayoutGuidesPanelSystem extends BaseSystem {
	/**
	 * Registration of this tag doubles as the record of whether the panel currently exists.
	 */
	private static final String PANEL_TAG = "LayoutGuidesPanel";
	private static final String TAG = "LayoutGuidesPanelSystem";
	private static final boolean LOG = true;

	TagManager tagManager;
	Scene2DUpdateSystem scene2DUpdateSystem;
	LayoutGuidesSystem layoutGuidesSystem;
	LayoutEditModeToggleSystem editModeToggleSystem;
	ComponentMapper<GuidesPanel> gpMapper;
	/**
	 * Maps a guide entity id to its row table; this is how processSystem avoids adding a row
	 * twice. It is emptied whenever the panel is deleted.
	 */
	IntMap<Table> panelEntryMap = new IntMap<>();
	/**
	 * The user's wish to see the panel, flipped by toggleShow and cleared by the close button; it
	 * survives edit mode being turned off.
	 */
	private boolean show;
	
	@Override
	protected void processSystem() {
		boolean shouldShow;
		// Edit mode being off hides the panel without touching show, so the panel returns on
		// re-entry if show is still true.
		if (editModeToggleSystem.isEditModeActive()){
			shouldShow = show; 
		} else {
			shouldShow = false;
		}
		boolean isShown = tagManager.isRegistered(PANEL_TAG);
		if (shouldShow != isShown){
			if (shouldShow){
				createPanel();
			} else {
				clearPanel();
			}
		}
		if (!shouldShow) return;
		GuidesPanel panel = gpMapper.get(tagManager.getEntity(PANEL_TAG));
		IntBag guideIds = layoutGuidesSystem.getEntityIds();
		
		// This loop only adds rows; a guide that disappears is dropped via removePanelForID, not
		// here.
		for(int i = 0, s = guideIds.size(); i < s; i++){
			int id = guideIds.get(i);
			if (!panelEntryMap.containsKey(id)){
				Table entry = createEntry(id);
				panelEntryMap.put(id, entry);
				panel.table.add(entry).row();
				// Each new row triggers a repack, and the height is then capped at 400 so a long
				// list scrolls inside the pane. For example, 15 rows packing to 470 pixels get cut
				// to 400.
				panel.window.pack();
				if (panel.window.getHeight() > 400){
					panel.window.setHeight(400);
				}
			}
		}
		
	}

	/**
	 * Expects the guide entity to carry both LayoutGuide and LayoutGuideSync; the listeners below
	 * capture those components directly.
	 */
	private Table createEntry(final int id) {
		Entity guideEntity = world.getEntity(id);
		final LayoutGuidesSystem.LayoutGuide guide = guideEntity.getComponent(LayoutGuidesSystem.LayoutGuide.class);
		final LayoutGuidesSystem.LayoutGuideSync sync = guideEntity.getComponent(LayoutGuidesSystem.LayoutGuideSync.class);

		Skin skin = scene2DUpdateSystem.getSkin();
		Table table = new Table(skin);

		// panelHovered is true only while the pointer is over this row.
		table.addListener(new InputListener() {
			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				sync.panelHovered = true;
			}
			@Override
			public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
				sync.panelHovered = false;
			}
		});
		
		TextField textField = new TextField("", skin);
		// Programmatic change events make setText from the sync action fire the change listener
		// too, which reparses the text and resets the colour to white.
		textField.setProgrammaticChangeEvents(true);
		textField.addListener(new ElementInfoSubPanelFactory.ClickStopper());
		textField.addListener(new ElementInfoSubPanelFactory.ScrollNumberListener(textField));
		textField.addListener(new ElementInfoSubPanelFactory.ScrollFocusToTextFieldListener());
		textField.setTextFieldFilter(new ElementInfoSubPanelFactory.DigitsOnlyFilter(true, false));
		textField.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				String s = textField.getText();
				// Empty or unparsable text turns the field red and leaves guide.val unchanged.
				if(s.length() > 0){
					try {
						guide.val = Integer.valueOf(s);
						textField.setColor(Color.WHITE);
					} catch (NumberFormatException ex) {
						textField.setColor(Color.RED);
					}
				} else {
					textField.setColor(Color.RED);
				}
			}
		});
		textField.addAction(new Action(){
			@Override
			public boolean act(float delta) {
				String s = textField.getText();
				// Casting to int drops any fraction, so the field shows and compares only the
				// whole part of the value.
				int val = (int) guide.val;
				try {
					// The field is left alone when its text already equals the value, or when the
					// text does not parse, so a bad entry stays red. Empty text falls through and
					// is overwritten: clearing the field makes the next frame restore the current
					// value, and that programmatic change turns it white again.
					if (s.length() != 0 && Integer.valueOf(s) == val) return false;
				} catch (NumberFormatException ex) {
					return false;
				}
				textField.setText(Integer.toString(val));
				return false;
			}});
		table.add(textField).width(80);
		
		CheckBox checkbox = new CheckBox("hor", skin);
		checkbox.setChecked(guide.horizontal);
		checkbox.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				guide.horizontal= checkbox.isChecked();
			}
		});
		checkbox.addAction(new Action(){
			@Override
			public boolean act(float delta) {
				boolean hor = guide.horizontal;
				if (hor != checkbox.isChecked()){
					checkbox.setChecked(hor);
				}
				return false;
			}
		});
		table.add(checkbox);

		// The skin's style is copied before turning the font red, so the shared default button
		// style keeps its colour.
		TextButton.TextButtonStyle textButtonStyle = skin.get(TextButton.TextButtonStyle.class);
		textButtonStyle = new TextButton.TextButtonStyle(textButtonStyle);
		textButtonStyle.fontColor = Color.RED;
		TextButton deleteButton = new TextButton("x", textButtonStyle);
		deleteButton.addListener(new ClickListener(){
			public void clicked(InputEvent e, float x, float y) {
				// This deletes only the guide entity; the row itself is taken out by
				// removePanelForID.
				world.delete(id);
			}
		});
		table.add(deleteButton).right();
		
		return table;
	}

	private Entity createPanel() {
		Entity entity = world.createEntity();
		EntityEdit e = entity.edit();
		Scene2DUpdateSystem.Scene2DActor scene2DActor = e.create(Scene2DUpdateSystem.Scene2DActor.class);

		Skin skin = scene2DUpdateSystem.getSkin();
		Window window = new Window("Guides", skin);
		window.setWidth(200);
		window.setHeight(200);
		window.align(Align.topLeft);

		window.setResizable(false);

		// keepWithinStage lets the stage pull the window back inside if it is placed or dragged
		// off-screen.
		window.setKeepWithinStage(true);
		window.bottom(); window.left();

		
		Table titleTable = window.getTitleTable();
		TextButton.TextButtonStyle textButtonStyle = skin.get(TextButton.TextButtonStyle.class);
		textButtonStyle = new TextButton.TextButtonStyle(textButtonStyle);
		textButtonStyle.fontColor = Color.RED;
		TextButton closeButton = new TextButton("x", textButtonStyle);
		closeButton.addListener(new ClickListener(){
			public void clicked(InputEvent e, float x, float y) {
				// This only clears show; the panel entity is deleted on the next processSystem.
				show = false;
			}
		});
		titleTable.add(closeButton).expand().right(); 
		
		
		Table scrollTable = new Table(skin).left();
		ScrollPane scrollPane = new ScrollPane(scrollTable, skin);
		scrollPane.setFadeScrollBars(false);
		// The scroll pane is 20 pixels narrower than the window: 200 - 20 = 180.
		window.add(scrollPane).width(window.getWidth() - 20).fill(true);
		
		window.row().bottom().left();
		
		Table buttonTable = new Table();
		buttonTable.add(createNewGuideButton(false));
		buttonTable.add(createNewGuideButton(true)).padRight(10);
		
		buttonTable.add(createToggleGuideButton());
		window.add(buttonTable);
		
		window.setHeight(window.getPrefHeight());
		// This puts the window's bottom-right corner at the origin, so it starts left of the
		// screen and relies on keepWithinStage to draw it back inside.
		window.setPosition(0, 0, Align.bottomRight);
		scene2DActor.actor = window;

		// The component keeps references to the window, row table and pane, so processSystem and
		// removePanelForID can reach them through the tagged entity.
		GuidesPanel guidesPanel = e.create(GuidesPanel.class);
		guidesPanel.window = window;
		guidesPanel.table = scrollTable;
		guidesPanel.scrollPane = scrollPane;
		
		tagManager.register(PANEL_TAG, entity);
		return entity;
	}

	private Actor createToggleGuideButton() {
		CheckBox checkbox = new CheckBox("visible", scene2DUpdateSystem.getSkin());
		// The box starts checked regardless of the guides system; its action corrects this on the
		// first act if guides are hidden.
		checkbox.setChecked(true);
		checkbox.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				layoutGuidesSystem.setShowGuides(checkbox.isChecked());
			}
		});
		checkbox.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				boolean showGuides = layoutGuidesSystem.getShowGuides();
				if (showGuides != checkbox.isChecked()) {
					checkbox.setChecked(showGuides);
				}

				return false;
			}
		});
		return checkbox;
	}

	private Actor createNewGuideButton(final boolean hor) {
		// hor true makes a "hor" button and false a "vert" button; each creates a guide of that
		// orientation.
		return createButton(hor ? "hor" : "vert", new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				layoutGuidesSystem.createLayoutGuide(hor);
			}
		});
	}

	private TextButton createButton(String label, ClickListener l) {
		TextButton button = new TextButton(label, scene2DUpdateSystem.getSkin());
		button.getLabel().setFontScale(.67f);
		button.addListener(l);
		return button;
	}

	/**
	 * Emptying the map together with deleting the panel means the next panel rebuilds a row for
	 * every guide.
	 */
	private void clearPanel() {
		if (tagManager.isRegistered(PANEL_TAG)){
			Entity panel = tagManager.getEntity(PANEL_TAG);
			panel.deleteFromWorld();
			panelEntryMap.clear();
		}
	}

	public static class GuidesPanel extends Component {
		public ScrollPane scrollPane;
		public Table table;
		public Window window;
	}

	/**
	 * Goes through Gdx debug logging, so nothing shows unless the application log level allows
	 * debug.
	 */
	static void log(String s){
		Gdx.app.debug(TAG, s);
	}

	/**
	 * Does nothing if the id has no row. Otherwise it detaches the row, and repacks the window
	 * only when the panel exists.
	 */
	public void removePanelForID(int entityId){
		Table removed = panelEntryMap.remove(entityId);
		if (removed != null && tagManager.isRegistered(PANEL_TAG)){
			GuidesPanel guidesWindow = gpMapper.get(tagManager.getEntity(PANEL_TAG));
			guidesWindow.table.removeActor(removed);
			guidesWindow.window.pack();
		}
	}

	public void toggleShow(){
		show = !show;
	}
}
