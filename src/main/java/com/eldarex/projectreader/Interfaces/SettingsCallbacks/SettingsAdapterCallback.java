/*
 * Declares settings hooks: four no-argument click actions, a boolean switch change, a machine tab
 * click and a tablet machine selection.
 */
package com.eldarex.projectreader.Interfaces.SettingsCallbacks;

public interface SettingsAdapterCallback {
    void onMySewnetPortalURLClick();
    void onPrivacyPolicyURLClick();
    void onLicensesClick();
    void onLogoutClick();
    void onCollectAnonymousDataSwitchClick(boolean value);
    void onMachineTabClicked();
    void onMachineSelectedInSettingsForTablet();
}
