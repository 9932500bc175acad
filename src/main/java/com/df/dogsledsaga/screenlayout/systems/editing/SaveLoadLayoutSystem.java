/*
 * Saves and loads screen layouts as JSON through Artemis world serialization. A save serializes
 * the layout data entity followed by the sorted element entities. Swing file choosers run on the
 * AWT event thread, and a load picked there is posted back to the libGDX thread. Loads are queued
 * as LoadActions that processSystem runs each tick; an action stays queued while it returns false
 * or throws, and on its sixth retry the exception is rethrown. In edit mode, with a file loaded
 * and the autosave preference on, the layout is written back every 60 seconds.
 */
package com.df.dogsledsaga.screenlayout.systems.editing;

import com.artemis.BaseSystem;
import com.artemis.annotations.Wire;
import com.artemis.io.JsonArtemisSerializer;
import com.artemis.io.SaveFileFormat;
import com.artemis.managers.WorldSerializationManager;
import com.artemis.utils.IntBag;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.SerializationException;
import com.df.dogsledsaga.screenlayout.LayoutUtils;
import com.df.dogsledsaga.screenlayout.supportpack.abstracts.LayoutSupportPack;
import com.df.dogsledsaga.screenlayout.systems.sync.DataToElementLayoutSystem;
import com.df.dogsledsaga.screenlayout.systems.sync.LayoutDataSyncSystem;
import com.df.dogsledsaga.utils.PrefsUtils;
import com.df.dogsledsaga.utils.StringUtils;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.HeadlessException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

@Wire
public class SaveLoadLayoutSystem extends BaseSystem {
	private static final String TAG = SaveLoadLayoutSystem.class.getSimpleName();
	/**
	 * Stores the full path of the last saved or opened file, not just its directory.
	 */
	private static final String PREV_LAYOUT_DIR_PREF = "prevLayoutDir";
	
	WorldSerializationManager serializationManager;
	LayoutEditModeToggleSystem editModeToggleSystem;
	DataToElementLayoutSystem dataToElementLayoutSystem;
	LayoutDataSyncSystem layoutDataSyncSystem;
	LayoutGuidesSystem layoutGuidesSystem;
	UndoLayoutHistorySystem undoLayoutHistorySystem;
	
	IntBag tempIntBag = new IntBag();
	/**
	 * Pending loads, run in queue order once per tick until each reports completion.
	 */
	Array<LoadAction> queuedActions = new Array<LoadAction>();
	/**
	 * File that autosave writes to and that the save dialog preselects; clearAllLayouts sets it to
	 * null.
	 */
	FileHandle fileLoaded;
	/**
	 * Seconds accumulated toward the next autosave.
	 */
	float autosaveTimer;

	/**
	 * Chooser whose dialog stays on top of the game window and asks before overwriting.
	 */
	public static class FileChooser extends JFileChooser {
		public FileChooser(File selectedFile) {
			super(selectedFile);
		}
	
		@Override
		protected JDialog createDialog(Component parent) throws HeadlessException {
			JDialog dialog = super.createDialog(parent);
			dialog.setAlwaysOnTop(true);
			dialog.requestFocus();
			dialog.toFront();
			return dialog;
		}

		@Override
		public void approveSelection() {
			File f = getSelectedFile();
			// Only save dialogs prompt. YES approves, NO or closing the prompt keeps the chooser
			// open for another pick, and CANCEL closes the chooser as cancelled.
			if (f.exists() && getDialogType() == SAVE_DIALOG) {
				String name = f.getName();
				int result = JOptionPane.showConfirmDialog(this, "The file \"" + name + "\" exists, overwrite?", "Existing file", JOptionPane.YES_NO_CANCEL_OPTION);
				switch (result) {
					case JOptionPane.YES_OPTION:
						super.approveSelection();
						return;
					case JOptionPane.NO_OPTION:
						return;
					case JOptionPane.CLOSED_OPTION:
						return;
					case JOptionPane.CANCEL_OPTION:
						cancelSelection();
						return;
				}
			}
			super.approveSelection();
		}
	}
	
	/**
	 * run() returns true when finished; false asks processSystem to try again next tick.
	 */
	private abstract class LoadAction { 
		private final String layoutIdentifier;
		int retryCount;
		public LoadAction(String name) {
			layoutIdentifier = name;
		}
		abstract boolean run();
	}
	
	@Override
	protected void initialize(){
		super.initialize();
		serializationManager.setSerializer(new JsonArtemisSerializer(world).prettyPrint(true).setUsePrototypes(false));
		serializationManager.alwaysLoadStreamMemory = false;
	}

	@Override
	protected void processSystem() {
		// Removing at i-- keeps the action that shifts into slot i from being skipped.
		for (int i = 0; i < queuedActions.size; i++) {
			LoadAction action = queuedActions.get(i);
			boolean complete;
			try {
				complete = action.run();
			} catch (SerializationException e) {
				// A throwing action counts a retry and stays queued.
				e.addTrace("error loading "+action.layoutIdentifier);
				retryAction(action, e);
				continue;
			} catch (IllegalArgumentException e) {
				retryAction(action, e);
				continue;
			}
			if (complete) {
				queuedActions.removeIndex(i--);
			}
			else {
				retryAction(action, null);
			}
		}
		
		// Any failed condition resets the timer, so the 60 seconds restart after edit mode is
		// re-entered. Subtracting 60 keeps the overshoot, e.g. 60.01 leaves 0.01.
		if (editModeToggleSystem.isEditModeActive() && fileLoaded != null && PrefsUtils.BooleanPref.AUTOSAVE_LAYOUT.get()){
			autosaveTimer += world.delta;
			if (autosaveTimer >= 60){
				autosaveTimer -= 60;
				Gdx.app.debug(TAG, "autosaving to "+fileLoaded.path());
				saveLayout(fileLoaded);
				Gdx.app.debug(TAG, "autosave complete");
			}
		}
		else {
			autosaveTimer = 0;
		}
	}
	
	private void retryAction(LoadAction action, RuntimeException actionException) {
		// retryCount reaches 6 on the sixth retry and throws. A plain false result gets a new
		// SerializationException naming the layout.
		action.retryCount++;
		if (action.retryCount > 5) {
			throw actionException != null ? actionException : new SerializationException("failed to load layout "+action.layoutIdentifier);
		}
	}

	/**
	 * Returns null outside edit mode and "" when there are no elements. Otherwise the layout data
	 * entity is serialized first, then the elements in sorted order.
	 */
	private String getLayoutJsonString() {
		if (!editModeToggleSystem.isEditModeActive()) {
			return null;
		}
		
		IntArray sortedElements = dataToElementLayoutSystem.getSortedElements();
		
		String jsonString = "";
		if (sortedElements.size > 0) {
			IntBag ids = tempIntBag;
			ids.clear();
			ids.add(layoutDataSyncSystem.getLayoutDataEntity().getId());
			for(int i=0; i < sortedElements.size; i++) {
				ids.add(sortedElements.get(i));
			}
			ByteArrayOutputStream output = new ByteArrayOutputStream(256);
			SaveFileFormat save = new SaveFileFormat(ids);
			serializationManager.save(output, save);
			jsonString = output.toString();
		}
		
		return jsonString;
	}
	
	public boolean logLayout() {
		getLayoutJsonString();
		return true;
	}
	
	public boolean saveLayout() {
		// The JSON is captured on the calling thread before the dialog opens, so edits made while
		// the dialog is up are not saved.
		final String jsonString = getLayoutJsonString();
		
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				String prevDir = PrefsUtils.getPrefs().getString(PREV_LAYOUT_DIR_PREF, "");
				// With a file loaded, the chooser preselects that file; otherwise it starts from
				// the stored previous path.
				File selectedFile = fileLoaded != null ? null : prevDir.equals("") ? null : new File(prevDir);
				JFileChooser fileChooser = new FileChooser(selectedFile);
				
				if (fileLoaded != null) {
					fileChooser.setSelectedFile(fileLoaded.file());
				}
				
		        FileNameExtensionFilter filter = new FileNameExtensionFilter("Layout files", "layout");
		        fileChooser.setFileFilter(filter);
		 
		        int returnVal = fileChooser.showSaveDialog(null);
		        if(returnVal == JFileChooser.APPROVE_OPTION) {
		        	File file = fileChooser.getSelectedFile();
		        	if (file != null && !file.getName().equals("")) {
			            String path = file.getAbsolutePath();
			            // The extension is added only to the written path. fileLoaded keeps the
			            // file as picked, and saveLayout(FileHandle) adds the extension again when
			            // autosaving.
			            if (!path.endsWith(".layout"))
			            	path = path+".layout";
			            
			            FileHandle layoutFile = Gdx.files.absolute(path);
			            layoutFile.writeString(jsonString, false);
			            Preferences prefs = PrefsUtils.getPrefs();
			            prefs.putString(PREV_LAYOUT_DIR_PREF, path);
			            prefs.flush();
			            LayoutUtils.clearCachedJson();
			            
			            fileLoaded = new FileHandle(file);
		        	}
		        }
			}
		});
		return true;
	}
	
	/**
	 * Writes synchronously without a dialog; autosave uses this.
	 */
	public boolean saveLayout(FileHandle fileToOverwrite) {
		final String jsonString = getLayoutJsonString();
		
		String path = fileToOverwrite.file().getAbsolutePath();
		if (!path.endsWith(".layout"))
			path = path+".layout";
		
		FileHandle layoutFile = Gdx.files.absolute(path);
		layoutFile.writeString(jsonString, false);
		LayoutUtils.clearCachedJson();
		fileLoaded = fileToOverwrite;
		
		return true;
	}
	
	public boolean loadNewLayout() {
		final String prevDir = PrefsUtils.getPrefs().getString(PREV_LAYOUT_DIR_PREF, "");
		// loadNewLayout(FileHandle) clears the layouts once the picked file is read, so cancelling
		// keeps the current work.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				File selectedFile = prevDir.equals("") ? null : new File(prevDir);
				JFileChooser fileChooser = new FileChooser(selectedFile);
				
		        FileNameExtensionFilter filter = new FileNameExtensionFilter("Layout files", "layout");
		        fileChooser.setFileFilter(filter);
		 
		        int returnVal = fileChooser.showOpenDialog(null);
		        if(returnVal == JFileChooser.APPROVE_OPTION) {
		        	File file = fileChooser.getSelectedFile();
		        	if (file != null && !file.getName().equals("")) {
			            String path = file.getAbsolutePath();
			            Preferences prefs = PrefsUtils.getPrefs();
			            prefs.putString(PREV_LAYOUT_DIR_PREF, path);
			            prefs.flush();
			            
		        		final FileHandle fileHandle = new FileHandle(file);
		        		// Loading touches the Artemis world, so it is handed from the AWT thread
		        		// back to the libGDX application thread.
		        		Gdx.app.postRunnable(new Runnable() {
		        			@Override
		        			public void run() {
		        				loadNewLayout(fileHandle);
		        			}
		        		});
		        	}
		        }
			}
		});
		return true;
	}
	
	public boolean loadNewLayout(FileHandle file) {
		final String layoutIdentifier = file.path();
		Gdx.app.debug(TAG, "loading '"+layoutIdentifier+"'");
		// The file is read before clearAllLayouts. fileLoaded is set afterwards because the clear
		// resets it to null.
		final String jsonString = file.readString(StringUtils.UTF_8);
		clearAllLayouts();
		fileLoaded = file;
		queuedActions.add(new LoadAction(layoutIdentifier) {
			public boolean run() {
				return loadLayout(layoutIdentifier, jsonString) != null;
			}
		});
		return true;
	}
	
	/**
	 * Queues a load from a support pack. If the pack no longer has a load queued when the action
	 * runs, it finishes without loading. A null result retries on the next tick.
	 */
	public void loadLayout(final LayoutSupportPack layoutSupportPack) {
		final String layoutIdentifier = layoutSupportPack.getLayoutFileName();
		
		queuedActions.add(new LoadAction(layoutIdentifier) {
			@Override
			public boolean run() {
				if (layoutSupportPack.isLoadQueued()) {
					LayoutDataSyncSystem.LayoutData layoutData = loadLayout(layoutIdentifier, layoutSupportPack.getLayoutJsonString());
					if (layoutData == null) {
						return false;
					}
					
					layoutData.hardcodeBundle = layoutSupportPack.createHardcodeBindings();
					
					layoutSupportPack.setLayoutDataLoaded(layoutData);
					layoutSupportPack.show(world);
				}
				return true;
			}
		});
	}
	
	private LayoutDataSyncSystem.LayoutData loadLayout(String layoutIdentifier, String jsonString) throws SerializationException, IllegalArgumentException {
		// Checked before deserializing, since loading adds layout entities that would make this
		// always true.
		boolean layoutAlreadyLoaded = isLayoutLoaded();
		
		ByteArrayInputStream input = new ByteArrayInputStream (jsonString.getBytes(Charset.forName(StringUtils.UTF_8)));
		
		boolean needsCleanupOnFailure = false;
		SaveFileFormat savedLayout = null;
	
		try {
			savedLayout = serializationManager.load(input, SaveFileFormat.class);
		}
		catch (SerializationException e) {
			if (needsCleanupOnFailure && savedLayout.entities != null && savedLayout.entities.size() > 0) {
				for (int i = 0; i < savedLayout.entities.size(); i++) {
					world.delete(savedLayout.entities.get(i));
				}
			}
			throw e;
		}
		catch (IllegalArgumentException e) {
			if (needsCleanupOnFailure && savedLayout.entities != null && savedLayout.entities.size() > 0) {
				for (int i = 0; i < savedLayout.entities.size(); i++) {
					world.delete(savedLayout.entities.get(i));
				}
			}
			throw e;
		}
		
		// loadedEntities are the ids that deserialization created in the world.
		IntBag loadedEntities = savedLayout.entities;

		// update state to match the loaded layout
		LayoutDataSyncSystem.LayoutData layoutData = layoutDataSyncSystem.getLayoutData();
		// In edit mode, the loaded layout data restores the guides. Otherwise the data records its
		// entity ids, and an index offset equal to the existing element count is set when another
		// layout was already present.
		if (editModeToggleSystem.isEditModeActive()) {
			layoutGuidesSystem.loadFromLayoutData(layoutData);
		}
		else {
			layoutData.entities = loadedEntities;
			if (layoutAlreadyLoaded) {
				layoutData.indexOffset = dataToElementLayoutSystem.getEntityIds().size();
			}
		}
		
		return layoutData;
	}
	
	/**
	 * Captures the current layout as JSON, deletes it and queues the same JSON to be loaded back.
	 */
	public boolean refreshLayout() {
		final String jsonString = clearAllLayouts();
		queuedActions.add(new LoadAction("reload") {
			public boolean run() {
				return loadLayout("reload", jsonString) != null;
			}
		});
		return true;
	}

	public String clearAllLayouts() {
		fileLoaded  = null;
		// Serialized before the deletions below, since afterwards there would be nothing left to
		// capture.
		String jsonString = getLayoutJsonString();
		
		{
			IntBag ids = dataToElementLayoutSystem.getEntityIds();
			// Ids are copied first so that deleting entities cannot change the bag being looped
			// over.
			int[] safeIds = new int[ids.size()];
			System.arraycopy(ids.getData(), 0, safeIds, 0, safeIds.length);
			for (int id : safeIds) {
				world.delete(id);
			}
		}
		{
			IntBag ids = layoutDataSyncSystem.getEntityIds();
			int[] safeIds = new int[ids.size()];
			System.arraycopy(ids.getData(), 0, safeIds, 0, safeIds.length);
			for (int id : safeIds) {
				world.delete(id);
			}
		}
		
		// Undo history, layout data and guides are only reset in edit mode.
		if (editModeToggleSystem.isEditModeActive()) {
			undoLayoutHistorySystem.clear();
			layoutDataSyncSystem.clearLayoutData();
			layoutGuidesSystem.clear();
		}
		return jsonString;
	}
	
	/**
	 * Deletes the entities listed in the given layout; a null layout or a null list does nothing.
	 */
	public void clearLayout(LayoutDataSyncSystem.LayoutData layout) {
		if (layout == null)
			return;
		IntBag entities = layout.entities;
		if (entities == null)
			return;
		for (int i = 0; i < entities.size(); i++) {
			int entityID = entities.get(i);
			world.delete(entityID);
		}
	}
	
	public boolean isLayoutLoaded() {
		// True while any layout data entity exists.
		return layoutDataSyncSystem.getEntityIds().size() > 0;
	}
	
	public boolean isFileLoaded() {
		return fileLoaded != null;
	}

}
