/*
 * Checks parsed sewable elements, each held as a map from attribute name to value, in two modes.
 * Hard validation only inspects a map, in order: identifier, load type, sewable files, then icon
 * files, and stops at the first failure. Soft validation repairs the map in place first: it
 * normalizes the load type and replaces the sewable file and icon file lists with their usable
 * entries, removing a key when nothing survives. It then runs the same checks on the repaired map.
 * The list overloads apply these per element, and icon file entries are handed to
 * XMLProjectIconFileDataValidator.
 */
package com.eldarex.projectreader.Project.XML.Validators;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class XMLProjectSewableDataValidator {

    /**
     * Tag shared by every log call in this class, so all validation messages can be filtered
     * together.
     */
    private final String TAG = "XMLSewableDataValidator";

    /**
     * Hard validate a set of sewable elements
     *
     * @param sewables A list of maps containing the parsed data
     * @return Return true if valid, otherwise false
     */
    public boolean hardValidate(@NonNull ArrayList<HashMap<String, Object>> sewables) {

        Iterator<HashMap<String, Object>> sewablesIterator = sewables.iterator();

        while(sewablesIterator.hasNext()) {

            HashMap<String, Object> sewable = sewablesIterator.next();

            // The first invalid element rejects the whole list and later elements are not checked;
            // an empty list passes because the loop never runs.
            if (!hardValidate(sewable)) {

                return false;
            }
        }

        return true;
    }

    /**
     * Soft validate a set of sewable elements
     *
     * @param sewables A list of maps containing the parsed data
     * @return Return the valid sewables, or null if none validated
     */
    @Nullable
    public ArrayList<HashMap<String, Object>> softValidate(@NonNull ArrayList<HashMap<String, Object>> sewables) {

        ArrayList<HashMap<String, Object>> validatedSewables = new ArrayList<>();

        Iterator<HashMap<String, Object>> sewablesIterator = sewables.iterator();

        while(sewablesIterator.hasNext()) {

            HashMap<String, Object> sewable = sewablesIterator.next();

            // Soft validation can change this map in place, so the caller's original element may
            // be altered even if it is later dropped.
            Pair<Boolean, HashMap<String, Object>> validatedSewableData = softValidate(sewable);

            // Only passing elements are kept; failing ones are skipped instead of rejecting the
            // list, so three inputs with one bad element give a list of two.
            if (validatedSewableData.first && validatedSewableData.second != null) {

                validatedSewables.add(validatedSewableData.second);
            }
        }

        // An empty input list also ends here, so callers get null rather than an empty list and
        // must check for it.
        if (validatedSewables.isEmpty()) {

            Log.w(TAG, "Could not find any valid sewables");

            return null;
        }

        return validatedSewables;
    }

    /**
     * Hard validate a sewable element
     *
     * @param sewable A map containing the parsed data
     * @return Return true if valid, otherwise false
     */
    public boolean hardValidate(@NonNull HashMap<String, Object> sewable) {

        Log.i(TAG, "Started hard validation of sewable element");

        // The required check runs first so that a map without an identifier is rejected before any
        // file lists are inspected.
        if (!validateRequired(sewable)) {

            Log.e(TAG, "Failed on validating required data");

            return false;
        }

        Log.i(TAG, "Validating sewable load type");

        if (!validateSewableLoadType(sewable)) {

            Log.e(TAG, "Failed on validating sewable load type");

            return false;
        }

        Log.i(TAG, "Passed validating sewable load type");

        Log.i(TAG, "Validating sewable files");

        if (!validateSewableFiles(sewable)) {

            Log.e(TAG, "Failed on validating sewable files");

            return false;
        }

        Log.i(TAG, "Passed validating sewable files");

        Log.i(TAG, "Validating sewable icon files");

        if (!validateSewableIconFiles(sewable)) {

            Log.e(TAG, "Failed on validating sewable icon files");

            return false;
        }

        Log.i(TAG, "Passed validating sewable icon files");

        Log.i(TAG, "Passed hard validation of sewable element");

        return true;
    }

    /**
     * Soft validate a sewable element
     *
     * @param sewable A map containing the parsed data
     * @return Return (true, the map) if validating passes, otherwise (false, null)
     */
    public Pair<Boolean, HashMap<String, Object>> softValidate(@NonNull HashMap<String, Object> sewable) {

        Log.i(TAG, "Started soft validation of sewable element");

        if (!validateRequired(sewable)) {

            Log.e(TAG, "Failed on validating required data");

            return new Pair<>(false, null);
        }

        Log.i(TAG, "Validating sewable load type");

        // Normalizing before the check means this step cannot fail on the load type: a missing,
        // non-String or unknown value becomes CurrentEditorInsert, and a case variant of a known
        // value becomes that value's exact string.
        sewable.put(ProjectConstants.SewableAttribute.LoadType.toString(), returnValidSewableLoadType(sewable));

        if (!validateSewableLoadType(sewable)) {

            Log.e(TAG, "Failed on validating sewable load type");

            return new Pair<>(false, null);
        }

        Log.i(TAG, "Passed validating sewable load type");

        Log.i(TAG, "Validating sewable files");

        // Sewable files are filtered before the strict check. Null here means no entry survived,
        // so the key is removed and the check below fails, which rejects a sewable with no usable
        // file.
        ArrayList<HashMap<String, Object>> validatedSewableFiles = returnValidSewableFiles(sewable);

        if (validatedSewableFiles != null) {

            sewable.put(ProjectConstants.SewableAttribute.SewableFiles.toString(), validatedSewableFiles);
        } else {

            sewable.remove(ProjectConstants.SewableAttribute.SewableFiles.toString());
        }

        // Every kept entry has a non-empty source and no empty fabric, so this check passes
        // whenever the filtered list was stored.
        if (!validateSewableFiles(sewable)) {

            Log.e(TAG, "Failed on validating sewable files");

            return new Pair<>(false, null);
        }

        Log.i(TAG, "Passed validating sewable files");

        Log.i(TAG, "Validating sewable icon files");

        // Icon files are filtered the same way, but a removed key makes the check below pass,
        // because icon files are optional.
        ArrayList<HashMap<String, Object>> validatedSewableIconFiles = returnValidSewableIconFiles(sewable);

        if (validatedSewableIconFiles != null) {

            sewable.put(ProjectConstants.SewableAttribute.IconFiles.toString(), validatedSewableIconFiles);
        } else {

            sewable.remove(ProjectConstants.SewableAttribute.IconFiles.toString());
        }

        if (!validateSewableIconFiles(sewable)) {

            Log.e(TAG, "Failed on validating sewable icon files");

            return new Pair<>(false, null);
        }

        Log.i(TAG, "Passed validating sewable icon files");

        Log.i(TAG, "Passed soft validation of sewable element");

        // The returned map is the same instance that was passed in, now carrying the normalized
        // load type and filtered lists.
        return new Pair<>(true, sewable);
    }

    /**
     * Validate sewable identifier
     *
     * @param sewable A map containing the parsed data
     * @return Return true if valid, otherwise false
     */
    public boolean validateSewableIdentifier(@NonNull HashMap<String, Object> sewable) {

        String identifier = null;

        try {

            // A value that is not a String throws ClassCastException, which is swallowed so that
            // it is treated like a missing identifier.
            identifier = (String) sewable.get(ProjectConstants.SewableAttribute.Identifier.toString());
        } catch (ClassCastException ignored) {}

        if (identifier == null) {

            Log.w(TAG, "Could not find a sewable identifier");

            return false;
        }

        // An empty identifier is rejected just like a missing one.
        if (identifier.isEmpty()) {

            Log.w(TAG, "Sewable identifier is empty");

            return false;
        }

        return true;
    }

    /**
     * Validate sewable load type
     *
     * @param sewable A map containing the parsed data
     * @return Return true if valid, otherwise false
     */
    public boolean validateSewableLoadType(@NonNull HashMap<String, Object> sewable) {

        String loadType = null;

        try {

            loadType = (String) sewable.get(ProjectConstants.SewableAttribute.LoadType.toString());
        } catch (ClassCastException ignored) {}

        if (loadType == null) {

            Log.w(TAG, "Could not find a sewable load type");

            return false;
        }

        // The match is exact and case-sensitive against every SewableLoadType constant's string;
        // only the soft path normalizes case beforehand.
        for (ProjectConstants.SewableLoadType sewableLoadType : ProjectConstants.SewableLoadType.values()) {

            if (sewableLoadType.toString().equals(loadType)) {

                return true;
            }
        }

        Log.w(TAG, "Could not find a sewable load type");

        return false;
    }

    /**
     * Validate sewable icon files
     *
     * @param sewable A map containing the parsed data
     * @return Return true if valid, otherwise false
     */
    public boolean validateSewableIconFiles(@NonNull HashMap<String, Object> sewable) {

        ArrayList<HashMap<String, Object>> iconFiles = null;

        try {

            // If the value is not a list, the cast fails and is caught, leaving null, so the
            // sewable is handled as having no icon files.
            iconFiles = (ArrayList<HashMap<String, Object>>) sewable.get(ProjectConstants.SewableAttribute.IconFiles.toString());
        } catch (ClassCastException ignored) {}

        // Icon files are optional: a missing or non-list value passes, and so does an empty list,
        // because the loop below never runs.
        if (iconFiles == null) {

            Log.w(TAG, "Could not find any sewable icon files");

            return true;
        }

        XMLProjectIconFileDataValidator iconFileDataValidator = new XMLProjectIconFileDataValidator();

        Iterator<HashMap<String, Object>> iconFilesIterator = iconFiles.iterator();

        while (iconFilesIterator.hasNext()) {

            HashMap<String, Object> iconFile = iconFilesIterator.next();

            // Each icon entry must pass the icon validator's hard check, and one bad entry fails
            // the whole sewable.
            if (!iconFileDataValidator.hardValidate(iconFile)) {

                Log.w(TAG, "Failed validating sewable icon file");

                return false;
            }
        }

        return true;
    }

    /**
     * Validate sewable files
     *
     * @param sewable A map containing the parsed data
     * @return Return true if valid, otherwise false
     */
    public boolean validateSewableFiles(@NonNull HashMap<String, Object> sewable) {

        ArrayList<HashMap<String, Object>> sewableFiles = null;

        try {

            sewableFiles = (ArrayList<HashMap<String, Object>>) sewable.get(ProjectConstants.SewableAttribute.SewableFiles.toString());
        } catch (ClassCastException ignored) {}

        // Sewable files are required: a missing or non-list value fails here, and an empty list
        // fails below.
        if (sewableFiles == null) {

            Log.w(TAG, "Could not find any sewable files in sewable");

            return false;
        }

        if (sewableFiles.isEmpty()) {

            Log.w(TAG, "Could not find any sewable files in sewable");

            return false;
        }

        Iterator<HashMap<String, Object>> sewableFilesIterator = sewableFiles.iterator();

        while (sewableFilesIterator.hasNext()) {

            HashMap<String, Object> sewableFile = sewableFilesIterator.next();

            String sewableFileSource = null;

            try {

                sewableFileSource = (String) sewableFile.get(ProjectConstants.SewableFileAttribute.Source.toString());
            } catch (ClassCastException ignored) {}

            // Each entry needs a non-empty String source. A non-String source becomes null through
            // the caught cast and fails here.
            if (sewableFileSource == null) {

                Log.w(TAG, "Could not find a sewable file source");

                return false;
            }

            if (sewableFileSource.isEmpty()) {

                Log.w(TAG, "Sewable file source is empty");

                return false;
            }

            String sewableFileFabric = null;

            try {

                sewableFileFabric = (String) sewableFile.get(ProjectConstants.SewableFileAttribute.Fabric.toString());
            } catch (ClassCastException ignored) {}

            // Fabric is optional: an absent or non-String value skips to the next entry, but a
            // present empty string fails the sewable.
            if (sewableFileFabric == null) continue;

            if (sewableFileFabric.isEmpty()) {

                Log.w(TAG, "Sewable file source is empty");

                return false;
            }
        }

        return true;
    }

    /**
     * Validate the sewable load type
     *
     * @param sewable A map containing the parsed data
     * @return Return the validated sewable load type
     */
    public String returnValidSewableLoadType(@NonNull HashMap<String, Object> sewable) {

        // This method never returns null. Matching ignores case, and anything missing, non-String
        // or unrecognized falls back to CurrentEditorInsert.
        String loadType = null;

        try {

            loadType = (String) sewable.get(ProjectConstants.SewableAttribute.LoadType.toString());
        } catch (ClassCastException ignored) {}

        if (loadType == null) {

            Log.w(TAG, "Could not find any sewable load type, returning default..");

            return ProjectConstants.SewableLoadType.CurrentEditorInsert.toString();
        } else {

            if (loadType.equalsIgnoreCase(ProjectConstants.SewableLoadType.CurrentEditorInsert.toString())) {

                return ProjectConstants.SewableLoadType.CurrentEditorInsert.toString();
            } else if (loadType.equalsIgnoreCase(ProjectConstants.SewableLoadType.SewModeLoad.toString())) {

                return ProjectConstants.SewableLoadType.SewModeLoad.toString();
            } else if (loadType.equalsIgnoreCase(ProjectConstants.SewableLoadType.EmbroideryEditClearAndLoad.toString())) {

                return ProjectConstants.SewableLoadType.EmbroideryEditClearAndLoad.toString();
            } else {

                Log.w(TAG, "Found sewable load type is not a valid load type, returning default..");

                return ProjectConstants.SewableLoadType.CurrentEditorInsert.toString();
            }
        }
    }

    /**
     * Validate the sewable icon files
     *
     * @param sewable A map containing the parsed data
     * @return Return the validated sewable icon files, or null if none validated
     */
    @Nullable
    public ArrayList<HashMap<String, Object>> returnValidSewableIconFiles(@NonNull HashMap<String, Object> sewable) {

        ArrayList<HashMap<String, Object>> iconFiles = null;

        try {

            iconFiles = (ArrayList<HashMap<String, Object>>) sewable.get(ProjectConstants.SewableAttribute.IconFiles.toString());
        } catch (ClassCastException ignored) {}

        // Null tells soft validation to remove the icon files key rather than store an empty list.
        if (iconFiles == null) {

            Log.w(TAG, "Could not find any sewable icon files");

            return null;
        }

        ArrayList<HashMap<String, Object>> validatedSewableIconFiles = new ArrayList<>();

        XMLProjectIconFileDataValidator projectIconFileDataValidator = new XMLProjectIconFileDataValidator();

        Iterator<HashMap<String, Object>> iconFilesIterator = iconFiles.iterator();

        while (iconFilesIterator.hasNext()) {

            HashMap<String, Object> iconFile = iconFilesIterator.next();

            // Icon entries that fail the icon validator's soft check are dropped rather than
            // failing the sewable; what gets stored is the map that check returns.
            Pair<Boolean, HashMap<String, Object>> validatedIconFileData = projectIconFileDataValidator.softValidate(iconFile);

            if (validatedIconFileData.first && validatedIconFileData.second != null) {

                validatedSewableIconFiles.add(validatedIconFileData.second);
            }
        }

        // A list that was present but yields no valid entries, including an empty one, is also
        // reported as null.
        if (validatedSewableIconFiles.isEmpty()) {

            Log.w(TAG, "Could not find any valid sewable icon files");

            return null;
        }

        return validatedSewableIconFiles;
    }

    /**
     * Validate the sewable files
     *
     * @param sewable A map containing the parsed data
     * @return Return the validated sewable files, or null if none validated
     */
    @Nullable
    public ArrayList<HashMap<String, Object>> returnValidSewableFiles(@NonNull HashMap<String, Object> sewable) {

        ArrayList<HashMap<String, Object>> sewableFiles = null;

        try {

            sewableFiles = (ArrayList<HashMap<String, Object>>) sewable.get(ProjectConstants.SewableAttribute.SewableFiles.toString());
        } catch (ClassCastException ignored) {}

        if (sewableFiles == null) {

            Log.w(TAG, "Could not find any sewable files");

            return null;
        }

        // Kept entries are the same map objects as in the input list, so the fabric removal below
        // also changes the caller's list.
        ArrayList<HashMap<String, Object>> validatedSewableFiles = new ArrayList<>();

        Iterator<HashMap<String, Object>> sewableFilesIterator = sewableFiles.iterator();

        while (sewableFilesIterator.hasNext()) {

            HashMap<String, Object> sewableFile = sewableFilesIterator.next();

            String sewableFileSource = null;

            try {

                sewableFileSource = (String) sewableFile.get(ProjectConstants.SewableFileAttribute.Source.toString());
            } catch (ClassCastException ignored) {}

            // Entries with a missing, non-String or empty source are dropped. For example, entries
            // with sources "a", "" and none give a one-entry list.
            if (sewableFileSource == null) {

                Log.w(TAG, "Could not find a sewable file source, continuing..");

                continue;
            }

            if (sewableFileSource.isEmpty()) {

                Log.w(TAG, "Sewable file source is empty, continuing..");

                continue;
            }

            String sewableFileFabric = null;

            try {

                sewableFileFabric = (String) sewableFile.get(ProjectConstants.SewableFileAttribute.Fabric.toString());
            } catch (ClassCastException ignored) {}

            // An empty fabric is removed from the entry instead of dropping the entry, so the
            // strict check later treats it as absent and passes.
            if (sewableFileFabric != null && sewableFileFabric.isEmpty()) {

                Log.w(TAG, "Sewable file source is empty, removing attribute..");

                sewableFile.remove(ProjectConstants.SewableFileAttribute.Fabric.toString());
            }

            validatedSewableFiles.add(sewableFile);
        }

        // Null here makes soft validation remove the sewable files key, which then fails the
        // strict files check.
        if (validatedSewableFiles.isEmpty()) {

            Log.w(TAG, "Could not find any valid sewable files");

            return null;
        }

        return validatedSewableFiles;
    }

    /**
     * Shared first step of both modes; the identifier is the only required attribute checked, and
     * any map that fails it is rejected before it is repaired.
     */
    private boolean validateRequired(HashMap<String, Object> sewable) {

        Log.i(TAG, "Validating sewable identifier");

        if (!validateSewableIdentifier(sewable)) {

            Log.e(TAG, "Failed on validating sewable identifier");

            return false;
        }

        Log.i(TAG, "Passed validating sewable identifier");

        return true;
    }
}
