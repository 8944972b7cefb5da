/*
 * Declares step and fabric change hooks, each with a rotation value; the fabric hook also takes a
 * machine id.
 */
package com.eldarex.projectreader.Interfaces.ViewerCallbacks;

public interface ProjectViewerDetailCallback {
    void changeStep(String stepId, int rotate);
    void changeFabric(String fabricId, String machineId, int rotate);
}
