/*
 * Race and menu scenes, each naming a JSON scenery file and a texture atlas. getEntries loads the
 * entries on its first call and caches them on the constant, while createEntriesArray loads them
 * again on every call.
 */
package com.df.dogsledsaga.enums.racetrackfields;

import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.utils.FileUtils;
import com.df.dogsledsaga.c.scenery.SceneEntry;

public enum Scene {
	TREE_FARM        ("treefarm", "Tree Farm"),
	MEDIUM_CROWD     ("medium-gathering", "Granola Township") { @Override public String getAtlasName() { return "scene-general"; } },
	HEADQUARTERS     ("headquarters", "Association HQ") { @Override public String getAtlasName() { return "scene-dnd"; } },
	KENNEL           ("kennel", "Firebowl Kennel"),
	EMBARKMENT      ("embarkment", "Embarkment Lodge"),
	MONUMENT         ("monument", "Monument to Aurora"),
	/**
	 * NONE has no file, so it gives an empty entry list and a null atlas name.
	 */
	NONE             (null, "Somewhere"), 
	/**
	 * Reuses the kennel atlas and reports itself as a special case.
	 */
	KENNEL_SCREEN    ("kennel-screen", "Kennel Screen") { @Override public boolean isSpecialCase() { return true; } @Override public String getAtlasName() { return KENNEL.getAtlasName(); } },
	;
	
	private Array<SceneEntry> entries;

	private final String filename, presentableName;
	
	private Scene(String filename, String presentableName) {
		this.filename = filename;
		this.presentableName = presentableName;
	}
	
	public String getPresentableName() { return presentableName; }
	/**
	 * TREE_FARM reads scenes/treefarm, while NONE skips file loading entirely.
	 */
	public Array<SceneEntry> createEntriesArray() { return this == Scene.NONE ? new Array<>() : FileUtils.loadJson(Array.class, "scenes/" + filename, true); }
	public Array<SceneEntry> getEntries() {
		if (entries == null) entries = createEntriesArray();
		return entries;
	}
	/**
	 * Constants with a file get scene- plus the filename unless they override this method.
	 */
	public String getAtlasName() { return filename == null ? null : ("scene-" + filename); }

	public boolean isSpecialCase() { return false; }
}
