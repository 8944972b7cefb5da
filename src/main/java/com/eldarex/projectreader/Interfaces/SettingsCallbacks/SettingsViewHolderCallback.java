/*
 * Declares hooks for a row click and a switch toggle, each with the holder position.
 */
package com.eldarex.projectreader.Interfaces.SettingsCallbacks;

public interface SettingsViewHolderCallback {
    void onClick(int atViewHolderPosition);
    void onSwitchClick(int atViewHolderPosition, boolean value);
}
