/*
 * Stores and loads compressed team saves in the Google Drive app folder, using the GoogleApiClient
 * held by the game service and blocking on every Drive and Play Games request through await. A
 * save ID is the Drive file's title. Writes create a new file when findFileByName finds none and
 * otherwise overwrite the first match. Reads prefer the Drive file and fall back to a Play Games
 * snapshot of the same name, moving it into Drive. Listing merges Drive titles with snapshot
 * titles, and deletion removes every Drive file with a matching title. Each remote operation gives
 * an empty or failure result while the game service is not logged in.
 */
package com.df.dogsledsaga;

import com.badlogic.gdx.utils.Array;
import com.df.dfgdxshared.utils.FileUtils;
import com.df.dfgdxshared.utils.StringUtils;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.SyncType;
import com.df.dogsledsaga.gameservice.GDriveSaveService;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.TimeUnit;

public class AndroidGDriveSaveService extends GDriveSaveService {
	/**
	 * Supplies both the login state and the API client. Every remote method asks it for the client
	 * afresh instead of caching one.
	 */
	private final GooglePlayGameService gameService;

	public AndroidGDriveSaveService(GooglePlayGameService gameService) {
		this.gameService = gameService;
	}

	@Override
	public String serviceName() {
		return "GDrive";
	}

	@Override
	public void loginSaveService() {
		// Only starts a login. Remote calls keep reporting unavailable until the game service
		// reports it is logged in.
		if (!gameService.isLoggedIn()) gameService.login();
	}

	@Override protected boolean isRemoteAvailable() {
		return gameService.isLoggedIn();
	}

	/**
	 * Searches only the app folder's children for an exact title match and returns the first hit,
	 * or null when nothing matches or the query fails. When several files share a title, the
	 * others are ignored.
	 */
	private DriveFile findFileByName (String uniqueID, GoogleApiClient gameServicesClient) {
		Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, uniqueID)).build();

		// Query the save files in the app folder.
		PendingResult<DriveApi.MetadataBufferResult> pendingResult = Drive.DriveApi.getAppFolder(gameServicesClient)
				  .queryChildren(gameServicesClient, query);

		// Blocks the calling thread for up to 8 seconds.
		DriveApi.MetadataBufferResult metadataBufferResult = pendingResult.await(8, TimeUnit.SECONDS);

		if (metadataBufferResult.getStatus().isSuccess()) {

			MetadataBuffer metadataBuffer = metadataBufferResult.getMetadataBuffer();
			if (metadataBuffer.getCount() > 0) {
				// The DriveFile is taken out before the buffer is released. The buffer is released
				// on both the found and not-found paths.
				DriveFile foundFile = metadataBuffer.get(0).getDriveId().asDriveFile();
				metadataBuffer.release();
				log("findFileByName success for " + uniqueID);
				return foundFile;
			}
			metadataBuffer.release();
		}
		return null;
	}

	/**
	 * Returns true only after a new file is created or an existing one is committed. Any failed
	 * step, or an IOException while writing, leaves the result false.
	 */
	@Override protected boolean writeRemote(String uniqueID, String data) {
		boolean success = false;
		if (!isRemoteAvailable()) {
			return false;
		}
		GoogleApiClient gameServicesClient = gameService.getClient();

		DriveFile foundFile = findFileByName(uniqueID, gameServicesClient);

		log("starting file save request " + uniqueID);
		try {

			// Chosen once and reused after writing, to decide between createFile and commit.
			boolean newFileContents = foundFile == null;

			PendingResult<DriveApi.DriveContentsResult> pendingResult = null;

			if (newFileContents) {
				// create new contents resource
				pendingResult = Drive.DriveApi.newDriveContents(gameServicesClient);
			} else {
				// open existing file
				pendingResult = foundFile.open(gameServicesClient, DriveFile.MODE_WRITE_ONLY, null);
			}

			DriveApi.DriveContentsResult result = pendingResult.await(8, TimeUnit.SECONDS);

			if (!result.getStatus().isSuccess()) {
				log("error creating driveContents for new file");
				return false;
			} else {
				DriveContents driveContents = result.getDriveContents();
				OutputStream outputStream = driveContents.getOutputStream();
				// No charset is given, so the text is encoded with the platform default.
				Writer writer = new OutputStreamWriter(outputStream);
				writer.write(data);
				// Closing flushes the writer, so the contents hold the full data before they are
				// created or committed.
				writer.close();

				if (newFileContents) {
					log("creating file " + uniqueID);
					// The title is what findFileByName and deleteRemote match on. The MIME type is
					// what getRemoteIDsList filters on, so a file without this type is not listed.
					MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
							  .setTitle(uniqueID)
							  .setMimeType("application/com.df.dogsledsaga.compressedsave")
							  .build();

					// create file
					PendingResult<DriveFolder.DriveFileResult> fileResultPendingResult =
							  Drive.DriveApi.getAppFolder(gameServicesClient).createFile(gameServicesClient, changeSet, driveContents);

					DriveFolder.DriveFileResult driveFileResult = fileResultPendingResult.await(8, TimeUnit.SECONDS);

					if (!driveFileResult.getStatus().isSuccess()) {
						log("file create failed - status " + driveFileResult.getStatus().getStatusCode() + " message - " + driveFileResult.getStatus().getStatusMessage());
						return false;
					} else {
						DriveFile driveFile = driveFileResult.getDriveFile();
						// The Drive ID is only logged and is not stored.
						String resultingFileID = driveFile.getDriveId().encodeToString();
						log("file created id " + uniqueID + " - drive id " + resultingFileID);
						success = true;
					}
				} else {
					// A null change set leaves the existing title and MIME type as they are.
					PendingResult<Status> commitResult = driveContents.commit(gameServicesClient, null);
					Status commitStatus = commitResult.await(8, TimeUnit.SECONDS);
					if (!commitStatus.isSuccess()) {
						log("file update failed - status " + commitStatus.getStatusCode() + " message - " + commitStatus.getStatusMessage());
						return false;
					} else {
						log("file updated id " + uniqueID);
						success = true;
					}
				}
			}

		}catch (IOException e) {
			// The exception is only printed, and success stays false.
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Tries the Drive file first, then falls back to a snapshot of the same name. A snapshot that
	 * loads is rewritten as a Drive file and deleted once that write succeeds. Returns null when
	 * neither source yields data.
	 */
	@Override protected TeamData readRemote(String uniqueID) {
		if (!isRemoteAvailable()) return null;
		GoogleApiClient gameServicesClient = gameService.getClient();

		TeamData foundTeamData = null;
		log("reading remote gdrive " + uniqueID);
		DriveFile driveFile = findFileByName(uniqueID, gameServicesClient);
		if (driveFile != null) {
			// Opened read-only, so the contents are discarded after reading rather than committed.
			PendingResult<DriveApi.DriveContentsResult> pendingResult = driveFile.open(gameServicesClient, DriveFile.MODE_READ_ONLY, null);

			DriveApi.DriveContentsResult result = pendingResult.await(8, TimeUnit.SECONDS);

			if (!result.getStatus().isSuccess()) {
				log("readRemote contents result failed - status " + result.getStatus().getStatusCode() + " message - " + result.getStatus().getStatusMessage());
				return null;
			} else {
				DriveContents driveContents = result.getDriveContents();
				if (driveContents != null) {
					InputStream inputStream = driveContents.getInputStream();
					if (inputStream != null) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
						StringBuilder contents = new StringBuilder();
						String line;
						try {
							while ((line = reader.readLine()) != null) {
								// readLine strips line endings, so contents spread over several
								// lines are joined without them.
								contents.append(line);
							}
							String rawData = contents.toString();
							foundTeamData = SaveDataManager.get().getTeamDataFromCompressedString(rawData);
							// A null parse result throws here. Like a parse error, it is caught
							// below, and control then falls through to the snapshot search instead
							// of returning.
							foundTeamData.syncType = SyncType.GDRIVE;
							driveContents.discard(gameServicesClient);
							return foundTeamData;
						} catch (IOException | RuntimeException e) {
							e.printStackTrace();
						}
					}
					// Reached when there is no input stream or reading fails. A failed open status
					// returns null above without trying the snapshot.
					driveContents.discard(gameServicesClient);
				}
			}

		}

		log("searching for snapshot for " + uniqueID);
		// do a snapshots find
		PendingResult<Snapshots.OpenSnapshotResult> openSnapshotResultPendingResult = Games.Snapshots.open(gameServicesClient, uniqueID, false);
		Snapshots.OpenSnapshotResult result = openSnapshotResultPendingResult.await();

		Status status = result.getStatus();
		// Only STATUS_OK counts. Every other status code is logged and leaves foundTeamData as it
		// was.
		boolean foundSnapshot = status.getStatusCode() == GamesStatusCodes.STATUS_OK;
		if (foundSnapshot) {
			Snapshot snapshot = result.getSnapshot();
			SnapshotMetadata snapshotMD = snapshot.getMetadata();
			log("attempting to load snapshot " + snapshotMD.getUniqueName());
			try {
				byte[] data = snapshot.getSnapshotContents().readFully();
				String compressedString = new String(data, StringUtils.UTF_8);
				// Snapshot bytes are decoded as UTF-8, decompressed and then deserialized from
				// JSON. This differs from the Drive path, which goes through
				// getTeamDataFromCompressedString.
				foundTeamData = FileUtils.deserializeJsonString(TeamData.class, SaveDataManager.getDecompressedSaveString(compressedString));
				foundTeamData.syncType = SyncType.GDRIVE;
				log(snapshotMD.getUniqueName() + " loaded as snapshot, deleting and re-uploading as drive file");
				// The Drive file is written from the same compressed string, and the snapshot is
				// deleted only once that write succeeds. The returned data comes from the snapshot
				// either way.
				if (writeRemote(uniqueID, compressedString)) {
					Snapshots.DeleteSnapshotResult deleteResult = Games.Snapshots.delete(gameServicesClient, snapshotMD).await();
					log("delete result for " + uniqueID + " success: " + deleteResult.getStatus().isSuccess());
				}
				Games.Snapshots.discardAndClose(gameServicesClient, snapshot);
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
				// If the exception comes after parsing, for example during the migration,
				// foundTeamData is already set and the snapshot's data is still returned.
				Games.Snapshots.discardAndClose(gameServicesClient, snapshot);
			}
		} else {
			log("snapshot load status code " + status.getStatusCode() + " message : " + status.getStatusMessage());
		}


		return foundTeamData;
	}

	/**
	 * Collects Drive titles and then snapshot titles without duplicates. It returns an empty array
	 * when offline, and returns only what it has so far if the Drive query fails, skipping
	 * snapshots.
	 */
	@Override protected Array<String> getRemoteIDsList() {
		Array<String> uniqueIDsFound = new Array<>();

		if (!isRemoteAvailable()) {
			return uniqueIDsFound;
		}
		GoogleApiClient gameServicesClient = gameService.getClient();

		// Asks Drive to sync before querying, so the listing can include files written from other
		// devices. The sync result is not checked.
		Drive.DriveApi.requestSync(gameServicesClient).await();

		Query query = new Query.Builder()
				  .addFilter(Filters.eq(SearchableField.MIME_TYPE, "application/com.df.dogsledsaga.compressedsave")).build();
		PendingResult<DriveApi.MetadataBufferResult> mdPendingResult = Drive.DriveApi.getAppFolder(gameServicesClient).queryChildren(gameServicesClient, query);

		DriveApi.MetadataBufferResult getMetadataResult = mdPendingResult.await(8, TimeUnit.SECONDS);

		if (!getMetadataResult.getStatus().isSuccess()) {
			log("getRemoteIDsList failed - status " + getMetadataResult.getStatus().getStatusCode() + " message - " + getMetadataResult.getStatus().getStatusMessage());
			return uniqueIDsFound;
		} else {

			MetadataBuffer results = getMetadataResult.getMetadataBuffer();

			int numSaves = results.getCount();
			log("GDrive requestAllSaves found " + numSaves + " files");

			for (int i = 0; i < numSaves; i++) {
				Metadata metadata = results.get(i);
				String uniqueID = metadata.getTitle();
				log("drive file id for " + uniqueID + " : " + metadata.getDriveId().encodeToString());
				// The false argument compares with equals, so titles repeated across files or
				// sources appear once. For example, Drive titles "a","a" and snapshot titles
				// "a","b" give ["a","b"].
				if (!uniqueIDsFound.contains(uniqueID, false))
					uniqueIDsFound.add(uniqueID);
			}
			getMetadataResult.release();
			// Released only after the loop, because each Metadata is read from this buffer.
			results.release();
		}
		// Passing true forces a fresh load of snapshot metadata rather than a cached one.
		PendingResult<Snapshots.LoadSnapshotsResult> snapshotResult = Games.Snapshots.load(gameServicesClient, true);
		Snapshots.LoadSnapshotsResult metadataResult = snapshotResult.await();
		if (metadataResult.getStatus().isSuccess()) {
			SnapshotMetadataBuffer snapshots = metadataResult.getSnapshots();
			int numSaves = snapshots.getCount();
			log("found " + numSaves + " snapshots");
			for (int i = 0; i < numSaves; i++) {
				SnapshotMetadata snapshot = snapshots.get(i);
				String title = snapshot.getTitle();
				log("snapshot " + title);
				if (!uniqueIDsFound.contains(title, false))
					uniqueIDsFound.add(title);
			}
			snapshots.release();
		}
		log("snapshot getRemoteIDsList result - " +  metadataResult.getStatus().getStatusCode());

		return uniqueIDsFound;
	}

	/**
	 * Deletes Drive files only. Snapshots with the same name are left in place.
	 */
	@Override protected boolean deleteRemote(String uniqueID) {
		if (!isRemoteAvailable()) {
			return false;
		}
		boolean doAllSucceed = true;
		GoogleApiClient gameServicesClient = gameService.getClient();

		Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, uniqueID)).build();

		// This queries every file the app can see, not only the app folder's children as in
		// findFileByName.
		PendingResult<DriveApi.MetadataBufferResult> mdPending = Drive.DriveApi.query(gameServicesClient, query);

		DriveApi.MetadataBufferResult metadataBufferResult = mdPending.await(8, TimeUnit.SECONDS);

		if (!metadataBufferResult.getStatus().isSuccess()) {
			log("deleteRemote query failed - status " + metadataBufferResult.getStatus().getStatusCode() + " message - " + metadataBufferResult.getStatus().getStatusMessage());
			return false;
		} else {

			MetadataBuffer results = metadataBufferResult.getMetadataBuffer();

			// With zero matches the loop does not run and the method returns true.
			int numSaves = results.getCount();
			log("GDrive request save " + uniqueID + " found " + numSaves + " saves");
			for (int i = 0; i < numSaves; i++) {
				Metadata metadata = results.get(i);
				DriveFile driveFile = metadata.getDriveId().asDriveFile();
				PendingResult<Status> resultStatusPendingResult = driveFile.delete(gameServicesClient);
				Status deleteStatus = resultStatusPendingResult.await(8, TimeUnit.SECONDS);

				// Each matching file still gets its own delete request. Any single failure makes
				// the final result false.
				doAllSucceed = doAllSucceed && deleteStatus.isSuccess();
			}

			metadataBufferResult.release();
			results.release();
		}
		return doAllSucceed;
	}
}
