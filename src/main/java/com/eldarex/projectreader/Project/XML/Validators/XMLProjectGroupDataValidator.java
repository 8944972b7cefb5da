/*
 * Checks group attribute maps in two modes. Hard validation only answers yes or no, and it rejects
 * a group at the first attribute that fails. Soft validation first trims each list or map
 * attribute down to the entries that pass the sub-validators' soft checks. It writes the trimmed
 * value back into the group, or removes the key when nothing survives, and then runs the same hard
 * check on the result. Both modes check identifier, sort name and revision number first, and these
 * cannot be repaired. Child groups under the Groups key go through these same methods recursively,
 * and soft validation changes the caller's maps in place.
 */
package com.eldarex.projectreader.Project.XML.Validators;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;

import java.util.ArrayList;
import java.util.HashMap;

public class XMLProjectGroupDataValidator {
    /**
     * Log tag shared by every message from this validator.
     */
    private final String TAG = "XMLGroupValidator";

    public XMLProjectGroupDataValidator() {

    }

    /**
     * Returns false as soon as one group fails, so later groups are not checked or logged; an
     * empty list returns true.
     */
    public boolean hardValidate(@NonNull ArrayList<HashMap<String, Object>> groupArr) {
        for (HashMap<String, Object> group: groupArr) {
            if (!hardValidate(group)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Keeps only the groups whose soft validation succeeds, in input order, as the same map
     * objects already modified by softValidate.
     */
    @Nullable
    public ArrayList<HashMap<String, Object>> softValidate(@NonNull ArrayList<HashMap<String, Object>> groupArr) {
        ArrayList<HashMap<String, Object>> validGroups = new ArrayList<>();

        for (HashMap<String, Object> group: groupArr) {
            Pair<Boolean, HashMap<String, Object> > result = softValidate(group);
            // Both halves are checked, so a result that reports success but carries no map is
            // still dropped.
            if (result.first && result.second != null) {
                validGroups.add(result.second);
            }
        }

        // An empty result becomes null, so an empty input list also yields null rather than an
        // empty list; callers must handle null.
        if (validGroups.isEmpty()) {
            Log.w(TAG, "Could not find any valid sewables");
            return null;
        }

        return validGroups;
    }

    /**
     * Runs in a fixed order: required fields, names, icon files, bodies, creator, notes, then
     * child groups, stopping at the first failure. Names must be present and non-empty, while the
     * other attributes pass when absent. A failure in any nested child group fails this group too.
     */
    public boolean hardValidate(@NonNull HashMap<String, Object> group) {
        Log.i(TAG, "Started hard validation of group element");

        if (!validateRequired(group)) {
            Log.e(TAG, "Failed on validating required data");
            return false;
        }

        Log.i(TAG, "Validating group names");
        if (!validateGroupName(group)) {
            Log.e(TAG, "Failed on validating group names");
            return false;
        }
        Log.i(TAG, "Passed validating group names");

        Log.i(TAG, "Validating group icon files");
        if (!validateGroupIconFiles(group)) {
            Log.e(TAG, "Failed on validating group icon files");
            return false;
        }
        Log.i(TAG, "Passed validating group icon files");

        Log.i(TAG, "Validating group bodies");
        if (!validateGroupBodies(group)) {
            Log.e(TAG, "Failed on validating group bodies");
            return false;
        }
        Log.i(TAG, "Passed validating group bodies");

        Log.i(TAG, "Validating group creator");
        if (!validateGroupCreator(group)) {
            Log.e(TAG, "Failed on validating group creator");
            return false;
        }
        Log.i(TAG, "Passed validating group creator");

        Log.i(TAG, "Validating group notes");
        if (!validateGroupNotes(group)) {
            Log.e(TAG, "Failed on validating group notes");
            return false;
        }
        Log.i(TAG, "Passed validating group notes");

        Log.i(TAG, "Validating group list groups");
        if (!validateGroupListGroups(group)) {
            Log.e(TAG, "Failed on validating group list groups");
            return false;
        }
        Log.i(TAG, "Passed validating group list groups");

        Log.i(TAG, "Passed hard validation of group element");
        return true;
    }

    /**
     * Each attribute goes through the same two steps: replace its value with the filtered version,
     * or delete the key when the filter returns null, then hard-check what remains. Deleting a key
     * lets the optional checks pass, because they treat an absent key as valid. The map passed in
     * is modified even when the method later returns (false, null).
     */
    public Pair<Boolean, HashMap<String, Object> > softValidate(@NonNull HashMap<String, Object> group) {
        Log.i(TAG, "Started soft validation of group element");

        if (!validateRequired(group)) {
            Log.e(TAG, "Failed on validating required data");
            return new Pair<>(false, null);
        }

        Log.i(TAG, "XMLProjectGroupValidator: Validating group names");
        // Names are the one list that cannot be dropped. If no name survives, the key is removed
        // and validateGroupName then fails on the missing key, rejecting the whole group.
        ArrayList<HashMap<String, Object> > validGroupNames = returnValidGroupNames(group);
        if (validGroupNames != null) {
            group.put(ProjectConstants.GroupAttribute.Names.toString(), validGroupNames);
        }
        else {
            group.remove(ProjectConstants.GroupAttribute.Names.toString());
        }
        if (!validateGroupName(group)) {
            Log.e(TAG, "Failed validating group names");
            return new Pair<>(false, null);
        }
        Log.i(TAG, "Passed validating group names");

        Log.i(TAG, "Validating group icon files");
        // If every icon file is invalid, the key is removed and the group is still accepted
        // without icons.
        ArrayList<HashMap<String, Object> > validGroupIconFiles = returnValidGroupIconFiles(group);
        if (validGroupIconFiles != null) {
            group.put(ProjectConstants.GroupAttribute.IconFiles.toString(), validGroupIconFiles);
        }
        else {
            group.remove(ProjectConstants.GroupAttribute.IconFiles.toString());
        }
        if (!validateGroupIconFiles(group)) {
            Log.e(TAG, "Failed validating group icon files");
            return new Pair<>(false, null);
        }
        Log.i(TAG, "Passed validating group icon files");

        Log.i(TAG, "Validating group bodies");
        ArrayList<HashMap<String, Object> > validGroupBodies = returnValidGroupBodies(group);
        if (validGroupBodies != null) {
            group.put(ProjectConstants.GroupAttribute.Bodies.toString(), validGroupBodies);
        }
        else {
            group.remove(ProjectConstants.GroupAttribute.Bodies.toString());
        }
        if (!validateGroupBodies(group)) {
            Log.e(TAG, "Failed validating group bodies");
            return new Pair<>(false, null);
        }
        Log.i(TAG, "Passed validating group bodies");

        Log.i(TAG, "Validating group creator");
        // Creator is a single map rather than a list, so here it is either kept as the value
        // returned by the creator validator or removed entirely.
        HashMap<String, Object> validGroupCreator = returnValidGroupCreator(group);
        if (validGroupCreator != null) {
            group.put(ProjectConstants.GroupAttribute.Creator.toString(), validGroupCreator);
        }
        else {
            group.remove(ProjectConstants.GroupAttribute.Creator.toString());
        }
        if (!validateGroupCreator(group)) {
            Log.e(TAG, "Failed validating group creator");
            return new Pair<>(false, null);
        }
        Log.i(TAG, "Passed validating group creator");

        Log.i(TAG, "Validating group notes");
        // Filtering of notes is left entirely to the note validator's list-level softValidate.
        ArrayList<HashMap<String, Object> > validGroupNotes = returnValidGroupNotes(group);
        if (validGroupNotes != null) {
            group.put(ProjectConstants.GroupAttribute.Notes.toString(), validGroupNotes);
        }
        else {
            group.remove(ProjectConstants.GroupAttribute.Notes.toString());
        }
        if (!validateGroupNotes(group)) {
            Log.e(TAG, "Failed validating group notes");
            return new Pair<>(false, null);
        }
        Log.i(TAG, "Passed validating group notes");

        Log.i(TAG, "Validating group list groups");
        // Each child group is soft-validated recursively, so its own attributes are trimmed before
        // the child is kept or dropped here.
        ArrayList<HashMap<String, Object> > validGroupListGroups = returnValidGroupListGroups(group);
        if (validGroupListGroups != null) {
            group.put(ProjectConstants.GroupAttribute.Groups.toString(), validGroupListGroups);
        }
        else {
            group.remove(ProjectConstants.GroupAttribute.Groups.toString());
        }
        if (!validateGroupListGroups(group)) {
            Log.e(TAG, "Failed validating group list groups");
            return new Pair<>(false, null);
        }
        Log.i(TAG, "Passed validating group list groups");

        Log.i(TAG, "Passed soft validation of group element");
        // Returns the same map instance that was passed in, not a copy.
        return new Pair<>(true, group);
    }

    /**
     * A value that is not a String makes the cast throw, which is swallowed, so it is treated
     * exactly like a missing identifier.
     */
    private boolean validateGroupIdentifier(@NonNull HashMap<String, Object> group) {
        String _groupIdentifier = null;

        try {
            _groupIdentifier = (String) group.get(ProjectConstants.GroupAttribute.Identifier.toString());
        }
        catch (ClassCastException e) {}

        if (_groupIdentifier == null) {
            Log.w(TAG, "Could not find a group identifier");
            return false;
        }

        if (_groupIdentifier.isEmpty()) {
            Log.w(TAG, "Group identifier is empty");
            return false;
        }

        return true;
    }

    /**
     * Same rule as the identifier: it must be a non-empty String, and a wrong type counts as
     * missing.
     */
    private boolean validateGroupSortName(@NonNull HashMap<String, Object> group) {
        String _groupSortName = null;

        try {
            _groupSortName = (String) group.get(ProjectConstants.GroupAttribute.SortName.toString());
        }
        catch (ClassCastException e) {}

        if (_groupSortName == null) {
            Log.w(TAG, "Could not find a group sort name");
            return false;
        }

        if (_groupSortName.isEmpty()) {
            Log.w(TAG, "Group sort name is empty");
            return false;
        }

        return true;
    }

    /**
     * Only presence and type are checked: any Integer passes, including 0 or negative values,
     * while a value stored under another type fails the cast and is treated as missing.
     */
    public boolean validateGroupRevisionNumber(@NonNull HashMap<String, Object> group) {
        Integer _groupRevisionNumber = null;

        try {
            _groupRevisionNumber = (Integer) group.get(ProjectConstants.GroupAttribute.RevisionNumber.toString());
        }
        catch (ClassCastException e) {}

        if (_groupRevisionNumber == null) {
            Log.w(TAG, "Could not find a group revision number");
            return false;
        }

        return true;
    }

    /**
     * Fails on a missing or empty list, and also if even one entry fails the name validator's hard
     * check. For example, two names with one bad entry reject the whole group in hard mode.
     */
    public boolean validateGroupName(@NonNull HashMap<String, Object> group) {
        ArrayList<HashMap<String, Object> > _groupName = null;

        try {
            _groupName = (ArrayList<HashMap<String, Object> >) group.get(ProjectConstants.GroupAttribute.Names.toString());
        }
        catch (ClassCastException e) {}

        if (_groupName == null) {
            Log.w(TAG, "Could not find any group names");
            return false;
        }

        if (_groupName.isEmpty()) {
            Log.w(TAG, "Could not find any group names");
            return false;
        }

        // This is a list

        XMLProjectNameDataValidator nameValidator = new XMLProjectNameDataValidator();
        for (HashMap<String, Object> name: _groupName) {
            if (!nameValidator.hardValidate(name)) {
                Log.w(TAG, "Failed validating group name");
                return false;
            }
        }

        return true;
    }

    /**
     * Optional: a missing key passes, and so does an empty list, because the loop never runs.
     * Otherwise every icon file must pass its own hard check.
     */
    public boolean validateGroupIconFiles(@NonNull HashMap<String, Object> group) {
        ArrayList<HashMap<String, Object> > _groupIconFiles = null;

        try {
            _groupIconFiles = (ArrayList<HashMap<String, Object> >) group.get(ProjectConstants.GroupAttribute.IconFiles.toString());
        }
        catch (ClassCastException e) {}

        if (_groupIconFiles == null) {
            Log.w(TAG, "Could not find any group icon files");
            return true;
        }

        // This is a list

        XMLProjectIconFileDataValidator iconFileValidator = new XMLProjectIconFileDataValidator();
        for (HashMap<String, Object> iconFile: _groupIconFiles) {
            if (!iconFileValidator.hardValidate(iconFile)) {
                Log.w(TAG, "Failed validating group icon files");
                return false;
            }
        }

        return true;
    }

    /**
     * Optional with the same rules as icon files: a missing key or an empty list passes, but one
     * invalid body fails.
     */
    public boolean validateGroupBodies(@NonNull HashMap<String, Object> group) {
        ArrayList<HashMap<String, Object> > _groupBodies = null;

        try {
            _groupBodies = (ArrayList<HashMap<String, Object> >) group.get(ProjectConstants.GroupAttribute.Bodies.toString());
        }
        catch (ClassCastException e) {}

        if (_groupBodies == null) {
            Log.w(TAG, "Could not find any group bodies");
            return true;
        }

        // This is a list

        XMLProjectBodyDataValidator bodyValidator = new XMLProjectBodyDataValidator();
        for (HashMap<String, Object> body: _groupBodies) {
            if (!bodyValidator.hardValidate(body)) {
                Log.w(TAG, "Failed validating group bodies");
                return false;
            }
        }

        return true;
    }

    /**
     * Optional: a missing creator passes, and a present one is judged entirely by the creator
     * validator's hard check.
     */
    public boolean validateGroupCreator(@NonNull HashMap<String, Object> group) {
        HashMap<String, Object> _groupCreator = null;

        try {
            _groupCreator = (HashMap<String, Object> ) group.get(ProjectConstants.GroupAttribute.Creator.toString());
        }
        catch (ClassCastException e) {}

        if (_groupCreator == null) {
            Log.w(TAG, "Could not find a group creator");
            return true;
        }

        XMLProjectCreatorDataValidator creatorValidator = new XMLProjectCreatorDataValidator();
        return creatorValidator.hardValidate(_groupCreator);
    }

    /**
     * Optional: a missing list passes, and a present list, including an empty one, is handed whole
     * to the note validator.
     */
    public boolean validateGroupNotes(@NonNull HashMap<String, Object> group) {
        ArrayList<HashMap<String, Object> > _groupNotes = null;

        try {
            _groupNotes = (ArrayList<HashMap<String, Object> >) group.get(ProjectConstants.GroupAttribute.Notes.toString());
        }
        catch (ClassCastException e) {}

        if (_groupNotes == null) {
            Log.w(TAG, "Could not find any group notes");
            return true;
        }

        XMLProjectNoteDataValidator noteValidator = new XMLProjectNoteDataValidator();
        return noteValidator.hardValidate(_groupNotes);
    }

    /**
     * Recurses through the single-group hardValidate, because childGroup's static type is HashMap.
     * The recursion ends only where a child has no Groups key.
     */
    public boolean validateGroupListGroups(@NonNull HashMap<String, Object> group) {
        ArrayList<HashMap<String, Object> > _groupGroups = null;

        try {
            _groupGroups = (ArrayList<HashMap<String, Object> >) group.get(ProjectConstants.GroupAttribute.Groups.toString());
        }
        catch (ClassCastException e) {}

        if (_groupGroups == null) {
            Log.w(TAG, "Could not find any child groups");
            return true;
        }

        // This is a list

        for (HashMap<String, Object> childGroup: _groupGroups) {
            // Calls the single-group hardValidate, so each child's own nested groups are checked
            // as well.
            if (!hardValidate(childGroup)) {
                Log.w(TAG, "Failed validating child groups");
                return false;
            }
        }

        return true;
    }

    /**
     * Returns null when the key is missing, holds a non-list, or no entry survives. An empty list
     * also gives null. Otherwise it returns a new list of the maps produced by the name
     * validator's softValidate. It does not write to the group itself; softValidate does that.
     */
    @Nullable
    public ArrayList<HashMap<String, Object> > returnValidGroupNames(@NonNull HashMap<String, Object> group) {
        ArrayList<HashMap<String, Object> > _groupName = null;

        try {
            _groupName = (ArrayList<HashMap<String, Object> >) group.get(ProjectConstants.GroupAttribute.Names.toString());
        }
        catch (ClassCastException e) {}

        if (_groupName == null) {
            Log.w(TAG, "Could not find any group names");
            return null;
        }

        // This is a list

        ArrayList<HashMap<String, Object> > validGroupNames = new ArrayList<>();
        XMLProjectNameDataValidator nameValidator = new XMLProjectNameDataValidator();
        for (HashMap<String, Object> name: _groupName) {
            Pair<Boolean, HashMap<String, Object> > result = nameValidator.softValidate(name);
            if (result.first && result.second != null) {
                validGroupNames.add(result.second);
            }
        }

        if (validGroupNames.isEmpty()) {
            Log.w(TAG, "Could not find any valid group name");
            return null;
        }

        return validGroupNames;
    }

    /**
     * Same filtering as returnValidGroupNames, but for icon files, using the icon file validator's
     * softValidate on each entry.
     */
    @Nullable
    public ArrayList<HashMap<String, Object> > returnValidGroupIconFiles(@NonNull HashMap<String, Object> group) {
        ArrayList<HashMap<String, Object> > _groupIconFiles = null;

        try {
            _groupIconFiles = (ArrayList<HashMap<String, Object> >) group.get(ProjectConstants.GroupAttribute.IconFiles.toString());
        }
        catch (ClassCastException e) {}

        if (_groupIconFiles == null) {
            Log.w(TAG, "Could not find any group icon files");
            return null;
        }

        // This is a list

        ArrayList<HashMap<String, Object> > validGroupIconFiles = new ArrayList<>();
        XMLProjectIconFileDataValidator iconFileValidator = new XMLProjectIconFileDataValidator();
        for (HashMap<String, Object> iconFile: _groupIconFiles) {
            Pair<Boolean, HashMap<String, Object> > result = iconFileValidator.softValidate(iconFile);
            if (result.first && result.second != null) {
                validGroupIconFiles.add(result.second);
            }
        }

        if (validGroupIconFiles.isEmpty()) {
            Log.w(TAG, "Could not find any valid group icon files");
            return null;
        }

        return validGroupIconFiles;
    }

    /**
     * Same filtering for bodies; a null result tells softValidate to remove the Bodies key.
     */
    @Nullable
    public ArrayList<HashMap<String, Object> > returnValidGroupBodies(@NonNull HashMap<String, Object> group) {
        ArrayList<HashMap<String, Object> > _groupBodies = null;

        try {
            _groupBodies = (ArrayList<HashMap<String, Object> >) group.get(ProjectConstants.GroupAttribute.Bodies.toString());
        }
        catch (ClassCastException e) {}

        if (_groupBodies == null) {
            Log.w(TAG, "Could not find any group bodies");
            return null;
        }

        // This is a list

        ArrayList<HashMap<String, Object> > validGroupBodies = new ArrayList<>();
        XMLProjectBodyDataValidator bodyValidator = new XMLProjectBodyDataValidator();
        for (HashMap<String, Object> body: _groupBodies) {
            Pair<Boolean, HashMap<String, Object> > result = bodyValidator.softValidate(body);
            if (result.first && result.second != null) {
                validGroupBodies.add(result.second);
            }
        }

        if (validGroupBodies.isEmpty()) {
            Log.w(TAG, "Could not find any valid group bodies");
            return null;
        }

        return validGroupBodies;
    }

    /**
     * Returns null when the creator is missing, is not a map, fails soft validation, or comes back
     * without a map. Otherwise it returns the map the creator validator produced.
     */
    @Nullable
    public HashMap<String, Object> returnValidGroupCreator(@NonNull HashMap<String, Object> group) {
        HashMap<String, Object> _groupCreator = null;

        try {
            _groupCreator = (HashMap<String, Object> ) group.get(ProjectConstants.GroupAttribute.Creator.toString());
        }
        catch (ClassCastException e) {}

        if (_groupCreator == null) {
            Log.w(TAG, "Could not find a group creator");
            return null;
        }

        XMLProjectCreatorDataValidator creatorValidator = new XMLProjectCreatorDataValidator();
        Pair<Boolean, HashMap<String, Object> > result = creatorValidator.softValidate(_groupCreator);

        if (!result.first) {
            return null;
        }

        if (result.second == null) {
            return null;
        }

        return result.second;
    }

    /**
     * Null for a missing or non-list value; otherwise the result comes unchanged from the note
     * validator's list-level softValidate.
     */
    @Nullable
    public ArrayList<HashMap<String, Object> > returnValidGroupNotes(@NonNull HashMap<String, Object> group) {
        ArrayList<HashMap<String, Object> > _groupNotes = null;

        try {
            _groupNotes = (ArrayList<HashMap<String, Object> >) group.get(ProjectConstants.GroupAttribute.Notes.toString());
        }
        catch (ClassCastException e) {}

        if (_groupNotes == null) {
            Log.w(TAG, "Could not find any group notes");
            return null;
        }

        XMLProjectNoteDataValidator noteValidator = new XMLProjectNoteDataValidator();
        return noteValidator.softValidate(_groupNotes);
    }

    /**
     * Soft-validates each child recursively, so every child map is trimmed in place while it is
     * being filtered.
     */
    @Nullable
    public ArrayList<HashMap<String, Object> > returnValidGroupListGroups(@NonNull HashMap<String, Object> group) {
        ArrayList<HashMap<String, Object> > _groupGroups = null;

        try {
            _groupGroups = (ArrayList<HashMap<String, Object> >) group.get(ProjectConstants.GroupAttribute.Groups.toString());
        }
        catch (ClassCastException e) {}

        if (_groupGroups == null) {
            Log.w(TAG, "Could not find any child groups");
            return null;
        }

        // This is a list

        ArrayList<HashMap<String, Object> > validchildGroups = new ArrayList<>();
        // Invalid children are skipped, not fatal. Of three children where one lacks a sort name,
        // two are returned.
        for (HashMap<String, Object> childGroup: _groupGroups) {
            Pair<Boolean, HashMap<String, Object> > result = softValidate(childGroup);
            if (result.first && result.second != null) {
                validchildGroups.add(result.second);
            }
        }

        if (validchildGroups.isEmpty()) {
            Log.w(TAG, "Could not find any valid child groups");
            return null;
        }

        return validchildGroups;
    }

    /**
     * Checks identifier, then sort name, then revision number, stopping at the first failure.
     * These values are only inspected, never changed, so soft validation cannot recover a group
     * that fails here.
     */
    private boolean validateRequired(@NonNull HashMap<String, Object> group) {
        Log.i(TAG, "Validating group identifier");
        if (!validateGroupIdentifier(group)) {
            Log.e(TAG, "Failed on validating group identifier");
            return false;
        }
        Log.i(TAG, "Passed validating group identifier");

        Log.i(TAG, "Validating group sort name");
        if (!validateGroupSortName(group)) {
            Log.e(TAG, "Failed on validating group sort name");
            return false;
        }
        Log.i(TAG, "Passed validating group sort name");

        Log.i(TAG, "Validating group revision number");
        if (!validateGroupRevisionNumber(group)) {
            Log.e(TAG, "Failed on validating group revision number");
            return false;
        }
        Log.i(TAG, "Passed validating group revision number");

        return true;
    }
}
