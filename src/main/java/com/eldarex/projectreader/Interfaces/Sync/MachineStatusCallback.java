/*
 * Declares one hook giving connection success and a MachineProjectStatusModel that the annotation
 * allows to be null.
 */
package com.eldarex.projectreader.Interfaces.Sync;

import android.support.annotation.Nullable;

import com.eldarex.projectreader.Sync.MachineProjectStatusModel;

public interface MachineStatusCallback {
    void onMachineProjectResponse(boolean connectionSucceeded, @Nullable MachineProjectStatusModel machineProjectStatusModel);
}
