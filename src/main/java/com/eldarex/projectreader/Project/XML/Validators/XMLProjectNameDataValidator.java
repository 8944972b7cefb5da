package com.eldarex.projectreader.Project.XML.Validators;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A class to validate name data read from a project XML.
 */
public class XMLProjectNameDataValidator {

    //Tag
    private final String TAG = "XMLNameValidator";

    /**
     * A method to validate the collection of name data. Name data will only be valid if it
     * passed {@link XMLProjectNameDataValidator#validateRequired(HashMap)}.
     * @param namesData An ArrayList with all the name data.
     * @return boolean value indicating if the the data is valid or not.
     */
    public boolean hardValidate(@NonNull ArrayList<HashMap<String, Object>> namesData) {
        // Stops at the first entry that fails, so later entries are not validated or logged. An
        // empty list returns true.
        for (HashMap<String, Object> nameData : namesData) {
            if (!this.hardValidate(nameData)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A method to validate a collection of name data. Validation errors are not fatal so
     * that is indicated via a Boolean inside a Pair. When name data has been validated
     * without any fatal errors, it will be added to a new collection of valid project names.
     * @param namesData An ArrayList with all the name data that will be validated.
     * @return An ArrayList with all the valid name data, or null if none is valid.
     */
    @Nullable
    public ArrayList<HashMap<String, Object>> softValidate(@NonNull ArrayList<HashMap<String, Object>> namesData) {
        // The valid entries are the same map instances as in the input list. softValidate(HashMap)
        // returns its argument unchanged.
        ArrayList<HashMap<String, Object>> validNameData = new ArrayList<>();
        for (HashMap<String, Object> nameData : namesData) {
            Pair<Boolean, HashMap<String, Object>> validation = softValidate(nameData);
            // The Boolean is unboxed here. It is never null, because softValidate(HashMap) always
            // builds the pair from a literal true or false.
            if (validation.first == true) {
                if (validation.second != null) {
                    validNameData.add(validation.second);
                }
            }
        }

        // Both an empty input list and a list with no valid entries give null rather than an empty
        // list, so callers must check for null.
        if (validNameData.isEmpty()) {
            Log.w(TAG, "Could not find any valid names");
            return null;
        }

        return validNameData;
    }

    /**
     * A method to collect and validate all required data in name data. Validation errors of this type of name data
     * is fatal, if the required data hasn't passed the validation. There are two types of required data;
     * {@link ProjectConstants.NameAttribute#Language} and {@link ProjectConstants.NameAttribute#Text}.
     * @param nameData A HashMap with all the name data that will be validated.
     * @return boolean value indicating if the the data is valid or not.
     */
    public boolean hardValidate(@NonNull HashMap<String, Object> nameData) {
        Log.i(TAG, "Started hard validation of name element");

        // Hard and soft validation apply the same rule for names. They differ only in the shape of
        // the result.
        if (!this.validateRequired(nameData)) {
            Log.e(TAG, "Failed on validating required data");
            return false;
        }

        Log.i(TAG, "Passed hard validation of name element");
        return true;
    }

    /**
     * A method to collect and validate all required data in name data. Validation errors of this type of data is not fatal. There are two types of required data;
     * {@link ProjectConstants.NameAttribute#Language} and {@link ProjectConstants.NameAttribute#Text}.
     * @param nameData A HashMap with all the name data that will be validated.
     * @return A Boolean in the pair will indicate if the the data is valid or not. A HashMap in the pair will supply the
     * validated name data. If the pair is false and null, the name data is not valid.
     */
    public Pair<Boolean, HashMap<String, Object>> softValidate(@NonNull HashMap<String, Object> nameData) {
        Log.i(TAG, "Started soft validation of name element");

        // Nothing in the map is changed or repaired here. An invalid name is rejected as a whole.
        if (!this.validateRequired(nameData)) {
            Log.e(TAG, "Failed on validating required data");
            return new Pair<>(false, null);
        }

        Log.i(TAG, "XMLProjectNameValidator: Passed soft validation of name element");
        // The pair holds the caller's own map, not a copy, so later changes to it are visible
        // through the result.
        return new Pair<>(true, nameData);
    }

    /**
     * A method to validate {@link ProjectConstants.NameAttribute#Language} inside a single name data entity.
     * @param nameData The HashMap with the {@link ProjectConstants.NameAttribute#Language} name to be validated.
     * @return boolean value indicating if the language is present and not empty.
     */
    public boolean validateNameLanguage(@NonNull HashMap<String, Object> nameData) {
        // A value that is present but not a String throws ClassCastException, which is caught, so
        // it is treated the same as a missing language.
        String nameLanguage = null;
        try {
            nameLanguage = ((String) nameData.get(ProjectConstants.NameAttribute.Language.toString()));
        } catch (ClassCastException ignored) {}
        if (nameLanguage == null) {
            Log.w(TAG, "Could not find a name language");
            return false;
        }

        // Only emptiness is rejected. A whitespace-only value such as " " passes.
        if (nameLanguage.isEmpty()) {
            Log.w(TAG, "Name language is empty");
            return false;
        }

        return true;
    }

    /**
     * A method to validate {@link ProjectConstants.NameAttribute#Text} inside a single name data entity.
     * @param nameData The HashMap with the {@link ProjectConstants.NameAttribute#Text} name to be validated.
     * @return boolean value indicating if the text is present, not empty and at most 42 characters long.
     */
    public boolean validateNameText(@NonNull HashMap<String, Object> nameData) {
        String nameValue = null;
        try {
            nameValue = ((String) nameData.get(ProjectConstants.NameAttribute.Text.toString()));
        } catch (ClassCastException ignored) {}
        if (nameValue == null) {
            Log.w(TAG, "Could not find any name text");
            return false;
        }

        if (nameValue.isEmpty()) {
            Log.w(TAG, "Name text is empty");
            return false;
        }

        // Name text may be at most 42 characters long
        final String INVALID_NAME_TOO_LONG = "Name text is longer than 42 characters";
        // length() counts UTF-16 chars. A 42-char text passes and a 43-char text fails. A
        // character outside the Basic Multilingual Plane counts as two.
        if (nameValue.length() > 42) {
            Log.w(TAG, INVALID_NAME_TOO_LONG);
            return false;
        }

        return true;
    }

    /**
     * A method to validate all required info inside a single name data entity. If all the required information has validated,
     * true will be returned. If the validation has not been passed for one or more parts of the name data, the
     * method will return false.
     * There are two types of required data; {@link ProjectConstants.NameAttribute#Language} and {@link ProjectConstants.NameAttribute#Text}.
     * @param nameData The HashMap with name data that will be validated.
     * @return Boolean value indicating if the the data is valid or not.
     */
    private boolean validateRequired(@NonNull HashMap<String, Object> nameData) {
        Log.i(TAG, "Validating name language");
        // Language is checked before text. When both are missing, only the language failure is
        // logged.
        if (!this.validateNameLanguage(nameData)) {
            Log.e(TAG, "Failed on validating name language");
            return false;
        }
        Log.i(TAG, "Passed validating name language");

        Log.i(TAG, "Validating name text");
        if (!this.validateNameText(nameData)) {
            Log.e(TAG, "Failed on validating name text");
            return false;
        }
        Log.i(TAG, "Passed validating name text");

        return true;
    }
}
