package com.eldarex.projectreader.Project.XML.Validators;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A class to validate note data read from a project XML.
 */
public class XMLProjectNoteDataValidator {

    //Tag
    private final String TAG = "XMLNoteDataValidator";

    /**
     * A method to validate the collection of note data. Note data will only be valid if it
     * passed {@link XMLProjectNoteDataValidator#validateRequired(HashMap)}.
     * @param notesData An ArrayList with all the note data.
     * @return boolean value indicating if the the data is valid or not.
     */
    public boolean hardValidate(@NonNull ArrayList<HashMap<String, Object>> notesData) {
        // Stops at the first note that fails, so later notes are not validated or logged. An empty
        // list returns true.
        for (HashMap<String, Object> noteData : notesData) {
            if (!this.hardValidate(noteData)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A method to validate a collection of note data. Validation errors are not fatal so
     * that is indicated via a Boolean inside a Pair. When note data has been validated
     * without any fatal errors, it will be added to a new collection of valid project notes.
     * @param notesData An ArrayList with all the note data that will be validated.
     * @return An ArrayList with all the valid note data, or null if none is valid.
     */
    @Nullable
    public ArrayList<HashMap<String, Object>> softValidate(@NonNull ArrayList<HashMap<String, Object>> notesData) {
        // The valid entries are the same map instances as in the input list. softValidate(HashMap)
        // returns its argument unchanged.
        ArrayList<HashMap<String, Object>> validNoteData = new ArrayList<>();
        for (HashMap<String, Object> noteData : notesData) {
            Pair<Boolean, HashMap<String, Object>> validation = softValidate(noteData);
            // The Boolean is unboxed here. It is never null, because softValidate(HashMap) always
            // builds the pair from a literal true or false.
            if (validation.first == true) {
                if (validation.second != null) {
                    validNoteData.add(validation.second);
                }
            }
        }

        // Both an empty input list and a list with no valid notes give null rather than an empty
        // list, so callers must check for null.
        if (validNoteData.isEmpty()) {
            Log.w(TAG, "Could not find any valid notes");
            return null;
        }

        return validNoteData;
    }

    /**
     * A method to collect and validate all required data in note data. Validation errors of this type of data
     * is fatal, if the required data hasn't passed the validation. There are two types of required data;
     * {@link ProjectConstants.NoteAttribute#Language} and {@link ProjectConstants.NoteAttribute#Text}.
     * @param noteData A HashMap with all the note data that will be validated.
     * @return boolean value indicating if the the data is valid or not.
     */
    public boolean hardValidate(@NonNull HashMap<String, Object> noteData) {
        Log.i(TAG, "Started hard validation of note element");

        if (!this.validateRequired(noteData)) {
            Log.e(TAG, "Failed on validating required data");
            return false;
        }

        Log.i(TAG, "Passed hard validation of note element");
        return true;
    }

    /**
     * A method to collect and validate all required data in note data. Validation errors of this type of data is not fatal. There are two types of required data;
     * {@link ProjectConstants.NoteAttribute#Language} and {@link ProjectConstants.NoteAttribute#Text}.
     * @param noteData A HashMap with all the note data that will be validated.
     * @return A Boolean in the pair will indicate if the the data is valid or not. A HashMap in the pair will supply the
     * validated note data. If the pair is false and null, the note data is not valid.
     */
    public Pair<Boolean, HashMap<String, Object>> softValidate(@NonNull HashMap<String, Object> noteData) {
        Log.i(TAG, "Started soft validation of note element");

        // Hard and soft validation apply the same rule for notes. Nothing in the map is changed or
        // repaired.
        if (!this.validateRequired(noteData)) {
            Log.e(TAG, "Failed on validating required data");
            return new Pair<>(false, null);
        }

        Log.i(TAG, "Passed soft validation of note element");
        // The pair holds the caller's own map, not a copy.
        return new Pair<>(true, noteData);
    }

    /**
     * A method to validate {@link ProjectConstants.NoteAttribute#Language} inside a single note data entity.
     * @param noteData The HashMap with the {@link ProjectConstants.NoteAttribute#Language} note to be validated.
     * @return boolean value indicating if the language is present and not empty.
     */
    public boolean validateNoteLanguage(@NonNull HashMap<String, Object> noteData) {
        String noteLanguage = null;
        try {
            // A value that is present but not a String throws ClassCastException, which is caught,
            // so it counts as a missing language.
            noteLanguage = ((String) noteData.get(ProjectConstants.NoteAttribute.Language.toString()));
        } catch (ClassCastException ignored) {}

        if (noteLanguage == null) {
            Log.w(TAG, "Could not find a note language");
            return false;
        }

        // Only emptiness is rejected. A whitespace-only language passes.
        if (noteLanguage.isEmpty()) {
            Log.w(TAG, "Note language is empty");
            return false;
        }

        return true;
    }

    /**
     * A method to validate {@link ProjectConstants.NoteAttribute#Text} inside a single note data entity.
     * @param noteData The HashMap with the {@link ProjectConstants.NoteAttribute#Text} note to be validated.
     * @return boolean value indicating if the text is present and not empty.
     */
    public boolean validateNoteText(@NonNull HashMap<String, Object> noteData) {
        String noteValue = null;
        try {
            // A value that is not a String is treated as missing text.
            noteValue = ((String) noteData.get(ProjectConstants.NoteAttribute.Text.toString()));
        } catch (ClassCastException ignored) {}

        if (noteValue == null) {
            Log.w(TAG, "Could not find any note text data");
            return false;
        }

        // Unlike name text, note text has no upper length limit. Any non-empty string passes.
        if (noteValue.isEmpty()) {
            Log.w(TAG, "Note text data is empty");
            return false;
        }

        return true;
    }

    /**
     * A method to validate all required info inside a single note data entity. If all the required information has validated,
     * true will be returned. If the validation has not been passed for one or more parts of the note data, the
     * method will return false.
     * There are two types of required data; {@link ProjectConstants.NoteAttribute#Language} and {@link ProjectConstants.NoteAttribute#Text}.
     * @param noteData The HashMap with note data that will be validated.
     * @return Boolean value indicating if the the data is valid or not.
     */
    private boolean validateRequired(@NonNull HashMap<String, Object> noteData) {
        Log.i(TAG, "Validating note language");
        // Language is checked before text. When both are missing, only the language failure is
        // logged.
        if (!this.validateNoteLanguage(noteData)) {
            Log.e(TAG, "Failed on validating note language");
            return false;
        }
        Log.i(TAG, "Passed validating note language");

        Log.i(TAG, "Validating note text data");
        if (!this.validateNoteText(noteData)) {
            Log.e(TAG, "Failed on validating note text data");
            return false;
        }
        Log.i(TAG, "Passed validating note text data");

        return true;
    }
}
