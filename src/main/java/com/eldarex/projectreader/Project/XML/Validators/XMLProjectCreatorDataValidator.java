package com.eldarex.projectreader.Project.XML.Validators;

import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Pair;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;

import java.util.HashMap;

/**
 <p>Validates the naked XML hash map of a creator element, either hard or soft.</p>

 <p>Soft validation will alter the naked XML hash map by removing keys/values that are not valid. Hard validation will not alter
 the naked XML hash map but will validate each key/value, and fails as soon as one of them does not meet the criteria.</p>

 <p>The software is required in both validation levels.</p>
 */
public class XMLProjectCreatorDataValidator
{
    private final String TAG = "XMLCreatorDataValidator";

    public XMLProjectCreatorDataValidator()
    {

    }

    /**
     Validates the element's (creator) naked XML data without modifying the given hash map.

     @param creatorElement   Hash map with all element's (possibly including child objects) naked XML data.
     @return                 Returns true if the required data and all optional attributes are valid.
     */
    public boolean hardValidate (@NonNull HashMap<String, Object> creatorElement)
    {
        // Checks run in a fixed order: software, email, name, webpage, user ID. The first failure
        // returns false, and the map is never changed.
        Log.i(TAG, "Started hard validation of creator element");

        // Validation of the required attributes
        if (!this.validateRequired(creatorElement))
        {
            Log.e(TAG, "Failed on validating required data");
            return false;
        }
        // Optional attributes fail hard validation only when present and empty. An absent one
        // passes.
        Log.i(TAG, "Validating creator email");
        if (!this.validateCreatorEmail(creatorElement))
        {
            Log.e(TAG, "Failed on validating creator email");
            return false;
        }
        Log.i(TAG, "Passed validating creator email");

        Log.i(TAG, "Validating creator name");
        if (!this.validateCreatorName(creatorElement))
        {
            Log.e(TAG, "Failed on validating creator name");
            return false;
        }
        Log.i(TAG, "Passed validating creator name");

        Log.i(TAG, "Validating creator webpage");
        if (!this.validateCreatorWebpage(creatorElement))
        {
            Log.e(TAG, "Failed on validating creator webpage");
            return false;
        }
        Log.i(TAG, "Passed validating creator webpage");

        Log.i(TAG, "Validating creator userId");
        if (!this.validateCreatorUserId(creatorElement))
        {
            Log.e(TAG, "Failed on validating creator userId");
            return false;
        }
        Log.i(TAG, "Passed validating creator userId");

        Log.i(TAG, "Passed hard validation of creator element");

        return true;
    }

    /**
     Validates the element's (creator) naked XML data on a required (must-have) criteria but may receive modifications in the result
     (hash map) as the attributes/elements will be included only if their contents are valid.

     @param creatorElement  Hash map with all element's (possibly including child objects) naked XML data.
     @return                Pair with a boolean validation result and also a hash map of the actual value with modifications (if any)
     */
    public Pair<Boolean, HashMap<String, Object>> softValidate (@NonNull HashMap<String, Object> creatorElement)
    {
        // Only the software is required. If it fails, the element is rejected and the map is left
        // unmodified.
        Log.i(TAG, "Started soft validation of creator element");

        // Validation of the required attributes
        if (!this.validateRequired(creatorElement))
        {
            Log.e(TAG, "Failed on validating required data");
            return new Pair<>(false, null);
        }
        Log.i(TAG, "Validating creator email");
        // Each optional attribute is removed on its own when it is an empty string, so one bad
        // attribute does not affect the others or the overall result.
        if (!this.validateCreatorEmail(creatorElement))
        {
            Log.w(TAG, "Creator email attribute is not valid, removing attribute..");
            creatorElement.remove(ProjectConstants.CreatorAttribute.Email.toString());
        }
        Log.i(TAG, "Passed validating creator email");

        Log.i(TAG, "Validating creator name");
        if (!this.validateCreatorName(creatorElement))
        {
            Log.w(TAG, "Creator name attribute is not valid, removing attribute..");
            creatorElement.remove(ProjectConstants.CreatorAttribute.Name.toString());
        }
        Log.i(TAG, "Passed validating creator name");

        Log.i(TAG, "Validating creator webpage");
        if (!this.validateCreatorWebpage(creatorElement))
        {
            Log.w(TAG, "Creator webpage attribute is not valid, removing attribute..");
            creatorElement.remove(ProjectConstants.CreatorAttribute.Webpage.toString());
        }
        Log.i(TAG, "Passed validating creator webpage");

        Log.i(TAG, "XMLProjectCreatorValidator: Validating creator userId");
        if (!this.validateCreatorUserId(creatorElement))
        {
            Log.w(TAG, "Creator userId attribute is not valid, removing attribute..");
            creatorElement.remove(ProjectConstants.CreatorAttribute.UserId.toString());
        }
        Log.i(TAG, "Passed validating creator userId");

        Log.i(TAG, "Passed soft validation of creator element");

        // Once the required check passes, soft validation always succeeds. It returns the same map
        // instance that was passed in, possibly with fewer keys.
        return new Pair<>(true, creatorElement);
    }

    /**
     Validates the creator's software

     @param creatorElement  Hash map with all element's (possibly including child objects) naked XML data.
     @return                Returns true if the software is given and not empty
     */
    public boolean validateCreatorSoftware (@NonNull HashMap<String, Object> creatorElement)
    {
        String creatorS = null;
        try
        {
            // A value that is not a String ends up as null here and is reported as missing, which
            // fails the required check.
            creatorS = (String) creatorElement.get(ProjectConstants.CreatorAttribute.Software.toString());
        }
        catch (ClassCastException e)
        {
            // Wrong data type found which is not valid
        }

        if (creatorS == null)
        {
            Log.w(TAG, "Could not find a creator software");
            return false;
        }

        if (creatorS.isEmpty())
        {
            Log.w(TAG, "Creator software is empty");
            return false;
        }

        return true;
    }

    /**
     Validates the creator's email.

     @param creatorElement  Hash map with all element's (possibly including child objects) naked XML data.
     @return                Returns true if the creator's email is missing or not empty
     */
    public boolean validateCreatorEmail (@NonNull HashMap<String, Object> creatorElement)
    {
        // Only emptiness is checked, so any non-empty string passes with no address format check.
        String creatorE = null;
        try
        {
            creatorE = (String) creatorElement.get(ProjectConstants.CreatorAttribute.Email.toString());
        }
        catch (ClassCastException e)
        {
            // Wrong data type found which is not valid
        }

        // Absent is valid because the email is optional.
        if (creatorE == null)
        {
            Log.w(TAG, "Could not find a creator email");
            return true;
        }

        if (creatorE.isEmpty())
        {
            Log.w(TAG, "Creator email is empty");
            return false;
        }

        return true;
    }

    /**
     Validates the creator's name.

     @param creatorElement  Hash map with all element's (possibly including child objects) naked XML data.
     @return                Returns true if the creator's name is missing or not empty
     */
    public boolean validateCreatorName (@NonNull HashMap<String, Object> creatorElement)
    {
        String creatorN = null;
        try
        {
            // Same rule as the email: absent or non-empty passes, and empty fails.
            creatorN = (String) creatorElement.get(ProjectConstants.CreatorAttribute.Name.toString());
        }
        catch (ClassCastException e)
        {
            // Wrong data type found which is not valid
        }

        if (creatorN == null)
        {
            Log.w(TAG, "Could not find a creator name");
            return true;
        }

        if (creatorN.isEmpty())
        {
            Log.w(TAG, "Creator name is empty");
            return false;
        }

        return true;
    }

    /**
     Validates the creator's webpage.

     @param creatorElement  Hash map with all element's (possibly including child objects) naked XML data.
     @return                Returns true if the creator's webpage is missing or not empty
     */
    public boolean validateCreatorWebpage (@NonNull HashMap<String, Object> creatorElement)
    {
        String creatorW = null;
        try
        {
            // Any non-empty string passes as a webpage. It is not parsed as a URL.
            creatorW = (String) creatorElement.get(ProjectConstants.CreatorAttribute.Webpage.toString());
        }
        catch (ClassCastException e)
        {
            // Wrong data type found which is not valid
        }

        if (creatorW == null)
        {
            Log.w(TAG, "Could not find a creator webpage");
            return true;
        }

        if (creatorW.isEmpty())
        {
            Log.w(TAG, "Creator webpage is empty");
            return false;
        }

        return true;
    }

    /**
     Validates the creator's user ID.

     @param creatorElement  Hash map with all element's (possibly including child objects) naked XML data.
     @return                Returns true if the creator's user ID is missing or not empty
     */
    public boolean validateCreatorUserId (@NonNull HashMap<String, Object> creatorElement)
    {
        String creatorUI = null;
        try
        {
            // Same optional rule: absent or non-empty passes, empty fails, and softValidate
            // removes an empty user ID.
            creatorUI = (String) creatorElement.get(ProjectConstants.CreatorAttribute.UserId.toString());
        }
        catch (ClassCastException e)
        {
            // Wrong data type found which is not valid
        }

        if (creatorUI == null)
        {
            Log.w(TAG, "Could not find a creator userId");
            return true;
        }

        if (creatorUI.isEmpty())
        {
            Log.w(TAG, "Creator userId is empty");
            return false;
        }

        return true;
    }

    /**
     Checks if all the required parts of this class' element is valid

     @param creatorElement  Hash map with all element's (possibly including child objects) naked XML data.
     @return                Returns true if all required parts is valid
     */
    private boolean validateRequired (@NonNull HashMap<String, Object> creatorElement)
    {
        // Software is the only required creator attribute. Adding another check here makes both
        // hardValidate and softValidate reject elements that lack it, and softValidate then
        // returns (false, null).
        Log.i(TAG, "Validating creator software");
        if (!this.validateCreatorSoftware(creatorElement))
        {
            Log.e(TAG, "Failed on validating creator software");
            return false;
        }
        Log.i(TAG, "Passed validating creator software");

        return true;
    }
}
