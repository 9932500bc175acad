/*
 * Kind of input used most recently, as reported by getLatestInputType.
 */
package com.df.dogsledsaga.controllers;

public enum InputType {

	BUTTON,
	POINTER
}
