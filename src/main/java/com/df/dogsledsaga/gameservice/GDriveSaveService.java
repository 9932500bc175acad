/*
 * Keeps each save both as a local compressed copy at
 * <saveLocation>/gdrive/<uniqueID>/teamData.json and in a remote store reached through the
 * abstract writeRemote, readRemote, deleteRemote, isRemoteAvailable and getRemoteIDsList that
 * subclasses supply. Blocking work runs as AsyncTasks on a single-thread executor. Each task
 * returns a ResultData whose callback runs later inside update on the caller's thread, so request
 * callbacks fire only while update keeps being called. Remote writes are throttled by writeDelay:
 * one goes out at once, and later ones wait in queuedWrites until the interval runs out. Reads
 * keep whichever of the local and remote copies is newer.
 */
package com.df.dogsledsaga.gameservice;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncResult;
import com.badlogic.gdx.utils.async.AsyncTask;
import com.df.dfgdxshared.utils.FileUtils;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.SyncType;
import com.df.dogsledsaga.managers.SaveDataManager;
import com.df.dogsledsaga.utils.StringUtils;

public abstract class GDriveSaveService implements ISaveService {
	protected static final String SNAPSHOT_MIMETYPE = "application/vnd.google-play-games.snapshot";
	protected static final String JSON_MIMETYPE = "application/com.df.dogsledsaga.compressedsave";
	static final String TAG = "GDriveSaveService";
	protected static final boolean DEBUG = false;
	/**
	 * A single worker thread runs tasks strictly in submission order, so a save's local write
	 * finishes before its remote write starts.
	 */
	AsyncExecutor executor = new AsyncExecutor(1);
	/**
	 * Holds submitted tasks until update has seen them finish, run their callbacks and dropped
	 * them.
	 */
	Array<AsyncResult<ResultData>> results = new Array<AsyncResult<ResultData>>();
	/**
	 * Measured in the same units as the delta passed to update.
	 */
	final float WRITE_INTERVAL = 10;
	float writeDelay = 0;
	/**
	 * Keyed by uniqueID, so several throttled saves of one team collapse to the latest compressed
	 * string.
	 */
	ObjectMap<String, String> queuedWrites = new ObjectMap();

	@Override public SyncType getSyncType () {
		return SyncType.GDRIVE;
	}

	@Override public boolean doesSupportsSaveType (SyncType syncType) {
		return syncType == SyncType.GDRIVE || syncType == SyncType.GPGS;
	}

	@Override public boolean isSaveServiceAvailable () {
		return true;
	}

	void submitAsync (AsyncTask<ResultData> task) {
		AsyncResult<ResultData> result = executor.submit(task);
		results.add(result);
	}

	/**
	 * Counts writeDelay down and flushes queued writes once it reaches zero. The countdown is not
	 * restarted here, so the next writeSave after it expires writes remotely at once. Callbacks of
	 * finished tasks then run on this thread, and finished tasks are removed back to front so
	 * removeIndex never shifts entries not yet visited.
	 */
	@Override public void update (float delta) {
		if (writeDelay > 0) {
			writeDelay -= delta;
			if (writeDelay <= 0 && queuedWrites.size > 0) flushQueuedWrites();
		}
		int initResultCount = results.size;
		for (AsyncResult<ResultData> asyncResult : results) {
			if (!asyncResult.isDone()) continue;
			ResultData resultData = asyncResult.get();
			if (resultData.callback != null) resultData.callback.run();
		}
		for (int i = results.size - 1; i >= 0; i--) {
			if (results.get(i).isDone()) results.removeIndex(i);
		}
		if (results.size != initResultCount) {
			if (DEBUG) log("results.size: " + initResultCount + " -> " + results.size);
		}
	}


	/**
	 * syncType is stamped before serialising, so the stored copy records GDRIVE. The callback is
	 * called at once with the same teamData, whether or not the string was viable and before
	 * either write finishes.
	 */
	@Override public void writeSave (final TeamData teamData, final SaveRequestCallback callback) {
		teamData.syncType = SyncType.GDRIVE;
		final String s = SaveDataManager.getCompressedSaveString(FileUtils.getJsonString(teamData));
		if (SaveDataManager.isTeamdataStringViable(s)) {
			final FileHandle dir = getLocalDir(teamData);
			submitAsync(new AsyncTask<ResultData>() {
				@Override public ResultData call () throws Exception {
					ResultData resultData = new ResultData();
					resultData.requestType = RequestType.LOCAL_WRITE;
					resultData.success = true;
					dir.mkdirs();
					dir.child("teamData.json").writeString(s, false, StringUtils.UTF_8);
					return resultData;
				}
			});
			// With the interval of 10, a save at t=0 writes remotely and sets writeDelay to 10.
			// Saves at t=3 and t=7 only update queuedWrites. Once update brings writeDelay to
			// zero, the t=7 string is flushed.
			if (writeDelay <= 0) {
				submitAsync(new AsyncTask<ResultData>() {
					@Override public ResultData call () throws Exception {
						ResultData resultData = new ResultData();
						resultData.requestType = RequestType.WRITE;
						resultData.teamData = teamData;
						resultData.success = writeRemote(teamData.uniqueID, s);
						return resultData;
					}
				});
				writeDelay = WRITE_INTERVAL;
			} else {
				// Overwriting any earlier entry means only the most recent save of each team is
				// sent when the queue flushes.
				queuedWrites.put(teamData.uniqueID, s);
			}
		}
		if (callback != null) callback.processResults(teamData);
	}
	/**
	 * Keys are copied into an array first because entries are removed from the map inside the
	 * loop.
	 */
	private void flushQueuedWrites () {
		Array<String> keys = queuedWrites.keys().toArray();
		for (final String uniqueID : keys) {
			final String s = queuedWrites.remove(uniqueID);
			submitAsync(new AsyncTask<ResultData>() {
				@Override public ResultData call () throws Exception {
					ResultData resultData = new ResultData();
					resultData.requestType = RequestType.WRITE;
					resultData.teamData = null;
					resultData.success = writeRemote(uniqueID, s);
					// Runs later inside update. A failed write is requeued, and the countdown is
					// restarted if it had already expired, so the retry comes after another full
					// interval.
					resultData.callback = new Runnable() {
						@Override public void run () {
							if (!resultData.success) {
								queuedWrites.put(uniqueID, s);
								if (writeDelay <= 0) {
									writeDelay = WRITE_INTERVAL;
								}
							}
						}
					};
					return resultData;
				}
			});
		}
	}

	/**
	 * The local copy is loaded synchronously on the caller's thread before the task is submitted.
	 * Only the remote read runs on the executor, and it is skipped when the remote is unavailable.
	 */
	@Override public void requestSaveByID (final String uniqueID, final SaveRequestCallback callback) {
		final TeamData localTeamData = SaveDataManager.loadTeamDataFromFileHandle(getLocalDir(uniqueID).child("teamData.json"));
		submitAsync(new AsyncTask<ResultData>() {
			@Override public ResultData call () throws Exception {
				ResultData resultData = new ResultData();
				resultData.requestType = RequestType.READ;
				boolean saveServiceAvailable = isRemoteAvailable();
				resultData.teamData = saveServiceAvailable ? readRemote(uniqueID) : null;
				resultData.success = resultData.teamData != null;
				resultData.callback = new Runnable() {
					@Override public void run () {
						TeamData remoteTeamData = resultData.teamData;
						if (resultData.success && remoteTeamData == null && localTeamData != null) {

						}
						// The callback receives null when neither a local nor a remote copy
						// exists.
						TeamData teamData = chooseNewerSave(localTeamData, remoteTeamData);
						if (DEBUG) log("requestSaveByID.processResults, local: " + localTeamData + ", remote: " + remoteTeamData);
						if (teamData != null) teamData.syncType = SyncType.GDRIVE;
						if (callback != null) callback.processResults(teamData);
					}
				};
				return resultData;
			}
		});
	}

	/**
	 * IDs come from every directory under the local gdrive folder, plus, in the callback, any
	 * remote IDs not already present; contains with false compares by equals. Each ID is therefore
	 * requested once, and requestSaveByID invokes the callback once per ID.
	 */
	@Override public void requestAllSaves (final SaveRequestCallback callback) {
		final Array<String> uniqueIDs = new Array<String>();
		FileHandle[] localSaveDirs = getSavesDir().list();
		for (FileHandle localSaveDir : localSaveDirs) {
			if (localSaveDir.isDirectory()) {
				uniqueIDs.add(localSaveDir.name());
			}
		}
		if (DEBUG) log("requestAllSaves; local saves: " + uniqueIDs.toString());
		submitAsync(new AsyncTask<ResultData>() {
			@Override public ResultData call () throws Exception {
				ResultData listData = new ResultData();
				listData.requestType = RequestType.LIST;
				listData.success = isRemoteAvailable();
				listData.listIDs = getRemoteIDsList();
				listData.callback = new Runnable() {
					@Override public void run () {
						if (listData.listIDs != null) {
							if (DEBUG) log("requestAllSaves.processResults; remote saves: " + listData.listIDs.toString());
							for (String remoteID : listData.listIDs) {
								if (!uniqueIDs.contains(remoteID, false)) uniqueIDs.add(remoteID);
							}
						}
						for (String uniqueID : uniqueIDs) {
							requestSaveByID(uniqueID, callback);
						}
					}
				};
				return listData;
			}
		});
	}

	/**
	 * The local directory is deleted synchronously before the remote delete is queued. The
	 * callback always gets null after the remote attempt, whether or not that attempt succeeded.
	 */
	@Override public void deleteSaveByID (final String uniqueID, final SaveRequestCallback callback) {
		getLocalDir(uniqueID).deleteDirectory();
		submitAsync(new AsyncTask<ResultData>() {
			@Override public ResultData call () throws Exception {
				ResultData deleteData = new ResultData();
				deleteData.requestType = RequestType.DELETE;
				deleteData.success = deleteRemote(uniqueID);
				deleteData.teamData = null;
				deleteData.callback = new Runnable() {
					@Override public void run () {
						if (callback != null) callback.processResults(null);
					}
				};
				return deleteData;
			}
		});
	}

	/**
	 * Queued writes are handed to the executor before it is disposed, so throttled saves are still
	 * sent.
	 */
	@Override public void dispose () {
		log("dispose");
		flushQueuedWrites();
		executor.dispose();
	}
	protected void log (String s) {
		if (DEBUG) System.out.println(getTag() + ": " + s);
	}

	protected String getTag () {
		return TAG;
	}

	/**
	 * Returns whichever copy exists. When both exist, local wins only with a strictly larger
	 * lastSaveMillis, so equal stamps such as 5000 and 5000 return the remote copy.
	 */
	private TeamData chooseNewerSave (TeamData localData, TeamData remoteData) {
		if (localData == null && remoteData == null) return null;
		if (localData == null) return remoteData;
		if (remoteData == null) return localData;
		if (localData.lastSaveMillis > remoteData.lastSaveMillis) return localData;
		return remoteData;
	}

	protected static FileHandle getSavesDir () {
		return DogSledSaga.instance.getSaveLocation().child("gdrive");
	}

	static protected FileHandle getLocalDir (TeamData teamData) {
		return getLocalDir(teamData.uniqueID);
	}

	static protected FileHandle getLocalDir (String uniqueID) {
		return getSavesDir().child(uniqueID);
	}
	protected abstract boolean writeRemote (String uniqueID, String compressedSaveString);
	protected abstract TeamData readRemote (String uniqueID);
	protected abstract boolean deleteRemote (String uniqueID);
	protected abstract boolean isRemoteAvailable ();
	protected abstract Array<String> getRemoteIDsList ();
	enum RequestType {
		WRITE, READ, DELETE, LOCAL_WRITE, LIST
	}
	/**
	 * Carries a task's outcome from the worker thread to update, where callback is run. listIDs is
	 * filled only by LIST requests.
	 */
	private class ResultData {
		Runnable callback;
		RequestType requestType;
		TeamData teamData;
		Array<String> listIDs;
		boolean success;
	}

}
