/*
 * Declares a step change hook with rotation and sewable id, and a sewable load hook adding step,
 * rotation and machine id.
 */
package com.eldarex.projectreader.Interfaces.ViewerCallbacks;

public interface ProjectViewerMasterCallback {
    void changeStep(String stepId, int rotate, String sewableId);
    void loadSewable(String sewableId, String stepId, int rotation, String machineId);
}
