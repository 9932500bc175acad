// Stand-in for Google Play services (not on Maven Central): one achievement and its state.
package com.google.android.gms.games.achievement;

public class Achievement {
	public static final int STATE_UNLOCKED = 0;

	private final String achievementId;
	private final int state;

	Achievement (String achievementId, int state) {
		this.achievementId = achievementId;
		this.state = state;
	}

	public String getAchievementId () {
		return achievementId;
	}

	public int getState () {
		return state;
	}
}
