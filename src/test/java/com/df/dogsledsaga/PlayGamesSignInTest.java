/*
 * Tests the Play Games sign-in flow in a Robolectric activity. showAchievements begins a login
 * instead of opening the achievements screen. Once connected, the game loads from Drive the save
 * named by SAVE_ID. A failed connection is handled according to whether its result carries an
 * intent. GoogleApiClient.failNextConnection is a static field that makes the next connection fail
 * with the given result.
 */
package com.df.dogsledsaga;

import android.app.Activity;
import android.content.Intent;

import com.df.dogsledsaga.utils.PrefsUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayGamesSignInTest extends AndroidStartTestBase {
	@Test public void showAchievementsLogsInFirstAndTheConnectionLoadsTheExpectedSave () throws Exception {
		createDriveFile(otherDevice(), "expected", compressed(team("expected", 1234)));
		PrefsUtils.StringPref.SAVE_ID.set("expected");

		game.gameService.showAchievements();
		assertTrue(service.getClient().isConnecting());
		// While not logged in, showAchievements only starts connecting and starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		idle();
		assertTrue(service.isLoggedIn());
		// The save loads after the connection, so frames run until its id appears; money of 1234
		// shows that the Drive copy was the one read.
		updateUntil(() -> game.saveDataManager.getTeamDatasByID().containsKey("expected"));
		assertEquals(1234, game.saveDataManager.getTeamDatasByID().get("expected").money);

		game.gameService.showAchievements();
		// Once logged in, the same call starts the achievements activity with request code 101.
		assertEquals(101, shadowOf(activity).getNextStartedActivityForResult().requestCode);

		// The activity forwards onStop, which disconnects.
		controller.pause().stop();
		assertFalse(service.isLoggedIn());
		controller.restart().resume();
	}

	@Test public void aFailureWithAResolutionStartsItAndResultOkLogsInAgain () {
		Intent signIn = new Intent("sign-in");
		// Error code 4 with an intent: login fails and the service starts that intent for a
		// result, under RESOLVE_ERROR.
		GoogleApiClient.failNextConnection = new ConnectionResult(4, signIn);
		service.login();
		idle();
		assertFalse(service.isLoggedIn());

		ShadowActivity shadowActivity = shadowOf(activity);
		ShadowActivity.IntentForResult started = shadowActivity.getNextStartedActivityForResult();
		assertEquals(GooglePlayGameService.RESOLVE_ERROR, started.requestCode);
		assertEquals("sign-in", started.intent.getAction());

		// A RESULT_OK from that activity makes the service begin connecting again at once.
		shadowActivity.receiveResult(started.intent, Activity.RESULT_OK, null);
		assertTrue(service.getClient().isConnecting());
		idle();
		assertTrue(service.isLoggedIn());
	}

	@Test public void aFailureWithoutAResolutionBlocksLaterLogins () {
		// A failure without an intent starts nothing, and after it login() no longer makes the
		// client start connecting.
		GoogleApiClient.failNextConnection = new ConnectionResult(7, null);
		service.login();
		idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		service.login();
		assertFalse(service.getClient().isConnecting());
		idle();
		assertFalse(service.isLoggedIn());
	}
}
