// Stand-in for Google Play services (not on Maven Central): achievements unlocked in memory, per app.
package com.google.android.gms.games.achievement;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class Achievements {
	private static final Map<Context, Set<String>> unlockedByApp = new WeakHashMap<Context, Set<String>>();

	private static Set<String> unlocked (GoogleApiClient client) {
		if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
		synchronized (unlockedByApp) {
			Context app = client.getContext().getApplicationContext();
			Set<String> ids = unlockedByApp.get(app);
			if (ids == null) unlockedByApp.put(app, ids = new LinkedHashSet<String>());
			return ids;
		}
	}

	public void unlock (GoogleApiClient client, String id) {
		Set<String> ids = unlocked(client);
		synchronized (unlockedByApp) {
			ids.add(id);
		}
	}

	public Intent getAchievementsIntent (GoogleApiClient client) {
		unlocked(client);
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}

	/**
	 * Lists the achievements this app has unlocked, each in STATE_UNLOCKED.
	 */
	public PendingResult<LoadAchievementsResult> load (GoogleApiClient client, boolean forceReload) {
		// This stub lists only the ids passed to unlock, so an achievement never unlocked is
		// absent rather than reported as locked. The real Play Games service also returns the
		// game's locked achievements with their states.
		Set<String> ids = unlocked(client);
		List<Achievement> achievements = new ArrayList<Achievement>();
		synchronized (unlockedByApp) {
			for (String id : ids) {
				achievements.add(new Achievement(id, Achievement.STATE_UNLOCKED));
			}
		}
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(new AchievementBuffer(achievements)));
	}

	public static class LoadAchievementsResult implements Result, Releasable {
		private final AchievementBuffer achievements;

		LoadAchievementsResult (AchievementBuffer achievements) {
			this.achievements = achievements;
		}

		public AchievementBuffer getAchievements () {
			return achievements;
		}

		@Override
		public Status getStatus () {
			return new Status(GamesStatusCodes.STATUS_OK, null);
		}

		@Override
		public void release () {
		}
	}
}
