/*
 * Connects to Google Play Games and Drive through one lazily built GoogleApiClient and mirrors
 * achievement unlock states into a synchronized map. login starts a connection only when not
 * blocked, not already connecting or connected, and with no counted failure. onConnected then
 * loads the expected save and refreshes the map on a background task. Failures with a resolution
 * launch it and resume through onActivityResult, while the others increment loginFailures, which
 * stops further logins. The activity must forward onStart, onStop and onActivityResult so the
 * client is reset, disconnected and retried.
 */
package com.df.dogsledsaga;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;

import com.badlogic.gdx.Gdx;
import com.df.dogsledsaga.gameservice.Achievement;
import com.df.dogsledsaga.gameservice.IGameService;
import com.df.dogsledsaga.gameservice.ISaveService;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.utils.Objects;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

import java.util.EnumMap;

public class GooglePlayGameService implements IGameService, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	static final String TAG = "GooglePlayGameService";
	static final boolean DEBUG = true;
	/**
	 * Request code for the resolution intent; onActivityResult reacts only to this code.
	 */
	static final int RESOLVE_ERROR = 1001;

	/**
	 * Cached enum values that getAchievementByID scans.
	 */
	static Achievement[] achievements = Achievement.values();

	GoogleApiClient client;
	/**
	 * Unlock state per achievement, guarded by synchronizing on the map itself because the
	 * background load writes it while game code reads it.
	 */
	EnumMap<Achievement, Boolean> achievementUnlockedMap = new EnumMap<Achievement, Boolean>(Achievement.class);
	/**
	 * True from connect() until onConnected, a failure, onStop or a resolution result; it keeps
	 * login from calling connect twice.
	 */
	boolean isLoggingIn;
	/**
	 * Any nonzero count makes login do nothing, and nothing here resets it.
	 */
	int loginFailures;
	final Activity activity;
	private final AndroidGDriveSaveService saveService;

	public GooglePlayGameService (Activity activity) {
		this.activity = activity;
		saveService = new AndroidGDriveSaveService(this);
	}

	public void onCreate (MainActivity mainActivity) {
		log("onCreate");
	}

	public void onStart () {
		log("onStart");
		// Drops any previous client so that getClient builds a fresh one on next use.
		if (client != null) {
			if (client.isConnected()) {
				client.disconnect();
			}
			client = null;
		}
		if (shouldAutoLogin()) {
			login();
		}
	}

	@Override
	public String getServiceName () {
		return "Google Play Games Service";
	}

	@Override
	public void update (float delta) {
	}

	@Override
	public boolean isBlocked () {
		return DogSledSaga.isDemo();
	}

	@Override
	public void setBlocked (boolean blocked) {
	}

	@Override
	public boolean isLoggedIn () {
		// Checks the field first so that a status query does not create the client.
		return client != null && getClient().isConnected();
	}

	@Override
	public void login () {
		// Builds the client on first use.
		GoogleApiClient client = getClient();
		if (!isBlocked() && !isLoggingIn && client != null && !client.isConnecting() && !client.isConnected()
			&& loginFailures == 0) {
			log("login");
			client.connect();
			isLoggingIn = true;
		}
	}

	/**
	 * Maps each listed achievement to its Play Games ID; any other value yields an empty string.
	 */
	private String getAchievementID (Achievement achievement) {
		String id;
		switch (achievement) {
		case LEAGUE_2: {
			id = "CgkIqqim_MQPEAIQAg";
			break;
		}
		case LEAGUE_3: {
			id = "CgkIqqim_MQPEAIQAw";
			break;
		}
		case LEAGUE_4: {
			id = "CgkIqqim_MQPEAIQBA";
			break;
		}
		case LEAGUE_5: {
			id = "CgkIqqim_MQPEAIQBQ";
			break;
		}
		case LEAGUE_6: {
			id = "CgkIqqim_MQPEAIQBg";
			break;
		}
		case LEAGUE_7: {
			id = "CgkIqqim_MQPEAIQBw";
			break;
		}
		case HIRE_DOG: {
			id = "CgkIqqim_MQPEAIQCQ";
			break;
		}
		case FIRE_DOG: {
			id = "CgkIqqim_MQPEAIQCg";
			break;
		}
		case EXPAND_KENNEL: {
			id = "CgkIqqim_MQPEAIQCw";
			break;
		}
		case BEAT_RIVAL: {
			id = "CgkIqqim_MQPEAIQDA";
			break;
		}
		case HIRE_RIVAL: {
			id = "CgkIqqim_MQPEAIQDQ";
			break;
		}
		case BREED_PUPPY: {
			id = "CgkIqqim_MQPEAIQDg";
			break;
		}
		default:
			id = "";
		}
		return id;
	}

	/**
	 * Reverse lookup by a linear scan over all enum values; it returns null for an ID that matches
	 * none of them.
	 */
	private Achievement getAchievementByID (String id) {
		for (Achievement achievement : achievements) {
			if (Objects.equals(getAchievementID(achievement), id)) {
				return achievement;
			}
		}
		return null;
	}

	@Override
	public void unlockAchievement (Achievement achievement) {
		// The local map is updated even while offline, so isAchievementUnlocked reports true at
		// once; the server unlock happens only while connected.
		if (isLoggedIn()) {
			Games.Achievements.unlock(getClient(), getAchievementID(achievement));
		}
		synchronized (achievementUnlockedMap) {
			achievementUnlockedMap.put(achievement, true);
		}
	}

	@Override
	public void incrementAchievement (Achievement achievement, int incrementCount) {
	}

	@Override
	public void showAchievements () {
		// When signed out, this call only starts a login, and the achievements screen needs
		// another call after connecting.
		if (!isLoggedIn()) {
			login();
		} else {
			activity.startActivityForResult(Games.Achievements.getAchievementsIntent(getClient()), 101);
		}
	}

	@Override
	public boolean isAchievementUnlocked (Achievement achievement) {
		synchronized (achievementUnlockedMap) {
			// Absent keys count as locked; the containsKey check avoids unboxing a null.
			return achievementUnlockedMap.containsKey(achievement) && achievementUnlockedMap.get(achievement);
		}
	}

	private boolean shouldAutoLogin () {
		return false;
	}

	private void loadAchievementMap () {
		if (isLoggedIn()) {
			// Runs off the UI thread because await() blocks until the load finishes.
			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground (Void... voids) {
					// Passing false asks for cached data rather than forcing a server reload.
					Achievements.LoadAchievementsResult result = Games.Achievements.load(getClient(), false).await();
					if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
						AchievementBuffer playAchievements = result.getAchievements();
						int count = playAchievements.getCount();
						for (int i = 0; i < count; i++) {
							com.google.android.gms.games.achievement.Achievement playAchievement = playAchievements.get(i);
							Achievement achievement = getAchievementByID(playAchievement.getAchievementId());
							// Achievements without a local counterpart are skipped
							if (achievement == null) {
								continue;
							}
							boolean unlocked = playAchievement.getState() == com.google.android.gms.games.achievement.Achievement.STATE_UNLOCKED;
							synchronized (achievementUnlockedMap) {
								achievementUnlockedMap.put(achievement, unlocked);
							}
						}
					}
					// Releases the result whether or not the status was OK.
					result.release();
					return 1;
				}
			}.execute();
		}
	}

	public void onStop () {
		if (getClient() != null) {
			getClient().disconnect();
		}
		// Clears the flag so that the next login after a stop can connect again.
		isLoggingIn = false;
	}

	@Override
	public void onConnected (@Nullable Bundle bundle) {
		log("connected");
		isLoggingIn = false;
		// Loading the save and the achievements waits for a live connection.
		SaveDataManager.get().loadExpectedSave();
		loadAchievementMap();
	}

	@Override
	public void onConnectionSuspended (int i) {
	}

	@Override
	public void onConnectionFailed (@NonNull ConnectionResult connectionResult) {
		log("connection failed");
		log(connectionResult.toString());
		// With a resolution, isLoggingIn stays true until onActivityResult, unless the resolution
		// cannot start. Without one, the counted failure blocks further logins.
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(activity, RESOLVE_ERROR);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
				isLoggingIn = false;
			}
		} else {
			isLoggingIn = false;
			loginFailures++;
		}
	}

	public void onActivityResult (int requestCode, int resultCode, Intent intent) {
		if (requestCode == RESOLVE_ERROR) {
			// Clears the flag whatever the outcome; only a successful resolution retries the
			// login.
			isLoggingIn = false;
			if (resultCode == Activity.RESULT_OK) {
				login();
			}
		}
	}

	@Override
	public void dispose () {
		if (getClient().isConnected()) {
			getClient().disconnect();
		}
		client = null;
	}

	/**
	 * Skips logging when libGDX has not set up Gdx.app yet.
	 */
	static void log (String s) {
		if (Gdx.app != null) {
			Gdx.app.log(TAG, s);
		}
	}

	GoogleApiClient getClient () {
		if (client == null) {
			// The connecting popup appears at the top of the activity's decor view, which is set
			// below.
			Games.GamesOptions gamesOptions = Games.GamesOptions.builder().setShowConnectingPopup(true,
				Gravity.TOP).build();
			// Registers this object for both connection callbacks and requests the Games scope and
			// the Drive app-folder scope.
			client = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
				.addApi(Games.API, gamesOptions).addScope(Games.SCOPE_GAMES).addApi(Drive.API)
				.addScope(Drive.SCOPE_APPFOLDER).setViewForPopups(activity.getWindow().getDecorView()).build();
		}
		return client;
	}

	/**
	 * Returns the save service that the constructor created with this object.
	 */
	public ISaveService getSaveService () {
		return saveService;
	}
}
