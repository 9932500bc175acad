/*
 * Supplies random dog names by sex from dogNames.tsv, loaded into two static lists on first use.
 * Each line holds a name and a type separated by a tab. Names of type Either go into both lists.
 * getSexForName returns the list a name belongs to, or a random sex when the name is in both lists
 * or in neither.
 */
package com.df.dogsledsaga.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.utils.FileUtils;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.enums.dogfields.traits.Sex;

public class DogNameLoader {

	static Array<String> maleNames;
	static Array<String> femaleNames;

	public static String getName(Sex sex) {
		if (maleNames == null || femaleNames == null) load();
		Array<String> arr = (sex == Sex.Male ? maleNames : femaleNames);
		return arr.get(Rand.intRange(arr.size - 1));
	}

	public static Sex getSexForName(String name) {
		if (maleNames == null || femaleNames == null) load();
		// Passing false makes contains compare names with equals.
		boolean inM = maleNames.contains(name, false);
		boolean inF = femaleNames.contains(name, false);
		return (inM == inF) ? Rand.chance() ? Sex.Male : Sex.Female : inM ? Sex.Male : Sex.Female;
	}

	private static void load() {
		femaleNames = new Array<>();
		maleNames = new Array<>();
		String str = FileUtils.readString("dogNames.tsv");
		String endOfLine = "\n";
		// Normalises every line ending to \n so one split handles files with any line-ending
		// style.
		str = str.replaceAll("\\r?\\n|\\r", endOfLine);

		String[] lines = str.split(endOfLine);
		for (String s : lines){
			String[] dogNameEntry = s.split("\t");
			String name = dogNameEntry[0];
			String type = dogNameEntry[1];
			if (type.equals("Male") || type.equals("Either")) maleNames.add(name);
			if (type.equals("Female") || type.equals("Either")) femaleNames.add(name);
		}
		Gdx.app.debug("DogNameLoader", "loaded");
	}


}
