/*
 * Team sizes where the dog count is ordinal plus 3, so THREE gives 3 and the constants must stay
 * in ascending order.
 */
package com.df.dogsledsaga.enums.racetrackfields;

public enum TeamSize {
	THREE (),
	FOUR (),
	FIVE ();
	
	private TeamSize() {}
	
	public int getTeamSize() { return ordinal()+3; }
}
