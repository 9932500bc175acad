/*
 * Tests the Drive save service on the Android test base. A team is written, read back from Drive
 * after the local copy is removed, then deleted. A save held only as an older Games snapshot is
 * read and moved to a Drive file. A demo team stops login. Asynchronous calls report through a
 * callback that sets fields, and the test polls them with updateUntil.
 */
package com.df.dogsledsaga;

import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.SyncType;
import com.df.dogsledsaga.gameservice.ISaveService;
import com.df.dogsledsaga.utils.PrefsUtils;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DriveCloudSaveTest extends AndroidStartTestBase {
	/**
	 * Set by the service callbacks and read by the polling lambdas; answered is reset before each
	 * call so a true from an earlier call cannot end the wait.
	 */
	TeamData requested;
	boolean answered;

	TeamData request (String uniqueID) throws InterruptedException {
		answered = false;
		driveSaveService.requestSaveByID(uniqueID, new ISaveService.SaveRequestCallback() {
			@Override public void processResults (TeamData teamData) {
				requested = teamData;
				answered = true;
			}
		});
		updateUntil(() -> answered);
		return requested;
	}

	@Test public void aTeamIsWrittenReadBackAndDeletedInTheAppFolder () throws Exception {
		login();
		TeamData team = team("drive1", 321);
		driveSaveService.writeSave(team, null);
		// The write finishes later, so the test waits for the file before comparing its text with
		// the compressed team.
		updateUntil(() -> driveFileTextOrNull("drive1") != null);
		assertEquals(compressed(team), driveFileTextOrNull("drive1"));

		// Only the Drive copy is left to read.
		game.getSaveLocation().child("gdrive").child("drive1").deleteDirectory();
		TeamData read = request("drive1");
		assertEquals("drive1", read.uniqueID);
		assertEquals("Save drive1", read.saveName);
		assertEquals(321, read.money);
		assertEquals(SyncType.GDRIVE, read.syncType);

		// Reset before the delete, since request already left it true.
		answered = false;
		driveSaveService.deleteSaveByID("drive1", new ISaveService.SaveRequestCallback() {
			@Override public void processResults (TeamData teamData) {
				answered = true;
			}
		});
		updateUntil(() -> answered);
		assertNull(driveFileTextOrNull("drive1"));
	}

	@Test public void anOlderSnapshotIsReadAndMovedToADriveFile () throws Exception {
		login();
		String compressed = compressed(team("snap1", 77));
		Games.Snapshots.open(service.getClient(), "snap1", true).await().getSnapshot().getSnapshotContents()
			.writeBytes(compressed.getBytes(StandardCharsets.UTF_8));

		assertEquals(77, request("snap1").money);
		// After the read, opening the snapshot without create reports not found, and its same
		// compressed text now sits in a Drive file.
		assertEquals(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND,
			Games.Snapshots.open(service.getClient(), "snap1", false).await().getStatus().getStatusCode());
		assertEquals(compressed, driveFileTextOrNull("snap1"));
	}

	@Test public void aDemoTeamIsBlockedFromLoggingIn () {
		game.saveDataManager.getTeamDatasByID().put("demo1", new TeamData(TeamData.Type.DEMO));
		PrefsUtils.StringPref.SAVE_ID.set("demo1");

		driveSaveService.loginSaveService();
		// With a demo team as the current save, login returns without the client connecting, and
		// after idling it is still logged out.
		assertFalse(service.getClient().isConnecting());
		idle();
		assertFalse(service.isLoggedIn());
		assertTrue(DogSledSaga.isDemo());
	}

	String driveFileTextOrNull (String title) {
		try {
			return driveFileText(service.getClient(), title);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}
}
