/*
 * Persists four independent groups of app data, each in its own named SharedPreferences file: user
 * settings, the signed-in account, the selected machine identifier and a project metadata string.
 * The settings, account and metadata saves clear their file before writing. Every write goes
 * through apply, which updates memory at once and disk in the background. The settings, account
 * and metadata loads are all-or-nothing: if any expected key is missing, the file is cleared and
 * null is returned, so a partly written group is never built into an object.
 */
package com.eldarex.projectreader.Helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.eldarex.projectreader.Settings.ProjectReaderSettings;
import com.eldarex.projectreader.Web.MySewnetAccount;

import java.util.Date;

public final class SharedPreferencesContext {

    // User Settings
    @Nullable
    public static ProjectReaderSettings loadSettings(@NonNull Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SharedPreferencesSettingsData", 0); // 0 = MODE_PRIVATE
        // All three keys must be present; if one is missing, the stored settings are discarded
        // rather than filled in with defaults.
        if (  !sharedPreferences.contains("allowUserStatistics") ||
                !sharedPreferences.contains("shouldShowHelpGuide") ||
                !sharedPreferences.contains("deviceIdentifier")
                ) {
            SharedPreferencesContext.deleteSettings(context);
            return null;
        }

        // The defaults here are never used, because every key was checked above.
        Boolean allowUserStatistics = sharedPreferences.getBoolean("allowUserStatistics", false);
        Boolean shouldShowHelpGuide = sharedPreferences.getBoolean("shouldShowHelpGuide", false);
        String deviceIdentifier = sharedPreferences.getString("deviceIdentifier", "");

        return new ProjectReaderSettings(allowUserStatistics, shouldShowHelpGuide, deviceIdentifier);
    }
    public static void saveSettings(@NonNull Context context, @NonNull ProjectReaderSettings projectReaderSettings) {
        // Clearing first removes stale keys; the application context used below reaches the same
        // named file as the plain context.
        SharedPreferencesContext.deleteSettings(context);
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("SharedPreferencesSettingsData", 0); // 0 = MODE_PRIVATE
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean("allowUserStatistics", projectReaderSettings.getAllowUserStatistics());
        editor.putBoolean("shouldShowHelpGuide", projectReaderSettings.getShouldShowHelpGuide());
        editor.putString("deviceIdentifier", projectReaderSettings.getDeviceIdentifier());

        editor.apply();
    }
    public static void deleteSettings(@NonNull Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SharedPreferencesSettingsData", 0); // 0 = MODE_PRIVATE
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // clear followed by apply empties every key in the settings file, including keys that no
        // load reads.
        editor.clear();
        editor.apply();
    }

    /////////////////////////////////////////////
    // USER ACCOUNT
    @Nullable
    public static MySewnetAccount loadUser(@NonNull Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SharedPreferencesUserData", 0); // 0 = MODE_PRIVATE
        if (  !sharedPreferences.contains("userEmailAddress") ||
                !sharedPreferences.contains("userSessionToken") ||
                !sharedPreferences.contains("userTokenValidTime") ||
                !sharedPreferences.contains("userLastUpdatedToken")
                ) {
            SharedPreferencesContext.deleteUser(context);
            return null;
        }

        String emailAddress = sharedPreferences.getString("userEmailAddress", "");
        String sessionToken = sharedPreferences.getString("userSessionToken", "");
        // The token valid time is stored as a raw long and handed back unchanged.
        Long sessionTokenValidTime = sharedPreferences.getLong("userTokenValidTime", 0);
        // The last update time is kept as epoch milliseconds and rebuilt into a Date; saveUser
        // writes it with getTime.
        Date lastUpdateToken =  new Date(sharedPreferences.getLong("userLastUpdatedToken", 0));

        return new MySewnetAccount(emailAddress, sessionToken, sessionTokenValidTime, lastUpdateToken);
    }
    public static void saveUser(@NonNull Context context, @NonNull MySewnetAccount mySewnetAccount) {
        SharedPreferencesContext.deleteUser(context);
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("SharedPreferencesUserData", 0); // 0 = MODE_PRIVATE
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("userEmailAddress", mySewnetAccount.getEmailAddress());
        editor.putString("userSessionToken", mySewnetAccount.getSessionToken());
        editor.putLong("userTokenValidTime", mySewnetAccount.getTokenValidTime());
        editor.putLong("userLastUpdatedToken", mySewnetAccount.getLastUpdatedToken().getTime());

        editor.apply();
    }
    public static void deleteUser(@NonNull Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SharedPreferencesUserData", 0); // 0 = MODE_PRIVATE
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.clear();
            editor.apply();
        }
    }

    /////////////////////////////////////////////
    // SELECTED MACHINE
    public static void setSelectedMachine(@NonNull Context context, @NonNull String machineId) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("SharedPreferencesMachineData", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Overwrites only this key; unlike the other saves, the file is not cleared first.
        editor.putString("machineId", machineId);
        editor.apply();
    }
    @Nullable
    public static String getSelectedMachineId(@NonNull Context context) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("SharedPreferencesMachineData", 0);

        // Returns an empty string, not null, when no machine has been stored.
        return sharedPreferences.getString("machineId", "");
    }
    public static void deleteSelectedMachine(@NonNull Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SharedPreferencesMachineData", 0); // 0 = MODE_PRIVATE
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.clear();
            editor.apply();
        }
    }

    /////////////////////////////////////////////
    // PROJECT META DATA
    public static void saveProjectMetaData(@NonNull Context context, @NonNull String projectMetaData) {
        // Clearing first means the file ends up holding just this one key.
        SharedPreferencesContext.deleteProjectMetaData(context);

        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("SharedPreferencesProjectMetaData", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("projectMetaData", projectMetaData);
        editor.apply();
    }
    public static void deleteProjectMetaData(@NonNull Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SharedPreferencesProjectMetaData", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.clear();
        editor.apply();
    }
    @Nullable
    public static String loadProjectMetaData(@NonNull Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SharedPreferencesProjectMetaData", 0);

        // A missing key clears the file and returns null, so callers can tell absent metadata
        // apart from a stored empty string.
        if (  !sharedPreferences.contains("projectMetaData")) {
            SharedPreferencesContext.deleteProjectMetaData(context);
            return null;
        }

        return sharedPreferences.getString("projectMetaData", "");
    }
}
