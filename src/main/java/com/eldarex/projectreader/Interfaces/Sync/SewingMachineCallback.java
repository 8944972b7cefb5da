/*
 * Declares one hook passing a machine identifier with its updated MachineProjectStatusModel.
 */
package com.eldarex.projectreader.Interfaces.Sync;

import com.eldarex.projectreader.Sync.MachineProjectStatusModel;

public interface SewingMachineCallback {
    void projectStatusUpdated(String machineIdentifier, MachineProjectStatusModel machineProjectStatusModel);
}
