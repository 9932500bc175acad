/*
 * Loads, holds and writes team saves. Saves reported by each available save service are gathered
 * in teamDatasByID, keyed by uniqueID. The SAVE_ID preference selects which one loadTeamData uses
 * for a career game. A save string is either plain JSON or GZip-compressed Base64, told apart by
 * its first character. Writes are normally queued and made by the next update; only CAREER teams
 * are written, through their sync type's service, with local storage as fallback.
 */
package com.df.dogsledsaga.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.SerializationException;
import com.df.dfgdxshared.utils.FileUtils;
import com.df.dfgdxshared.utils.Rand;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.Notification;
import com.df.dogsledsaga.data.PostRaceDataPayload;
import com.df.dogsledsaga.data.SyncType;
import com.df.dogsledsaga.data.TeamDataUtils;
import com.df.dogsledsaga.enums.MusherType;
import com.df.dogsledsaga.gameservice.ISaveService;
import com.df.dogsledsaga.gameservice.LocalSaveService;
import com.df.dogsledsaga.utils.DateUtils;
import com.df.dogsledsaga.utils.GZip;
import com.df.dogsledsaga.utils.PrefsUtils;
import com.df.dogsledsaga.utils.StringUtils;

public class SaveDataManager
{
    private static final String TAG = "SaveDataManager";
    /**
     * Filled lazily by getTeamData.
     */
    private TeamData loadedTeamData;
    /**
     * Set by saveTeamData(false) and cleared by saveTeamData(true), which update calls while it is
     * set.
     */
    private boolean queueSave;

    /**
     * Reset to null on every loadTeamData call.
     */
    private PostRaceDataPayload postRaceDataPayload;
    /**
     * A later result with the same uniqueID replaces the earlier one. The map's size is the save
     * count used to name new saves.
     */
    ObjectMap<String, TeamData> teamDatasByID = new ObjectMap<>();


    public static SaveDataManager get() {
        return DogSledSaga.instance.saveDataManager;
    }

    /**
     * Returns null when the handle is null, the file is missing, or parsing fails.
     */
    public static TeamData loadTeamDataFromFileHandle(FileHandle fileHandle) {
        TeamData teamData;
        if (fileHandle != null && fileHandle.exists()) {
            String teamDataString = fileHandle.readString(StringUtils.UTF_8);
            teamData = SaveDataManager.loadTeamDataFromString(teamDataString);
        } else {
            Gdx.app.debug("loadTeamDataFromFileHandle", fileHandle + " not found!");
            teamData = null;
        }
        return teamData;
    }

    /**
     * A non-empty string not starting with '{' is treated as compressed and decoded first; if
     * decoding throws, the result is null.
     */
    public static TeamData loadTeamDataFromString(String teamDataString) {
        if (teamDataString.length() > 0 && teamDataString.charAt(0) != '{') {
            try {
                teamDataString = get().getDecompressedSaveString(teamDataString);
            } catch (RuntimeException e) {
                return null;
            }
        }
        // Rewrites an older class path for Upgrade so existing saves still deserialize.
        teamDataString = teamDataString.replace("class: com.df.dogsledsaga.enums.Upgrade", "class: com.df.dogsledsaga.data.Upgrade");
        TeamData teamData = null;
        // On a JSON error, debug builds print the trace and other builds send a report; null is
        // returned in both cases.
        try {
            teamData = FileUtils.deserializeJsonString(TeamData.class, teamDataString);
        } catch (SerializationException e) {
            e.addTrace("Save not viable - save/load failed!");
            if (DogSledSaga.isDebugAllowed()) {
                e.printStackTrace(System.err);
            } else {
                DogSledSaga.instance.exceptionHandler.sendExceptionReport(e);
            }
        }
        return teamData;
    }

    /**
     * Does a full parse, so it costs as much as a real load.
     */
    public static boolean isTeamdataStringViable(String teamDataString) {
        return loadTeamDataFromString(teamDataString) != null;
    }

    /**
     * Migrates a lone teamData.json from the save root. It names the save, gives it a new ID,
     * selects it and writes it immediately, and deletes the old file only after the write call
     * returns. Nothing happens if the file is missing or unreadable.
     */
    public void updateToMultiSave() {
        FileHandle oldTeamDataFileHandle = DogSledSaga.instance.getSaveLocation().child("teamData.json");
        if (oldTeamDataFileHandle.exists()) {
            TeamData teamData = loadTeamDataFromFileHandle(oldTeamDataFileHandle);
            if (teamData != null) {
                teamData.saveName = "Save" + getSaveCount();
                teamData.uniqueID = StringUtils.shortUUID();
                PrefsUtils.StringPref.SAVE_ID.set(teamData.uniqueID);
                loadedTeamData = teamData;
                saveTeamData(true);
                oldTeamDataFileHandle.delete();
                Gdx.app.log(TAG, "moved old save to multi-save folder " + teamData.uniqueID);
            }
        }
    }

    /**
     * Results reach teamDatasByID only when a service invokes the callback, which may be after
     * this method returns.
     */
    public void loadExpectedSave() {
        String saveID = PrefsUtils.StringPref.SAVE_ID.get();
        if (saveID != null && saveID.length() > 0) {
            for (int j = 0; j < DogSledSaga.instance.saveServices.size; ++j) {
                ISaveService saveService = DogSledSaga.instance.saveServices.get(j);
                if (saveService.isSaveServiceAvailable()) {
                    saveService.requestSaveByID(saveID, new ISaveService.SaveRequestCallback() {
                        @Override
                        public void processResults(TeamData teamData) {
                            if (teamData != null) {
                                teamDatasByID.put(teamData.uniqueID, teamData);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Clears the map, then refills it from every available service. When two services report the
     * same ID, the last result delivered wins.
     */
    public void populateFullSaveList() {
        teamDatasByID.clear();
        for (ISaveService saveService : DogSledSaga.instance.saveServices) {
            if (saveService.isSaveServiceAvailable()) {
                saveService.requestAllSaves(new ISaveService.SaveRequestCallback() {
                    @Override
                    public void processResults(TeamData teamData) {
                        if (teamData != null) {
                            teamDatasByID.put(teamData.uniqueID, teamData);
                        }
                    }
                });
            }
        }
    }

    /**
     * CAREER: when forced, or when no selected save is in the map, builds a new team named from
     * the current count (two known saves give "Save2"), selects and registers it, and clears
     * snapshots; otherwise returns the selected save. TUTORIAL always builds a fresh random team.
     * DEMO keeps an existing demo team unless forced.
     */
    public TeamData loadTeamData(TeamData.Type teamDataType, boolean forceNewTeam) {
        postRaceDataPayload = null;
        switch (teamDataType) {
            case CAREER:
                if (forceNewTeam || !saveFileExists()) {
                    loadedTeamData = new TeamData();
                    loadedTeamData.saveName = "Save" + getSaveCount();
                    loadedTeamData.uniqueID = StringUtils.shortUUID();
                    loadedTeamData.syncType = SyncType.getPreferred();
                    // Stays -1 until the first write stores a server time.
                    loadedTeamData.lastSaveMillis = -1;
                    PrefsUtils.StringPref.SAVE_ID.set(loadedTeamData.uniqueID);
                    teamDatasByID.put(loadedTeamData.uniqueID, loadedTeamData);
                    TeamDataSnapshotManager.get().clear();
                } else {
                    loadedTeamData = teamDatasByID.get(PrefsUtils.StringPref.SAVE_ID.get());

                    Notification.checkNotifications(loadedTeamData);

                }
                break;
            case TUTORIAL:
                loadedTeamData = new TeamData(TeamData.Type.TUTORIAL);
                loadedTeamData.musherType = Rand.enumEntry(MusherType.class);
                TeamDataUtils.fillTeamWithRandomDogs(loadedTeamData);
                break;
            case DEMO:
                if (forceNewTeam || loadedTeamData == null || loadedTeamData.type != TeamData.Type.DEMO) {
                    TeamDataSnapshotManager.get().clear();
                    loadedTeamData = new TeamData(TeamData.Type.DEMO);
                    TeamDataUtils.fillTeamWithRandomDogs(loadedTeamData);
                }
                break;
        }
        return loadedTeamData;
    }

    /**
     * Checks the loaded map, not the disk.
     */
    public boolean saveFileExists() {
        String key = PrefsUtils.StringPref.SAVE_ID.get();
        return key != null && teamDatasByID.containsKey(key);
    }

    /**
     * If no ID is set or the ID's folder is missing, returns the first entry of the saves folder
     * when any saves are known. Otherwise it returns null for an unset ID, or the path inside the
     * missing folder.
     */
    public FileHandle getSaveFileHandle() {
        String saveID = PrefsUtils.StringPref.SAVE_ID.get();
        FileHandle saveRoot = LocalSaveService.getSavesDir();
        if (saveID == null || !saveRoot.child(saveID).exists()) {
            FileHandle[] saves = saveRoot.list();
            if (getSaveCount() > 0 && saves.length > 0) {
                return saves[0].child("teamData.json"); // first in list
            }
            if (saveID == null) {
                return null;
            }
        }
        return saveRoot.child(saveID).child("teamData.json");
    }

    /**
     * With nothing loaded, this loads a career team, which may create and register a new save.
     */
    public TeamData getTeamData() {
        if (loadedTeamData == null) {
            loadTeamData(TeamData.Type.CAREER, false);
        }
        return loadedTeamData;
    }

    public void saveTeamData() {
        saveTeamData(false);
    }

    /**
     * Stamps time, version and build, reselects the save, and writes through its sync type's
     * service. If that service is missing or unavailable, the team's sync type is switched to
     * LOCAL. queueSave is cleared even when nothing was written.
     */
    public void saveTeamData(boolean immediate) {
        if (immediate) {
            TeamData teamData = getTeamData();
            if (teamData != null && teamData.type == TeamData.Type.CAREER) {
                teamData.lastSaveMillis = DateUtils.getServerTime();
                teamData.lastSaveVersion = DogSledSaga.VERSION_NUMBER;
                teamData.lastSaveBuildNumber = DogSledSaga.BUILD_NUMBER;
                PrefsUtils.StringPref.SAVE_ID.set(teamData.uniqueID);
                ISaveService saveService = SyncType.getSaveService(teamData.syncType);
                if (saveService == null || !saveService.isSaveServiceAvailable()) {
                    teamData.syncType = SyncType.LOCAL;
                    saveService = SyncType.getSaveService(SyncType.LOCAL);
                }
                saveService.writeSave(teamData, null);
                Gdx.app.debug(TAG, "teamData saved");
            }
            queueSave = false;
        } else {
            queueSave = true;
        }
    }

    public String getCompressedSaveString() {
        String saveString = FileUtils.getJsonString(getTeamData());
        return getCompressedSaveString(saveString);
    }

    /**
     * Base64 output never begins with '{', which lets loadTeamDataFromString tell it apart from
     * plain JSON.
     */
    public static String getCompressedSaveString(String saveString) {
        byte[] bytes = GZip.compress(saveString);
        return new String(Base64Coder.encode(bytes));
    }

    public static String getDecompressedSaveString(String saveString) {
        byte[] compressedBytes = Base64Coder.decode(saveString.toCharArray());
        return GZip.decompress(compressedBytes);
    }

    /**
     * Unlike loadTeamDataFromString, this catches nothing, so decode and parse errors reach the
     * caller.
     */
    public static TeamData getTeamDataFromCompressedString(String saveString) {
        return FileUtils.deserializeJsonString(TeamData.class, getDecompressedSaveString(saveString));
    }

    public PostRaceDataPayload getPostRaceDataPayload() {
        return postRaceDataPayload;
    }

    public void setPostRaceDataPayload(PostRaceDataPayload postRaceDataPayload) {
        this.postRaceDataPayload = postRaceDataPayload;
    }

    /**
     * Many saveTeamData() calls within one frame result in a single write.
     */
    public void update(float dt) {
        if (queueSave) {
            saveTeamData(true);
        }
    }

    /**
     * Counts entries in the map, not files on disk.
     */
    public int getSaveCount() {
        return teamDatasByID.size;
    }

    public ObjectMap<String, TeamData> getTeamDatasByID() {
        return teamDatasByID;
    }
}
