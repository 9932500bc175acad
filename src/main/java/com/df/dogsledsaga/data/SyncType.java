/*
 * Lists the places save data can sync to and maps each one to a save service registered on
 * DogSledSaga.instance. A type counts as available only when a service supporting it exists and
 * reports itself available.
 */
package com.df.dogsledsaga.data;

import com.badlogic.gdx.utils.Array;
import com.df.dogsledsaga.DogSledSaga;
import com.df.dogsledsaga.gameservice.ISaveService;
import com.df.dogsledsaga.utils.StringUtils;

public enum SyncType {
  LOCAL,
  STEAM,
  GPGS {
    @Override public String getDisplayName() {
      return "Google Play";
    }
  },
  GDRIVE {
    @Override public String getDisplayName() { return "Google Drive"; }
  },
  ICLOUD {
    @Override public String getDisplayName() { return "iCloud"; }
  },
  ;

  public String getDisplayName() {
    // This is the default name for constants without an override, built from the constant name by
    // StringUtils.firstCap.
    return StringUtils.firstCap(toString());
  }

  public ISaveService getSaveService() {
    return getSaveService(this);
  }

  public boolean isAvailable() {
    final ISaveService saveService = getSaveService();
    return saveService != null && saveService.isSaveServiceAvailable();
  }

  public static ISaveService getSaveService(SyncType syncType) {
    final Array<ISaveService> saveServices = DogSledSaga.instance.saveServices;
    // The first registered service that supports the type wins, and null is returned when none
    // does.
    for (ISaveService service : saveServices) {
      if (service.doesSupportsSaveType(syncType)) {
        return service;
      }
    }
    return null;
  }

  public static SyncType getPreferred() {
    final Array<ISaveService> saveServices = DogSledSaga.instance.saveServices;
    // The scan runs from the end, so later-registered services take priority. LOCAL is the
    // fallback when no service is available.
    for(int i = saveServices.size - 1; i >= 0; i--) {
      if(saveServices.get(i).isSaveServiceAvailable()) {
        return saveServices.get(i).getSyncType();
      }
    }
    return LOCAL;
  }

}
