package com.df.dogsledsaga;

import android.os.Looper;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.df.dfgdxshared.utils.FileUtils;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.gameservice.ISaveService;
import com.df.dogsledsaga.managers.GameStrings;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.screens.abstracts.RenderableScreen;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the real MainActivity, then sets up the game's managers as DogSledSaga.create() and its
 * first frame do (create() itself needs a GL surface, which Robolectric never gives).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AndroidStartTestBase {
	static final String SAVE_MIME_TYPE = "application/com.df.dogsledsaga.compressedsave";

	ActivityController<MainActivity> controller;
	MainActivity activity;
	DogSledSaga game;
	GooglePlayGameService service;
	ISaveService driveSaveService;

	@Before public void startActivity () {
		// AsyncTasks (the achievement load on connect) run at once on the thread that starts them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		game = activity.game;
		if (DogSledSaga.gameStringsManager == null) {
			// Android reads internal files from the APK's assets, and Robolectric has none, so the
			// strings are read from the class path the way the desktop backend does.
			Files androidFiles = Gdx.files;
			Gdx.files = new HeadlessFiles();
			DogSledSaga.gameStringsManager = new GameStrings();
			Gdx.files = androidFiles;
		}
		game.saveDataManager = new SaveDataManager();
		game.gameService = game.createGameService();
		game.saveServices = game.createSaveServices();
		service = activity.playGameService;
		driveSaveService = service.getSaveService();
	}

	@After public void stopActivity () {
		GoogleApiClient.failNextConnection = null;
		driveSaveService.dispose();
		controller.pause().stop().destroy();
	}

	/**
	 * Runs what the client posted to the main thread, such as its connection callbacks.
	 */
	static void idle () {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void login () {
		service.login();
		idle();
		assertTrue(service.isLoggedIn());
	}

	/**
	 * Runs frames of the save services' update, as DogSledSaga.render does, until done holds; their
	 * work runs on an executor thread.
	 */
	void updateUntil (BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) fail("timed out");
			for (ISaveService saveService : game.saveServices) {
				saveService.update(RenderableScreen.TIMESTEP);
			}
			idle();
			Thread.sleep(5);
		}
	}

	/**
	 * A second client of the same app, as another device signed in to the same account.
	 */
	GoogleApiClient otherDevice () {
		GoogleApiClient client = new GoogleApiClient.Builder(activity).build();
		client.connect();
		idle();
		return client;
	}

	static TeamData team (String uniqueID, int money) {
		TeamData teamData = new TeamData();
		teamData.uniqueID = uniqueID;
		teamData.saveName = "Save " + uniqueID;
		teamData.money = money;
		return teamData;
	}

	static String compressed (TeamData teamData) {
		return SaveDataManager.getCompressedSaveString(FileUtils.getJsonString(teamData));
	}

	static void createDriveFile (GoogleApiClient client, String title, String text) throws IOException {
		DriveContents contents = Drive.DriveApi.newDriveContents(client).await().getDriveContents();
		contents.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
		MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(title).setMimeType(SAVE_MIME_TYPE).build();
		Drive.DriveApi.getAppFolder(client).createFile(client, changeSet, contents).await();
	}

	/**
	 * The text of the app-folder file with this title, or null when there is none.
	 */
	static String driveFileText (GoogleApiClient client, String title) throws IOException {
		Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, title)).build();
		MetadataBuffer found = Drive.DriveApi.getAppFolder(client).queryChildren(client, query).await().getMetadataBuffer();
		if (found.getCount() == 0) return null;
		Metadata metadata = found.get(0);
		if (!SAVE_MIME_TYPE.equals(metadata.getMimeType())) fail("MIME type " + metadata.getMimeType());
		DriveFile file = metadata.getDriveId().asDriveFile();
		DriveApi.DriveContentsResult result = file.open(client, DriveFile.MODE_READ_ONLY, null).await();
		try (InputStream in = result.getDriveContents().getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
