/*
 * Declares four completion hooks: two report a step or fabric id alone, two also carry machine,
 * rotation, sewable or project ids.
 */
package com.eldarex.projectreader.Interfaces.Sync;

public interface ThrottlerCallback {
    void throttleChangeStepDone(String stepId);
    void throttleSendChangeStepDone(String machineId, String stepId, int sewableRotation, String sewableId);
    void throttleChangeFabricDone(String fabricId);
    void throttleSendChangeFabricDone(String machineId, String fabricId, String projectId);
}
