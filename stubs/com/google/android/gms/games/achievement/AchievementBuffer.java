// Stand-in for Google Play services (not on Maven Central): a list of loaded achievements.
package com.google.android.gms.games.achievement;

import java.util.List;

public class AchievementBuffer {
	private final List<Achievement> achievements;

	AchievementBuffer (List<Achievement> achievements) {
		this.achievements = achievements;
	}

	public int getCount () {
		return achievements.size();
	}

	public Achievement get (int index) {
		return achievements.get(index);
	}
}
