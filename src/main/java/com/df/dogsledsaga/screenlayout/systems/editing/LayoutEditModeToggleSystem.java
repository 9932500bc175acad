/*
 * Holds the edit-mode flag that ElementListPanelSystem reads each frame, plus a flag that stays
 * true once edit mode has been switched on. processSystem does nothing, so state changes only
 * through toggleEditMode and setEditMode.
 */
package com.df.dogsledsaga.screenlayout.systems.editing;

import com.artemis.BaseSystem;
import com.artemis.annotations.Wire;

@Wire
public class LayoutEditModeToggleSystem extends BaseSystem {
    boolean editModeActive = false;
    boolean hasEditModeEverActivated = false;

    @Override
    protected void processSystem() {
    }

    public boolean isEditModeActive() {
        return editModeActive;
    }

    public void toggleEditMode() {
        setEditMode(!isEditModeActive());
    }

    public void setEditMode(boolean active) {
        editModeActive = active;
        if (active) {
            hasEditModeEverActivated = true;
        }
    }

    public boolean hasEditModeEverActivated() {
        return hasEditModeEverActivated;
    }
}
