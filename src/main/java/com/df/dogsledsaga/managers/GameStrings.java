/*
 * Looks up game text by label in a properties bundle, fills in `{...}` replacement tags from team
 * data, dog data and caller strings, then handles the `<...>` style tags. `getString` strips those
 * style tags to give a plain string, while `getTextSegments` turns them into styled `TextSegment`
 * runs. Both methods run `processReplacements` before handling style tags, so text brought in by a
 * replacement can carry its own style tags. The static `get` helpers go through the instance held
 * in `DogSledSaga.gameStringsManager`, and `reload` swaps in a new one. The bundle's internal map
 * is shared as `entries`, so editor edits through `setRawString` and `renameLabel` change what
 * later lookups return.
 */
package com.df.dogsledsaga.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.ObjectMap;
import com.df.dfgdxshared.display.Text.TextSegment;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.enums.CommonColor;
import com.df.dogsledsaga.enums.dogfields.dynamics.HappinessLevel;
import com.df.dogsledsaga.enums.dogfields.traits.Specialty;
import com.df.dogsledsaga.factories.ui.TextSegmentFactory;
import com.df.dogsledsaga.utils.DogDataUtils;
import com.df.dogsledsaga.utils.EnumUtils;
import com.df.dogsledsaga.utils.StringUtils;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.PropertyKey;

public class GameStrings {
	private static final String TAG = GameStrings.class.getSimpleName();

	private static final String BUNDLE_PATH = "data/gameStrings/gameStrings";

	/**
	 * Finds a tag's fallback text: whitespace, then default:"...". The match is non-greedy, so the
	 * value ends at the first closing quote after it.
	 */
	private static Pattern defaultStringPattern = Pattern.compile("\\sdefault:\"(.*?)\"");
	/**
	 * Each enum's `values()` is cached here because `values()` builds a new array on every call,
	 * and these arrays are scanned for every tag.
	 */
	private static StyleTag[] styleTags = StyleTag.values();
	private static ReplaceTag[] replaceTags = ReplaceTag.values();
	private static TeamField[] teamFields = TeamField.values();
	private static DogField[] dogFields = DogField.values();

	private I18NBundle i18NBundle;
	/**
	 * The bundle's own property map, so a write here changes what `i18NBundle.get` returns.
	 */
	private ObjectMap<String, String> entries;
	/**
	 * A snapshot of the keys taken at load time; `hasLabel` and `getLabels` read this, not
	 * `entries`.
	 */
	private Array<String> labels;

	public GameStrings() {
		FileHandle file = Gdx.files.internal(BUNDLE_PATH);
		this.i18NBundle = I18NBundle.createBundle(file);
		try {
			// Reads the bundle's private "properties" field by reflection. If the field is missing
			// or can't be accessed, the stack trace is printed and `entries` and `labels` stay
			// null.
			Field field = i18NBundle.getClass().getDeclaredField("properties");
			field.setAccessible(true);
			entries = (ObjectMap<String, String>) field.get(i18NBundle);
			labels = entries.keys().toArray();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	public static GameStrings getManager() {
		return DogSledSaga.gameStringsManager;
	}

	// ------------------------------------------------------------------------
	// --------- static convenience methods ------------
	// ------------------------------------------------------------------------
	public static String get(@PropertyKey(resourceBundle = "gameStrings") String label) {
		return getManager().getString(label);
	}

	public static String get(@PropertyKey(resourceBundle = "gameStrings") String label, String... arbitraryReplacements) {
		return getManager().getString(label, null, null, arbitraryReplacements);
	}

	public static String get(@PropertyKey(resourceBundle = "gameStrings") String label, DogData dogData, TeamData teamData, String... arbitraryReplacements) {
		// This overload takes the dog before the team; they are reordered here into `getString`'s
		// team-then-dog order.
		return getManager().getString(label, teamData, dogData, arbitraryReplacements);
	}

	public Array<String> getLabels() {
		return labels;
	}

	public boolean hasLabel(String label) {
		// The false argument makes `contains` compare with `equals` rather than by identity.
		return labels.contains(label, false);
	}

	/**
	 * Edits made in the game text editor. The bundle reads the same entries map, so getRawString
	 * returns the new contents and labels lists the new name in the old one's place.
	 */
	public void setRawString(String label, String contents) {
		entries.put(label, contents);
	}

	public void renameLabel(String label, String newLabel) {
		// The contents move to the new key, and the new name takes the old one's slot in `labels`,
		// so the label order is kept.
		entries.put(newLabel, entries.remove(label));
		labels.set(labels.indexOf(label, false), newLabel);
	}

	public Array<TextSegment> getTextSegments(String label) {
		return (getTextSegments(label, null, null));
	}

	public Array<TextSegment> getTextSegments(String label, TeamData teamData) {
		return (getTextSegments(label, teamData, null));
	}

	public Array<TextSegment> getTextSegments(@NonNls String label, DogData dogData) {
		return (getTextSegments(label, null, dogData));
	}

	public Array<TextSegment> getTextSegments(String label, TeamData teamData, DogData dogData, String... arbitraryStrings) {
		Array<TextSegment> segments = new Array<TextSegment>();
		// A missing label gives an empty array; otherwise the text is cut at each '<' into
		// segments.
		String text = i18NBundle.get(label);
		if (text == null) {
			Gdx.app.debug("GameTextManager", "label \"" + label + "\" not found!");
		} else {
			// Replacements run first, so replaced text that holds style tags is parsed by the loop
			// below.
			text = processReplacements(label, text, teamData, dogData, arbitraryStrings);

			int strIdx = 0;
			int length = text.length();
			TextSegment prevSegment = null;
			while (strIdx < length) {
				// The previous segment is handed to the new one's constructor; the tags that
				// follow change only the fields they set.
				TextSegment segment = new TextSegment(prevSegment);
				if (text.charAt(strIdx) == '<') {
					// segment style tag
					String tagsString = text.substring(strIdx + 1, text.indexOf('>', strIdx + 1));
					String[] tags = tagsString.split(",");
					for (String tag : tags) {
						tag = tag.trim();
						boolean found = false;
						// The first `StyleTag` whose pattern matches handles the tag; a tag that
						// matches none is logged and skipped.
						for (StyleTag style : styleTags) {
							if (style.matches(tag)) {
								style.processSegment(segment, tag, teamData, dogData);
								found = true;
								break;
							}
						}
						if (!found) {
							Gdx.app.debug("GameTextManager", "unused style tag \"" + tag + "\"");
						}
					}
					// Moves the index past the tag and both of its brackets.
					strIdx += ("<" + tagsString + ">").length();
				}
				// The segment's text runs to the next '<' or to the end. Two tags in a row
				// therefore yield a segment with an empty string.
				int nextTagIdx = text.indexOf('<', strIdx);
				if (nextTagIdx == -1) {
					nextTagIdx = text.length();
				}
				segment.string = text.substring(strIdx, nextTagIdx);
				strIdx += segment.string.length();
				segments.add(segment);
				prevSegment = segment;
			}
		}
		return (segments);
	}

	public String getRawString(String label) {
		if (label == null) {
			return null;
		}
		return i18NBundle.get(label);
	}

	public String getString(String label) {
		return getString(label, null, null);
	}

	public String getString(String label, TeamData teamData) {
		return getString(label, teamData, null);
	}

	public String getString(String label, DogData dogData) {
		return getString(label, null, dogData);
	}

	public String getString(String label, TeamData teamData, DogData dogData, String... arbitraryStrings) {
		String text = i18NBundle.get(label);
		if (text == null) {
			Gdx.app.debug("GameTextManager", "label \"" + label + "\" not found!");
			// A missing label comes back as the label itself, so the caller still gets something
			// to show.
			text = label;
		} else {
			text = processReplacements(label, text, teamData, dogData, arbitraryStrings);

			// cut out tags for style
			while (text.indexOf('<') != -1) {
				// Removes everything from the first '<' through the first '>' on each pass. For
				// example, "<outline>Go</>" becomes "Go".
				text = text.substring(0, text.indexOf('<')) + text.substring(text.indexOf('>') + 1);
			}
		}

		return text;
	}

	/**
	 * Expands `{...}` tags one at a time, left to right. For example, "{dog.name} runs" with a dog
	 * named Rex becomes "Rex runs".
	 */
	private String processReplacements(String label, String str, TeamData teamData, DogData dogData, String[] arbitraryStrings) {
		while (str.contains("{")) {
			String tag = "";

			// get tag
			int braceCount = 1;
			// Scans from the first '{', counting nested braces so that inner `{...}` stay inside
			// the tag and only the outermost '}' ends it.
			int index = str.indexOf('{') + 1;
			int length = str.length();
			while (index < length && braceCount > 0) {
				char ch = str.charAt(index);
				if (ch == '}') {
					braceCount--;
					if (braceCount > 0) {
						// not closing off the outermost brace
						tag += ch;
					}
				} else {
					tag += ch;
					if (ch == '{') {
						braceCount++;
					}
				}
				index++;
			}
			// On an unclosed brace, expansion stops and the rest of the string is returned as it
			// is.
			if (braceCount > 0) {
				Gdx.app.debug("GameTextManager", "unclosed replacement tag in \"" + str + "\" label: \"" + label + "\"");
				break;
			}

			// process any nested replacement tags
			if (tag.contains("{")) {
				processReplacements(label, tag, teamData, dogData, arbitraryStrings);
			}

			// process replace tag
			String replacement = null;
			boolean found = false;
			// The first matching `ReplaceTag` wins. `arbitraryConditional` sits before `arbitrary`
			// because "^\d.*" would also match its tags.
			for (ReplaceTag replace : replaceTags) {
				if (replace.matches(tag)) {
					found = true;
					replacement = replace.getReplacement(label, tag, teamData, dogData, arbitraryStrings, this);
					break;
				}
			}
			if (!found) {
				Gdx.app.debug("GameTextManager", "unused replace tag \"" + tag + "\" label: \"" + label + "\"");
			}
			String find = "{" + tag + "}";
			// `replace` swaps every identical `{tag}` at once. A null replacement leaves the tag's
			// inner text without its braces, so the loop moves on. If a replacement holds braces,
			// those tags are expanded on later passes with the same data.
			str = str.replace(find, replacement == null ? tag : replacement);
		}

		return (str);
	}

	public static void reload() {
		// The new instance reads the bundle file again, so edits made through `setRawString` to
		// the old map do not carry over.
		DogSledSaga.gameStringsManager = new GameStrings();
	}

	/**
	 * Used by the `ReplaceTag` `teamField`, which passes the tag with "team." and any default
	 * already removed.
	 */
	enum TeamField {
		dog("^dog\\d\\..+") {
			@Override
			public String getReplacement(String tag, TeamData teamData, DogData dogData, String[] arbitraryStrings, GameStrings gameStrings) {
				// Example: "dog2.name" parses id 2, finds that team dog, and resolves "dog.name"
				// against it. The regex allows only a single-digit id.
				int dogId = Integer.parseInt(tag.substring("dog".length(), tag.indexOf('.')));
				for (DogData dogOnTeam : teamData.dogDatas) {
					if (dogOnTeam.id == dogId) {
						tag = ReplaceTag.dogField.getReplacement("", "dog" + tag.substring(tag.indexOf('.')), teamData, dogOnTeam, null, gameStrings);
						return tag;
					}
				}
				Gdx.app.debug("GameTextManager", "dog on team failed! tag: \"" + tag + "\"");
				return tag;
			}
		}, league {
			@Override
			public String getReplacement(String tag, TeamData teamData, DogData dogData, String[] arbitraryStrings, GameStrings gameStrings) {
				// One-based league number: the first constant gives "1".
				return String.valueOf(teamData.currentLeague.ordinal() + 1);
			}
		}, possessivePronoun {
			@Override
			public String getReplacement(String tag, TeamData teamData, DogData dogData, String[] arbitraryStrings, GameStrings gameStrings) {
				return teamData.musherType.getPossessivePronoun();
			}
		}, objectPronoun {
			@Override
			public String getReplacement(String tag, TeamData teamData, DogData dogData, String[] arbitraryStrings, GameStrings gameStrings) {
				return teamData.musherType.getObjectPronoun();
			}
		}, subjectPronoun {
			@Override
			public String getReplacement(String tag, TeamData teamData, DogData dogData, String[] arbitraryStrings, GameStrings gameStrings) {
				return teamData.musherType.getSubjectPronoun();
			}
		};
		private String regex;

		TeamField() {
		}

		TeamField(String regex) {
			this.regex = regex;
		}

		public boolean matches(String string) {
			// With no regex, the constant's own name is the pattern. Because `String.matches` must
			// match the whole string, "league" matches only exactly.
			if (regex == null) {
				regex = toString();
			}
			return string.matches(regex);
		}

		public abstract String getReplacement(String tag, TeamData teamData, DogData dogData, String[] arbitraryStrings, GameStrings gameStrings);
	}

	/**
	 * Used by the `ReplaceTag` `dogField`, which passes the part after "dog." and before any
	 * space.
	 */
	enum DogField {
		name {
			@Override
			public String getReplacement(String tag, DogData dogData, TeamData teamData, String[] arbitraryStrings, GameStrings gameStrings) {
				return dogData.name;
			}
		}, possessivePronoun {
			@Override
			public String getReplacement(String tag, DogData dogData, TeamData teamData, String[] arbitraryStrings, GameStrings gameStrings) {
				return dogData.sex.getPossessivePronoun();
			}
		}, objectPronoun {
			@Override
			public String getReplacement(String tag, DogData dogData, TeamData teamData, String[] arbitraryStrings, GameStrings gameStrings) {
				return dogData.sex.getObjectPronoun();
			}
		}, subjectPronoun {
			@Override
			public String getReplacement(String tag, DogData dogData, TeamData teamData, String[] arbitraryStrings, GameStrings gameStrings) {
				return dogData.sex.getSubjectPronoun();
			}
		}, personality {
			@Override
			public String getReplacement(String tag, DogData dogData, TeamData teamData, String[] arbitraryStrings, GameStrings gameStrings) {
				// `Locale.US` keeps the lowercase form the same whatever the device's locale.
				return dogData.personality.toString().toLowerCase(Locale.US);
			}
		}, specialty {
			@Override
			public String getReplacement(String tag, DogData dogData, TeamData teamData, String[] arbitraryStrings, GameStrings gameStrings) {
				// `Specialty.NONE` yields null, and `processReplacements` then leaves the tag's
				// inner text in place.
				return dogData.specialty == Specialty.NONE ? null : dogData.specialty.getName();
			}
		}, specialtyLevel {
			@Override
			public String getReplacement(String tag, DogData dogData, TeamData teamData, String[] arbitraryStrings, GameStrings gameStrings) {
				return "" + dogData.specialtyLvl;
			}
		}, strugglePosition {
			@Override
			public String getReplacement(String tag, DogData dogData, TeamData teamData, String[] arbitraryStrings, GameStrings gameStrings) {
				return dogData.strugglePos.getName();
			}
		}, favoriteThingSubData {
			@Override
			public String getReplacement(String tag, DogData dogData, TeamData teamData, String[] arbitraryStrings, GameStrings gameStrings) {
				return dogData.favThingSubData;
			}
		}, skillLevel {
			@Override
			public String getReplacement(String tag, DogData dogData, TeamData teamData, String[] arbitraryStrings, GameStrings gameStrings) {
				return String.valueOf(DogDataUtils.getSkillLevel(dogData.skillPoints));
			}
		}, happiness {
			@Override
			public String getReplacement(String tag, DogData dogData, TeamData teamData, String[] arbitraryStrings, GameStrings gameStrings) {
				return HappinessLevel.getHappinessLevel(dogData).getName();
			}
		}, rapport("^rapport\\d$") {
			@Override
			public String getReplacement(String tag, DogData dogData, TeamData teamData, String[] arbitraryStrings, GameStrings gameStrings) {
				// tag like "rapport0" etc.
				int otherDogId = Integer.parseInt(tag.substring("rapport".length()));
				// A dog with no rapport entry for that id reports level 0. The regex limits the id
				// to one digit.
				DogData.Rapport rapport = DogDataUtils.getRapportByID(dogData, otherDogId);
				return ("" + (rapport == null ? 0 : DogDataUtils.getRapportLevel(rapport)));
			}
		};
		private String regex;

		DogField() {
		}

		DogField(String regex) {
			this.regex = regex;
		}

		public boolean matches(String string) {
			if (regex == null) {
				regex = toString();
			}
			return string.matches(regex);
		}

		public abstract String getReplacement(String tag, DogData dogData, TeamData teamData, String[] arbitraryStrings, GameStrings gameStrings);
	}

	/**
	 * Each trimmed name inside `<...>` is matched against these constants in order; the matching
	 * one changes the segment being built.
	 */
	private enum StyleTag {
		outline {
			@Override
			public void processSegment(TextSegment segment, String tag, TeamData teamData, DogData dogData) {
				segment.outline = true;
			}
		}, endOutline("/outline") {
			@Override
			public void processSegment(TextSegment segment, String tag, TeamData teamData, DogData dogData) {
				segment.outline = false;
			}
		}, defaults {
			@Override
			public void processSegment(TextSegment segment, String tag, TeamData teamData, DogData dogData) {
				segment.setToDefaults();
			}
		}, end("/") {
			@Override
			public void processSegment(TextSegment segment, String tag, TeamData teamData, DogData dogData) {
				// "/" resets the segment the same way `<defaults>` does.
				segment.setToDefaults();
			}
		}, colorHex("^color:#.+") {
			@Override
			public void processSegment(TextSegment segment, String tag, TeamData teamData, DogData dogData) {
				// Example: "color:#ff0000" passes "ff0000" to `Color.valueOf`.
				segment.color = Color.valueOf(tag.substring("color:#".length()));
			}
		}, colorName("^color:[^#].+") {
			@Override
			public void processSegment(TextSegment segment, String tag, TeamData teamData, DogData dogData) {
				// The name is looked up first in `CommonColor`, then in libGDX's `Colors`
				// registry; if neither knows it, the color stays as it was.
				String colorname = tag.substring("color:".length()).trim();
				Class<CommonColor> enumClass = CommonColor.class;
				if (EnumUtils.contains(enumClass, colorname)) {
					segment.color = CommonColor.valueOf(colorname).get();
				} else if (Colors.get(colorname) != null) {
					segment.color = Colors.get(colorname);
				}
			}
		}, outlineColorHex("^outlineColor:#.+") {
			@Override
			public void processSegment(TextSegment segment, String tag, TeamData teamData, DogData dogData) {
				segment.outlineColor = Color.valueOf(tag.substring("outlineColor:#".length()));
			}
		}, outlineColorName("^outlineColor:[^#].+") {
			@Override
			public void processSegment(TextSegment segment, String tag, TeamData teamData, DogData dogData) {
				String colorname = tag.substring("outlineColor:".length()).trim();
				Class<CommonColor> enumClass = CommonColor.class;
				if (EnumUtils.contains(enumClass, colorname)) {
					segment.outlineColor = CommonColor.valueOf(colorname).get();
				} else if (Colors.get(colorname) != null) {
					segment.outlineColor = Colors.get(colorname);
				}
			}
		}, dogNameLight {
			@Override
			public void processSegment(TextSegment segment, String tag, TeamData teamData, DogData dogData) {
				if (dogData != null) {
					TextSegmentFactory.getDogNameLightSegment(dogData, segment);
				}
			}
		}, teamDogNameLight("^teamDog\\d+NameLight$") {
			@Override
			public void processSegment(TextSegment segment, String tag, TeamData teamData, DogData dogData) {
				if (teamData != null) {
					// Example: "teamDog12NameLight" gives id 12. Every team dog with that id is
					// applied through `dogNameLight`, and a null team changes nothing.
					int dogId = Integer.parseInt(tag.replace("teamDog", "").replace("NameLight", ""));
					for (DogData dogOnTeam : teamData.dogDatas) {
						if (dogOnTeam.id == dogId) {
							dogNameLight.processSegment(segment, tag, teamData, dogOnTeam);
						}
					}
				}
			}
		}, dogNameDark {
			@Override
			public void processSegment(TextSegment segment, String tag, TeamData teamData, DogData dogData) {
				if (dogData != null) {
					TextSegmentFactory.getDogNameDarkSegment(dogData, segment);
				}
			}
		}, teamDogNameDark("^teamDog\\d+NameDark$") {
			@Override
			public void processSegment(TextSegment segment, String tag, TeamData teamData, DogData dogData) {
				if (teamData != null) {
					int dogId = Integer.parseInt(tag.replace("teamDog", "").replace("NameDark", ""));
					for (DogData dogOnTeam : teamData.dogDatas) {
						if (dogOnTeam.id == dogId) {
							dogNameDark.processSegment(segment, tag, teamData, dogOnTeam);
						}
					}
				}
			}
		};

		private String regex;

		StyleTag() {
		}

		StyleTag(String regex) {
			this.regex = regex;
		}

		public boolean matches(String string) {
			if (regex == null) {
				regex = toString();
			}
			return string.matches(regex);
		}

		public abstract void processSegment(TextSegment segment, String tag, TeamData teamData, DogData dogData);
	}

	/**
	 * Each constant matches the inner text of a `{...}` tag and returns its replacement. A null
	 * return tells `processReplacements` to keep the inner text.
	 */
	private enum ReplaceTag {
		arbitraryConditional("^\\d\\s\".+") {
			@Override
			public String getReplacement(String label, String tag, TeamData teamData, DogData dogData, String[] arbitraryStrings, GameStrings gameStrings) {
				String value;
				// Example: {0 "yes" default:"no"} gives "yes" when argument 0 is present and
				// non-null, otherwise "no". The first quote starts the conditional text.
				int index = Integer.parseInt(tag.substring(0, tag.indexOf(" ")));
				if (arbitraryStrings != null && index < arbitraryStrings.length && arbitraryStrings[index] != null) {
					int openQuotesIndex = tag.indexOf('\"');
					value = tag.substring(openQuotesIndex + 1, tag.indexOf('\"', openQuotesIndex + 1));
				} else {
					value = getDefault(tag);
				}
				return (value);
			}
		}, arbitrary("^\\d.*") {
			@Override
			public String getReplacement(String label, String tag, TeamData teamData, DogData dogData, String[] arbitraryStrings, GameStrings gameStrings) {
				String value;
				// Example: "{1}" with arguments ("a", "b") gives "b". The index ends at the first
				// space, so several digits are allowed.
				int index = Integer.parseInt(tag.substring(0, tag.contains(" ") ? tag.indexOf(' ') : tag.length()));

				if (arbitraryStrings != null && index < arbitraryStrings.length && arbitraryStrings[index] != null) {
					value = arbitraryStrings[index];
				} else {
					// no arbitrary provided. use default
					value = getDefault(tag);
					// An empty or missing default becomes null, so "{1}" with no arguments is left
					// as "1".
					if (value == null || value.length() <= 0) {
						Gdx.app.debug("GameTextManager", "arbitrary index " + index + " not present! tag:" + tag + " label: " + label);
						value = null;
					}
				}
				return (value);
			}
		}, teamField("^team\\..+") {
			@Override
			public String getReplacement(String label, String tag, TeamData teamData, DogData dogData, String[] arbitraryStrings, GameStrings gameStrings) {
				String value = null;

				// With no team, the tag's default is used, or "" if it has none.
				if (teamData != null) {
					// trim the default part off the tag field
					int end = tag.contains(" ") ? tag.indexOf(" ") : tag.length();
					String trunc = tag.substring("team.".length(), end);

					for (TeamField field : teamFields) {
						if (field.matches(trunc)) {
							value = field.getReplacement(trunc, teamData, dogData, arbitraryStrings, gameStrings);
							return value;
						}
					}
					Gdx.app.debug("GameTextManager", "team field not found for \"" + tag + "\"");
				} else {
					value = getDefault(tag);
				}
				return (value);
			}
		}, dogConditional("^dog\\s\".+") {
			@Override
			public String getReplacement(String label, String tag, TeamData teamData, DogData dogData, String[] arbitraryStrings, GameStrings gameStrings) {
				String value;
				if (dogData == null) {
					// no dog provided. use default
					value = getDefault(tag);
				} else {
					// Example: {dog "the dog" default:"someone"} gives "the dog" when a dog is
					// given, otherwise "someone".
					int openQuotesIndex = tag.indexOf('\"');
					value = tag.substring(openQuotesIndex + 1, tag.indexOf('\"', openQuotesIndex + 1));
				}
				return (value);
			}
		}, dogField("^dog\\..+") {
			@Override
			public String getReplacement(String label, String tag, TeamData teamData, DogData dogData, String[] arbitraryStrings, GameStrings gameStrings) {
				String value = null;
				if (dogData != null) {
					int end = tag.contains(" ") ? tag.indexOf(" ") : tag.length();
					String trunc = tag.substring("dog.".length(), end);
					for (DogField field : dogFields) {
						if (field.matches(trunc)) {
							value = field.getReplacement(trunc, dogData, teamData, arbitraryStrings, gameStrings);
							return value;
						}
					}
					Gdx.app.debug("GameTextManager", "dog field not found for \"" + tag + "\"");
				} else {
					value = getDefault(tag);
				}
				return (value);
			}
		}, oldcopy("^copy:.+") {
			@Override
			public String getReplacement(String label, String tag, TeamData teamData, DogData dogData, String[] arbitraryStrings, GameStrings gameStrings) {
				String string;
				String copyKey = tag.substring("copy:".length()).trim();
				// Uses `hasLabel`, then `getString`, so the copied text is fully expanded with no
				// team or dog data and has its style tags stripped.
				if (gameStrings.hasLabel(copyKey)) {
					string = gameStrings.getString(copyKey);
				} else {
					string = null;
					Gdx.app.debug("GameTextManager", "copy \"" + copyKey + "\" failed");
				}
				return (string);
			}
		}, copy("^copy\\s.+") {
			@Override
			public String getReplacement(String label, String tag, TeamData teamData, DogData dogData, String[] arbitraryStrings, GameStrings gameStrings) {
				String string;
				String copyKey = tag.substring("copy ".length()).trim();
				// The raw text keeps its braces and style tags; the outer loop then expands them
				// with the current team, dog and arguments.
				string = gameStrings.getRawString(copyKey);
				if (string == null) {
					Gdx.app.debug("GameTextManager", "copy \"" + copyKey + "\" failed");
				}
				return (string);
			}
		}, capital("^capital\\s\".+") {
			@Override
			public String getReplacement(String label, String tag, TeamData teamData, DogData dogData, String[] arbitraryStrings, GameStrings gameStrings) {
				// Takes the text between the first and last quote, so inner quotes survive. It is
				// expanded with the same data, then passed to `StringUtils.firstCap`.
				String text = tag.substring(tag.indexOf('\"') + 1, tag.lastIndexOf('\"'));
				return (StringUtils.firstCap(gameStrings.processReplacements(label, text, teamData, dogData, arbitraryStrings)));
			}
		};

		private final String regex;

		ReplaceTag(String regex) {
			this.regex = regex;
		}

		public boolean matches(String string) {
			return string.matches(regex);
		}

		public abstract String getReplacement(String label, String tag, TeamData teamData, DogData dogData, String[] arbitraryStrings, GameStrings gameStrings);

		/**
		 * Example: team.league default:"1" gives "1". A tag with no default gives "" and a debug
		 * log.
		 */
		private static String getDefault(String tag) {
			String result;
			Matcher matcher = GameStrings.defaultStringPattern.matcher(tag);
			if (matcher.find()) {
				result = matcher.group(1);
			} else {
				Gdx.app.debug("GameTextManager", "no default replacement for \"" + tag + "\"");
				result = "";
			}
			return (result);
		}
	}

	/**
	 * Holds one label and its contents as public fields.
	 */
	public static class GameTextEntry {
		public String label;
		public String contents;

		public GameTextEntry() {
		}

		public GameTextEntry(String label, String contents) {
			this.label = label;
			this.contents = contents;
		}
	}
}
