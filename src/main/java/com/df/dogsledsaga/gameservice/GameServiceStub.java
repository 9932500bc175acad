package com.df.dogsledsaga.gameservice;

/**
 * Game service that reports being logged in but never reports an achievement as unlocked and
 * ignores unlock requests, so Achievement.checkAll runs its full loop yet nothing is recorded.
 */
public class GameServiceStub implements IGameService {

	@Override public boolean isLoggedIn () {
		return true;
	}

	@Override public String getServiceName () {
		return "Stub Game Service";
	}

	@Override public void update (float delta) {}

	@Override public void login () {}

	@Override public boolean isBlocked () {
		return false;
	}

	@Override public void setBlocked (boolean b) {}

	@Override public void unlockAchievement (Achievement achievement) {}

	@Override public void incrementAchievement (Achievement achievement, int amount) {}

	@Override public void showAchievements () {}

	@Override public boolean isAchievementUnlocked (Achievement achievement) {
		return false;
	}

	@Override public void dispose () {}
}
