package com.eldarex.projectreader.Project.XML.Validators;

import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Pair;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;

import java.util.HashMap;

/**
 <p>Validates the naked XML hash map of a body element, either hard or soft.</p>

 <p>Soft validation will alter the naked XML hash map by removing keys/values that are not valid. Hard validation will not alter
 the naked XML hash map but will validate each key/value, and fails as soon as one of them does not meet the criteria.</p>

 <p>The language and the text data are required in both validation levels.</p>
 */
public class XMLProjectBodyDataValidator
{
    private final String TAG = "XMLBodyValidator";

    public XMLProjectBodyDataValidator()
    {

    }

    /**
     Validates the element's (body) naked XML data without modifying the given hash map.

     @param bodyElement      Hash map with all element's (possibly including child objects) naked XML data.
     @return                 Returns true if the required data and the fabric are valid.
     */
    public boolean hardValidate (@NonNull HashMap<String, Object> bodyElement)
    {
        // Order is language, text, then fabric. The first failure ends validation, and nothing in
        // the map is changed.
        Log.i(TAG, "Started hard validation of body element");

        // Validation of the required attributes
        if (!this.validateRequired(bodyElement))
        {
            Log.e(TAG, "Failed on validating required data");
            return false;
        }

        Log.i(TAG, "Validating body fabric");
        if (!this.validateBodyFabric(bodyElement))
        {
            Log.e(TAG, "Failed on validating body fabric");
            return false;
        }
        Log.i(TAG, "Passed validating body fabric");

        Log.i(TAG, "Passed hard validation of body element");

        return true;
    }

    /**
     Validates the element's (body) naked XML data on a required (must-have) criteria but may receive modifications in the result
     (hash map) as the attributes/elements will be included only if their contents are valid.

     @param bodyElement      Hash map with all element's (possibly including child objects) naked XML data.
     @return                 Pair with a boolean validation result and also a hash map of the actual value with modifications (if any)
     */
    public Pair<Boolean, HashMap<String, Object>> softValidate (@NonNull HashMap<String, Object> bodyElement)
    {
        // A missing or empty language or text cannot be repaired by removing a key, so the whole
        // body is rejected and the map is left untouched.
        Log.i(TAG, "Started soft validation of body element");

        // Validation of the required attributes
        if (!this.validateRequired(bodyElement))
        {
            Log.e(TAG, "Failed on validating required data");
            return new Pair<>(false, null);
        }

        Log.i(TAG, "Validating body fabric");
        if (!this.validateBodyFabric(bodyElement))
        {
            Log.w(TAG, "Body fabric attribute is not valid, removing attribute..");
            // Only the fabric is ever removed. After removal the body would pass hardValidate,
            // because a missing fabric is valid.
            bodyElement.remove(ProjectConstants.BodyAttribute.Fabric.toString());
        }

        Log.i(TAG, "Passed soft validation of body element");

        // Returns the same map instance that was passed in, possibly without its fabric.
        return new Pair<>(true, bodyElement);
    }

    /**
     Validates the language of the body.

     @param bodyElement    Hash map with all element's (possibly including child objects) naked XML data.
     @return               Returns true if the language is given and not empty
     */
    public boolean validateBodyLanguage (@NonNull HashMap<String, Object> bodyElement)
    {
        String bodyL = null;
        try
        {
            // The language must be a String. Any other type ends up as null and is reported as
            // missing, which fails the required check.
            bodyL = (String) bodyElement.get(ProjectConstants.BodyAttribute.Language.toString());
        }
        catch (ClassCastException e)
        {
            // Wrong data type found which is not valid
        }

        if (bodyL == null)
        {
            Log.w(TAG, "Could not find a body language");
            return false;
        }

        if (bodyL.isEmpty())
        {
            Log.w(TAG, "Body language is empty");
            return false;
        }

        return true;
    }

    /**
     Validates the fabric of the body

     @param bodyElement    Hash map with all element's (possibly including child objects) naked XML data.
     @return               Returns true if the fabric is missing or not empty
     */
    public boolean validateBodyFabric (@NonNull HashMap<String, Object> bodyElement)
    {
        String bodyF = null;
        try
        {
            // The fabric is optional. Missing returns true, but present and empty returns false,
            // so soft validation removes it.
            bodyF = (String) bodyElement.get(ProjectConstants.BodyAttribute.Fabric.toString());
        }
        catch (ClassCastException e)
        {
            // Wrong data type found which is not valid
        }

        if (bodyF == null)
        {
            Log.w(TAG, "Could not find a body fabric");
            return true;
        }

        if (bodyF.isEmpty())
        {
            Log.w(TAG, "Body fabric is empty");
            return false;
        }

        return true;
    }

    /**
     Validates the text data of the body.

     @param bodyElement    Hash map with all element's (possibly including child objects) naked XML data.
     @return               Returns true if the text data is given and not empty
     */
    public boolean validateBodyText (@NonNull HashMap<String, Object> bodyElement)
    {
        CharSequence bodyT = null;
        try
        {
            // The text is read as a CharSequence, so any CharSequence implementation is accepted,
            // not only String. A length under 1 means empty.
            bodyT = (CharSequence) bodyElement.get(ProjectConstants.BodyAttribute.Text.toString());
        }
        catch (ClassCastException e)
        {
            // Wrong data type found which is not valid
        }

        if (bodyT == null)
        {
            Log.w(TAG, "Could not find body text data");
            return false;
        }

        if (bodyT.length() < 1)
        {
            Log.w(TAG, "Body text data is empty");
            return false;
        }

        return true;
    }

    /**
     Checks if all the required parts of this class' element is valid

     @param bodyElement Hash map with all element's (possibly including child objects) naked XML data.
     @return            Returns true if all required parts is valid
     */
    private boolean validateRequired (@NonNull HashMap<String, Object> bodyElement)
    {
        // Language is checked before text, so a body missing both logs only the language failure.
        Log.i(TAG, "Validating body language");
        if (!this.validateBodyLanguage(bodyElement))
        {
            Log.e(TAG, "Failed on validating body language");
            return false;
        }
        Log.i(TAG, "Passed validating body language");

        Log.i(TAG, "Validating body text data");
        if (!this.validateBodyText(bodyElement))
        {
            Log.e(TAG, "Failed on validating body text data");
            return false;
        }
        Log.i(TAG, "Passed validating body text data");

        return true;
    }
}
