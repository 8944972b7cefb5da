/*
 * Holds app-wide settings as static members: preference file names and keys, service addresses,
 * analytics identifiers, asset paths, and enums that map status, error and screen names to integer
 * codes or string keys. Most members are compile-time constants. isLanguageChanged is a mutable
 * flag shared by every caller, and getServerOverride reads a system property again on each call.
 * getS3Delimiter and gethelpAssetsPath choose between two private values by calling
 * GlobalMethods.inPfaff(), so their result follows that method rather than anything stored here.
 * DictionaryKeysToLowerCase is the only method that changes caller data, rewriting a dictionary's
 * keys in place.
 */
package com.eldarex.projectreader.Helpers;

import java.util.Dictionary;
import java.util.Enumeration;

// Contains all constant values for the app.
public final class Constants {

    /**
     * Public, static and not final, so any class can read or reset it and the value lasts for the
     * life of the process rather than being saved anywhere.
     */
    public static boolean isLanguageChanged = false;

    /**
     * Returns the private defaultFabric value declared at the end of the class, "WovenMedium".
     */
    public static String getDefaultFabric() { return defaultFabric; }

    //region Shared preferences constants
    // User data
    public static final String SharedPreferencesUserString = "SharedPreferencesUserData";
    /**
     * Key names inside the preference file named by SharedPreferencesUserString. They are key
     * names, not stored values.
     */
    public static final String UserSessionToken           = "userSessionToken";
    public static final String UserTokenValidTime         = "userTokenValidTime";
    public static final String UserEmailAddress           = "userEmailAddress";
    public static final String UserLastUpdatedToken       = "userLastUpdatedToken";


    // Machine data
    public static final String SharedPreferencesMachineData   = "SharedPreferencesMachineData";
    /**
     * Key inside the SharedPreferencesMachineData file.
     */
    public static final String MachineId                      = "machineId";

    // Project meta data
    public static final String SharedPreferencesProjectMetaData = "SharedPreferencesProjectMetaData";

    // Settings data
    public static final String SharedPreferencesSettingsString = "SharedPreferencesSettingsData";
    /**
     * Keys inside the SharedPreferencesSettingsString file.
     */
    public static final String SettingsAllowUserStatistics     = "allowUserStatistics";
    public static final String SettingsDeviceIdentifier        = "deviceIdentifier";
    public static final String SettingsShouldShowHelpGuide     = "shouldShowHelpGuide";

    /**
     * A lower-case key name, separate from the SharedPreferencesProjectMetaData file name above.
     */
    public static final String projectMetaData           = "projectMetaData";

    /**
     * Rewrites keys in place: each entry is removed and put back under the lower-cased key, so
     * "UserID" becomes "userid" with the same value. Keys that differ only in case end up as one
     * entry holding whichever value was put last.
     */
    public static void DictionaryKeysToLowerCase(Dictionary<String,Object> dict)
    {
        // The enumeration is taken once, before the loop removes and adds entries.
        Enumeration<String> keys = dict.keys();
        while(keys.hasMoreElements()) {
            String key = keys.nextElement();
            Object val = dict.get(key);
            dict.remove(key);
            dict.put(key.toLowerCase(), val);
        }
    }

    /**
     * Gives each status a fixed integer from 0 to 9, which toInt returns. OperationStatusString
     * declares constants with the same names in the same order, so valueOf(status.name()) on that
     * enum finds the matching string key.
     */
    public enum OperationStatus
    {
            OK(0),
            UnspecifiedError(1),
            NoFileAreaError(2),
            FolderNotFoundError(3),
            FileNotFoundError(4),
            CannotMoveFolderError(5),
            FolderAlreadyExistsError(6),
            FileAlreadyExistsError(7),
            RequiredHeaderMissingError(8),
            StorageLimitExceededError(9);

            /**
             * Set only by the constructor, although the field is not declared final.
             */
            private int mValue;

        OperationStatus(int value){
                mValue = value;
            }

            public int toInt(){
                return mValue;
            }
    }

    /**
     * The same status names as OperationStatus, each mapped to a dotted string key instead of a
     * number.
     */
    public enum OperationStatusString
    {
        OK("OK"),
        UnspecifiedError("Error.Unspecified"),
        NoFileAreaError("Error.FileArea.NoFileArea"),
        FolderNotFoundError("Error.Folder.NotFound"),
        FileNotFoundError("Error.File.NotFound"),
        CannotMoveFolderError("Error.Folder.CannotMove"),
        FolderAlreadyExistsError("Error.Folder.AlreadyExists"),
        FileAlreadyExistsError("Error.File.AlreadyExists"),
        RequiredHeaderMissingError("Error.HTTP.MissingRequiredHeader"),
        StorageLimitExceededError("Error.FileArea.StorageLimitExceeded");

        private String mValue;

        OperationStatusString(String value){
            mValue = value;
        }

        /**
         * Overrides Enum.toString, so string concatenation and logging show the key (for example
         * "Error.Folder.NotFound") rather than the constant name; name() still returns
         * "FolderNotFoundError".
         */
        public String toString(){
            return mValue;
        }
    }

    /**
     * Pairs names with HTTP status codes. NetworkManagerError uses -1, which lies outside the HTTP
     * code range and so cannot be mistaken for a server response.
     */
    public enum HTTPStatusCode
    {
        Ok(200),
        BadRequest(400),
        NotAuthorized(401),
        InternalExceptionError(500),
        // Network manager error codes
        NetworkManagerError(-1);

        private int mValue;

        HTTPStatusCode(int value){
            mValue = value;
        }

        public int toInt(){
            return mValue;
        }
    }

    /**
     * Dotted string keys for failures that happen on the device side, returned by toString.
     */
    public enum NetworkManagerError
    {
        NoInternetError("Error.NetworkManager.NoInternetConnection"),

        ParseError("Error.NetworkManager.ParseError"),

        InternalError("Error.NetworkManager.InternalError");

        /**
         * Package-private rather than private, so classes in this package can read or reassign it
         * directly.
         */
        String mValue;

        NetworkManagerError(String value){
            mValue = value;
        }

        public String toString(){
            return mValue;
        }
    }

    /**
     * Validation and login errors, each returned by toString as an "IAM.Error." key.
     */
    public enum  IAMError {
        FirstNameMissing("IAM.Error.FirstName.Missing"),
        LastNameMissing("IAM.Error.LastName.Missing"),
        EmailMissing("IAM.Error.Email.Missing"),
        InvalidEmail("IAM.Error.Email.InvalidEmail"),
        EmailAlreadyInUse("IAM.Error.Email.AlreadyInUse"),
        PasswordMissing("IAM.Error.Password.Missing"),
        PasswordMissMatch("IAM.Error.Password.MissMatch"),
        PasswordInvalidLength("IAM.Error.Password.InvalidLength"),
        PaswordNotSet("IAM.Error.Password.NotSet"),
        CredentialsInvalid("IAM.Error.Credentials.Invalid");

        private String mValue;
        IAMError(String value){
            mValue = value;
        }

        public String toString(){
            return mValue;
        }
    }

    /** Enum describing the fragments of the app */
    public enum Fragments {
        /**
         * toString returns the string given here, which differs from the constant name for
         * SideBarMenuViewer ("NavigationView"), HelpFragment ("HelpFragmentPhone") and webFragment
         * ("WebFragment").
         */
        LoginFragment("LoginFragment"),
        FilterList("FilterList"),
        StepViewer("StepViewer"),
        SideBarMenuViewer("NavigationView"),
        HelpFragment("HelpFragmentPhone"),
        LicensesFragment("LicensesFragment"),
        SettingsFragment("SettingsFragment"),
        webFragment("WebFragment"),
        VideoFragment("VideoFragment"),
        RegisterFragment("RegisterFragment");

        private String mValue;
        Fragments(String value){
            mValue = value;
        }

        public String toString(){
            return mValue;
        }
    }

    /**
     * Base URL such as "http://127.0.0.1:18080" (no trailing "/") from the system property
     * "projectreader.server", read on each call; null when unset. When set it replaces the scheme
     * and host of the account, device, file-area, analytics and S3 addresses (a local stand-in).
     */
    public static String getServerOverride() { return System.getProperty("projectreader.server"); }

    /** The override when set, else the given production scheme and host. */
    public static String serverBase(String productionHost) {
        String server = getServerOverride();
        return server != null ? server : productionHost;
    }

    //region ML .net constants
    public static final String loginUrl                  = "https://login.sewhub.example/Api/Account/Login";
    /**
     * Account addresses kept as full literals. They do not go through serverBase.
     */
    public static final String registerUrl               = "https://login.sewhub.example/Api/Account/Register";
    public static final String renewTokenUrl             = "https://login.sewhub.example/Api/Account/RenewToken";
    //endregion

    //region Service hub constanst
    public static final String mysewnetHubBaseUrl        = "https://service.sewhub.example/server/rest";
    /**
     * Ends in "/", unlike mysewnetHubBaseUrl.
     */
    public static final String availableMachineUrls      = "https://service.sewhub.example/server/rest/device/machines/";

    /**
     * Four names hold the same address, so code can refer to each action by its own name while all
     * of them reach one endpoint.
     */
    public static final String loadSewableUrl            = "https://service.sewhub.example/server/rest/device/machineMessages/";
    public static final String loadProjectUrl            = "https://service.sewhub.example/server/rest/device/machineMessages/";
    public static final String changeStepUrl             = "https://service.sewhub.example/server/rest/device/machineMessages/";
    public static final String changeFabricUrl           = "https://service.sewhub.example/server/rest/device/machineMessages/";

    /**
     * Address for machine events, under the machine path rather than the device path.
     */
    public static final String sendEventUri              = "https://service.sewhub.example/server/rest/machine/event/";

    /**
     * Address for project status under the device path, also ending in "/".
     */
    public static final String projectStatusUrl          = "https://service.sewhub.example/server/rest/device/projectStatus/";

    /**
     * Names only, with no attached values, so the ordinal and name() are all that tell the
     * constants apart.
     */
    public enum URLThrottle
    {
        loadProject,
        sendLoadProject,
        sendLoadSewable,
        changeStep,
        sendChangeStep,
        changeFabric,
        sendChangeFabric
    }

    // Analytics Event Names
    public enum AnalyticsEventName
    {
        /**
         * toString returns the hyphenated event name, e.g. "model-selected".
         */
        MachineModelSelected ("model-selected");

        private String mValue;
        AnalyticsEventName(String value) { mValue = value; }

        public String toString() { return mValue; }
    }

    // Analytics keys
    public enum AnalyticsKeys
    {
        /**
         * Hyphenated key names returned by toString for analytics properties.
         */
        SelectedProductId           ("product-id"),
        LastProductId               ("last-product-id"),
        MachineSelectedFromSettings ("machine-selected-from-settings");

        private String mValue;
        AnalyticsKeys(String value) { mValue = value; }

        public String toString() { return mValue; }
    }

    /**
     * File-area addresses, each ending in "/".
     */
    public static final String hasFileAreaUrl            = "https://service.sewhub.example/server/rest/filearea/hasFileArea/";
    public static final String getFileUrl                = "https://service.sewhub.example/server/rest/filearea/getFile/";
    public static final String getMetaDataUrl            = "https://service.sewhub.example/server/rest/filearea/getMetaData/";
    //endregion

    //region Analytics Ids and constants
    public static String getAnalyticsHvId() { return analyticsHvId; }
    /**
     * Returns the public analyticsPfaffId field, which callers can also read directly.
     */
    public static String getAnalyticsPfaffId() { return analyticsPfaffId; }

    /**
     * Same address as mysewnetHubBaseUrl, declared separately.
     */
    public static final String analyticsServer           = "https://service.sewhub.example/server/rest";
    /**
     * Public analytics identifiers, also returned by getAnalyticsHvId and getAnalyticsPfaffId.
     */
    public static final String analyticsHvId = "husqvarnaviking-projectreader-placeholder-id";
    public static final String analyticsPfaffId  = "pfaff-projectreader-placeholder-id";
    //endregion

    //region Locations

    public static String getInternalFolderName() { return internalFolderName; }

    /**
     * Returns "mysewnetprojects", a folder name kept apart from internalFolderName.
     */
    public static String getMySewnetFolderName() { return mySewnetFolderName; }

    /**
     * Private, so callers outside this class reach the value only through getS3Delimiter.
     */
    private static String getHvS3Delimiter() { return hvS3Delimiter; }

    private static String getPfaffS3Delimiter() { return pfaffS3Delimiter; }

    /**
     * Calls GlobalMethods.inPfaff() on every call, so the result can change if that method's
     * answer changes.
     */
    public static String getS3Delimiter()
    {
        // A true result picks pfaffS3Delimiter, and anything else falls back to hvS3Delimiter.
        if(GlobalMethods.inPfaff()) {
            return getPfaffS3Delimiter();
        } else {
            return getHvS3Delimiter();
        }
    }

    public static String getPathToAssets() { return pathToAssets; }

    /**
     * Private and reached only through gethelpAssetsPath.
     */
    private static String getPathToHelpAssetsHv() { return pathToHelpAssetsHv; }

    private static String getPathToHelpAssetsPfaff() { return pathToHelpAssetsPfaff; }

    /**
     * Returns "projects", the same text as internalFolderName, although the two are separate
     * constants.
     */
    public static String getAmazonS3Prefix() { return amazonS3Prefix; }

    /**
     * Chooses a help folder the same way getS3Delimiter chooses a delimiter, through
     * GlobalMethods.inPfaff().
     */
    public static String gethelpAssetsPath() {
        if(GlobalMethods.inPfaff()) {
            return getPathToHelpAssetsPfaff();
        } else {
            return getPathToHelpAssetsHv();
        }
    }
    //endregion

    //region private Constants
    private static final String amazonS3Prefix = "projects";
    /**
     * Same text as amazonS3Prefix, but each can be changed without affecting the other.
     */
    private static final String internalFolderName = "projects";
    private static final String mySewnetFolderName = "mysewnetprojects";
    private static final String hvS3Delimiter = "com.mysewnet.husqvarnaviking.projectreader";
    private static final String pfaffS3Delimiter = "com.mysewnet.pfaff.projectreader";
    /**
     * Android serves files from the app's assets directory at this URL prefix.
     */
    private static final String pathToAssets = "file:///android_asset/";
    /**
     * Both help paths begin with pathToAssets and end in "/".
     */
    private static final String pathToHelpAssetsHv = "file:///android_asset/userguide-project/68009096-Key_Chain_Sequin_Stitches/";
    private static final String pathToHelpAssetsPfaff = "file:///android_asset/userguide-project/68003947-Plain_Darts/";
    /**
     * Read through getDefaultFabric.
     */
    private static final String defaultFabric = "WovenMedium";
    //endregion
}
