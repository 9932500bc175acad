/*
 * Loads lighting schemes from JSON once, on first access, into a list and a lowercase-name map
 * that every lookup uses; save writes the list back.
 */
package com.df.dogsledsaga;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.df.dfgdxshared.utils.FileUtils;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.c.display.LightingScheme;

import java.util.Locale;

public class LightingSchemeLoader {
	private static Array<LightingScheme> lightingSchemes;
	private static ObjectMap<String, LightingScheme> lightingSchemesMap;

	public static Array<LightingScheme> getLightingSchemes () {
		if (lightingSchemes == null) {
			// Unknown fields are ignored for this load only. Afterwards the shared Json instance
			// returns to strict mode when a debug file exists and to lenient mode otherwise.
			FileUtils.getJsonInstance().setIgnoreUnknownFields(true);
			Array<LightingScheme> array = FileUtils.loadJson(Array.class, "lightingSchemes", true);
			FileUtils.getJsonInstance().setIgnoreUnknownFields(
				FileUtils.fileExists("debug") ? false : true);
			ObjectMap<String, LightingScheme> map = new ObjectMap<>(array.size);
			for (LightingScheme lightingScheme : array) {
				// Keys are lowercased with Locale.US, so lookups ignore case, and a later scheme
				// with the same name replaces the earlier one in the map.
				map.put(lightingScheme.name.toLowerCase(Locale.US), lightingScheme);
			}
			lightingSchemes = array;
			lightingSchemesMap = map;
		}
		return lightingSchemes;
	}

	public static LightingScheme getSchemeByName (String name) {
		getLightingSchemes(); // Make sure map isn't null
		return lightingSchemesMap.get(name.toLowerCase(Locale.US));
	}

	public static LightingScheme getSchemeByIndex (int index) {
		return getLightingSchemes().get(index);
	}

	public static LightingScheme getRandomScheme () {
		Array<LightingScheme> lightingSchemes = getLightingSchemes();
		return lightingSchemes.get(Rand.intRange(lightingSchemes.size - 1));
	}

	public static void save () {
		FileUtils.saveJson(lightingSchemes, "lightingSchemes");
	}
}
