package com.eldarex.projectreader.Project.XML.Validators;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 <p>Validates the naked XML hash map of an abstract element, either hard or soft.</p>

 <p>Soft validation will alter the naked XML hash map by removing keys/values that are not valid. Hard validation will not alter
 the naked XML hash map but will validate each key/value, and fails as soon as one of them does not meet the criteria.</p>
 */
public class XMLProjectAbstractDataValidator
{
    private final String TAG = "XMLAbstractValidator";

    public XMLProjectAbstractDataValidator()
    {

    }

    /**
     Validates the element's (abstract) naked XML data including its bodies without modifying the given hash map.

     @param abstractElement                   Hash map with all element's (including child objects) naked XML data.
     @return  								 Returns true if the presentable identifier and all bodies are valid.
     */
    public boolean hardValidate (@NonNull HashMap<String, Object> abstractElement)
    {
        Log.i(TAG, "Started hard validation of abstract element");

        Log.i(TAG, "Validating abstract presentable identifier");
        // Stops at the first failure, so the bodies are never checked when the identifier is
        // present but empty. The map is never changed here.
        if (!this.validateAbstractPresentableIdentifier(abstractElement))
        {
            Log.e(TAG, "Failed on validating abstract presentable identifier");
            return false;
        }
        Log.i(TAG, "Passed validating abstract presentable identifier");

        Log.i(TAG, "Validating abstract body");
        if (!this.validateAbstractBodies(abstractElement))
        {
            Log.e(TAG, "Failed validating body");
            return false;
        }
        Log.i(TAG, "Passed validating abstract body");

        Log.i(TAG, "Passed hard validation of abstract element");

        return true;
    }

    /**
     Soft validation validates the elements naked XML data on a required (must-have) criteria but may receive modifications in the result
     (hash map) as the attributes/elements will be included only if their contents are valid.

     @param abstractElement  Hash map with all element's (including child objects) naked XML data.
     @return Pair with the boolean validation result and the actual hash map data with its modifications (if any)
     */
    @SuppressWarnings("unchecked")
    public Pair<Boolean, HashMap<String, Object>> softValidate (@NonNull HashMap<String, Object> abstractElement)
    {
        // Mutates the given map in place and returns that same instance in the pair. Callers
        // holding the map see the removals and the replaced body list even when the result is
        // false.
        Log.i(TAG, "Started soft validation of abstract element");

        Log.i(TAG, "Validating abstract presentable identifier");
        // Only a present but empty identifier fails, so only an empty identifier is removed. A
        // missing one stays missing.
        if (!this.validateAbstractPresentableIdentifier(abstractElement))
        {
            Log.w(TAG, "Found presentable identifier attribute was not valid, removing attribute..");
            abstractElement.remove(ProjectConstants.AbstractAttribute.PresentableIdentifier.toString());
        }
        Log.i(TAG, "Passed validating abstract presentable identifier");

        Log.i(TAG, "Validating abstract body");
        // The result is a new list holding only the bodies that passed soft validation. Those body
        // maps may themselves have lost their fabric.
        ArrayList<HashMap<String, Object>> bodyList = this.returnValidAbstractBodies(abstractElement);
        if (bodyList != null)
        {
            abstractElement.put(ProjectConstants.AbstractAttribute.Bodies.toString(), bodyList);
        }
        else
        {
            // When there is no valid body, or no body at all, the key is removed instead of
            // storing an empty list, so later code sees the bodies as absent.
            abstractElement.remove(ProjectConstants.AbstractAttribute.Bodies.toString());
        }

        // Must run after the list is replaced. Run before, a single invalid body in the original
        // list would fail the whole element instead of being dropped.
        if (!this.validateAbstractBodies(abstractElement))
        {
            Log.e(TAG, "Failed on validating abstract body");
            return new Pair<>(false, null);
        }
        Log.i(TAG, "Passed validating abstract body");

        Log.i(TAG, "Passed soft validation of abstract element");

        return new Pair<>(true, abstractElement);
    }

    /**
     Checks if the found/given abstract presentable identifier is valid

     @param abstractElement Hash map with all element's (including child objects) naked XML data.
     @return true if the presentable identifier is missing or not empty
     */
    public boolean validateAbstractPresentableIdentifier (@NonNull HashMap<String, Object> abstractElement)
    {
        // A missing identifier counts as valid because the attribute is optional. Only a present
        // but empty string fails.
        String abstractID = null;
        try
        {
            abstractID = (String) abstractElement.get(ProjectConstants.AbstractAttribute.PresentableIdentifier.toString());
        }
        catch (ClassCastException e)
        {
            // Wrong data type found which is not valid.
        }

        // Is it even given
        if (abstractID == null)
        {
            Log.w(TAG, "Could not find a abstract presentable identifier");
            return true;
        }

        // Is valid if it contains data
        if (abstractID.isEmpty())
        {
            Log.w(TAG, "Abstract presentable identifier is empty");
            return false;
        }

        return true;
    }

    /**
     Checks if all of the found/given abstract bodies pass hard validation.

     @param abstractElement    Hash map with all element's (including child objects) naked XML data.
     @return                   Returns true if there are no bodies or every body is valid
     */
    @SuppressWarnings("unchecked")
    public boolean validateAbstractBodies (@NonNull HashMap<String, Object> abstractElement)
    {
        ArrayList<HashMap<String, Object>> bodies = null;
        try
        {
            bodies = (ArrayList<HashMap<String, Object>>) abstractElement.get(
                    ProjectConstants.AbstractAttribute.Bodies.toString());
        }
        catch (ClassCastException e)
        {
            // Wrong data type found which is not valid.
        }

        // Are there any bodies
        if (bodies == null)
        {
            Log.w(TAG, "Could not find any abstract body");
            return true;
        }

        // Validate each body until one of them returns false
        XMLProjectBodyDataValidator bodyValidator = new XMLProjectBodyDataValidator();
        // An empty list passes because no body is checked. returnValidAbstractBodies treats the
        // same empty list as having no valid body and returns null.
        for (HashMap<String, Object> body : bodies)
        {
            if (!bodyValidator.hardValidate(body))
            {
                Log.w(TAG, "Failed validating abstract body");
                return false;
            }
        }

        return true;
    }

    /**
     Returns all valid abstract bodies

     @param abstractElement Hash map with all element's (including child objects) naked XML data.
     @return                An array of all valid abstract bodies, or null if there are none
     */
    @SuppressWarnings("unchecked")
    public @Nullable ArrayList<HashMap<String, Object>> returnValidAbstractBodies (@NonNull HashMap<String, Object> abstractElement)
    {
        // Reads the list without changing the map. The caller decides whether to store the result.
        ArrayList<HashMap<String, Object>> bodies = null;
        try
        {
            bodies = (ArrayList<HashMap<String, Object>>) abstractElement.get(
                    ProjectConstants.AbstractAttribute.Bodies.toString());
        }
        catch (ClassCastException e)
        {
            // Wrong data type found which is not valid.
        }

        // Are there any bodies
        if (bodies == null)
        {
            Log.w(TAG, "Could not find any abstract body");
            return null;
        }

        // Return all valid bodies
        ArrayList<HashMap<String, Object>> validatedBodies = new ArrayList<>();
        XMLProjectBodyDataValidator bodyValidator = new XMLProjectBodyDataValidator();
        // Each body is soft-validated, which may remove the fabric from that body map in place.
        for (HashMap<String, Object> body : bodies)
        {
            Pair<Boolean, HashMap<String, Object>> result = bodyValidator.softValidate(body);
            // A body with a missing or empty language or text comes back as (false, null) and is
            // skipped instead of failing the abstract.
            if(result.first && result.second != null)
            {
                validatedBodies.add(result.second);
            }
        }

        // Covers both an empty input list and a list where every body failed. For example, 3
        // bodies with 0 valid returns null, and 3 bodies with 2 valid returns a list of 2.
        if (validatedBodies.isEmpty())
        {
            Log.w(TAG, "Could not find any valid abstract body");
            return null;
        }

        return validatedBodies;
    }
}
