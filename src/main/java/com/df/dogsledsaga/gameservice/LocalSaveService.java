/*
 * Stores saves as uncompressed JSON at <saveLocation>/saves/<uniqueID>/teamData.json. Writes run
 * in the background through Game.instance.async, while reads and deletes run on the caller's
 * thread. Every callback here runs before its method returns, so update has nothing to do.
 */
package com.df.dogsledsaga.gameservice;

import com.badlogic.gdx.files.FileHandle;
import com.df.dfgdxshared.Game;
import com.df.dfgdxshared.utils.FileUtils;
import com.df.dfgdxshared.utils.StringUtils;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.SyncType;
import com.df.dogsledsaga.managers.SaveDataManager;

public class LocalSaveService implements ISaveService {

	@Override public String serviceName () {
		return "Local";
	}

	@Override public SyncType getSyncType () {
		return SyncType.LOCAL;
	}

	@Override public boolean doesSupportsSaveType (SyncType syncType) {
		return syncType == getSyncType();
	}

	@Override public void update (float delta) {

	}

	/**
	 * The callback gets teamData immediately: before the background write completes, and even when
	 * the JSON was not viable and nothing is written.
	 */
	@Override public void writeSave (TeamData teamData, SaveRequestCallback callback) {
		final FileHandle fileHandle = getSavesDir().child(teamData.uniqueID).child("teamData.json");
		final String s = FileUtils.getJsonString(teamData);
		if (SaveDataManager.isTeamdataStringViable(s)) {
			Game.instance.async.submit(new Runnable() {
				@Override public void run () {
					fileHandle.parent().mkdirs();
					fileHandle.writeString(s, false, StringUtils.UTF_8);
					System.out.println("FileUtils: file " + fileHandle.name() + " saved to " + fileHandle.parent()
						.file()
						.getAbsolutePath());
				}
			});
		}
		if (callback != null) callback.processResults(teamData);

	}

	/**
	 * No callback is made when the file is missing, so a caller hears nothing back for an absent
	 * ID.
	 */
	@Override public void requestSaveByID (String uniqueID, SaveRequestCallback callback) {
		FileHandle fileHandle = getSavesDir().child(uniqueID).child("teamData.json");
		if (fileHandle.exists() && callback != null) {
			callback.processResults(SaveDataManager.loadTeamDataFromFileHandle(fileHandle));
		}
	}

	@Override public void loginSaveService () {

	}

	/**
	 * The callback is called once per child of the saves directory, in listing order, and is not
	 * null-checked here.
	 */
	@Override public void requestAllSaves (SaveRequestCallback callback) {
		TeamData[] teamDatas = getAllTeamDatas();
		for (TeamData teamData : teamDatas) {
			callback.processResults(teamData);
		}
	}

	@Override public void deleteSaveByID (String uniqueID, SaveRequestCallback callback) {
		getSavesDir().child(uniqueID).deleteDirectory();
		if (callback != null) callback.processResults(null);
	}

	@Override public void dispose () {

	}

	@Override public boolean isSaveServiceAvailable () {
		return true;
	}

	public static FileHandle getSavesDir () {
		return DogSledSaga.instance.getSaveLocation().child("saves");
	}

	/**
	 * Allocates one slot per child entry of the saves directory and fills each from that child's
	 * teamData.json. An empty directory yields an empty array.
	 */
	public static TeamData[] getAllTeamDatas () {
		FileHandle[] teamDirs = getSavesDir().list();
		TeamData[] teamDatas = new TeamData[teamDirs.length];
		for (int i = 0, n = teamDirs.length; i < n; i++) {
			teamDatas[i] = SaveDataManager.loadTeamDataFromFileHandle(teamDirs[i].child("teamData.json"));
		}
		return teamDatas;
	}
}
