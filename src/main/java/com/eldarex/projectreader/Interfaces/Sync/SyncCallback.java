/*
 * Declares sync events: three no-argument notifications, a machine status update, and two
 * project-load requests carrying path, mode, ids, rotation and machine id, where the fabric id and
 * file name are marked nullable.
 */
package com.eldarex.projectreader.Interfaces.Sync;

import android.support.annotation.Nullable;

import com.eldarex.projectreader.Sync.MachineProjectStatusModel;

public interface SyncCallback {
    void machineConnected();
    void machineDisconnected();
    void scanForSewingMachinesDone();
    void machineUpdated(MachineProjectStatusModel machineProjectStatusModel);
    void loadProjectFromMachine(String projectPath, int mode, String machineId);
    void determineLoadOfProjectIdentifier(String projectId, int rotate, String sewableId, String stepId, @Nullable String fabricId, @Nullable String projectFileName, String machineId, String projectPath);
}
