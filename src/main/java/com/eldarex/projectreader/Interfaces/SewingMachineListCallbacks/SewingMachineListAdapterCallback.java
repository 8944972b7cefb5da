/*
 * Declares one hook for a connect press at a given holder position.
 */
package com.eldarex.projectreader.Interfaces.SewingMachineListCallbacks;

public interface SewingMachineListAdapterCallback {
    void onConnectButtonClicked(int atViewHolderPosition);
}
