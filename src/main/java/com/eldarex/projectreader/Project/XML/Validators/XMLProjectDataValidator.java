package com.eldarex.projectreader.Project.XML.Validators;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Validates the attribute map of one or more projects, keyed by the names of
 * ProjectConstants.ProjectAttribute. Hard validation only reports whether every rule holds and
 * changes nothing. Soft validation repairs or removes what it can and rejects a project only when
 * a mandatory part cannot be saved. Nested parts are handed to their own data validators.
 */
public class XMLProjectDataValidator
{
    //Log tag
    private final String TAG = "XMLProjectValidator";


    /**
     * Validation of data for a project stored in the given data,
     * all requirements - include these that the project can't function without - have to be fulfilled.
     * If any requirement is not fulfilled, the phase will fail and false will be returned.
     * @param data Data to validate
     * @return True if successful, otherwise false
     */
    public boolean hardValidate(ArrayList<HashMap<String, Object>> data)
    {
        // Stops at the first project that fails. An empty list passes, because no project is
        // checked.
        for (HashMap<String, Object> projectData : data)
        {
            if (!hardValidate(projectData))
            {
                return false;
            }
        }

        return true;
    }


    /**
     * Soft validation of given data to return patched version of data for this phase.
     * Null will be returned if no valid project could be found.
     * @param data Data to validate
     * @return Arraylist with the patched data
     */
    @Nullable
    public ArrayList<HashMap<String, Object>> softValidate(ArrayList<HashMap<String, Object>> data)
    {
        ArrayList<HashMap<String, Object>> patchedData = new ArrayList<>();

        // Invalid projects are dropped, not reported. Each kept entry is the same map object as in
        // the input, patched in place by the single-project softValidate.
        for (HashMap<String, Object> projectData : data)
        {
            Pair<Boolean, HashMap<String, Object>> result = softValidate(projectData);

            // Both parts of the pair are checked, so a success that comes without a map is dropped
            // as well.
            if (result.first && result.second != null)
            {
                patchedData.add(result.second);
            }
        }

        // Returns null, never an empty list. An empty input list also ends here, so callers must
        // treat null as "no usable project".
        if (patchedData.isEmpty())
        {
            Log.w(TAG, "Could not find any valid projects");
            return null;
        }

        return patchedData;
    }


    /**
     * Validation of data for a project stored in the given data,
     * all requirements - include these that the project can't function without - have to be fulfilled.
     * If any requirement is not fulfilled, the phase will fail and false will be returned.
     * @param data Data to validate
     * @return True if successful, otherwise false
     */
    public boolean hardValidate(HashMap<String, Object> data)
    {
        // Nothing is changed here. The first failing attribute ends the check, and optional
        // attributes that are absent pass.
        Log.i(TAG, "Started hard validation of project data");

        if (!validateRequired(data))
        {
            Log.e(TAG, "Failed on validating required data");
            return false;
        }

        Log.i(TAG, "Validating project creator");
        if (!validateProjectCreator(data))
        {
            Log.e(TAG, "Failed on validating project creator");
            return false;
        }
        Log.i(TAG, "Passed validating project creator");

        Log.i(TAG, "Validating project names");
        if (!validateProjectNames(data))
        {
            Log.e(TAG, "Failed on validating project names");
            return false;
        }
        Log.i(TAG, "Passed validating project names");

        Log.i(TAG, "Validating project required skill");
        if (!validateProjectRequiredSkill(data))
        {
            Log.e(TAG, "Failed on validating project required skill");
            return false;
        }
        Log.i(TAG, "Passed validating project required skill");

        Log.i(TAG, "Validating project required time");
        if (!validateProjectRequiredTime(data))
        {
            Log.e(TAG, "Failed on validating project required time");
            return false;
        }
        Log.i(TAG, "Passed validating project required time");

        Log.i(TAG, "Validating project required time");
        if (!validateProjectRequiredTime(data))
        {
            Log.e(TAG, "Failed on validating project required time");
            return false;
        }
        Log.i(TAG, "Passed validating project required time");

        Log.i(TAG, "Validating project sewable identifier");
        if (!validateProjectSewableIdentifier(data))
        {
            Log.e(TAG, "Failed on validating project sewable identifier");
            return false;
        }
        Log.i(TAG, "Passed validating project sewable identifier");

        Log.i(TAG, "Validating project abstract");
        if (!validateProjectAbstract(data))
        {
            Log.e(TAG, "Failed on validating project abstract");
            return false;
        }
        Log.i(TAG, "Passed validating project abstract");

        Log.i(TAG, "Validating project sewables");
        if (!validateProjectSewables(data))
        {
            Log.e(TAG, "Failed on validating project sewables");
            return false;
        }
        Log.i(TAG, "Passed validating project sewables");

        Log.i(TAG, "Validating project presentables");
        if (!validateProjectPresentables(data))
        {
            Log.e(TAG, "Failed on validating project presentables");
            return false;
        }
        Log.i(TAG, "Passed validating project presentables");

        Log.i(TAG, "Validating project materials");
        if (!validateProjectMaterials(data))
        {
            Log.e(TAG, "Failed on validating project materials");
            return false;
        }
        Log.i(TAG, "Passed validating project materials");

        Log.i(TAG, "Validating project icon files");
        if (!validateProjectIconFiles(data))
        {
            Log.e(TAG, "Failed on validating project icon files");
            return false;
        }
        Log.i(TAG, "Passed validating project icon files");

        Log.i(TAG, "Validating project allowed fabrics");
        if (!validateProjectAllowedFabrics(data))
        {
            Log.e(TAG, "Failed on validating project allowed fabrics");
            return false;
        }
        Log.i(TAG, "Passed validating project allowed fabrics");

        Log.i(TAG, "Validating machine requirements");
        if (!validateProjectMachineRequirements(data))
        {
            Log.e(TAG, "Failed on validating machine requirements");
            return false;
        }
        Log.i(TAG, "Passed validating machine requirements");

        Log.i(TAG, "Validating project notes");
        if (!validateProjectNotes(data))
        {
            Log.e(TAG, "Failed on validating project notes");
            return false;
        }
        Log.i(TAG, "Passed validating project notes");

        Log.i(TAG, "Validating project steps");
        if (!validateProjectSteps(data))
        {
            Log.e(TAG, "Failed on validating project steps");
            return false;
        }
        Log.i(TAG, "Passed validating project steps");

        Log.i(TAG, "Validating project groups");
        if (!validateProjectGroups(data)) {
            Log.e(TAG, "Failed on validating project groups");
            return false;
        }
        Log.i(TAG, "Passed validating project groups");

        Log.i(TAG, "Passed hard validation of project data");
        return true;
    }

    /**
     * Soft validation of the data for a project stored in the given data.
     * This method will patch up invalid data.
     * @param data Data to soft validate
     * @return Pair with the result of the soft validation and the patched data
     */
    public Pair<Boolean, HashMap<String, Object>> softValidate(HashMap<String, Object> data)
    {
        Log.i(TAG, "Started soft validation of project data");

        // The identifier, sort name and revision number have no repair step. Soft validation
        // checks them first and rejects the project outright when any of them fails.
        if (!validateRequired(data))
        {
            Log.e(TAG, "Failed on validating required data");
            return new Pair<>(false, null);
        }

        Log.i(TAG, "Validating project creator");
        // Each repairable attribute follows the same order. First take the repaired value, then
        // store it, or remove the key when repair gave nothing, then run the hard check on the
        // result. The hard check must come after the store, otherwise it would judge the
        // unrepaired value. For optional attributes a removed key passes the check, so a part that
        // cannot be repaired is dropped instead of failing the project.
        HashMap<String, Object> creator = returnValidProjectCreator(data);
        if (creator != null)
        {
            data.put(ProjectConstants.ProjectAttribute.Creator.toString(), creator);
        }
        else
        {
            data.remove(ProjectConstants.ProjectAttribute.Creator.toString());
        }

        // The map passed in is changed in place. When a later step returns false, the attributes
        // patched before it stay patched in the caller's map, even though the pair carries no map.
        if (!validateProjectCreator(data))
        {
            Log.e(TAG, "Failed validating project creator");
            return new Pair<>(false, null);
        }
        Log.i(TAG, "Passed validating project creator");

        Log.i(TAG, "Validating project names");
        // Names are the one repaired attribute whose absence is fatal. If repair yields null the
        // key is removed, validateProjectNames then returns false, and the project is rejected.
        ArrayList<HashMap<String, Object>> names = returnValidProjectNames(data);
        if (names != null)
        {
            data.put(ProjectConstants.ProjectAttribute.Names.toString(), names);
        }
        else
        {
            data.remove(ProjectConstants.ProjectAttribute.Names.toString());
        }

        if (!validateProjectNames(data))
        {
            Log.e(TAG, "Failed validating project names");
            return new Pair<>(false, null);
        }
        Log.i(TAG, "Passed validating project names");

        Log.i(TAG, "Validating project required skill");
        // These three string attributes have no repair step. Only a present but empty string
        // fails, and it is removed so the project continues without it. A missing value already
        // passes, so the "Passed" log below is reached in every case.
        if (!validateProjectRequiredSkill(data))
        {
            Log.w(TAG, "Project required skill attribute is not valid, removing attribute..");
            data.remove(ProjectConstants.ProjectAttribute.RequiredSkill.toString());
        }
        Log.i(TAG, "Passed validating project required skill");

        Log.i(TAG, "Validating project required time");
        if (!validateProjectRequiredTime(data))
        {
            Log.w(TAG, "Project required time attribute is not valid, removing attribute..");
            data.remove(ProjectConstants.ProjectAttribute.RequiredTime.toString());
        }
        Log.i(TAG, "Passed validating project required time");

        Log.i(TAG, "Validating project sewable identifier");
        if (!validateProjectSewableIdentifier(data))
        {
            Log.w(TAG, "Project sewable identifier attribute is not valid, removing attribute..");
            data.remove(ProjectConstants.ProjectAttribute.SewableIdentifier.toString());
        }
        Log.i(TAG, "Passed validating project sewable identifier");

        Log.i(TAG, "Validating project abstract");
        HashMap<String, Object> abstractData = returnValidProjectAbstract(data);
        if (abstractData != null)
        {
            data.put(ProjectConstants.ProjectAttribute.Abstract.toString(), abstractData);
        }
        else
        {
            data.remove(ProjectConstants.ProjectAttribute.Abstract.toString());
        }

        if (!validateProjectAbstract(data))
        {
            Log.e(TAG, "Failed validating project abstract");
            return new Pair<>(false, null);
        }
        Log.i(TAG, "Passed validating project abstract");

        Log.i(TAG, "Validating project sewables");
        ArrayList<HashMap<String, Object>> sewables = returnValidProjectSewables(data);
        if (sewables != null)
        {
            data.put(ProjectConstants.ProjectAttribute.Sewables.toString(), sewables);
        }
        else
        {
            data.remove(ProjectConstants.ProjectAttribute.Sewables.toString());
        }

        if (!validateProjectSewables(data))
        {
            Log.e(TAG, "Failed validating project sewables");
            return new Pair<>(false, null);
        }
        Log.i(TAG, "Passed validating project sewables");

        Log.i(TAG, "Validating project presentables");
        ArrayList<HashMap<String, Object>> presentables = returnValidProjectPresentables(data);
        if (presentables != null)
        {
            data.put(ProjectConstants.ProjectAttribute.Presentables.toString(), presentables);
        }
        else
        {
            data.remove(ProjectConstants.ProjectAttribute.Presentables.toString());
        }

        if (!validateProjectPresentables(data))
        {
            Log.e(TAG, "Failed validating project presentables");
            return new Pair<>(false, null);
        }
        Log.i(TAG, "Passed validating project presentables");

        Log.i(TAG, "Validating project materials");
        ArrayList<HashMap<String, Object>> materials = returnValidProjectMaterials(data);
        if (materials != null)
        {
            data.put(ProjectConstants.ProjectAttribute.Materials.toString(), materials);
        }
        else
        {
            data.remove(ProjectConstants.ProjectAttribute.Materials.toString());
        }

        if (!validateProjectMaterials(data))
        {
            Log.e(TAG, "Failed validating project materials");
            return new Pair<>(false, null);
        }
        Log.i(TAG, "Passed validating project materials");

        Log.i(TAG, "Validating project icon files");
        ArrayList<HashMap<String, Object>> iconFiles = returnValidProjectIconFiles(data);
        if (iconFiles != null)
        {
            data.put(ProjectConstants.ProjectAttribute.IconFiles.toString(), iconFiles);
        }
        else
        {
            data.remove(ProjectConstants.ProjectAttribute.IconFiles.toString());
        }

        if (!validateProjectIconFiles(data))
        {
            Log.e(TAG, "Failed validating project icon files");
            return new Pair<>(false, null);
        }
        Log.i(TAG, "Passed validating project icon files");

        Log.i(TAG, "Validating project allowed fabrics");
        ArrayList<String> allowedFabrics = returnValidProjectAllowedFabrics(data);
        if (allowedFabrics != null)
        {
            data.put(ProjectConstants.ProjectAttribute.AllowedFabrics.toString(), allowedFabrics);
        }
        else
        {
            data.remove(ProjectConstants.ProjectAttribute.AllowedFabrics.toString());
        }

        if (!validateProjectAllowedFabrics(data))
        {
            Log.e(TAG, "Failed validating project allowed fabrics");
            return new Pair<>(false, null);
        }
        Log.i(TAG, "Passed validating project allowed fabrics");

        Log.i(TAG, "Validating machine requirements");
        HashMap<String, Object> machineRequirements = returnValidProjectMachineRequirements(data);
        if (machineRequirements != null)
        {
            data.put(ProjectConstants.ProjectAttribute.MachineRequirements.toString(), machineRequirements);
        }
        else
        {
            data.remove(ProjectConstants.ProjectAttribute.MachineRequirements.toString());
        }

        if (!validateProjectMachineRequirements(data))
        {
            Log.e(TAG, "Failed validating project machine requirements");
            return new Pair<>(false, null);
        }
        Log.i(TAG, "Passed validating machine requirements");

        Log.i(TAG, "Validating project notes");
        ArrayList<HashMap<String, Object>> notes = returnValidProjectNotes(data);
        if (notes != null)
        {
            data.put(ProjectConstants.ProjectAttribute.Notes.toString(), notes);
        }
        else
        {
            data.remove(ProjectConstants.ProjectAttribute.Notes.toString());
        }

        if (!validateProjectNotes(data))
        {
            Log.e(TAG, "Failed validating project notes");
            return new Pair<>(false, null);
        }
        Log.i(TAG, "Passed validating project notes");

        Log.i(TAG, "Validating project steps");
        ArrayList<HashMap<String, Object>> steps = returnValidProjectSteps(data);
        if (steps != null)
        {
            data.put(ProjectConstants.ProjectAttribute.Steps.toString(), steps);
        }
        else
        {
            data.remove(ProjectConstants.ProjectAttribute.Steps.toString());
        }

        if (!validateProjectSteps(data))
        {
            Log.e(TAG, "Failed validating project steps");
            return new Pair<>(false, null);
        }
        Log.i(TAG, "Passed validating project steps");

        Log.i(TAG, "Validating project groups");
        ArrayList<HashMap<String, Object>> groups = returnValidProjectGroups(data);
        if (groups != null)
        {
            data.put(ProjectConstants.ProjectAttribute.Groups.toString(), groups);
        }
        else
        {
            data.remove(ProjectConstants.ProjectAttribute.Groups.toString());
        }

        if (!validateProjectGroups(data))
        {
            Log.e(TAG, "Failed validating project groups");
            return new Pair<>(false, null);
        }
        Log.i(TAG, "Passed validating project groups");

        Log.i(TAG, "Passed soft validation of project data");
        // The returned map is the same object that was passed in, now patched.
        return new Pair<>(true, data);
    }


    /**
     * Validates the identifier for a project
     * @param data Data to validate identifier from
     * @return True if data is valid, otherwise false
     */
    public boolean validateProjectIdentifier(HashMap<String, Object> data)
    {
        String identifier;

        try
        {
            // A missing key gives null, and casting null succeeds. Both a missing key and a value
            // of another type therefore end up as null here.
            identifier = (String)data.get(ProjectConstants.ProjectAttribute.Identifier.toString());
        }
        catch (ClassCastException exception)
        {
            identifier = null;
        }

        // The identifier is mandatory. A missing value, a value that is not a String and an empty
        // string all fail.
        if (identifier == null)
        {
            Log.w(TAG, "Could not find a project identifier");
            return false;
        }
        else if (identifier.isEmpty())
        {
            Log.w(TAG, "Project identifier is empty");
            return false;
        }

        return true;
    }


    /**
     * Validates the sort name for a project
     * @param data Data to validate the sort name from
     * @return True if data is valid, otherwise false
     */
    public boolean validateProjectSortName(HashMap<String, Object> data)
    {
        String sortName;

        try
        {
            sortName = (String)data.get(ProjectConstants.ProjectAttribute.SortName.toString());
        }
        catch (ClassCastException exception)
        {
            sortName = null;
        }

        // The sort name is mandatory under the same rules as the identifier.
        if (sortName == null)
        {
            Log.w(TAG, "Could not find a project sort name");
            return false;
        }
        else if (sortName.isEmpty())
        {
            Log.w(TAG, "Project sort name is empty");
            return false;
        }

        return true;
    }


    /**
     * Validates the revision number for a project
     * @param data Data to validate the revision number from
     * @return True if data is valid, otherwise false
     */
    public boolean validateProjectRevisionNumber(HashMap<String, Object> data)
    {
        Integer revisionNumber;

        try
        {
            // Only an Integer is accepted. A Long or a numeric String counts as missing. Any
            // Integer value passes, including zero and negative numbers.
            revisionNumber = (Integer)data.get(ProjectConstants.ProjectAttribute.RevisionNumber.toString());
        }
        catch (ClassCastException exception)
        {
            revisionNumber = null;
        }

        if (revisionNumber == null)
        {
            Log.w(TAG, "Could not find a project revision number");
            return false;
        }

        return true;
    }


    /**
     * Validates the required skill for a project
     * @param data Data to validate the required skill from
     * @return True if data is valid, otherwise false
     */
    public boolean validateProjectRequiredSkill(HashMap<String, Object> data)
    {
        String requiredSkill;

        try
        {
            requiredSkill = (String)data.get(ProjectConstants.ProjectAttribute.RequiredSkill.toString());
        }
        catch (ClassCastException exception)
        {
            requiredSkill = null;
        }

        // Unlike the identifier, absence is allowed here and only an empty string fails. A value
        // that is not a String is treated like a missing one and passes.
        if (requiredSkill == null)
        {
            Log.w(TAG, "Could not find a project required skill");
            return true;
        }
        else if (requiredSkill.isEmpty())
        {
            Log.w(TAG, "Project required skill is empty");
            return false;
        }

        return true;
    }


    /**
     * Validates the required time for a project
     * @param data Data to validate the required time from
     * @return True if data is valid, otherwise false
     */
    public boolean validateProjectRequiredTime(HashMap<String, Object> data)
    {
        String requiredTime;

        try
        {
            requiredTime = (String)data.get(ProjectConstants.ProjectAttribute.RequiredTime.toString());
        }
        catch (ClassCastException exception)
        {
            requiredTime = null;
        }

        if (requiredTime == null)
        {
            Log.w(TAG, "Could not find a project required time");
            return true;
        }
        else if (requiredTime.isEmpty())
        {
            Log.w(TAG, "Project required time is empty");
            return false;
        }

        return true;
    }


    /**
     * Validates the sewable identifier for a project
     * @param data Data to validate the sewable identifier from
     * @return True if data is valid, otherwise false
     */
    public boolean validateProjectSewableIdentifier(HashMap<String, Object> data)
    {
        String sewableIdentifier;

        try
        {
            sewableIdentifier = (String)data.get(ProjectConstants.ProjectAttribute.SewableIdentifier.toString());
        }
        catch (ClassCastException exception)
        {
            sewableIdentifier = null;
        }

        if (sewableIdentifier == null)
        {
            Log.w(TAG, "Could not find a project sewable identifier");
            return true;
        }
        else if (sewableIdentifier.isEmpty())
        {
            Log.w(TAG, "Project sewable identifier is empty");
            return false;
        }

        return true;
    }


    /**
     * Validation of the creator for a project
     * @param data Data to validate creator from
     * @return True if the creator could be validated, otherwise false
     */
    public boolean validateProjectCreator(HashMap<String, Object> data)
    {
        HashMap<String, Object> creator;

        try
        {
            // The cast checks only that the value is a HashMap. Its key and value types are not
            // checked because of type erasure. The same holds for every generic cast in this
            // class, so element types are first seen by the code that uses them.
            creator = (HashMap<String, Object>)data.get(ProjectConstants.ProjectAttribute.Creator.toString());
        }
        catch (ClassCastException exception)
        {
            creator = null;
        }

        if (creator == null)
        {
            Log.w(TAG, "Could not find a project creator");
            return true; //Creator for project is not needed
        }

        // A present creator must pass the creator validator's hard check as a whole.
        XMLProjectCreatorDataValidator creatorDataValidator = new XMLProjectCreatorDataValidator();
        return creatorDataValidator.hardValidate(creator);
    }


    /**
     * Validation of the names for a project
     * @param data Data to validate names from
     * @return True if the names could be validated, otherwise false
     */
    public boolean validateProjectNames(HashMap<String, Object> data)
    {
        ArrayList<HashMap<String, Object>> names;

        try
        {
            names = (ArrayList<HashMap<String, Object>>)data.get(ProjectConstants.ProjectAttribute.Names.toString());
        }
        catch (ClassCastException exception)
        {
            names = null;
        }

        // Names are mandatory. Unlike the other nested attributes, a missing list fails, and it
        // does so without a log entry. Whether an empty list is accepted is left to the name
        // validator.
        if (names == null)
        {
            return false;
        }

        XMLProjectNameDataValidator nameDataValidator = new XMLProjectNameDataValidator();
        return nameDataValidator.hardValidate(names);
    }


    /**
     * Validation of the abstract for a project
     * @param data Data to validate abstract from
     * @return True if the abstract could be validated, otherwise false
     */
    public boolean validateProjectAbstract(HashMap<String, Object> data)
    {
        HashMap<String, Object> abstractData;

        try
        {
            abstractData = (HashMap<String, Object>)data.get(ProjectConstants.ProjectAttribute.Abstract.toString());
        }
        catch (ClassCastException exception)
        {
            abstractData = null;
        }

        if (abstractData == null)
        {
            return true; //Abstract for project is not needed
        }

        XMLProjectAbstractDataValidator abstractDataValidator = new XMLProjectAbstractDataValidator();
        return abstractDataValidator.hardValidate(abstractData);
    }


    /**
     * Validation of the sewables for a project
     * Note that a project doesn't have to have any sewables to be valid
     * @param data Data to validate sewables from
     * @return True if the sewables could be validated, otherwise false
     */
    public boolean validateProjectSewables(HashMap<String, Object> data)
    {
        ArrayList<HashMap<String, Object>> sewables;

        try
        {
            sewables = (ArrayList<HashMap<String, Object>>)data.get(ProjectConstants.ProjectAttribute.Sewables.toString());
        }
        catch (ClassCastException exception)
        {
            sewables = null;
        }

        // A present list is judged as a whole by the sewable validator, including what it does
        // with an empty list.
        if (sewables == null)
        {
            return true; //Sewables for project is not needed
        }

        XMLProjectSewableDataValidator sewableDataValidator = new XMLProjectSewableDataValidator();
        return sewableDataValidator.hardValidate(sewables);
    }


    /**
     * Validation of the presentables for a project
     * Note that a project doesn't have to have any presentables to be valid
     * @param data Data to validate presentables from
     * @return True if the presentables could be validated, otherwise false
     */
    public boolean validateProjectPresentables(HashMap<String, Object> data)
    {
        ArrayList<HashMap<String, Object>> presentables;

        try
        {
            presentables = (ArrayList<HashMap<String, Object>>)data.get(ProjectConstants.ProjectAttribute.Presentables.toString());
        }
        catch (ClassCastException exception)
        {
            presentables = null;
        }

        if (presentables == null)
        {
            return true; //Presentables for project is not needed
        }

        XMLProjectPresentableDataValidator presentableDataValidator = new XMLProjectPresentableDataValidator();
        return presentableDataValidator.hardValidate(presentables);
    }


    /**
     * Validation of the materials for a project
     * Note that a project doesn't have to have any materials to be valid
     * @param data Data to validate materials from
     * @return True if the materials could be validated, otherwise false
     */
    public boolean validateProjectMaterials(HashMap<String, Object> data)
    {
        ArrayList<HashMap<String, Object>> materials;

        try
        {
            materials = (ArrayList<HashMap<String, Object>>)data.get(ProjectConstants.ProjectAttribute.Materials.toString());
        }
        catch (ClassCastException exception)
        {
            materials = null;
        }

        if (materials == null)
        {
            return true; //Materials for project is not needed
        }

        XMLProjectMaterialDataValidator materialDataValidator = new XMLProjectMaterialDataValidator();
        return materialDataValidator.hardValidate(materials);
    }


    /**
     * Validation of the icon files for a project
     * Note that a project doesn't have to have any icon files to be valid
     * @param data Data to validate icon files from
     * @return True if the icon files could be validated, otherwise false
     */
    public boolean validateProjectIconFiles(@NonNull HashMap<String, Object> data)
    {
        ArrayList<HashMap<String, Object>> iconFiles;

        try
        {
            iconFiles = (ArrayList<HashMap<String, Object>>)data.get(ProjectConstants.ProjectAttribute.IconFiles.toString());
        }
        catch (ClassCastException exception)
        {
            iconFiles = null;
        }

        if (iconFiles == null)
        {
            Log.w(TAG, "Could not find any project icon files");
            return true; //Icon files for project is not needed
        }

        XMLProjectIconFileDataValidator iconFileDataValidator = new XMLProjectIconFileDataValidator();
        // Each icon file is checked on its own, and the first failure fails the whole attribute.
        // An empty list passes.
        for (HashMap<String, Object> iconFile : iconFiles)
        {
            if (!iconFileDataValidator.hardValidate(iconFile))
            {
                Log.w(TAG, "Failed validating project icon files");
                return false;
            }
        }

        return true;
    }


    /**
     * Validation of the allowed fabrics for a project
     * Note that a project doesn't have to have any allowed fabrics to be valid
     * @param data Data to validate allowed fabrics for
     * @return True if the allowed fabrics could be validated, otherwise false
     */
    public boolean validateProjectAllowedFabrics(@NonNull HashMap<String, Object> data)
    {
        ArrayList<String> allowedFabrics;

        try
        {
            allowedFabrics = (ArrayList<String>)data.get(ProjectConstants.ProjectAttribute.AllowedFabrics.toString());
        }
        catch (ClassCastException exception)
        {
            allowedFabrics = null;
        }

        if (allowedFabrics == null)
        {
            return true; //Allowed fabrics for project is not needed
        }

        // An empty list passes. A single empty string fails the whole attribute.
        for (String fabric : allowedFabrics)
        {
            if (fabric.isEmpty())
            {
                return false; //No fabric can be an empty string
            }
        }

        return true;
    }


    /**
     * Validation of the machine requirements for a project
     * Note that a project doesn't have to have any machine requirements to be valid
     * @param data Data to validate machine requirements for
     * @return True if the machine requirements could be validated, otherwise false
     */
    public boolean validateProjectMachineRequirements(@NonNull HashMap<String, Object> data)
    {
        HashMap<String, Object> machineRequirements;

        try
        {
            machineRequirements = (HashMap<String, Object>)data.get(ProjectConstants.ProjectAttribute.MachineRequirements.toString());
        }
        catch (ClassCastException exception)
        {
            machineRequirements = null;
        }

        if (machineRequirements == null)
        {
            Log.w(TAG, "Could not find any project machine requirements");
            return true; //Machine requirements for project is not needed
        }

        XMLProjectMachineRequirementsDataValidator machineRequirementsDataValidator = new XMLProjectMachineRequirementsDataValidator();
        return machineRequirementsDataValidator.hardValidate(machineRequirements);
    }


    /**
     * Validation of the notes for a project
     * Note that a project doesn't have to have any notes to be valid
     * @param data Data to validate notes for
     * @return True if the notes could be validated, otherwise false
     */
    public boolean validateProjectNotes(@NonNull HashMap<String, Object> data)
    {
        ArrayList<HashMap<String, Object>> notes;

        try
        {
            notes = (ArrayList<HashMap<String, Object>>)data.get(ProjectConstants.ProjectAttribute.Notes.toString());
        }
        catch (ClassCastException exception)
        {
            notes = null;
        }

        if (notes == null)
        {
            Log.w(TAG, "Could not find any project notes");
            return true; //Notes for project is not needed
        }

        return new XMLProjectNoteDataValidator().hardValidate(notes);
    }


    /**
     * Validation of the steps for a project
     * Note that a project doesn't have to have any steps to be valid
     * @param data Data to validate steps for
     * @return True if the steps could be validated, otherwise false
     */
    public boolean validateProjectSteps(@NonNull HashMap<String, Object> data)
    {
        ArrayList<HashMap<String, Object>> steps;

        try
        {
            steps = (ArrayList<HashMap<String, Object>>)data.get(ProjectConstants.ProjectAttribute.Steps.toString());
        }
        catch (ClassCastException exception)
        {
            steps = null;
        }

        if (steps == null)
        {
            return true; //Steps for project is not needed
        }

        return new XMLProjectStepDataValidator().hardValidate(steps);
    }


    /**
     * Validation of the groups for a project
     * Note that a project doesn't have to have any groups to be valid
     * @param data Data to validate groups for
     * @return True if the groups could be validated, otherwise false
     */
    public boolean validateProjectGroups(@NonNull HashMap<String, Object> data)
    {
        ArrayList<HashMap<String, Object>> groups;

        try
        {
            groups = (ArrayList<HashMap<String, Object>>)data.get(ProjectConstants.ProjectAttribute.Groups.toString());
        }
        catch (ClassCastException exception)
        {
            groups = null;
        }

        if (groups == null)
        {
            return true; //Groups for project is not needed
        }

        return new XMLProjectGroupDataValidator().hardValidate(groups);
    }


    /**
     * Returns the creator for a project if the data is valid
     * @param data Data to retrieve and validate creator for
     * @return Valid creator or null if no creator could be extracted
     */
    @Nullable
    public HashMap<String, Object> returnValidProjectCreator(@NonNull HashMap<String, Object> data)
    {
        HashMap<String, Object> creator;

        try
        {
            creator = (HashMap<String, Object>)data.get(ProjectConstants.ProjectAttribute.Creator.toString());
        }
        catch (ClassCastException exception)
        {
            creator = null;
        }

        if (creator == null)
        {
            Log.w(TAG, "Could not find a project creator");
            return null;
        }

        XMLProjectCreatorDataValidator creatorDataValidator = new XMLProjectCreatorDataValidator();
        Pair<Boolean, HashMap<String, Object>> result = creatorDataValidator.softValidate(creator);
        // Both a failed repair and a successful repair without a map give null, which makes
        // softValidate remove the creator.
        if (!result.first)
        {
            return null;
        }

        if (result.second == null)
        {
            return null;
        }

        return result.second;
    }


    /**
     * Returns names for a project if the data is valid
     * @param data Data to retrieve and validate names for
     * @return Array with valid names or null if no names could be extracted
     */
    @Nullable
    public ArrayList<HashMap<String, Object>> returnValidProjectNames(@NonNull HashMap<String, Object> data)
    {
        ArrayList<HashMap<String, Object>> names;

        try
        {
            names = (ArrayList<HashMap<String, Object>>)data.get(ProjectConstants.ProjectAttribute.Names.toString());
        }
        catch (ClassCastException exception)
        {
            names = null;
        }

        if (names == null)
        {
            Log.w(TAG, "Could not find any project names");
            return null;
        }

        // A null from the name validator is passed straight back. softValidate then removes the
        // names and rejects the project.
        XMLProjectNameDataValidator nameDataValidator = new XMLProjectNameDataValidator();
        return nameDataValidator.softValidate(names);
    }


    /**
     * Returns abstract for a project if the data is valid
     * @param data Data to retrieve and validate abstract for
     * @return Valid abstract or null if no abstract could be extracted
     */
    @Nullable
    public HashMap<String, Object> returnValidProjectAbstract(@NonNull HashMap<String, Object> data)
    {
        HashMap<String, Object> abstractData;

        try
        {
            abstractData = (HashMap<String, Object>)data.get(ProjectConstants.ProjectAttribute.Abstract.toString());
        }
        catch (ClassCastException exception)
        {
            abstractData = null;
        }

        if (abstractData == null)
        {
            Log.w(TAG, "Could not find a project abstract");
            return null;
        }

        XMLProjectAbstractDataValidator abstractDataValidator = new XMLProjectAbstractDataValidator();
        Pair<Boolean, HashMap<String, Object>> result = abstractDataValidator.softValidate(abstractData);
        // Both a failed repair and a repair without a map give null, so softValidate removes the
        // abstract. Because the abstract is optional, the project continues without it.
        if (!result.first)
        {
            return null;
        }

        if (result.second == null)
        {
            return null;
        }

        return result.second;
    }


    /**
     * Returns valid sewables for a project if the data is valid
     * @param data Data to retrieve and validate sewables for
     * @return Array with valid sewables or null if no sewables could be extracted
     */
    @Nullable
    public ArrayList<HashMap<String, Object>> returnValidProjectSewables(@NonNull HashMap<String, Object> data)
    {
        ArrayList<HashMap<String, Object>> sewables;

        try
        {
            sewables = (ArrayList<HashMap<String, Object>>)data.get(ProjectConstants.ProjectAttribute.Sewables.toString());
        }
        catch (ClassCastException exception)
        {
            sewables = null;
        }

        if (sewables == null)
        {
            Log.w(TAG, "Could not find any project sewables");
            return null;
        }

        XMLProjectSewableDataValidator sewableDataValidator = new XMLProjectSewableDataValidator();
        // Whatever the sewable validator returns is stored as is. A null from it removes the
        // attribute in softValidate.
        return sewableDataValidator.softValidate(sewables);
    }


    /**
     * Returns valid presentables for a project if the data is valid
     * @param data Data to retrieve and validate presentables for
     * @return Array with valid presentables or null if no presentables could be extracted
     */
    @Nullable
    public ArrayList<HashMap<String, Object>> returnValidProjectPresentables(@NonNull HashMap<String, Object> data)
    {
        ArrayList<HashMap<String, Object>> presentables;

        try
        {
            presentables = (ArrayList<HashMap<String, Object>>) data.get(ProjectConstants.ProjectAttribute.Presentables.toString());
        }
        catch (ClassCastException exception)
        {
            presentables = null;
        }

        if (presentables == null)
        {
            Log.w(TAG, "Could not find any project presentables");
            return null;
        }

        XMLProjectPresentableDataValidator presentableDataValidator = new XMLProjectPresentableDataValidator();
        return presentableDataValidator.softValidate(presentables);
    }


    /**
     * Returns valid materials for a project if the data is valid
     * @param data Data to retrieve and validate materials for
     * @return Array with valid materials or null if no materials could be extracted
     */
    @Nullable
    public ArrayList<HashMap<String, Object>> returnValidProjectMaterials(@NonNull HashMap<String, Object> data)
    {
        ArrayList<HashMap<String, Object>> materials;

        try
        {
            materials = (ArrayList<HashMap<String, Object>>) data.get(ProjectConstants.ProjectAttribute.Materials.toString());
        }
        catch (ClassCastException exception)
        {
            materials = null;
        }

        if (materials == null)
        {
            Log.w(TAG, "Could not find any project materials");
            return null;
        }

        XMLProjectMaterialDataValidator materialDataValidator = new XMLProjectMaterialDataValidator();
        return materialDataValidator.softValidate(materials);
    }


    /**
     * Returns valid icon files for a project if the data is valid
     * @param data Data to retrieve and validate icon files for
     * @return Array with valid icon files or null if no icon files could be extracted
     */
    @Nullable
    public ArrayList<HashMap<String, Object>> returnValidProjectIconFiles(@NonNull HashMap<String, Object> data)
    {
        ArrayList<HashMap<String, Object>> iconFiles;

        try
        {
            iconFiles = (ArrayList<HashMap<String, Object>>)data.get(ProjectConstants.ProjectAttribute.IconFiles.toString());
        }
        catch (ClassCastException exception)
        {
            iconFiles = null;
        }

        if (iconFiles == null)
        {
            Log.w(TAG, "Could not find any project icon files");
            return null;
        }

        // Icon files that cannot be repaired are dropped, and the rest are kept in their original
        // order. For example, three files of which one fails give a list of two.
        ArrayList<HashMap<String, Object>> validIconFiles = new ArrayList<>();

        XMLProjectIconFileDataValidator iconFileDataValidator = new XMLProjectIconFileDataValidator();
        for (HashMap<String, Object> iconFile : iconFiles)
        {
            Pair<Boolean, HashMap<String, Object>> result = iconFileDataValidator.softValidate(iconFile);
            if (result.first && result.second != null)
            {
                validIconFiles.add(result.second);
            }
        }

        // An input list in which every file failed, or an empty one, gives null. softValidate then
        // removes the attribute instead of storing an empty list.
        if (validIconFiles.isEmpty())
        {
            Log.w(TAG, "Could not find any valid project icon files");
            return null;
        }

        return validIconFiles;
    }


    /**
     * Returns the allowed fabrics for a project if the data is valid
     * @param data Data to retrieve and validate allowed fabrics for
     * @return Array with valid allowed fabrics or null if no allowed fabrics could be extracted
     */
    @Nullable
    public ArrayList<String> returnValidProjectAllowedFabrics(@NonNull HashMap<String, Object> data)
    {
        ArrayList<String> allowedFabrics;

        try
        {
            allowedFabrics = (ArrayList<String>)data.get(ProjectConstants.ProjectAttribute.AllowedFabrics.toString());
        }
        catch (ClassCastException exception)
        {
            allowedFabrics = null;
        }

        if (allowedFabrics == null)
        {
            Log.w(TAG, "Could not find any project allowed fabrics");
            return null;
        }

        ArrayList<String> validAllowedFabrics = new ArrayList<>();
        // Empty strings are skipped. For example, ["cotton", "", "silk"] becomes ["cotton",
        // "silk"], and ["", ""] becomes null, so the attribute is removed.
        for (String allowedFabric : allowedFabrics)
        {
            if (allowedFabric.isEmpty())
            {
                continue;
            }

            validAllowedFabrics.add(allowedFabric);
        }

        if (validAllowedFabrics.isEmpty())
        {
            Log.w(TAG, "Could not find any valid project allowed fabrics");
            return null;
        }

        return validAllowedFabrics;
    }


    /**
     * Returns the machine requirements for a project if the data is valid
     * @param data Data to retrieve and validate machine requirements for
     * @return Valid machine requirements or null if no machine requirements could be extracted
     */
    @Nullable
    public HashMap<String, Object> returnValidProjectMachineRequirements(@NonNull HashMap<String, Object> data)
    {
        HashMap<String, Object> machineRequirements;

        try
        {
            machineRequirements = (HashMap<String, Object>)data.get(ProjectConstants.ProjectAttribute.MachineRequirements.toString());
        }
        catch (ClassCastException exception)
        {
            machineRequirements = null;
        }

        if (machineRequirements == null)
        {
            Log.w(TAG, "Could not find any project machine requirements");
            return null;
        }

        XMLProjectMachineRequirementsDataValidator machineRequirementsDataValidator = new XMLProjectMachineRequirementsDataValidator();
        Pair<Boolean, HashMap<String, Object>> result = machineRequirementsDataValidator.softValidate(machineRequirements);
        // Both a failed repair and a repair without a map give null, so softValidate removes the
        // machine requirements and the project continues without them.
        if (!result.first)
        {
            return null;
        }

        if (result.second == null)
        {
            return null;
        }

        return result.second;
    }


    /**
     * Returns valid notes for a project if the data is valid
     * @param data Data to retrieve and validate notes for
     * @return Array with valid notes or null if no notes could be extracted
     */
    @Nullable
    public ArrayList<HashMap<String, Object>> returnValidProjectNotes(@NonNull HashMap<String, Object> data)
    {
        ArrayList<HashMap<String, Object>> notes;

        try
        {
            notes = (ArrayList<HashMap<String, Object>>)data.get(ProjectConstants.ProjectAttribute.Notes.toString());
        }
        catch (ClassCastException exception)
        {
            notes = null;
        }

        if (notes == null)
        {
            Log.w(TAG, "Could not find any project notes");
            return null;
        }

        // The note validator's result is passed through unchanged. A null removes the notes
        // attribute in softValidate.
        return new XMLProjectNoteDataValidator().softValidate(notes);
    }


    /**
     * Returns valid steps for a project if the data is valid
     * @param data Data to retrieve and validate steps for
     * @return Array with valid steps or null if no steps could be extracted
     */
    @Nullable
    public ArrayList<HashMap<String, Object>> returnValidProjectSteps(@NonNull HashMap<String, Object> data)
    {
        ArrayList<HashMap<String, Object>> steps;

        try
        {
            steps = (ArrayList<HashMap<String, Object>>)data.get(ProjectConstants.ProjectAttribute.Steps.toString());
        }
        catch (ClassCastException exception)
        {
            steps = null;
        }

        if (steps == null)
        {
            Log.w(TAG, "Could not find any project steps");
            return null;
        }

        // The step validator's result is passed through unchanged. A null removes the steps
        // attribute in softValidate.
        return new XMLProjectStepDataValidator().softValidate(steps);
    }


    /**
     * Returns valid groups for a project if the data is valid
     * @param data Data to retrieve and validate groups for
     * @return Array with valid groups or null if no groups could be extracted
     */
    @Nullable
    public ArrayList<HashMap<String, Object>> returnValidProjectGroups(@NonNull HashMap<String, Object> data)
    {
        ArrayList<HashMap<String, Object>> groups;

        try
        {
            groups = (ArrayList<HashMap<String, Object>>)data.get(ProjectConstants.ProjectAttribute.Groups.toString());
        }
        catch (ClassCastException exception)
        {
            groups = null;
        }

        if (groups == null)
        {
            Log.w(TAG, "Could not find any project groups");
            return null;
        }

        // The group validator's result is passed through unchanged. A null removes the groups
        // attribute in softValidate.
        return new XMLProjectGroupDataValidator().softValidate(groups);
    }


    /**
     * Validates the required data in the given data to validate
     * @param data Data to validate
     * @return True if all of the required data could be validated, false if one or more phases has failed
     */
    public boolean validateRequired(@NonNull HashMap<String, Object> data)
    {
        // The checks run in this order and stop at the first failure, so only the first failing
        // required attribute is logged.
        Log.i(TAG, "Validating project identifier");
        if (!validateProjectIdentifier(data))
        {
            Log.e(TAG, "Failed on validating project identifier");
            return false;
        }
        Log.i(TAG, "Passed validating project identifer");

        Log.i(TAG, "Validating project sort name");
        if (!validateProjectSortName(data))
        {
            Log.e(TAG, "Failed on validating project sort name");
            return false;
        }
        Log.i(TAG, "Passed validating project sort name");

        Log.i(TAG, "Validating project revision number");
        if (!validateProjectRevisionNumber(data))
        {
            Log.e(TAG, "Failed on validating project revision number");
            return false;
        }
        Log.i(TAG, "Passed validating project revision number");

        return true;
    }
}
