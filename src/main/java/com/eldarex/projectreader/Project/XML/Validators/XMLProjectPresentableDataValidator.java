package com.eldarex.projectreader.Project.XML.Validators;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A class to validate presentable data read from a project XML.
 */
public class XMLProjectPresentableDataValidator {

    //Tag
    private final String TAG = "XMLPresentableValidator";

    /**
     * A method to validate the collection of presentable data. Presentable data will only be valid if it
     * passed {@link XMLProjectPresentableDataValidator#hardValidate(HashMap)}.
     * @param presentablesData An ArrayList with all the presentable data.
     * @return boolean value indicating if the the data is valid or not.
     */
    public boolean hardValidate(@NonNull ArrayList<HashMap<String, Object>> presentablesData) {
        // Stops at the first presentable that fails, so later ones are not validated or logged. An
        // empty list returns true.
        for (HashMap<String, Object> presentableData : presentablesData) {
            if (!this.hardValidate(presentableData)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A method to validate a collection of presentable data. Validation errors are not fatal so
     * that is indicated via a Boolean inside a Pair. When presentable data has been validated
     * without any fatal errors, it will be added to a new collection of valid project presentables.
     * @param presentablesData An ArrayList with all the presentable data that will be validated.
     * @return An ArrayList with all the valid presentable data, or null if none is valid.
     */
    @Nullable
    public ArrayList<HashMap<String, Object>> softValidate(@NonNull ArrayList<HashMap<String, Object>> presentablesData) {
        // Entries in the result are the input maps after softValidate(HashMap) has modified them
        // in place.
        ArrayList<HashMap<String, Object>> validPresentableData = new ArrayList<>();
        for (HashMap<String, Object> presentableData : presentablesData) {
            Pair<Boolean, HashMap<String, Object>> validation = softValidate(presentableData);
            // The Boolean is unboxed here. It is never null, because every pair in
            // softValidate(HashMap) is built from a literal true or false.
            if (validation.first == true) {
                if (validation.second != null) {
                    validPresentableData.add(validation.second);
                }
            }
        }

        // An empty input list also gives null, so callers must check for null.
        if (validPresentableData.isEmpty()) {
            Log.w(TAG, "Could not find any valid presentables");
            return null;
        }

        return validPresentableData;
    }

    /**
     * A method to validate presentable data. Validation errors of this type of data are fatal.
     * The required {@link ProjectConstants.PresentableAttribute#Identifier} is checked first, followed by
     * {@link ProjectConstants.PresentableAttribute#PresentableType}, {@link ProjectConstants.PresentableAttribute#PresentableFiles}
     * and the optional {@link ProjectConstants.PresentableAttribute#IconFiles}.
     * @param presentableData A HashMap with all the presentable data that will be validated.
     * @return boolean value indicating if the the data is valid or not.
     */
    public boolean hardValidate(@NonNull HashMap<String, Object> presentableData) {
        Log.i(TAG, "Started hard validation of presentable element");

        // Hard validation never modifies the map. Each check runs only if the previous one passed,
        // so only the first failure is logged.
        if (!this.validateRequired(presentableData)) {
            Log.e(TAG, "Failed on validating required data");
            return false;
        }

        Log.i(TAG, "Validating presentable type");
        if (!this.validatePresentableType(presentableData)) {
            Log.e(TAG, "Failed on validating presentable type");
            return false;
        }
        Log.i(TAG, "Passed validating presentable type");

        Log.i(TAG, "Validating presentable files");
        if (!this.validatePresentableFiles(presentableData)) {
            Log.e(TAG, "Failed on validating presentable files");
            return false;
        }
        Log.i(TAG, "Passed validating presentable files");

        Log.i(TAG, "Validating presentable icon files");
        // Icon files are optional. This step fails only when icon files are present and one of
        // them is invalid.
        if (!this.validatePresentableIconFiles(presentableData)) {
            Log.e(TAG, "Failed on validating presentable icon files");
            return false;
        }
        Log.i(TAG, "Passed validating presentable icon files");

        Log.i(TAG, "Passed hard validation of presentable element");
        return true;
    }

    /**
     * A method to validate presentable data where invalid parts are normalised or dropped where possible.
     * The type is normalised, invalid presentable files and icon files are filtered out, and the result is
     * validated again.
     * @param presentableData A HashMap with all the presentable data that will be validated. It is modified in place.
     * @return A Boolean in the pair will indicate if the the data is valid or not. A HashMap in the pair will supply the
     * validated presentable data. If the pair is false and null, the presentable data is not valid.
     */
    public Pair<Boolean, HashMap<String, Object>> softValidate(@NonNull HashMap<String, Object> presentableData) {
        Log.i(TAG, "Started soft validation of presentable element");

        // The steps below write into the caller's map before every check has run. A presentable
        // that fails on its files has already had its type rewritten.
        if (!this.validateRequired(presentableData)) {
            Log.e(TAG, "Failed on validating required data");
            return new Pair<>(false, null);
        }

        Log.i(TAG, "Validating presentable type");
        // Accepts any case and stores the enum's own spelling. For example, "IMAGE" is replaced by
        // PresentableType.Image.toString().
        String validPresentableType = this.returnValidPresentableType(presentableData);
        if (validPresentableType != null) {
            presentableData.put(ProjectConstants.PresentableAttribute.PresentableType.toString(), validPresentableType);
        } else {
            // An unrecognised type is removed rather than left in place. The check below then
            // always fails for it.
            presentableData.remove(ProjectConstants.PresentableAttribute.PresentableType.toString());
        }
        // This is the exact-match check, run again on the normalised value.
        if (!this.validatePresentableType(presentableData)) {
            Log.e(TAG, "Failed on validating presentable type");
            return new Pair<>(false, null);
        }
        Log.i(TAG, "Passed validating presentable type");

        Log.i(TAG, "Validating presentable files");
        // The result drops files without a source and strips empty Fabric or Language attributes
        // from the file maps it keeps.
        ArrayList<HashMap<String, Object>> validPresentableFiles = this.returnValidPresentableFiles(presentableData);
        if (validPresentableFiles != null) {
            presentableData.put(ProjectConstants.PresentableAttribute.PresentableFiles.toString(), validPresentableFiles);
        } else {
            // When no file survives, the key is removed, so the check below fails. A presentable
            // must keep at least one file.
            presentableData.remove(ProjectConstants.PresentableAttribute.PresentableFiles.toString());
        }
        if (!this.validatePresentableFiles(presentableData)) {
            Log.e(TAG, "Failed on validating presentable files");
            return new Pair<>(false, null);
        }
        Log.i(TAG, "Passed validating presentable files");

        Log.i(TAG, "Validating presentable icon files");
        // When no icon file survives, the key is removed. validatePresentableIconFiles treats a
        // missing list as valid, so a presentable whose icons are all invalid still passes, just
        // without icons.
        ArrayList<HashMap<String, Object>> validPresentableIconFiles = this.returnValidPresentableIconFiles(presentableData);
        if (validPresentableIconFiles != null) {
            presentableData.put(ProjectConstants.PresentableAttribute.IconFiles.toString(), validPresentableIconFiles);
        } else {
            presentableData.remove(ProjectConstants.PresentableAttribute.IconFiles.toString());
        }
        // The surviving icon files are checked again with the icon file validator's hard rule.
        if (!this.validatePresentableIconFiles(presentableData)) {
            Log.e(TAG, "Failed on validating presentable icon files");
            return new Pair<>(false, null);
        }
        Log.i(TAG, "Passed validating presentable icon files");

        Log.i(TAG, "Passed soft validation of presentable element");
        return new Pair<>(true, presentableData);
    }

    /**
     * Validates the identifier attribute inside a single presentable data entity.
     * @param presentableData The HashMap with the {@link ProjectConstants.PresentableAttribute#Identifier} presentable to be validated.
     * @return boolean value indicating if the identifier is present and not empty.
     */
    public boolean validatePresentableIdentifier(@NonNull HashMap<String, Object> presentableData) {
        String presentableIdentifier = null;
        try {
            // A value that is present but not a String is treated as a missing identifier.
            presentableIdentifier = ((String) presentableData.get(ProjectConstants.PresentableAttribute.Identifier.toString()));
        } catch (ClassCastException ignored) {}

        if (presentableIdentifier == null) {
            Log.w(TAG, "Could not find a presentable identifier");
            return false;
        }

        if (presentableIdentifier.isEmpty()) {
            Log.w(TAG, "Presentable identifier is empty");
            return false;
        }

        return true;
    }

    /**
     * Validates the presentable type attribute inside a single presentable data entity.
     * @param presentableData The HashMap with the {@link ProjectConstants.PresentableAttribute#PresentableType} presentable
     *                        to be validated.
     * @return boolean value indicating if the type exactly matches one of {@link ProjectConstants.PresentableType}.
     */
    public boolean validatePresentableType(@NonNull HashMap<String, Object> presentableData) {
        String presentablePresentableType = null;
        try {
            presentablePresentableType = ((String) presentableData.get(ProjectConstants.PresentableAttribute.PresentableType.toString()));
        } catch (ClassCastException ignored) {}

        if (presentablePresentableType == null) {
            Log.w(TAG, "Could not find a presentable type");
            return false;
        }

        // The match is exact and case-sensitive. "image" fails here even though
        // returnValidPresentableType accepts it.
        for (ProjectConstants.PresentableType type : ProjectConstants.PresentableType.values()) {
            if (type.toString().equals(presentablePresentableType)) {
                return true;
            }
        }

        Log.w(TAG, "Could not find a presentable type");
        return false;
    }

    /**
     * Validates the icon files attribute inside a single presentable data entity. Missing icon files are allowed.
     * @param presentableData The HashMap with the {@link ProjectConstants.PresentableAttribute#IconFiles} presentable to be validated.
     * @return boolean value indicating if all icon files are valid or there are none.
     */
    public boolean validatePresentableIconFiles(@NonNull HashMap<String, Object> presentableData) {
        ArrayList<HashMap<String, Object>> presentableIconFiles = null;
        try {
            // Generic types are erased, so this cast only checks that the value is an ArrayList.
            // The element types are not checked here.
            presentableIconFiles = (ArrayList<HashMap<String, Object>>)
                    presentableData.get(ProjectConstants.PresentableAttribute.IconFiles.toString());
        } catch (ClassCastException ignored) {}

        // A missing icon list is allowed. An empty list also passes, because the loop never runs.
        if (presentableIconFiles == null) {
            Log.w(TAG, "Could not find any presentable icon files");
            return true;
        }

        XMLProjectIconFileDataValidator iconFileDataValidator = new XMLProjectIconFileDataValidator();
        for (HashMap<String, Object> presentableIconFile : presentableIconFiles) {
            // One invalid icon file fails the whole presentable.
            if (!(iconFileDataValidator.hardValidate(presentableIconFile))) {
                Log.w(TAG, "Failed validating presentable icon file");
                return false;
            }
        }

        return true;
    }

    /**
     * Validates the presentable files attribute inside a single presentable data entity.
     * @param presentableData The HashMap with the {@link ProjectConstants.PresentableAttribute#PresentableFiles} presentable to be validated.
     * @return boolean value indicating if there is at least one presentable file and all of them are valid.
     */
    public boolean validatePresentableFiles(@NonNull HashMap<String, Object> presentableData) {
        ArrayList<HashMap<String, Object>> presentableFilesData = null;
        try {
             // A value that is not an ArrayList counts as missing.
             presentableFilesData = (ArrayList<HashMap<String, Object>>)
                     presentableData.get(ProjectConstants.PresentableAttribute.PresentableFiles.toString());
        } catch (ClassCastException ignored) {}

        if (presentableFilesData == null) {
            Log.w(TAG, "Could not find any presentable files in presentable");
            return false;
        }

        // Unlike icon files, an empty file list is rejected. At least one presentable file is
        // required.
        if (presentableFilesData.isEmpty()) {
            Log.w(TAG, "Could not find any presentable file in presentable");
            return false;
        }

        for (HashMap<String, Object> presentableFileData : presentableFilesData) {
            String presentableFileDataSrcValue = null;
            try {
                presentableFileDataSrcValue = ((String) presentableFileData
                        .get(ProjectConstants.PresentableFileAttribute.Source.toString()));
            } catch (ClassCastException ignored) {}
            // Every file needs a non-empty Source. Fabric and Language are optional, but if they
            // are present they must not be empty.
            if (presentableFileDataSrcValue == null) {
                Log.w(TAG, "Could not find a presentable file source");
                return false;
            }
            if (presentableFileDataSrcValue.isEmpty()) {
                Log.w(TAG, "Presentable file source is empty");
                return false;
            }

            String presentableFileFabricValue = null;
            try {
                presentableFileFabricValue = ((String) presentableFileData
                        .get(ProjectConstants.PresentableFileAttribute.Fabric.toString()));
            } catch (ClassCastException ignored) {}
            // A missing or non-String fabric is treated as absent and passes.
            if (presentableFileFabricValue != null) {
                if (presentableFileFabricValue.isEmpty()) {
                    Log.w(TAG, "Presentable file fabric is empty");
                    return false;
                }
            }

            String presentableFileLanguageValue = null;
            try {
                presentableFileLanguageValue = ((String) presentableFileData
                        .get(ProjectConstants.PresentableFileAttribute.Language.toString()));
            } catch (ClassCastException ignored) {}
            // A missing or non-String language is treated as absent and passes.
            if (presentableFileLanguageValue != null) {
                if (presentableFileLanguageValue.isEmpty()) {
                    Log.w(TAG, "Presentable file language is empty");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns the presentable type attribute of a single presentable data entity in its canonical spelling,
     * matching case-insensitively.
     * @param presentableData The HashMap with the {@link ProjectConstants.PresentableAttribute#PresentableType} presentable
     *                        to be validated.
     * @return The matching {@link ProjectConstants.PresentableType} as String, or null if there is none.
     */
    @Nullable
    public String returnValidPresentableType(@NonNull HashMap<String, Object> presentableData) {
        String presentablePresentableType = null;
        try {
            presentablePresentableType = ((String) presentableData.get(ProjectConstants.PresentableAttribute.PresentableType.toString()));
        } catch (ClassCastException ignored) {}

        if (presentablePresentableType == null) {
            Log.w(TAG, "Could not find a presentable type");
            return null;
        }

        // Only Image, Video and Url are recognised here. validatePresentableType iterates every
        // PresentableType value, so a new type must be added to this chain as well to survive soft
        // validation.
        if (presentablePresentableType.equalsIgnoreCase(ProjectConstants.PresentableType.Image.toString())) {
            return ProjectConstants.PresentableType.Image.toString();
        } else if (presentablePresentableType.equalsIgnoreCase(ProjectConstants.PresentableType.Video.toString())) {
            return ProjectConstants.PresentableType.Video.toString();
        } else if (presentablePresentableType.equalsIgnoreCase(ProjectConstants.PresentableType.Url.toString())) {
            return ProjectConstants.PresentableType.Url.toString();
        }

        Log.w(TAG, "Could not find a presentable type");
        return null;
    }

    /**
     * Returns the valid icon files of a single presentable data entity.
     * @param presentableData The HashMap with the {@link ProjectConstants.PresentableAttribute#IconFiles} presentable to be validated.
     * @return An ArrayList with the valid icon files, or null if there are none.
     */
    @Nullable
    public ArrayList<HashMap<String, Object>> returnValidPresentableIconFiles(@NonNull HashMap<String, Object> presentableData) {
        ArrayList<HashMap<String, Object>> presentableIconFiles = null;
        try {
            presentableIconFiles = (ArrayList<HashMap<String, Object>>)
                    presentableData.get(ProjectConstants.PresentableAttribute.IconFiles.toString());
        } catch (ClassCastException ignored) {}

        // A missing list gives null. softValidate then removes the key, which
        // validatePresentableIconFiles accepts.
        if (presentableIconFiles == null) {
            Log.w(TAG, "Could not find any presentable icon files");
            return null;
        }

        ArrayList<HashMap<String, Object>> validPresentableIconFiles = new ArrayList<>();

        // Each icon file is soft-validated. The maps returned by that validator are kept, not
        // necessarily the input maps.
        XMLProjectIconFileDataValidator iconFileDataValidator = new XMLProjectIconFileDataValidator();
        for (HashMap<String, Object> presentableIconFile : presentableIconFiles) {
            Pair<Boolean, HashMap<String, Object>> validPresentableIconFile =
                    iconFileDataValidator.softValidate(presentableIconFile);

            if (validPresentableIconFile.first == true) {
                if (validPresentableIconFile.second != null) {
                    validPresentableIconFiles.add(validPresentableIconFile.second);
                }
            }
        }

        // An empty input list and a list with no valid icon files both give null.
        if (validPresentableIconFiles.isEmpty()) {
            Log.w(TAG, "Could not find any valid presentable icon files");
            return null;
        }

        return validPresentableIconFiles;
    }

    /**
     * Returns the valid presentable files of a single presentable data entity. Files without a source are
     * skipped and empty optional attributes are removed.
     * @param presentableData The HashMap with the {@link ProjectConstants.PresentableAttribute#PresentableFiles} presentable to be validated.
     * @return An ArrayList with the valid presentable files, or null if there are none.
     */
    @Nullable
    public ArrayList<HashMap<String, Object>> returnValidPresentableFiles(@NonNull HashMap<String, Object> presentableData) {
        ArrayList<HashMap<String, Object>> presentableFilesData = null;
        try {
            // A value that is not an ArrayList is treated as missing, and null is returned.
            presentableFilesData = (ArrayList<HashMap<String, Object>>)
                    presentableData.get(ProjectConstants.PresentableAttribute.PresentableFiles.toString());
        } catch (ClassCastException ignored) {}

        if (presentableFilesData == null) {
            Log.w(TAG, "Could not find any presentable files");
            return null;
        }

        ArrayList<HashMap<String, Object>> validPresentableFiles = new ArrayList<>();

        // Kept file maps are changed in place. The same map objects remain in the caller's
        // original list.
        for (HashMap<String, Object> presentableFileData : presentableFilesData) {
            String presentableFileDataSrcValue = null;
            try {
                presentableFileDataSrcValue = ((String) presentableFileData
                        .get(ProjectConstants.PresentableFileAttribute.Source.toString()));
            } catch (ClassCastException ignored) {}
            // Files without a usable source are skipped rather than failing the presentable.
            // Skipped maps are left unmodified.
            if (presentableFileDataSrcValue == null) {
                Log.w(TAG, "Could not find a presentable file source, continuing..");
                continue;
            }
            if (presentableFileDataSrcValue.isEmpty()) {
                Log.w(TAG, "Presentable file source is empty, continuing..");
                continue;
            }

            String presentableFileFabricValue = null;
            try {
                presentableFileFabricValue = ((String) presentableFileData
                        .get(ProjectConstants.PresentableFileAttribute.Fabric.toString()));
            } catch (ClassCastException ignored) {}
            if (presentableFileFabricValue != null) {
                if (presentableFileFabricValue.isEmpty()) {
                    Log.w(TAG, "Presentable file fabric is empty, removing attribute..");
                    // Removing the empty attribute lets the file pass validatePresentableFiles,
                    // which only rejects a Fabric that is present and empty.
                    presentableFileData.remove(ProjectConstants.PresentableFileAttribute.Fabric.toString());
                }
            }

            String presentableFileLanguageValue = null;
            try {
                presentableFileLanguageValue = ((String) presentableFileData
                        .get(ProjectConstants.PresentableFileAttribute.Language.toString()));
            } catch (ClassCastException ignored) {}
            if (presentableFileLanguageValue != null) {
                if (presentableFileLanguageValue.isEmpty()) {
                    Log.w(TAG, "Presentable file language is empty, removing attribute..");
                    // Removing the empty attribute lets the file pass validatePresentableFiles,
                    // which only rejects a Language that is present and empty.
                    presentableFileData.remove(ProjectConstants.PresentableFileAttribute.Language.toString());
                }
            }

            validPresentableFiles.add(presentableFileData);
        }

        // An empty input list also gives null. softValidate then removes the key, and
        // validatePresentableFiles rejects that.
        if (validPresentableFiles.isEmpty()) {
            Log.w(TAG, "Could not find any valid presentable files");
            return null;
        }

        return validPresentableFiles;
    }

    /**
     * Validates all required info inside a single presentable. If all the required information has validated,
     * true will be returned. There is only one type of required
     * data; {@link ProjectConstants.PresentableAttribute#Identifier}. If it has not passed validation, the
     * method will return false.
     * @param presentableData The HashMap with presentable data that will be validated.
     * @return Boolean value indicating if the the data is valid or not.
     */
    private boolean validateRequired(@NonNull HashMap<String, Object> presentableData) {
        Log.i(TAG, "Validating presentable identifier");
        // Only the identifier is checked here. Type and file checks are done by the hard and soft
        // validation methods that call this.
        if (!this.validatePresentableIdentifier(presentableData)) {
            Log.e(TAG, "Failed on validating presentable identifier");
            return false;
        }
        Log.i(TAG, "Passed validating presentable identifier");
        return true;
    }
}
