/*
 * Shows a window with a label field and a contents text area for the entry selected in the list
 * panel, and writes edits back to GameStrings. Like the list, processSystem creates or deletes the
 * panel entity to match the edit mode flag. While the panel is shown, it compares the list's
 * single selected label with the cached entry. On a change, it first saves the text area to the
 * old entry, then loads the new label and raw string into the cache and the widgets. Contents are
 * also saved once per second by an action on the text area, and typing in the label field renames
 * the entry and reselects it in the list.
 */
package com.df.dogsledsaga.systems.gametext;

import com.artemis.BaseSystem;
import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.EntityEdit;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;
import com.df.dogsledsaga.managers.GameStrings;
import com.df.dogsledsaga.screenlayout.systems.editing.Scene2DUpdateSystem;
import com.df.dogsledsaga.screenlayout.systems.editing.infopanel.ElementInfoSubPanelFactory;
import com.df.dogsledsaga.utils.Objects;

/**
 * Shows an editor panel for the label and contents
 * of the selected game text entry.
 */
@Wire
public class GameTextMainPanelSystem extends BaseSystem {
	GameTextEditModeToggleSystem editModeToggleSystem;
	GameTextEntryListSystem gameTextEntryListSystem;
	ComponentMapper<GameTextMainPanel> gtmpMapper;
	Scene2DUpdateSystem scene2DUpdateSystem;
	TagManager tagManager;

	final String TAG = GameTextMainPanelSystem.class.getSimpleName();
	final String PANEL_TAG = TAG + "Panel";
	/** indicates if the panel is initialized with the current label and entry */
	boolean valid;
	/**
	 * Cache of the label and contents last loaded into the widgets; saveEntryChanges compares text
	 * against it, and processSystem compares its label with the list selection.
	 */
	GameStrings.GameTextEntry entry = new GameStrings.GameTextEntry();

	@Override
	protected void processSystem() {
		boolean shouldShow = editModeToggleSystem.isEditModeActive();
		boolean isShown = tagManager.isRegistered(PANEL_TAG);

		if(shouldShow!=isShown){
			if(shouldShow) {
				createPanel();
			}else{
				deletePanel();
			}
		}

		if(shouldShow){
			int id = tagManager.getEntity(PANEL_TAG).getId();
			GameTextMainPanel panel = gtmpMapper.get(id);
			String selectedEntryLabel = gameTextEntryListSystem.getSelectedEntryLabel();
			// Recomputed every frame; a null selection (none or a group) equals a null cached
			// label, so an empty panel stays as it is.
			valid = Objects.equals(selectedEntryLabel, entry.label);
			if(!valid) {
				// Must run before entry.label is replaced, so the text typed for the previous
				// entry is written under its old label.
				saveEntryChanges(panel.entryTextArea.getText());

				String contents = GameStrings.getManager().getRawString(selectedEntryLabel);
				entry.label = selectedEntryLabel;
				entry.contents = contents;
				panel.labelTextField.setText(selectedEntryLabel);
				panel.entryTextArea.setText(contents);
				valid = true;
			}
		}
	}

	private void deletePanel() {
		clearPanel();
		tagManager.getEntity(PANEL_TAG).deleteFromWorld();
	}

	/**
	 * Dropping the cached label and contents makes saveEntryChanges a no-op until an entry is
	 * loaded again.
	 */
	private void clearPanel() {
		entry.label = null;
		entry.contents = null;
		valid = false;
	}

	private int createPanel() {
		int id = world.create();
		EntityEdit e = world.edit(id);
		Scene2DUpdateSystem.Scene2DActor scene2DActor = e.create(Scene2DUpdateSystem.Scene2DActor.class);

		Skin skin = scene2DUpdateSystem.getSkin();
		Window window = new Window("Element Info", skin);

		Table table = new Table(skin);

		final ScrollPane scrollPane = new ScrollPane(table, skin);
		scrollPane.setFadeScrollBars(false);
		// Anchors the window's top-right corner at the top-right corner of the screen.
		window.setPosition(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), Align.topRight);
		window.addAction(new Action(){
			int prevScreenH;
			float prevTreeW;
			float prevTreeH;
			@Override
			public boolean act (float delta) {
				int screenH = Gdx.graphics.getHeight();
				float treeW = table.getPrefWidth();
				float treeH = table.getPrefHeight();
				if(treeW!=prevTreeW ||
						treeH!=prevTreeH ||
						screenH!=prevScreenH) {
					window.pack();
				}
				prevTreeW = treeW;
				prevTreeH = treeH;
				prevScreenH = screenH;
				if(window.getHeight()>screenH){
					window.setHeight(screenH);
				}
				return false;
			}
		});

		// panel table
		Label label = new Label("Label", skin);
		table.add(label).row();
		final TextField labelTextField = new TextField("", skin);
		labelTextField.addListener(new ElementInfoSubPanelFactory.ClickStopper());
		labelTextField.setTextFieldListener(new TextField.TextFieldListener(){
			@Override
			public void keyTyped (TextField textField, char c) {
				GameStrings gameStrings = GameStrings.getManager();
				String newLabel = textField.getText();
				boolean changed = !Objects.equals(newLabel, entry.label);
				boolean duplicateLabel = gameStrings.hasLabel(newLabel);
				// This local valid only means non-empty, and it shadows the field of the same
				// name.
				boolean valid = newLabel.length()>0;

				// Text equal to the cached label changes nothing, including the colour; a
				// duplicate or empty label turns the field red and is not applied.
				if(changed){
					if(!duplicateLabel && valid){
						// The shown entry is renamed in GameStrings first, so the rebuilt list
						// holds newLabel. The selection and entry.label both become newLabel, and
						// the next processSystem comparison does not take the rename for a new
						// selection.
						if(entry.label!=null) gameStrings.renameLabel(entry.label, newLabel);
						gameTextEntryListSystem.setEditedEntryLabel(newLabel);
						entry.label = newLabel;
						labelTextField.setColor(Color.WHITE);
					}else{
						labelTextField.setColor(Color.RED);
					}
				}

			}
		});
		table.add(labelTextField).fill(true).padBottom(5).row();

		Label entryLabel = new Label("Contents", skin);
		table.add(entryLabel).row();
		final ElementInfoSubPanelFactory.TextArea entryTextArea = new ElementInfoSubPanelFactory.TextArea("", skin);
		entryTextArea.addListener(new ElementInfoSubPanelFactory.ClickStopper());
		entryTextArea.addAction(new Action(){
			final float saveCheckInterval = 1;
			float saveCheckTimer;
			@Override
			public boolean act (float delta) {
				saveCheckTimer += delta;
				if(saveCheckTimer>saveCheckInterval){
					saveCheckTimer-=saveCheckInterval;
					saveEntryChanges(entryTextArea.getText());
				}
				return false;
			}
		});

		table.add(entryTextArea).size(300, 200).fill(true).padBottom(5).row();

		// scroll table
		Table scrollTable = new Table(skin);
		// scrollPane wraps the field table, and scrollTable wraps the scroll pane.
		scrollTable.add(scrollPane).expand().left();

		window.add(scrollTable).left().fill(true).expand();

		window.top().left().add(scrollTable).fill(true).expand();

		scene2DActor.actor = window;

		GameTextMainPanel panel = e.create(GameTextMainPanel.class);
		panel.window = window;
		panel.table = table;
		panel.entryTextArea = entryTextArea;
		panel.labelTextField = labelTextField;

		// Registered last, because the tag is what processSystem checks to know the panel exists.
		tagManager.register(PANEL_TAG, id);

		return id;
	}

	/**
	 * Does nothing until an entry is loaded. It writes to GameStrings only when the text differs
	 * from the cached contents, then updates the cache so the one-second check does not rewrite
	 * unchanged text.
	 */
	private void saveEntryChanges(String entryText) {
		if(entry.label==null || entry.contents==null){
			return;
		}
		if(!entryText.equals(entry.contents)){
			entry.contents = entryText;
			GameStrings.getManager().setRawString(entry.label, entryText);
		}

	}

	/**
	 * Component that lets processSystem reach the panel's two editing widgets through the tag.
	 */
	public static class GameTextMainPanel extends Component {
		public Window window;
		public Table table;
		public ElementInfoSubPanelFactory.TextArea entryTextArea;
		public TextField labelTextField;
	}

}
