/*
 * Holds shared group and tag names for the layout editor, helpers that add or remove an Artemis
 * component only on active entities, and a static cache of layout JSON text read from internal
 * files and keyed by layout name.
 */
package com.df.dogsledsaga.screenlayout;

import com.artemis.Component;
import com.artemis.ComponentMapper;
import com.artemis.World;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;
import com.df.dfgdxshared.utils.StringUtils;

public class LayoutUtils {

	public static final String EDITOR_UI_GROUP = "LayoutEditorUIGroup";
	public static final String MULTI_SELECT_GROUP = "MultiSelectGroup";
	public static final String SELECTED_ELEMENT_TAG = "SelectedElement";

	/**
	 * Static cache shared by all callers; entries stay until clearCachedJson runs, so an edited
	 * layout file is read again only after clearing.
	 */
	static final ObjectMap<String, String> jsonStringsPerLayoutName = new ObjectMap<String, String>();

	/**
	 * Does nothing when the entity lacks the component or is no longer active.
	 */
	public static void clearComponent(World world, int entityID, ComponentMapper componentMapper) {
		if (componentMapper.has(entityID) && world.getEntityManager().isActive(entityID)) {
			world.edit(entityID).remove(componentMapper.getType());
		}
	}

	public static <T extends Component> T getComponent(World world, int entityID, ComponentMapper<T> componentMapper) {
		T c = componentMapper.get(entityID);
		// Creates the component when it is missing, but an inactive entity gets null back instead.
		if (c == null && world.getEntityManager().isActive(entityID)) {
			c = (T) world.edit(entityID).create(componentMapper.getType().getType());
		}
		return c;
	}

	public static String getJsonString(String layoutName) {
		// An empty string marks a cache miss, so an empty file throws here and is never cached.
		String jsonString = jsonStringsPerLayoutName.get(layoutName, "");
		if (jsonString.length() == 0) {
			// Reads data/layouts/<name>.layout as UTF-8, so the name title reads
			// data/layouts/title.layout.
			jsonString =
					Gdx.files.internal("data/layouts/" + layoutName + ".layout").readString(StringUtils.UTF_8);
			if (jsonString.length() == 0)
				throw new RuntimeException("LayoutUtils: Failed to load layoutFilename " + layoutName);
			jsonStringsPerLayoutName.put(layoutName, jsonString);
			Gdx.app.debug("jsonStringPerLayout", "added " + layoutName);
		}
		return jsonString;
	}

	public static void clearCachedJson() {
		jsonStringsPerLayoutName.clear();
	}
}
