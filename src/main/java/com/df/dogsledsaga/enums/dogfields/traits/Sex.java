/*
 * Holds each sex's pronouns in possessive, subject and object form. Female uses "her" for both the
 * possessive and the object, and Either uses the they forms.
 */
package com.df.dogsledsaga.enums.dogfields.traits;

public enum Sex {
	Male("his", "he", "him"),
	Female("her", "she", "her"),
	Either("their", "they", "them");

	private final String possessivePronoun, subjectPronoun, objectPronoun;

	Sex(String possessivePronoun, String subjectPronoun, String objectPronoun) {
		this.possessivePronoun = possessivePronoun;
		this.subjectPronoun = subjectPronoun;
		this.objectPronoun = objectPronoun;
	}

	public String getPossessivePronoun() {
		return possessivePronoun;
	}

	public String getSubjectPronoun() {
		return subjectPronoun;
	}

	public String getObjectPronoun() {
		return objectPronoun;
	}
}
