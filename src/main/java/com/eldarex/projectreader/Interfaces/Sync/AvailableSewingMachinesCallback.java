/*
 * Declares one hook reporting whether the connection succeeded, with a list of SewingMachineModel
 * entries and a list of logged-in machine strings.
 */
package com.eldarex.projectreader.Interfaces.Sync;

import com.eldarex.projectreader.Sync.SewingMachineModel;

import java.util.ArrayList;

public interface AvailableSewingMachinesCallback {
    void onAvailableSewingMachinesResponse(boolean connectionSucceeded, ArrayList<SewingMachineModel> availableMachines, ArrayList<String> loggedInMachines);
}
