/*
 * Contract shared by save backends, with getSyncType and doesSupportsSaveType telling which
 * SyncType values a backend handles. Each operation reports through a SaveRequestCallback, which a
 * backend may call before returning or later from its update.
 */
package com.df.dogsledsaga.gameservice;

import com.df.dogsledsaga.c.team.TeamData;
import com.df.dogsledsaga.data.SyncType;

public interface ISaveService {
	public String serviceName ();
	public SyncType getSyncType ();
	public boolean doesSupportsSaveType (SyncType syncType);
	public void update (float delta);
	public void writeSave (TeamData teamData, SaveRequestCallback callback);
	public void requestSaveByID (String uniqueID, SaveRequestCallback callback);
	public void loginSaveService ();
	public void requestAllSaves (SaveRequestCallback callback);
	public void deleteSaveByID (String uniqueID, SaveRequestCallback callback);
	public void dispose ();
	public boolean isSaveServiceAvailable ();

	/**
	 * Receives the loaded or written TeamData, or null after a delete.
	 */
	abstract class SaveRequestCallback {
		public abstract void processResults (TeamData teamData);
	}
}
