/*
 * Runs a scene editor from one overseer entity. Each frame it shows or hides a help overlay,
 * resolves which entity in the per-layer buckets is the target, applies pending edits to that
 * target, and places a marker above it. The pending edits are sort order, flip, terrain layer, z,
 * sprite and movement. Scenes are saved and loaded as JSON through Swing file dialogs. Every load
 * rebuilds all entities, and the undo history relies on this by storing full entry snapshots that
 * are reloaded through loadEntries.
 */
package com.df.dogsledsaga.systems.editors;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.annotations.Wire;
import com.artemis.managers.TagManager;
import com.artemis.systems.EntityProcessingSystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.Game;
import com.df.dfgdxshared.components.Position;
import com.df.dfgdxshared.utils.FileUtils;
import com.df.dfgdxshared.utils.Range;
import com.df.dfgdxshared.utils.RoundUtils;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.display.Display;
import com.df.dogsledsaga.c.editors.SceneEditorOverseer;
import com.df.dogsledsaga.c.scenery.SceneEntry;
import com.df.dogsledsaga.c.ui.Button;
import com.df.dogsledsaga.c.worldpos.WorldPos;
import com.df.dogsledsaga.display.displayables.Text;
import com.df.dogsledsaga.enums.Font;
import com.df.dogsledsaga.enums.TerrainLayerList;
import com.df.dogsledsaga.factories.SceneFactory;
import com.df.dogsledsaga.factories.menu.MenuGeneralFactory;
import com.df.dogsledsaga.systems.renderers.SpriteRenderSystem;
import com.df.dogsledsaga.utils.Objects;
import com.df.dogsledsaga.utils.PrefsUtils;
import com.df.dogsledsaga.utils.StringUtils;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.jetbrains.annotations.NotNull;

@Wire
public class SceneEditorOverseerSystem extends EntityProcessingSystem {
	private static final String TAG = SceneEditorOverseerSystem.class.getSimpleName();
	ComponentMapper<SceneEditorOverseer> seoMapper;
	ComponentMapper<WorldPos> wpMapper;
	ComponentMapper<Display> dMapper;
	ComponentMapper<SceneEntry> seMapper;
	ComponentMapper<Position> pMapper;
	TagManager tagManager;
	/**
	 * Reused scratch list that holds a layer's entries while its entities are deleted and
	 * recreated.
	 */
	Array<SceneEntry> tmpEntryArray = new Array<>();
	/**
	 * Full scene snapshots, oldest first. After an edit, undoIndex points one past the newest
	 * snapshot; after an undo or redo, it points at the snapshot that was loaded.
	 */
	Array<Array<SceneEntry>> undoHistory = new Array<>();
	/**
	 * toggleUndo reads this flag to alternate between undo and redo.
	 */
	boolean justUndid;
	boolean justRedid;
	private Text text;
	/**
	 * Frames during which repeats of one edit reason merge into a single undo step.
	 */
	static final int UNDO_DELAY = 40;
	int undoIndex;

	public SceneEditorOverseerSystem() {
		super(Aspect.all(SceneEditorOverseer.class));
	}

	/**
	 * Caches the Text of the entity tagged "EditorText" on the first frame, so that entity must
	 * exist before this system first runs.
	 */
	@Override protected void begin() {
		if (this.text == null) {
			this.text = (Text) world.getSystem(TagManager.class).getEntity("EditorText").getComponent(Display.class).displayable;
		}
	}

	@Override protected void process(final Entity e) {
		final SceneEditorOverseer ov = seoMapper.get(e);
		final boolean hasEntries = ov.totalEntries > 0;
		// After loadEntries, one frame does nothing but clear this flag; the newTarget it also set
		// is handled on the following frame.
		if (ov.reloaded) {
			ov.reloaded = false;
		} else {
			if (ov.showHelp) {
				// The help overlay is built and tagged only once; after that it is just shown or
				// hidden.
				if (!tagManager.isRegistered("SceneEditorHelp")) {
					String helpString = "O - open scene file\n" +
						"Enter - save scene file\n" +
						"Esc - quit editor\n\n" +
						"WASD - camera control\n" +
						"C - center cam on target entity\n" +
						"H - center cam on home position\n" +
						"G - toggle safe zone guides\n" +
						"Mouse Wheel/Up and down arrow - scroll\n\n" +
						"N - New entity\n" +
						"Hold Control + scroll - switch target\n" +
						"Backspace - delete target entity\n" +
						"Hold Space + mouse - move target entity\n" +
						"Arrow keys - nudge target entity\n\n" +
						"F - flip target entity sprite\n" +
						"Hold E + scroll - change target entity sprite\n" +
						"Hold Z + scroll - change target entity Z in layer\n" +
						"Hold Q + scroll - change target entity sort\n" +
						"Hold Shift + scroll - change target entity terrain layer";
					Text text = new Text(helpString, Font.TEMPESTA);
					Entity overlayEntity = MenuGeneralFactory.createModalOverlay(
						world, text, true, Game.instance.gameRes.getMiddleX(), Game.instance.gameRes.getMiddleY());
					overlayEntity.edit().remove(Button.class);
					tagManager.register("SceneEditorHelp", overlayEntity);
				} else dMapper.get(tagManager.getEntity("SceneEditorHelp")).visible = true;
			} else {
				if (tagManager.isRegistered("SceneEditorHelp")) {
					dMapper.get(tagManager.getEntity("SceneEditorHelp")).visible = false;
				}
			}
			if (ov.newTarget) {
				ov.newTarget = false;
				if (hasEntries) {
					// A negative index means the selection stepped back past a layer's start. The
					// loop walks down through the layers, wrapping from L1 to L5, stops at the
					// first non-empty bucket and selects its last entry.
					if (ov.targetIdx < 0) {
						do {
							if (ov.currentLayer == TerrainLayerList.L1) ov.currentLayer = TerrainLayerList.L5;
							else ov.currentLayer = TerrainLayerList.values()[ov.currentLayer.ordinal() - 1];
						} while (ov.entriesBuckets.get(ov.currentLayer.ordinal()).size == 0);
						ov.targetIdx = ov.entriesBuckets.get(ov.currentLayer.ordinal()).size - 1;
					} else if (ov.targetIdx >= ov.entriesBuckets.get(ov.currentLayer.ordinal()).size) {
						int tries = 0;
						do {
							if (ov.currentLayer == TerrainLayerList.L5) ov.currentLayer = TerrainLayerList.L1;
							else ov.currentLayer = TerrainLayerList.values()[ov.currentLayer.ordinal() + 1];
							tries++;
						} while (tries < 1000 & ov.entriesBuckets.get(ov.currentLayer.ordinal()).size == 0);
						ov.targetIdx = 0;
					}
					final Entity targetEntity = ov.getTarget();
					final Display display = dMapper.get(targetEntity);
					final WorldPos worldPos = wpMapper.get(targetEntity);
					final SceneEntry sceneEntry = seMapper.get(targetEntity);
					// libGDX indexOf gives -1 when the sprite name is not in spriteNames.
					ov.spriteIdx = ov.spriteNames.indexOf(sceneEntry.spriteName, false);
					ov.currentLayer = worldPos.terrainLayer;
					String zString = display.z.toString();
					// The text after the first underscore of the z name is parsed as a ZOfLayer
					// constant, so "A_B" becomes B. valueOf throws if no constant has that name.
					ov.zOfLayer = SceneEditorOverseer.ZOfLayer.valueOf(zString.substring(zString.indexOf("_") + 1));
					updateText(ov, sceneEntry);
				} else {
					updateText(ov, null);
				}
			}
			// Applies the pending edits stored on the overseer to the target. The code only
			// reaches this point when entries exist.
			if (ov.targetDirty && hasEntries) {
				ov.targetDirty = false;
				if (ov.orderDelta != 0) {
					requestUndoHistoryAdd(ov, SceneEditUndoReason.SORT_CHANGE);
					int layerIdx = wpMapper.get(ov.getTarget()).terrainLayer.ordinal();
					Array<Entity> layerEntities = ov.entriesBuckets.get(layerIdx);
					int prevIndexInLayer = layerEntities.indexOf(ov.getTarget(), false);
					// The target swaps places with the entry at the offset slot; the entries
					// between them do not shift.
					int newIndexInLayer = Range.mod(ov.orderDelta + prevIndexInLayer, layerEntities.size);
					layerEntities.swap(prevIndexInLayer, newIndexInLayer);
					// Recreate the layer's entities so the new order is applied
					tmpEntryArray.clear();
					// Entities with no SceneEntry are deleted but not recreated.
					for (Entity entity : layerEntities) {
						SceneEntry entry = seMapper.get(entity);
						if (entry != null) tmpEntryArray.add(entry);
						entity.deleteFromWorld();
					}
					layerEntities.clear();
					for (SceneEntry entry : tmpEntryArray) {
						// The 1000 offset matches the one subtracted in getSceneEntries, so stored
						// x equals world x minus 1000.
						layerEntities.add(SceneFactory.createSceneEntry(world, entry, 1000, false));
					}
					// The selection follows the moved entry to its new slot.
					ov.targetIdx = newIndexInLayer;
					ov.orderDelta = 0;
				}
				final Entity targetEntity = ov.getTarget();
				final Display display = dMapper.get(targetEntity);
				final WorldPos worldPos = wpMapper.get(targetEntity);
				final SceneEntry sceneEntry = seMapper.get(targetEntity);
				// Flip is drawn as a negative x scale and is set again on every dirty pass.
				display.displayable.setScale(sceneEntry.flip ? -1 : 1, 1);
				boolean changedTerrainLayer = false;
				// updateToLayer is reset to currentLayer at the end of each frame, so it differs
				// only when a layer change was requested this frame. The target moves to the end
				// of the new bucket and stays selected.
				if (ov.updateToLayer != ov.currentLayer) {
					requestUndoHistoryAdd(ov, SceneEditUndoReason.TERRAIN_LAYER_CHANGE);
					changedTerrainLayer = true;
					ov.entriesBuckets.get(worldPos.terrainLayer.ordinal()).removeValue(targetEntity, false);
					ov.entriesBuckets.get(ov.updateToLayer.ordinal()).add(targetEntity);
					ov.targetIdx = ov.entriesBuckets.get(ov.updateToLayer.ordinal()).size - 1;
					worldPos.terrainLayer = ov.updateToLayer;
					ov.currentLayer = ov.updateToLayer;
				}
				if (!Objects.equals(display.z, ov.getZList())) {
					// When the layer also changed this frame, the layer change's snapshot already
					// covers the z change, so no second snapshot is taken.
					if (!changedTerrainLayer) requestUndoHistoryAdd(ov, SceneEditUndoReason.Z_CHANGE);
					display.z = ov.getZList();
				}
				if (!sceneEntry.spriteName.equals(ov.getSpriteName())) {
					requestUndoHistoryAdd(ov, SceneEditUndoReason.CHANGE_SPRITE);
					sceneEntry.spriteName = ov.getSpriteName();
					// The new displayable replaces the old one, so the flip scale is applied again
					// below.
					display.displayable = DogSledSaga.instance.atlasManager.createSprite(sceneEntry.spriteName);
					display.displayable.setScale(sceneEntry.flip ? -1 : 1, 1);
				}
				updateText(ov, sceneEntry);
				// Order, layer and z may all have changed, so the draw order is re-sorted.
				world.getSystem(SpriteRenderSystem.class).resortZ();
			}
			// Keeps a layer request alive for one frame only.
			ov.updateToLayer = ov.currentLayer;
			if (hasEntries & (ov.moveX != 0 | ov.moveY != 0)) {
				requestUndoHistoryAdd(ov, SceneEditUndoReason.MOVE_ENTRY);
				final Entity targetEntity = ov.getTarget();
				final WorldPos worldPos = wpMapper.get(targetEntity);
				float parallax = worldPos.terrainLayer.getParallaxRatio();
				// The move is in screen units, so it is divided by the layer's parallax and
				// rounded with a step of 1/parallax. With a parallax of 0.5, a moveX of 1 adds 2
				// to x, rounded with a step of 2.
				worldPos.x = RoundUtils.roundToNearest(worldPos.x + ov.moveX / parallax, 1 / parallax, RoundUtils.RoundType.ROUND);
				worldPos.y = RoundUtils.roundToNearest(worldPos.y + ov.moveY / parallax, 1 / parallax, RoundUtils.RoundType.ROUND);
				ov.moveY = 0;
				ov.moveX = 0;
			}
			if (hasEntries) {
				// Centres the marker horizontally over the target, 2 units above its top edge.
				Position markerPos = pMapper.get(ov.markerEntity);
				Position targetPos = pMapper.get(ov.getTarget());
				Display targetDisplay = dMapper.get(ov.getTarget());
				if (targetPos != null & targetDisplay != null) {
					markerPos.set(targetPos.x + targetDisplay.displayable.getWidth() / 2.0f, targetPos.y + targetDisplay.displayable.getHeight() + 2.0f);
				}
			}
			// When the countdown reaches zero, prevUndoReason is cleared, so the next edit of the
			// same kind takes a new snapshot.
			if (ov.undoDelayFrames > 0) {
				ov.undoDelayFrames--;
				if (ov.undoDelayFrames == 0) {
					ov.prevUndoReason = null;
				}
			}
		}
	}

	/**
	 * The entry is labelled as layer number, then a dot, then the index within that layer; with no
	 * entry, only the help hint is shown.
	 */
	private void updateText(final SceneEditorOverseer ov, SceneEntry sceneEntry) {
		String string = "F1 for help\n";
		if (sceneEntry != null) {
			string += "Entry no. " + ov.currentLayer.number() + "." + ov.targetIdx + "\n" +
				"Sprite: " + sceneEntry.spriteName + "\n" +
				"Layer: " + ov.currentLayer.number() + "\n" +
				"Z: " + ov.zOfLayer.toString();
		}
		text.setString(string);
	}

	/**
	 * Serialises the current entries, opens a save dialog at the last used path and adds .json
	 * when the name lacks it. It overwrites the file and stores the full file path as
	 * prevEditorDir.
	 */
	public void saveScene(final SceneEditorOverseer ov) {
		@NotNull Array<SceneEntry> entries = getSceneEntries(ov);
		String jsonString = FileUtils.getJsonString(entries);
		String prevDir = PrefsUtils.getPrefs().getString("prevEditorDir", "");
		JFileChooser fileChooser = new JFileChooser(prevDir.equals("") ? null : new File(prevDir));
		FileNameExtensionFilter filter = new FileNameExtensionFilter("json files", "json");
		fileChooser.setFileFilter(filter);
		if (fileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			if (file != null && !file.getName().equals("")) {
				String path = file.getAbsolutePath();
				if (!path.endsWith(".json")) path += ".json";
				Gdx.files.absolute(path).writeString(jsonString, false);
				Preferences prefs = PrefsUtils.getPrefs();
				prefs.putString("prevEditorDir", path);
				prefs.flush();
			}
		}
	}

	@NotNull
	public Array<SceneEntry> getSceneEntries(SceneEditorOverseer ov) {
		Array<SceneEntry> entries = new Array<>(ov.totalEntries);
		for (Array<Entity> entities : ov.entriesBuckets) {
			for (Entity e : entities) {
				SceneEntry entry = seMapper.get(e);
				Display display = dMapper.get(e);
				WorldPos worldPos = wpMapper.get(e);

				entry.x = worldPos.x - 1000;
				entry.y = worldPos.y;
				entry.layer = worldPos.terrainLayer;
				entry.z = display.z;
				entry.w = display.displayable.getWidth();
				entries.add(entry.clone());
			}
		}
		return entries;
	}

	/**
	 * The preference is updated only when a file was chosen and deserialised to a non-null array.
	 */
	public void loadScene(final SceneEditorOverseer ov) {
		Array<SceneEntry> entries = null;
		String prevDir = PrefsUtils.getPrefs().getString("prevEditorDir", "");
		JFileChooser fileChooser = new JFileChooser(prevDir.equals("") ? null : new File(prevDir));
		FileNameExtensionFilter filter = new FileNameExtensionFilter("json files", "json");
		fileChooser.setFileFilter(filter);
		if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			if (file != null && !(file.getName().equals(""))) {
				entries = FileUtils.deserializeJsonString(Array.class, Gdx.files.absolute(file.getAbsolutePath()).readString(StringUtils.UTF_8));
				prevDir = file.getAbsolutePath();
			}
		}
		if (entries != null) {
			loadEntries(ov, entries);
			Preferences prefs = PrefsUtils.getPrefs();
			prefs.putString("prevEditorDir", prevDir);
			prefs.flush();
		}
	}

	/**
	 * Deletes every bucketed entity and rebuilds the scene from entries, putting each new entity
	 * in the bucket of its entry's layer. The selection resets to index 0 of L1. If L1 is empty,
	 * that index is past the end, so the next frame's newTarget handling walks up to the next
	 * non-empty layer.
	 */
	public void loadEntries(final SceneEditorOverseer ov, Array<SceneEntry> entries) {
		for (Array<Entity> entities : ov.entriesBuckets) {
			for (Entity e : entities) {
				e.deleteFromWorld();
			}
			entities.clear();
		}
		ov.totalEntries = 0;
		if (entries == null) Gdx.app.log(TAG, "entries to load is null");
		Array<Entity> entities = SceneFactory.createScene(world, entries, 1000, false);
		for (Entity e : entities) {
			SceneEntry entry = seMapper.get(e);
			ov.entriesBuckets.get(entry.layer.ordinal()).add(e);
			ov.totalEntries++;

		}
		ov.currentLayer = TerrainLayerList.L1;
		ov.targetIdx = 0;
		ov.newTarget = true;
		ov.reloaded = true;
	}

	/**
	 * Round-trips the live state through SceneEntry data, recreating every entity.
	 */
	public void reload(final SceneEditorOverseer ov) {
		loadEntries(ov, getSceneEntries(ov));
	}

	public void requestUndoHistoryAdd(SceneEditorOverseer ov, SceneEditUndoReason reason) {
		// Only a change of reason, or a reason with no delay, takes a new snapshot. The delay
		// restarts on every call, so a steady run of one kind of edit stays a single undo step.
		if (ov.prevUndoReason != reason) {
			Gdx.app.log(TAG, "request undo " + reason.toString());
			this.addUndoHistory(ov);
			ov.prevUndoReason = reason;
			// Keeps at most 30 snapshots; dropping the oldest also shifts undoIndex down by one.
			while (undoHistory.size > 30) {
				Gdx.app.log(TAG, "dropping old undo entry");
				undoHistory.removeIndex(0);
				this.undoIndex--;
			}
		}
		ov.undoDelayFrames = reason.delayFrames;
		if (reason.delayFrames == 0) ov.prevUndoReason = null;
	}

	/**
	 * Setting size to undoIndex discards any redo snapshots before appending. With 5 snapshots and
	 * undoIndex 3, a new edit leaves 4 snapshots and undoIndex 4.
	 */
	public void addUndoHistory(SceneEditorOverseer ov) {
		Gdx.app.log(TAG, "addUndoHistory");
		undoHistory.size = undoIndex;

		undoHistory.add(getSceneEntries(ov));
		undoIndex = undoHistory.size;
		justRedid = false;
		justUndid = false;
	}

	/**
	 * After an undo, the next call redoes; otherwise it undoes.
	 */
	public void toggleUndo(SceneEditorOverseer ov) {
		if (justUndid) redo(ov);
		else undo(ov);
	}

	/**
	 * When undoIndex is at the end, the live state is not yet stored, so it is saved first and
	 * redo can return to it. With 3 snapshots and index 3, the live state becomes snapshot 4 and
	 * snapshot 3 (index 2) is loaded, leaving index 2.
	 */
	public void undo(SceneEditorOverseer ov) {
		if (undoIndex > 0) {
			Gdx.app.log(TAG, "undo");
			int indexToLoad = undoIndex - 1;
			if (undoIndex == undoHistory.size) addUndoHistory(ov);
			loadEntries(ov, undoHistory.get(indexToLoad));
			undoIndex = indexToLoad;
			justUndid = true;
			justRedid = false;
		}
	}

	public void redo(SceneEditorOverseer ov) {
		// Steps forward only while a later snapshot exists.
		if (undoIndex < undoHistory.size - 1) {
			Gdx.app.log(TAG, "redo");
			undoIndex++;
			loadEntries(ov, undoHistory.get(undoIndex));
			justUndid = false;
			justRedid = true;
		}
	}

	/**
	 * Each reason carries its merge delay in frames: UNDO_DELAY for edits that repeat over many
	 * frames, and 0 for creating or deleting an entry, so each of those takes its own snapshot.
	 */
	public enum SceneEditUndoReason {
		SORT_CHANGE(UNDO_DELAY),
		MOVE_ENTRY(UNDO_DELAY),
		CREATE_ENTRY(0),
		DELETE_ENTRY(0),
		Z_CHANGE(UNDO_DELAY),
		TERRAIN_LAYER_CHANGE(UNDO_DELAY),
		CHANGE_SPRITE(UNDO_DELAY);

		private final int delayFrames;

		SceneEditUndoReason(int delayFrames) {
			this.delayFrames = delayFrames;
		}
	}
}
