/*
 * Builds and maintains a Scene2D window that lists every game text label in sorted order, and
 * tracks which rows the user has selected. Each frame, processSystem creates or deletes the panel
 * entity to match the edit mode flag, using the tag registration as the record of whether the
 * panel exists. It then rebuilds the rows whenever the valid flag is false. Each row is a label
 * taken from a pooled entry object; the entry's click listener edits selectedEntryIndices and its
 * never-ending action recolours the row. Selection is stored as indices into the sorted name list,
 * so every rebuild clears it; the main panel reads it through getSelectedEntryLabel and pushes
 * renames back through setEditedEntryLabel.
 */
package com.df.dogsledsaga.systems.gametext;

import com.artemis.BaseSystem;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.EntityEdit;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.UIUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Pool;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.managers.GameStrings;
import com.df.dogsledsaga.screenlayout.systems.editing.Scene2DUpdateSystem;
import com.df.dogsledsaga.screenlayout.systems.editing.infopanel.ElementInfoSubPanelFactory;
import com.df.dogsledsaga.utils.Objects;

/**
 * Shows a panel listing the game text label entries
 * and tracks which of them are selected.
 */
@Wire
public class GameTextEntryListSystem extends BaseSystem {
	GameTextEditModeToggleSystem editModeToggleSystem;
	Scene2DUpdateSystem scene2DUpdateSystem;
	ComponentMapper<GameTextEntryListPanel> gtelpMapper;
	TagManager tagManager;

	final String TAG = GameTextEntryListSystem.class.getSimpleName();
	/**
	 * The panel entity is registered under this tag, and that registration is how processSystem
	 * tells whether the panel is shown.
	 */
	final String PANEL_TAG = TAG + "Panel";
	/**
	 * False means the rows must be rebuilt from GameStrings on the next frame the panel is shown;
	 * only validatePanel sets it to true.
	 */
	boolean valid;
	/**
	 * Sorted label names; a row's position here is the index stored in selectedEntryIndices and in
	 * that row's entry.
	 */
	Array<String> entriesNameList = new Array<>();
	Array<GameTextEntryListEntry> entryList = new Array<>();
	/**
	 * Indices into entriesNameList: none selected, one for a single selection, or several for a
	 * group selection, in which case getSelectedEntryLabel returns null.
	 */
	IntArray selectedEntryIndices = new IntArray();
	/**
	 * Entries are created lazily through the pool during validatePanel, so their constructor runs
	 * only after the skin system has been injected.
	 */
	Pool<GameTextEntryListEntry> entryPool = new Pool<GameTextEntryListEntry>(){
		@Override
		protected GameTextEntryListEntry newObject () {
			return new GameTextEntryListEntry();
		}
	};

	@Override
	protected void processSystem() {
		boolean shouldShow = editModeToggleSystem.isEditModeActive();
		boolean isShown = tagManager.isRegistered(PANEL_TAG);

		// Creating or deleting only on a mismatch keeps this step idempotent across frames; a
		// newly created panel still has valid false, so it is filled in the same frame.
		if(shouldShow!=isShown){
			if(shouldShow) {
				createPanel();
			}else{
				deletePanel();
			}
		}

		if(shouldShow && !valid){
			validatePanel();
		}

	}

	/**
	 * Expects the panel entity to be registered. Clears the old rows and the selection, then
	 * refills entriesNameList from the GameStrings labels and adds one label row per name.
	 */
	private void validatePanel() {
		clearPanel();
		int id = tagManager.getEntity(PANEL_TAG).getId();
		GameTextEntryListPanel panel = gtelpMapper.get(id);

		// keys aliases the field that clearPanel has just emptied, so the sorted order here
		// defines each row's index.
		Array<String> keys = entriesNameList;
		keys.addAll(GameStrings.getManager().getLabels());
		keys.sort();
		for (int i = 0; i < keys.size; i++) {
			String key = keys.get(i);
			Label widget = createListEntry(key, i);
			panel.tree.add(widget).left().row();
		}

		float prefHeight = panel.window.getPrefHeight();
		float height = panel.window.getHeight();
		// Grows a short window toward its content but not past 400: height 120 with preferred
		// height 900 becomes 400, and with preferred height 250 becomes 250; a window already 400
		// or taller is left unchanged.
		if(height < 400 && height < prefHeight) {
			panel.window.setHeight(Math.min(prefHeight, 400f));
		}
		valid = true;
	}

	private void deletePanel() {
		// The rows are cleared while the tag is still registered, because clearPanel looks the
		// panel up by that tag.
		clearPanel();
		tagManager.getEntity(PANEL_TAG).deleteFromWorld();
	}

	private void clearPanel() {
		int id = tagManager.getEntity(PANEL_TAG).getId();
		GameTextEntryListPanel panel = gtelpMapper.get(id);
		panel.tree.clearChildren();
		selectedEntryIndices.clear();
		entriesNameList.clear();
		// Each entry held in entryList goes back to the pool, and popping from the end empties the
		// array.
		for (int i = entryList.size-1; i >= 0; i--) {
			entryPool.free(entryList.pop());
		}
		valid = false;
	}

	public String getSelectedEntryLabel() {
		// Returns a name only when exactly one index is selected; returns null for no selection or
		// a group selection.
		return selectedEntryIndices.size==1?entriesNameList.get(selectedEntryIndices.first()):null;
	}

	private boolean hasGroupSelection(){
		return selectedEntryIndices.size>1;

	}

	private boolean isElementGroupSelected(int entryIndex) {
		return hasGroupSelection() && selectedEntryIndices.contains(entryIndex);
	}

	/**
	 * Replaces the selection with the row whose name matches; an unknown name leaves nothing
	 * selected.
	 */
	private void setSelectedEntry(String name) {
		selectedEntryIndices.clear();
		int index = entriesNameList.indexOf(name, false);
		if(index!=-1) {
			selectedEntryIndices.add(index);
		}
	}

	/**
	 * Only adds an index and never removes one: an index that fails Range.check against 0 and size
	 * minus one, or that is already selected, is ignored, so the selection holds no duplicates.
	 */
	private void toggleGroupSelection(int entryIndex) {
		if(!Range.check(entryIndex, 0, entriesNameList.size-1) ||
				selectedEntryIndices.contains(entryIndex)){
			return;
		}
		selectedEntryIndices.add(entryIndex);
	}

	private Label createListEntry(String goalLabel, int entryIndex) {
		// Reuses a pooled entry and stores the name and row index on it, so its listener and
		// action refer to this row.
		GameTextEntryListEntry entry = entryPool.obtain();
		entry.entryName = goalLabel;
		entry.label.setText(goalLabel);
		entry.entryIndex = entryIndex;
		return entry.label;
	}

	/**
	 * Builds a window holding a scroll pane around the row table, plus an empty button table in a
	 * second row. Wraps the window in a Scene2DActor component and registers the tag last.
	 */
	private int createPanel() {
		int id = world.create();
		EntityEdit e = world.edit(id);
		Scene2DUpdateSystem.Scene2DActor scene2DActor = e.create(Scene2DUpdateSystem.Scene2DActor.class);

		Skin skin = scene2DUpdateSystem.getSkin();
		Window window = new Window("GameText List", skin);
		window.align(Align.topLeft);
		window.setResizable(true);
		window.setKeepWithinStage(true);
		window.bottom().left();

		Table tree = new Table(skin).left();

		ScrollPane scrollPane = new ScrollPane(tree, skin);
		scrollPane.setFadeScrollBars(false);
		scrollPane.setFillParent(true);
		Table scrollContainer = new Table(skin);
		scrollContainer.add(scrollPane).fill(true).expand().left();

		window.add(scrollContainer).fill(true).expand().left();
		window.row().bottom().left();

		Table buttonTable = new Table();
		window.add(buttonTable);

		window.setHeight(window.getPrefHeight());
		window.setPosition(0, 0, Align.bottomLeft);
		// pack sizes the window to its preferred size, after which the width is forced to 300.
		window.pack();
		window.setWidth(300);
		scene2DActor.actor = window;

		GameTextEntryListPanel panel = e.create(GameTextEntryListPanel.class);
		panel.window = window;
		panel.tree = tree;

		tagManager.register(PANEL_TAG, id);

		return id;
	}

	/**
	 * Component on the panel entity that lets the system reach the window and the row table
	 * through the tag.
	 */
	public static class GameTextEntryListPanel extends Component {
		public Window window;
		public Table tree;

	}

	/**
	 * Declared as an inner, non-static class because the listener and action read the outer
	 * selection state and the constructor takes the skin from the outer system.
	 */
	private class GameTextEntryListEntry {
		public String entryName;
		public Label label;
		public int entryIndex;

		public GameTextEntryListEntry() {
			label = new Label("",scene2DUpdateSystem.getSkin());
			label.addListener(new ClickListener(){
				@Override
				public void clicked (InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					String selectedEntryName = getSelectedEntryLabel();
					// Clicking the row that is already the single selection does nothing.
					if (!Objects.equals(selectedEntryName, entryName)) {
						// Ctrl adds this row to the selection, which turns a single selection into
						// a group.
						if(UIUtils.ctrl()) {
							toggleGroupSelection(entryIndex);
						}else if(UIUtils.shift() && selectedEntryName!=null && !hasGroupSelection()){
							// select all entries from the selected entry to this entry
							Array<String> entriesList = entriesNameList;
							// Shift fills the range from the selected row to this one: with index
							// 2 selected, shift-clicking index 5 adds 3, 4 and 5, giving [2, 3, 4,
							// 5], and index 2 is skipped because it is already present.
							int startIndex = entriesList.indexOf(selectedEntryName, false);
							int i = Math.min(startIndex, entryIndex);
							int endIndex = Math.max(startIndex,entryIndex);
							for (; i <= endIndex; i++) {
								toggleGroupSelection(i);
							}
							toggleGroupSelection(entriesList.indexOf(selectedEntryName,false));
						}else{
							// With no modifier, or with shift while there is a group selection or
							// no selection, the click replaces the selection with this row.
							setSelectedEntry(entryName);
						}
					}
					// Stops the event so the click does not reach actors behind the row.
					event.stop();
				}
			});
			label.addListener(new ElementInfoSubPanelFactory.ClickStopper());
			label.addAction(new Action() {
				boolean wasSelected = false;
				boolean wasGroupSelected = false;
				@Override
				public boolean act (float delta) {
					// Recomputes the row state every frame but sets the colour only when it
					// changes: teal for group members, royal for the single selection, white
					// otherwise. Returning false keeps the action attached.
					boolean selected = Objects.equals(getSelectedEntryLabel(), entryName);
					boolean isGroupSelected = isElementGroupSelected(entryIndex);
					if(selected!=wasSelected || isGroupSelected!=wasGroupSelected) {
						Color c;
						if(isGroupSelected){
							c = Color.TEAL;
						}else if(selected) {
							c = Color.ROYAL;
						}else {
							c = Color.WHITE;
						}
						label.setColor(c);
						wasSelected = selected;
						wasGroupSelected = isGroupSelected;
					}
					return false;
				}
			});
		}
	}

	/**
	 * Called after a rename: rebuilds the rows so the new name sorts into place, then selects it
	 * by name, because the rebuild cleared the old index.
	 */
	public void setEditedEntryLabel(String name) {
		validatePanel();
		setSelectedEntry(name);
	}
}
