/*
 * Wraps one ProjectReaderSettings object and writes it back through SharedPreferencesContext after
 * each change. One constructor loads stored settings and the other takes given settings and saves
 * them at once. Either one falls back to defaults when it ends up with null, and records that in
 * didLoadSettings. Only the statistics and help-guide flags can be changed here, and each of those
 * setters saves right after updating the object.
 */
package com.eldarex.projectreader.Settings;

import android.content.Context;

import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Helpers.SharedPreferencesContext;

public class SettingsManager {
    private Context context;
    /**
     * False only when construction had to put a default ProjectReaderSettings in place of a null
     * one.
     */
    private boolean didLoadSettings;
    private ProjectReaderSettings settings;

    public SettingsManager(Context context) {
        this.context = context;
        didLoadSettings = true;
        this.settings = SharedPreferencesContext.loadSettings(context);
        if(this.settings == null) {
            didLoadSettings = false;
            this.settings = new ProjectReaderSettings();
        }
    }

    public SettingsManager(Context context, ProjectReaderSettings settings) {
        this.context = context;
        didLoadSettings = true;
        this.settings = settings;
        if(this.settings == null) {
            didLoadSettings = false;
            this.settings = new ProjectReaderSettings();
        }
        // Saving here means a null argument persists the fresh defaults, including a newly
        // generated device identifier.
        saveToSharedPreferences();
    }

    public boolean successfullyLoadedSettings() { return didLoadSettings; }
    public boolean allowUserStatistics() { return settings.getAllowUserStatistics(); }
    public boolean shouldShowHelpGuide() { return settings.getShouldShowHelpGuide(); }
    public String getDeviceIdentifier() { return settings.getDeviceIdentifier(); }

    public void setAllowUserStatistics(boolean allow) { settings.setAllowUserStatistics(allow); saveToSharedPreferences(); }
    public void setShouldShowHelpGuide(boolean shouldShow) { settings.setShouldShowHelpGuide(shouldShow); saveToSharedPreferences(); }

    private void saveToSharedPreferences() { SharedPreferencesContext.saveSettings(context, settings); }


    // Creates a manager with standard settings and saves them
    public static SettingsManager createStandardSettingsManager(Context context) {
        // Unlike the no-argument ProjectReaderSettings constructor, these defaults hide the help
        // guide.
        return new SettingsManager(context, new ProjectReaderSettings(false, false, GlobalMethods.generateRandomUUID()));
    }

}
