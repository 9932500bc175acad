/*
 * Builds an ordered list of info rows for display, each with an optional bold left-column field, a
 * value payload and a layout type. The String overloads wrap left text in Ronda bold and right
 * text in Ronda payloads. Rows are appended in call order, and nothing here removes or reorders
 * them.
 */
package com.df.dogsledsaga.listmenu.data;

import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.display.Text;
import com.df.dogsledsaga.enums.Font;

public class InfoStructure {
	public Array<InfoEntry> entries = new Array<InfoEntry>();

	public InfoStructure() {
	}

	/** For creating a new structure that has no field */
	public InfoStructure(Text.TextPayload infoTextPayload) {
		// This entry keeps the default AUTO type, unlike the String constructor, which sets
		// NO_FIELD_LEFT; the payload is stored as given.
		InfoStructure.InfoEntry entry = new InfoEntry();
		entry.value = infoTextPayload;
		entries.add(entry);
	}

	/** Convenience constructor; adds a single field-less entry in the Ronda font. */
	public InfoStructure(String infoText) {
		addEntry(infoText);
	}

	public void addEntry(String infoText) {
		InfoEntry infoEntry = new InfoEntry();
		infoEntry.value = new Text.TextPayload(new Text.TextConfig(Font.RONDA), new Text.TextSegment(infoText));
		infoEntry.type = InfoEntry.Type.NO_FIELD_LEFT;
		entries.add(infoEntry);
	}

	/**
	 * Two-column row with the AUTO layout type.
	 */
	public void addEntry(String leftColText, String rightColText) {
		this.addEntry(leftColText, rightColText, InfoEntry.Type.AUTO);
	}

	public void addEntry(String leftColText, String rightColText, InfoEntry.Type type) {
		InfoEntry infoEntry = new InfoEntry();
		// A null left text leaves field null and a null right text leaves value null, so a row can
		// lack either column.
		if (leftColText != null) {
			infoEntry.field = new Text.TextPayload(new Text.TextConfig(Font.RONDA_BOLD), new Text.TextSegment(leftColText, true));
		}
		if (rightColText != null) {
			infoEntry.value = new Text.TextPayload(new Text.TextConfig(Font.RONDA), new Text.TextSegment(rightColText));
		}
		infoEntry.type = type;
		entries.add(infoEntry);
	}

	public void addEntry(String leftColText, Text.TextSegment[] rightColTextSegments) {
		this.addEntry(leftColText, rightColTextSegments, InfoEntry.Type.AUTO);
	}

	public void addEntry(String leftColText, Text.TextSegment[] rightColTextSegments, InfoEntry.Type type) {
		InfoEntry infoEntry = new InfoEntry();
		if (leftColText != null) {
			infoEntry.field = new Text.TextPayload(new Text.TextConfig(Font.RONDA_BOLD), new Text.TextSegment(leftColText, true));
		}
		// Unlike the two-String overload, value is always created here, even when the left text is
		// null; the segments array goes to the payload constructor unchanged.
		infoEntry.value = new Text.TextPayload(new Text.TextConfig(Font.RONDA), rightColTextSegments);
		infoEntry.type = type;
		entries.add(infoEntry);
	}

	public static class InfoEntry {
		public Text.TextPayload field;
		public Text.TextPayload value;
		/**
		 * Rows keep AUTO unless a constructor or addEntry sets another type.
		 */
		public InfoEntry.Type type = InfoEntry.Type.AUTO;

		public enum Type {
			AUTO,
			STANDARD,
			INDENTED,
			TWO_LINE_LEFT,
			TWO_LINE_RIGHT,
			NO_FIELD_LEFT,
			NO_FIELD_RIGHT,
			HEADER
		}
	}
}
