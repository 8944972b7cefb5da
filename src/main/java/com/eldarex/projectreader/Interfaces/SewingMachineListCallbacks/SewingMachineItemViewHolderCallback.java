/*
 * Declares one click hook carrying the position of the clicked row.
 */
package com.eldarex.projectreader.Interfaces.SewingMachineListCallbacks;

public interface SewingMachineItemViewHolderCallback {
    void onClick(int atViewHolderPosition);
}
