// Stand-in for Google Play services (not on Maven Central): the Play Games entry points.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {
	public static final Api<GamesOptions> API = new Api<GamesOptions>("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
	public static final Achievements Achievements = new Achievements();
	public static final Snapshots Snapshots = new Snapshots();

	public static final class GamesOptions {
		public static Builder builder () {
			return new Builder();
		}

		public static final class Builder {
			/**
			 * This stub ignores both arguments, unlike the real builder, which records whether and
			 * where the connecting popup shows.
			 */
			public Builder setShowConnectingPopup (boolean showConnectingPopup, int gravity) {
				return this;
			}

			public GamesOptions build () {
				return new GamesOptions();
			}
		}
	}
}
