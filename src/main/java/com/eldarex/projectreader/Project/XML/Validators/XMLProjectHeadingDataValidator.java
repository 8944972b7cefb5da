/*
 * Checks heading attribute maps, where language and text are required non-empty Strings and fabric
 * is optional. Hard validation fails when a required field is missing, empty or of the wrong type,
 * or when fabric is an empty String. Soft validation rejects on the same required-field failures,
 * but handles an empty fabric by removing the key and accepting the heading. The caller's map is
 * modified in place and returned.
 */
package com.eldarex.projectreader.Project.XML.Validators;

import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Pair;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;

import java.util.HashMap;

public class XMLProjectHeadingDataValidator {
    private final String TAG = "XMLHeadingValidator";

    public XMLProjectHeadingDataValidator() {

    }

    /**
     * Required fields are checked before fabric, and the method stops at the first failure.
     */
    public boolean hardValidate(@NonNull HashMap<String, Object> heading) {
        Log.i(TAG, "Started hard validation of heading element");

        if (!validateRequired(heading)) {
            Log.e(TAG, "Failed on validating required data");
            return false;
        }

        Log.i(TAG, "Validating heading fabric");
        if (!validateHeadingFabric(heading)) {
            Log.e(TAG, "Failed on validating heading fabric");
            return false;
        }
        Log.i(TAG, "Passed validating heading fabric");

        Log.i(TAG, "Passed hard validation of heading element");
        return true;
    }

    /**
     * Only fabric can be repaired. After it is removed, the returned map passes hardValidate too,
     * because validateHeadingFabric accepts an absent fabric.
     */
    public Pair<Boolean, HashMap<String, Object> > softValidate(@NonNull HashMap<String, Object> heading) {
        Log.i(TAG, "Started soft validation of heading element");

        if (!validateRequired(heading)) {
            Log.e(TAG, "Failed on validating required data");
            return new Pair<>(false, null);
        }

        Log.i(TAG, "Validating heading fabric");
        if (!validateHeadingFabric(heading)) {
            Log.w(TAG, "Heading fabric attribute is not valid, removing attribute..");
            heading.remove(ProjectConstants.HeadingAttribute.Fabric.toString());
        }
        Log.i(TAG, "Passed validating heading fabric");

        Log.i(TAG, "Passed soft validation of heading element");
        return new Pair<>(true, heading);
    }

    /**
     * A non-String language fails the cast, which is swallowed, so it is treated as missing and
     * fails.
     */
    public boolean validateHeadingLanguage(@NonNull HashMap<String, Object> heading) {
        String _heardingLanguage = null;

        try {
            _heardingLanguage = (String) heading.get(ProjectConstants.HeadingAttribute.Language.toString());
        }
        catch(ClassCastException e) {

        }

        if (_heardingLanguage == null) {
            Log.w(TAG, "Could not find a heading language");
            return false;
        }

        if (_heardingLanguage.isEmpty()) {
            Log.w(TAG, "Heading language is empty");
            return false;
        }

        return true;
    }

    /**
     * Returns false only for an empty String. A missing key passes, and so does a non-String
     * value, because the failed cast leaves the local null.
     */
    public boolean validateHeadingFabric(@NonNull HashMap<String, Object> heading) {
        String _heardingAttribute = null;

        try {
            _heardingAttribute = (String) heading.get(ProjectConstants.HeadingAttribute.Fabric.toString());
        }
        catch(ClassCastException e) {

        }

        if (_heardingAttribute == null) {
            Log.w(TAG, "Could not find heading fabric");
            return true;
        }

        if (_heardingAttribute.isEmpty()) {
            Log.w(TAG, "Heading fabric is empty");
            return false;
        }

        return true;
    }

    /**
     * A missing, empty or non-String text value fails.
     */
    public boolean validateHeadingText(@NonNull HashMap<String, Object> heading) {
        String _headingText = null;

        try {
            _headingText = (String) heading.get(ProjectConstants.HeadingAttribute.Text.toString());
        }
        catch(ClassCastException e) {

        }

        if (_headingText == null) {
            Log.w(TAG, "Could not find any heading text data");
            return false;
        }

        if (_headingText.isEmpty()) {
            Log.w(TAG, "Heading text data is empty");
            return false;
        }

        return true;
    }

    /**
     * Language is checked before text, stopping at the first failure. Nothing is modified here, so
     * soft validation cannot recover from these failures.
     */
    public boolean validateRequired(@NonNull HashMap<String, Object> heading) {
        Log.i(TAG, "Validating heading language");
        if (!validateHeadingLanguage(heading)) {
            Log.e(TAG, "Failed on validating heading language");
            return false;
        }
        Log.i(TAG, "Passed validating heading language");

        Log.i(TAG, "Validating heading text data");
        if (!validateHeadingText(heading)) {
            Log.e(TAG, "Failed on validating heading text data");
            return false;
        }
        Log.i(TAG, "Passed validating heading text data");

        return true;
    }
}
