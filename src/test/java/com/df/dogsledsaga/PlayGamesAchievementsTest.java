/*
 * Tests how the achievement service links local unlocks with the Play Games client. Unlocks made
 * while logged in must reach the client under their Play ids, and unlocks made while logged out
 * must stay local. Logging in must load achievements already unlocked on another device into the
 * service. The helpers login, team, service and otherDevice come from AndroidStartTestBase.
 */
package com.df.dogsledsaga;

import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.enums.League;
import com.df.dogsledsaga.gameservice.Achievement;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.AchievementBuffer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PlayGamesAchievementsTest extends AndroidStartTestBase {
	/**
	 * Loads the client's achievements, blocking on await, and collects the ids in the
	 * STATE_UNLOCKED state, in buffer order.
	 */
	static List<String> unlockedPlayIds (GoogleApiClient client) {
		AchievementBuffer buffer = Games.Achievements.load(client, false).await().getAchievements();
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < buffer.getCount(); i++) {
			if (buffer.get(i).getState() == com.google.android.gms.games.achievement.Achievement.STATE_UNLOCKED) {
				ids.add(buffer.get(i).getAchievementId());
			}
		}
		return ids;
	}

	@Test public void unlocksWhileLoggedInReachTheClientWithTheirPlayIds () {
		login();
		TeamData teamData = team("kennel", 0);
		teamData.highestLeague = League.THREE;
		// What the kennel screen runs; it reaches the service through the game.
		Achievement.checkAll(teamData);
		assertTrue(service.isAchievementUnlocked(Achievement.LEAGUE_3));
		assertFalse(service.isAchievementUnlocked(Achievement.LEAGUE_4));
		// The client must hold exactly these two unlocked ids, in this order, after a check with
		// highestLeague THREE.
		assertEquals(List.of("CgkIqqim_MQPEAIQAg", "CgkIqqim_MQPEAIQAw"), unlockedPlayIds(service.getClient()));
	}

	@Test public void unlockWhileLoggedOutIsKeptOnlyLocally () {
		service.unlockAchievement(Achievement.FIRE_DOG);
		assertTrue(service.isAchievementUnlocked(Achievement.FIRE_DOG));
		login();
		// Logging in later must not push the earlier local unlock to the client.
		assertEquals(List.of(), unlockedPlayIds(service.getClient()));
	}

	@Test public void connectingLoadsTheUnlockedStatesIntoTheMap () {
		GoogleApiClient otherDevice = otherDevice();
		Games.Achievements.unlock(otherDevice, "CgkIqqim_MQPEAIQCw");
		// The account also holds an id the game has no Achievement for; logging in must still load
		// EXPAND_KENNEL and leave BEAT_RIVAL locked.
		Games.Achievements.unlock(otherDevice, "an achievement this game does not know");
		assertFalse(service.isAchievementUnlocked(Achievement.EXPAND_KENNEL));

		login();
		assertTrue(service.isAchievementUnlocked(Achievement.EXPAND_KENNEL));
		assertFalse(service.isAchievementUnlocked(Achievement.BEAT_RIVAL));
	}
}
