/*
 * Contract for the game service that Achievement uses to check login state and to query and record
 * achievement unlocks, plus per-tick updates and disposal.
 */
package com.df.dogsledsaga.gameservice;

public interface IGameService {
	public boolean isLoggedIn ();
	public String getServiceName ();
	public void update (float delta);
	public void login ();
	public boolean isBlocked ();
	public void setBlocked (boolean b);
	public void unlockAchievement (Achievement achievement);
	public void incrementAchievement (Achievement achievement, int amount);
	public void showAchievements ();
	public boolean isAchievementUnlocked (Achievement achievement);
	public void dispose ();
}
