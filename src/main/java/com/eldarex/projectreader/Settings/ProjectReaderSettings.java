/*
 * Holds three user settings: whether user statistics are allowed, whether the help guide is shown,
 * and a device identifier string. The no-argument constructor supplies defaults, the
 * three-argument one restores given values, and plain getters and setters expose each field
 * without any checks.
 */
package com.eldarex.projectreader.Settings;

import com.eldarex.projectreader.Helpers.GlobalMethods;

/**
 * Settings defined by the user
 */
public class ProjectReaderSettings {

    private boolean allowUserStatistics;
    private boolean shouldShowHelpGuide;
    private String deviceIdentifier;

    public ProjectReaderSettings() {
        this.allowUserStatistics = false;
        this.shouldShowHelpGuide = true;
        // Each default-constructed instance calls generateRandomUUID anew, so its identifier is
        // not taken from any earlier instance.
        this.deviceIdentifier = GlobalMethods.generateRandomUUID();
    }

    public ProjectReaderSettings(boolean allowUserStatistics, boolean shouldShowHelpGuide, String deviceIdentifier) {
        this.allowUserStatistics = allowUserStatistics;
        this.shouldShowHelpGuide = shouldShowHelpGuide;
        this.deviceIdentifier = deviceIdentifier;
    }

    public boolean getAllowUserStatistics() { return this.allowUserStatistics; }
    public boolean getShouldShowHelpGuide() { return this.shouldShowHelpGuide; }
    public String getDeviceIdentifier() { return this.deviceIdentifier; }

    public void setAllowUserStatistics(boolean allow) { this.allowUserStatistics = allow; }
    public void setShouldShowHelpGuide(boolean shouldShow) { this.shouldShowHelpGuide = shouldShow; }
    public void setDeviceIdentifier(String deviceIdentifier) { this.deviceIdentifier = deviceIdentifier; }
}
