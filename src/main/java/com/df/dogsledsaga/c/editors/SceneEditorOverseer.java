/*
 * Holds the scene editor's state: the current terrain layer and depth slot, the pending action,
 * per-layer entity buckets and sorted sprite names. The constructor makes one bucket per
 * TerrainLayerList value except L6 and points spriteIdx at a "scene" sprite. getTarget reads the
 * current layer's bucket by ordinal, and getZList builds a ZList constant from the layer and slot.
 */
package com.df.dogsledsaga.c.editors;

import com.artemis.Component;
import com.artemis.Entity;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.df.dfgdxshared.utils.Range;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.enums.TerrainLayerList;
import com.df.dogsledsaga.enums.ZList;
import com.df.dogsledsaga.systems.editors.SceneEditorOverseerSystem;

public class SceneEditorOverseer extends Component {
	public static final float CENTER = 1000;

	public TerrainLayerList currentLayer = TerrainLayerList.L3, updateToLayer;
	public ZOfLayer zOfLayer = ZOfLayer.B;

	// CHANGEABLE
	public boolean showHelp, reloaded, targetDirty, newTarget;
	public int orderDelta, targetIdx, totalEntries, undoDelayFrames, spriteIdx;
	public Action action = Action.NONE;
	public Array<Array<Entity>> entriesBuckets = new Array<>();
	public Entity markerEntity, guidesEntity;
	public SceneEditorOverseerSystem.SceneEditUndoReason prevUndoReason;
	public float moveX, moveY;
	public Array<String> spriteNames;

	public static enum ZOfLayer {
		F, C, B
	}

	public static enum Action {
		NONE, MOVE_ENTITY, CAMERA_GRIP, TARGET_CHANGE, LAYER_CHANGE, ZOFLAYER_CHANGE, ORDER_CHANGE, SPRITE_CHANGE
	}

	public SceneEditorOverseer() {
		// Init entry buckets
		for (TerrainLayerList layer : TerrainLayerList.values()) {
			if (layer == TerrainLayerList.L6)
				continue;
			entriesBuckets.add(new Array<>());
		}

		// List all images
		spriteNames = new Array<>(DogSledSaga.instance.atlasManager.getNamesInCurrentSprites());
		Sort.instance().sort(spriteNames);
		spriteIdx = 0;
		// Sorting first makes this the alphabetically first name starting with "scene".
		while (!spriteNames.get(spriteIdx).startsWith("scene")) {
			spriteIdx++;
		}
	}

	public ZList getZList() {
		// For example, layer number 3 with slot B gives ZList.LAYER3_B; valueOf throws if no
		// constant has that name.
		return ZList.valueOf("LAYER" + currentLayer.number() + "_" + zOfLayer.toString());
	}

	public String getSpriteName() {
		return spriteNames.get(spriteIdx);
	}

	public Entity getTarget() {
		Array<Entity> entities = entriesBuckets.get(currentLayer.ordinal());

		if (entities.size == 0)
			return null;

		// A stale targetIdx is clamped, so index 7 in a three-entry bucket returns the last
		// entity.
		int idx = Range.limit(targetIdx, 0, entities.size - 1);
		return entities.get(idx);
	}
}
