/*
 * Holds one sewing project as a Serializable in-memory model, built either from typed objects or
 * from the nested String-keyed maps that a project file is read into. The nested ProjectFactory is
 * the entry point: each create overload runs a private constructor and then
 * isInitializedValuesValid, and returns null when identifier, sort name, revision number or names
 * are missing. Lists read from maps go through internalParse helpers that silently drop entries
 * their factories reject, while the public add methods report a rejected entry by returning false.
 * Read methods pick localized names, notes, icons and material lists by preferred language, then
 * English, then first entry, and getStep maps a slide index onto an optional abstract slide, an
 * optional materials slide and then the steps.
 */
package com.eldarex.projectreader.Project.Classes;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.util.Pair;

import com.eldarex.projectreader.DataModels.StepGUIModel;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Interfaces.Common.HTMLCallback;
import com.eldarex.projectreader.Interfaces.ViewerCallbacks.StepCallback;
import com.eldarex.projectreader.Project.HTML.ProjectHTMLParser;
import com.eldarex.projectreader.Project.Helpers.ProjectConstants;
import com.eldarex.projectreader.Project.XML.Validators.XMLProjectDataValidator;
import com.eldarex.projectreader.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Aggregates the project's metadata, its media lists (sewables, presentables, icon files),
 * materials, machine requirements, notes, steps and groups. Getters return the live lists held in
 * the fields, so a caller that changes a returned list changes the project.
 */
public class Project implements Serializable
{
    /**
     * Every construction path goes through here so that an object failing isInitializedValuesValid
     * is never handed out; callers must treat a null result as a rejected project.
     */
    public static class ProjectFactory
    {
        /**
         * Builds a minimal project: creator and abstract come from their no-argument factories,
         * the operator is And, and every other list starts empty. The result is null if identifier
         * or sortName is empty or names is empty.
         */
        @Nullable
        public static Project create(@NonNull String directoryPath, @NonNull String identifier, @NonNull String sortName,
                                     @NonNull Integer revisionNumber, @NonNull ArrayList<Name> names, @NonNull String requiredSkill,
                                     @NonNull String requiredTime, @NonNull String sewableIdentifier)
        {
            Project project = new Project(directoryPath, identifier, sortName, revisionNumber, names, requiredSkill, requiredTime,
                    sewableIdentifier);
            if (!project.isInitializedValuesValid())
            {
                return null;
            }
            return project;
        }

        /**
         * Wraps already-built objects without re-parsing them; the given lists are stored by
         * reference, so later changes the caller makes to them show up in the project.
         */
        @Nullable
        public static Project create(@NonNull String directoryPath, @NonNull String identifier, @NonNull String sortName,
                                     @NonNull Integer revisionNumber, @NonNull ArrayList<Name> names, @NonNull Creator creator,
                                     @NonNull String requiredSkill, @NonNull String requiredTime, @NonNull String sewableIdentifier,
                                     @NonNull Abstract projectAbstract, @NonNull ArrayList<Sewable> sewables,
                                     @NonNull ArrayList<Presentable> presentables, @NonNull ArrayList<ListMaterial> materials,
                                     @NonNull ArrayList<IconFile> iconFiles, @NonNull ArrayList<String> allowedFabrics,
                                     @NonNull ProjectConstants.ListOperator machineRequirementListOperator,
                                     @NonNull ArrayList<MachineRequirementCondition> machineRequirementConditions,
                                     @NonNull ArrayList<Note> notes, @NonNull ArrayList<Step> steps,
                                     @NonNull ArrayList<Group> groups)
        {
            Project project = new Project(directoryPath, identifier, sortName, revisionNumber, names, creator, requiredSkill,
                    requiredTime, sewableIdentifier, projectAbstract, sewables, presentables, materials, iconFiles, allowedFabrics,
                    machineRequirementListOperator, machineRequirementConditions, notes, steps, groups);
            if (!project.isInitializedValuesValid())
            {
                return null;
            }
            return project;
        }

        /**
         * Takes the raw map and list forms for the nested parts and lets the private constructor
         * parse them, dropping any entry its factory rejects. If every name map is rejected, names
         * ends up empty and null is returned.
         */
        @Nullable
        public static Project create(@NonNull String directoryPath, @NonNull String identifier, @NonNull String sortName,
                                     @NonNull Integer revisionNumber, @NonNull ArrayList<HashMap<String, Object>> namesList,
                                     @NonNull HashMap<String, Object> creatorMap, @NonNull String requiredSkill,
                                     @NonNull String requiredTime, @NonNull String sewableIdentifier,
                                     @NonNull HashMap<String, Object> abstractMap,
                                     @NonNull ArrayList<HashMap<String, Object>> sewablesList,
                                     @NonNull ArrayList<HashMap<String, Object>> presentablesList,
                                     @NonNull ArrayList<HashMap<String, Object>> materialsList,
                                     @NonNull ArrayList<HashMap<String, Object>> iconFilesList,
                                     @NonNull ArrayList<String> allowedFabrics,
                                     @NonNull HashMap<String, Object> machineRequirementsMap,
                                     @NonNull ArrayList<HashMap<String, Object>> notesList,
                                     @NonNull ArrayList<HashMap<String, Object>> stepsList,
                                     @NonNull ArrayList<HashMap<String, Object>> groupsList)
        {
            Project project = new Project(directoryPath, identifier, sortName, revisionNumber, namesList, creatorMap, requiredSkill,
                    requiredTime, sewableIdentifier, abstractMap, sewablesList, presentablesList, materialsList, iconFilesList,
                    allowedFabrics, machineRequirementsMap, notesList, stepsList, groupsList);
            if (!project.isInitializedValuesValid())
            {
                return null;
            }
            return project;
        }

        /**
         * Entry point for a whole project map read from a file. With validate set, the map first
         * passes through XMLProjectDataValidator.softValidate, and a failed validation makes this
         * return null.
         */
        @Nullable
        public static Project create(@NonNull String projectDirectoryPath,
                                     @NonNull HashMap<String, Object> fileFilesMap, boolean validate)
        {
            Project project = new Project(projectDirectoryPath, fileFilesMap, validate);
            if (!project.isInitializedValuesValid())
            {
                return null;
            }
            return project;
        }
    }

    // general members
    private String directoryPath;
    /**
     * Required: must be non-null and non-empty or the factory returns null.
     */
    private String identifier;
    /**
     * Required in the same way as identifier.
     */
    private String sortName;
    /**
     * Required non-null; no range is checked here.
     */
    private Integer revisionNumber;
    /**
     * Must hold at least one entry for the project to be accepted; getName chooses among these
     * entries by language.
     */
    private ArrayList<Name> names;
    private Creator creator;
    /**
     * Stored as given; the file-map constructor falls back to an empty string when the value is
     * missing or of another type.
     */
    private String requiredSkill;
    private String requiredTime;
    /**
     * Defaults to an empty string when read from a file map without this key.
     */
    private String sewableIdentifier;
    /**
     * Never null after a successful build: a missing or rejected abstract becomes the empty one
     * from AbstractFactory.create().
     */
    private Abstract projectAbstract;
    private ArrayList<Sewable> sewables;
    private ArrayList<Presentable> presentables;
    /**
     * Each entry is one material list for a fabric and language; internalGetListMaterial picks one
     * of them for display.
     */
    private ArrayList<ListMaterial> materials;
    private ArrayList<IconFile> iconFiles;
    /**
     * An empty list means every fabric is allowed; see getContainsFabric.
     */
    private ArrayList<String> allowedFabrics;

    // machine requirement members
    private ProjectConstants.ListOperator machineRequirementListOperator;
    private ArrayList<MachineRequirementCondition> machineRequirementConditions;

    // other members
    private ArrayList<Note> notes;
    private ArrayList<Step> steps;
    private ArrayList<Group> groups;

    // cloud members
    private String fileId;
    private String filePathOnCloud;

    // private constructors
    private Project(@NonNull String directoryPath, @NonNull String identifier, @NonNull String sortName,
                    @NonNull Integer revisionNumber, @NonNull ArrayList<Name> names, @NonNull String requiredSkill,
                    @NonNull String requiredTime, @NonNull String sewableIdentifier)
    {
        // general members
        this.directoryPath = directoryPath;
        // Plain strings are stored directly; only the collections and composite objects need
        // factories.
        this.identifier = identifier;
        this.sortName = sortName;
        this.revisionNumber = revisionNumber;
        this.names = names;
        // The creator and the abstract get their empty factory forms, so the getters on them are
        // non-null even in a minimal project.
        this.creator = Creator.CreatorFactory.create();
        this.requiredSkill = requiredSkill;
        this.requiredTime = requiredTime;
        this.sewableIdentifier = sewableIdentifier;
        this.projectAbstract = Abstract.AbstractFactory.create();
        this.sewables = new ArrayList<>();
        this.presentables = new ArrayList<>();
        this.materials = new ArrayList<>();
        this.iconFiles = new ArrayList<>();
        this.allowedFabrics  = new ArrayList<>();

        // machine requirement members
        this.machineRequirementListOperator = ProjectConstants.ListOperator.And;
        // Started empty rather than null so the add methods and loops can use them without null
        // checks.
        this.machineRequirementConditions = new ArrayList<>();

        // other members
        this.notes = new ArrayList<>();
        this.steps = new ArrayList<>();
        this.groups = new ArrayList<>();
    }

    /**
     * Stores each argument as given, with no copying and no per-field checks; validation happens
     * only afterwards in the factory.
     */
    private Project(@NonNull String directoryPath, @NonNull String identifier, @NonNull String sortName,
                    @NonNull Integer revisionNumber, @NonNull ArrayList<Name> names, @NonNull Creator creator,
                    @NonNull String requiredSkill, @NonNull String requiredTime, @NonNull String sewableIdentifier,
                    @NonNull Abstract projectAbstract,
                    @NonNull ArrayList<Sewable> sewables, @NonNull ArrayList<Presentable> presentables,
                    @NonNull ArrayList<ListMaterial> materials, @NonNull ArrayList<IconFile> iconFiles,
                    @NonNull ArrayList<String> allowedFabrics,
                    @NonNull ProjectConstants.ListOperator machineRequirementListOperator,
                    @NonNull ArrayList<MachineRequirementCondition> machineRequirementConditions,
                    @NonNull ArrayList<Note> notes, @NonNull ArrayList<Step> steps, @NonNull ArrayList<Group> groups)
    {
        // general members
        this.directoryPath = directoryPath;
        this.identifier = identifier;
        this.sortName = sortName;
        this.revisionNumber = revisionNumber;
        this.names = names;
        // Stored by reference, the same as every other argument of this constructor.
        this.creator = creator;
        this.requiredSkill = requiredSkill;
        this.requiredTime = requiredTime;
        this.sewableIdentifier = sewableIdentifier;
        this.projectAbstract = projectAbstract;
        this.sewables = sewables;
        this.presentables = presentables;
        this.materials = materials;
        this.iconFiles = iconFiles;
        this.allowedFabrics = allowedFabrics;

        // machine requirement members
        this.machineRequirementListOperator = machineRequirementListOperator;
        this.machineRequirementConditions = machineRequirementConditions;

        // other members
        this.notes = notes;
        this.steps = steps;
        this.groups = groups;
    }

    /**
     * Every map or list argument is turned into model objects by the matching internalParse
     * helper, which skips entries its factory rejects instead of failing the whole project.
     */
    private Project(@NonNull String directoryPath, @NonNull String identifier, @NonNull String sortName,
                    @NonNull Integer revisionNumber, @NonNull ArrayList<HashMap<String, Object>> namesList,
                    @NonNull HashMap<String, Object> creatorMap, @NonNull String requiredSkill,
                    @NonNull String requiredTime, @NonNull String sewableIdentifier,
                    @NonNull HashMap<String, Object> abstractMap,
                    @NonNull ArrayList<HashMap<String, Object>> sewablesList,
                    @NonNull ArrayList<HashMap<String, Object>> presentablesList,
                    @NonNull ArrayList<HashMap<String, Object>> materialsList,
                    @NonNull ArrayList<HashMap<String, Object>> iconFilesList, @NonNull ArrayList<String> allowedFabrics,
                    @NonNull HashMap<String, Object> machineRequirementsMap,
                    @NonNull ArrayList<HashMap<String, Object>> notesList,
                    @NonNull ArrayList<HashMap<String, Object>> stepsList,
                    @NonNull ArrayList<HashMap<String, Object>> groupsList)
    {
        // general members
        this.directoryPath = directoryPath;
        this.identifier = identifier;
        this.sortName = sortName;
        this.revisionNumber = revisionNumber;
        // If every name map is rejected, this becomes an empty list, and isInitializedValuesValid
        // then rejects the project.
        this.names = internalParseNames(namesList);
        this.creator = internalParseCreator(creatorMap);
        this.requiredSkill = requiredSkill;
        this.requiredTime = requiredTime;
        this.sewableIdentifier = sewableIdentifier;
        this.projectAbstract = internalParseAbstract(abstractMap);
        this.sewables = internalParseSewables(sewablesList);
        this.presentables = internalParsePresentables(presentablesList);
        this.materials = internalParseMaterials(materialsList);
        this.iconFiles = internalParseIconFiles(iconFilesList);
        // The fabric strings need no parsing and are stored as the given list.
        this.allowedFabrics = allowedFabrics;

        // machine requirement members
        this.machineRequirementListOperator = internalParseMachineRequirementListOperator(machineRequirementsMap);
        // The operator and the conditions are both read from the same machine requirements map,
        // under separate keys.
        this.machineRequirementConditions = internalParseMachineRequirementConditions(machineRequirementsMap);

        // other members
        this.notes = internalParseNotes(notesList);
        this.steps = internalParseSteps(stepsList);
        // Groups are parsed last, with the same skip-on-failure rule as the other lists.
        this.groups = internalParseGroups(groupsList);
    }

    /**
     * Reads every field from one file map keyed by ProjectConstants.ProjectAttribute names. Fields
     * are assigned only at the end, after all required values are found, so any early return
     * leaves every field null.
     */
    private Project(@NonNull String directoryPath, HashMap<String, Object> fileFilesMap, boolean validation)
    {
        // Without validation the caller's map is read directly; with validation it stays null
        // until it is replaced by the validator's returned map below.
        HashMap<String, Object> tempFileFilesMap = validation ? null : fileFilesMap;

        // validation
        if (validation)
        {
            XMLProjectDataValidator xmlProjectDataValidator = new XMLProjectDataValidator();
            // softValidate returns a pass flag and the map to read from; the values are taken from
            // that returned map, not from the caller's input map.
            Pair<Boolean, HashMap<String, Object>> validationResultPair = xmlProjectDataValidator.softValidate(fileFilesMap);
            if (!validationResultPair.first)
            {
                // Returning here leaves identifier null, so the factory's isInitializedValuesValid
                // check fails and create returns null.
                return;
            }
            if (validationResultPair.second == null)
            {
                // A passing result without a map is treated the same as a failed validation.
                return;
            }
            tempFileFilesMap = validationResultPair.second;
        }

        // load values
        String identifierTemp;
        try
        {
            // The four values read first are required: a missing key or a value of the wrong type
            // ends construction with all fields null.
            identifierTemp = (String)tempFileFilesMap.get(ProjectConstants.ProjectAttribute.Identifier.toString());
        }
        catch (ClassCastException exception)
        {
            return;
        }
        if (identifierTemp == null)
        {
            return;
        }
        String sortNameTemp;
        try
        {
            sortNameTemp = (String)tempFileFilesMap.get(ProjectConstants.ProjectAttribute.SortName.toString());
        }
        catch (ClassCastException exception)
        {
            return;
        }
        if (sortNameTemp == null)
        {
            return;
        }
        Integer revisionNumberTemp;
        try
        {
            // The revision must already be an Integer in the map; a numeric string, for example,
            // raises the cast exception and rejects the project.
            revisionNumberTemp = (Integer)tempFileFilesMap.get(ProjectConstants.ProjectAttribute.RevisionNumber.toString());
        }
        catch (ClassCastException exception)
        {
            return;
        }
        if (revisionNumberTemp == null)
        {
            return;
        }
        ArrayList<HashMap<String, Object>> namesListTemp;
        try
        {
            // Because of type erasure, this cast verifies only that the value is an ArrayList;
            // each element is cast to a map when internalParseNames iterates over it.
            namesListTemp =
                    (ArrayList<HashMap<String, Object>>)tempFileFilesMap.get(ProjectConstants.ProjectAttribute.Names.toString());
        }
        catch (ClassCastException exception)
        {
            return;
        }
        if (namesListTemp == null)
        {
            return;
        }
        HashMap<String, Object> creatorMapTemp;
        try
        {
            // From here on the keys are optional: a missing value or one of the wrong type becomes
            // an empty map, list or string, and loading continues.
            creatorMapTemp =
                    (HashMap<String, Object>)tempFileFilesMap.get(ProjectConstants.ProjectAttribute.Creator.toString());
            if (creatorMapTemp == null)
            {
                // The empty map leads internalParseCreator to its fallback, the default creator.
                creatorMapTemp = new HashMap<>();
            }
        }
        catch (ClassCastException exception)
        {
            creatorMapTemp = new HashMap<>();
        }
        String requiredSkillTemp;
        try
        {
            requiredSkillTemp =
                    (String)tempFileFilesMap.get(ProjectConstants.ProjectAttribute.RequiredSkill.toString());
            if (requiredSkillTemp == null)
            {
                // Missing and wrongly typed values end the same way, as an empty string, so
                // callers cannot tell the two apart.
                requiredSkillTemp = "";
            }
        }
        catch (ClassCastException exception)
        {
            requiredSkillTemp = "";
        }
        String requiredTimeTemp;
        try
        {
            requiredTimeTemp =
                    (String)tempFileFilesMap.get(ProjectConstants.ProjectAttribute.RequiredTime.toString());
            if (requiredTimeTemp == null)
            {
                requiredTimeTemp = "";
            }
        }
        catch (ClassCastException exception)
        {
            requiredTimeTemp = "";
        }
        String sewableIdentifierTemp;
        try
        {
            sewableIdentifierTemp =
                    (String)tempFileFilesMap.get(ProjectConstants.ProjectAttribute.SewableIdentifier.toString());
            if (sewableIdentifierTemp == null)
            {
                sewableIdentifierTemp = "";
            }
        }
        catch (ClassCastException exception)
        {
            sewableIdentifierTemp = "";
        }
        HashMap<String, Object> abstractMapTemp;
        try
        {
            abstractMapTemp =
                    (HashMap<String, Object>)tempFileFilesMap.get(ProjectConstants.ProjectAttribute.Abstract.toString());
            if (abstractMapTemp == null)
            {
                abstractMapTemp = new HashMap<>();
            }
        }
        catch (ClassCastException exception)
        {
            abstractMapTemp = new HashMap<>();
        }
        ArrayList<HashMap<String, Object>> sewablesListTemp;
        try
        {
            // An empty sewables list means getSewable finds nothing, so step slides carry a null
            // sewable.
            sewablesListTemp =
                    (ArrayList<HashMap<String, Object>>)tempFileFilesMap.get(ProjectConstants.ProjectAttribute.Sewables.toString());
            if (sewablesListTemp == null)
            {
                sewablesListTemp = new ArrayList<>();
            }
        }
        catch (ClassCastException exception)
        {
            sewablesListTemp = new ArrayList<>();
        }
        ArrayList<HashMap<String, Object>> presentablesListTemp;
        try
        {
            presentablesListTemp =
                    (ArrayList<HashMap<String, Object>>)tempFileFilesMap.get(ProjectConstants.ProjectAttribute.Presentables.toString());
            if (presentablesListTemp == null)
            {
                presentablesListTemp = new ArrayList<>();
            }
        }
        catch (ClassCastException exception)
        {
            presentablesListTemp = new ArrayList<>();
        }
        ArrayList<HashMap<String, Object>> materialsListTemp;
        try
        {
            materialsListTemp =
                    (ArrayList<HashMap<String, Object>>)tempFileFilesMap.get(ProjectConstants.ProjectAttribute.Materials.toString());
            if (materialsListTemp == null)
            {
                materialsListTemp = new ArrayList<>();
            }
        }
        catch (ClassCastException exception)
        {
            materialsListTemp = new ArrayList<>();
        }
        ArrayList<HashMap<String, Object>> iconFilesListTemp;
        try
        {
            iconFilesListTemp =
                    (ArrayList<HashMap<String, Object>>)tempFileFilesMap.get(ProjectConstants.ProjectAttribute.IconFiles.toString());
            if (iconFilesListTemp == null)
            {
                iconFilesListTemp = new ArrayList<>();
            }
        }
        catch (ClassCastException exception)
        {
            iconFilesListTemp = new ArrayList<>();
        }
        ArrayList<String> allowedFabricsTemp;
        try
        {
            // A missing list becomes empty, and getContainsFabric then accepts every fabric.
            allowedFabricsTemp = (ArrayList<String>)tempFileFilesMap.get(
                    ProjectConstants.ProjectAttribute.AllowedFabrics.toString());
            if (allowedFabricsTemp == null)
            {
                allowedFabricsTemp = new ArrayList<>();
            }
        }
        catch (ClassCastException exception)
        {
            allowedFabricsTemp = new ArrayList<>();
        }
        HashMap<String, Object> machineRequirementsMapTemp;
        try
        {
            // Passed below to both machine requirement parsers; an empty map makes the operator
            // And and the conditions list empty.
            machineRequirementsMapTemp =
                    (HashMap<String, Object>)tempFileFilesMap.get(
                            ProjectConstants.ProjectAttribute.MachineRequirements.toString());
            if (machineRequirementsMapTemp == null)
            {
                machineRequirementsMapTemp = new HashMap<>();
            }
        }
        catch (ClassCastException exception)
        {
            machineRequirementsMapTemp = new HashMap<>();
        }
        ArrayList<HashMap<String, Object>> notesListTemp;
        try
        {
            notesListTemp =
                    (ArrayList<HashMap<String, Object>>)tempFileFilesMap.get(ProjectConstants.ProjectAttribute.Notes.toString());
            if (notesListTemp == null)
            {
                notesListTemp = new ArrayList<>();
            }
        }
        catch (ClassCastException exception)
        {
            notesListTemp = new ArrayList<>();
        }
        ArrayList<HashMap<String, Object>> stepsListTemp;
        try
        {
            // Steps and the two optional lead slides together set the slide count in
            // getNumberOfStepSlides.
            stepsListTemp =
                    (ArrayList<HashMap<String, Object>>)tempFileFilesMap.get(ProjectConstants.ProjectAttribute.Steps.toString());
            if (stepsListTemp == null)
            {
                stepsListTemp = new ArrayList<>();
            }
        }
        catch (ClassCastException exception)
        {
            stepsListTemp = new ArrayList<>();
        }
        ArrayList<HashMap<String, Object>> groupsListTemp;
        try
        {
            groupsListTemp =
                    (ArrayList<HashMap<String, Object>>)tempFileFilesMap.get(ProjectConstants.ProjectAttribute.Groups.toString());
            if (groupsListTemp == null)
            {
                groupsListTemp = new ArrayList<>();
            }
        }
        catch (ClassCastException exception)
        {
            groupsListTemp = new ArrayList<>();
        }

        // general members
        this.directoryPath = directoryPath;
        // Reached only when all four required values are present, so identifier, sortName and
        // revisionNumber are non-null here; they can still be empty, which
        // isInitializedValuesValid checks.
        this.identifier = identifierTemp;
        this.sortName = sortNameTemp;
        this.revisionNumber = revisionNumberTemp;
        // The parsed list can still come out empty if every name map is rejected, which the
        // factory then reports as null.
        this.names = internalParseNames(namesListTemp);
        this.creator = internalParseCreator(creatorMapTemp);
        this.requiredSkill = requiredSkillTemp;
        this.requiredTime = requiredTimeTemp;
        this.sewableIdentifier = sewableIdentifierTemp;
        this.projectAbstract = internalParseAbstract(abstractMapTemp);
        this.sewables = internalParseSewables(sewablesListTemp);
        this.presentables = internalParsePresentables(presentablesListTemp);
        this.materials = internalParseMaterials(materialsListTemp);
        this.iconFiles = internalParseIconFiles(iconFilesListTemp);
        // Stored as the list taken from the map, with no parsing.
        this.allowedFabrics = allowedFabricsTemp;

        // machine requirement members
        this.machineRequirementListOperator =
                internalParseMachineRequirementListOperator(machineRequirementsMapTemp);
        this.machineRequirementConditions =
                internalParseMachineRequirementConditions(machineRequirementsMapTemp);

        // other members
        this.notes = internalParseNotes(notesListTemp);
        this.steps = internalParseSteps(stepsListTemp);
        this.groups = internalParseGroups(groupsListTemp);
    }

    // getters
    public String getDirectoryPath()
    {
        // Plain accessors follow; list getters return the stored lists themselves, not copies.
        return directoryPath;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public String getSortName()
    {
        return sortName;
    }

    public Integer getRevisionNumber()
    {
        return revisionNumber;
    }

    public ArrayList<Name> getNames()
    {
        return names;
    }

    public Creator getCreator()
    {
        return creator;
    }

    public String getRequiredSkill()
    {
        return requiredSkill;
    }

    public String getRequiredTime()
    {
        return requiredTime;
    }

    public String getSewableIdentifier()
    {
        return sewableIdentifier;
    }

    public Abstract getProjectAbstract()
    {
        return projectAbstract;
    }

    public ArrayList<Sewable> getSewables()
    {
        return sewables;
    }

    public ArrayList<Presentable> getPresentables()
    {
        return presentables;
    }

    public ArrayList<ListMaterial> getMaterials()
    {
        return materials;
    }

    public ArrayList<IconFile> getIconFiles()
    {
        return iconFiles;
    }

    public ArrayList<String> getAllowedFabrics()
    {
        return allowedFabrics;
    }

    public ProjectConstants.ListOperator getMachineRequirementListOperator()
    {
        return machineRequirementListOperator;
    }

    public ArrayList<MachineRequirementCondition> getMachineRequirementConditions()
    {
        return machineRequirementConditions;
    }

    public ArrayList<Note> getNotes()
    {
        return notes;
    }

    public ArrayList<Step> getSteps()
    {
        return steps;
    }

    public ArrayList<Group> getGroups()
    {
        return groups;
    }

    // general methods
    public boolean getContainsFabric(String fabric)
    {
        // Returns true for an empty fabric, for a project with no fabric restriction, or for an
        // exact, case-sensitive match. With allowedFabrics ["cotton"], "cotton" gives true,
        // "Cotton" gives false, and "" gives true.
        if (fabric.isEmpty())
        {
            return true;
        }
        if (allowedFabrics.isEmpty())
        {
            return true;
        }
        return allowedFabrics.contains(fabric);
    }

    // creator methods
    public boolean replaceCreator(@NonNull Creator creator)
    {
        // Always succeeds; the object is stored without checks.
        this.creator = creator;
        return true;
    }

    public boolean replaceCreator(@NonNull String email, @NonNull String name, @NonNull String role,
                                  @NonNull String department, @NonNull String year)
    {
        // Returns false and keeps the current creator when CreatorFactory rejects these values.
        Creator creator = Creator.CreatorFactory.create(email, name, role, department, year);
        if (creator == null)
        {
            return false;
        }
        this.creator = creator;
        return true;
    }

    public boolean replaceCreator(@NonNull HashMap<String, Object> creatorMap)
    {
        // As with the string overload, a rejected map leaves the existing creator in place.
        Creator creator = Creator.CreatorFactory.create(creatorMap);
        if (creator == null)
        {
            return false;
        }
        this.creator = creator;
        return true;
    }

    // names methods
    @NonNull
    public String getName(@NonNull String preferedLanguage)
    {
        // Empty strings mark "not found" for the preferred and English candidates, while null
        // marks "no entries at all" for the first-entry fallback.
        String nameToReturnForPreferedLanguage = "";
        String nameToReturnForEnglish = "";
        String nameForFirstEntry = null;

        // For the English and preferred candidates the last matching entry wins. Only the
        // first-entry value is kept from the first iteration.
        for (Name name : names)
        {
            if (nameForFirstEntry == null)
            {
                nameForFirstEntry = name.getName();
            }

            if (name.getLanguage().equalsIgnoreCase("en"))
            {
                nameToReturnForEnglish = name.getName();
            }

            // An entry with an empty language counts as a match for any preferred language. With
            // names ("Bag","en") and ("Sac",""), preferring "de" yields "Sac".
            if (name.getLanguage().equalsIgnoreCase(preferedLanguage) || name.getLanguage().isEmpty())
            {
                nameToReturnForPreferedLanguage = name.getName();
            }
        }

        String nameToReturn;
        // Fallback order: preferred language, then English, then the first entry, then an empty
        // string. With names ("Bag","en") and ("Tasche","de"), preferring "DE" gives "Tasche" and
        // preferring "fr" gives "Bag". A matching entry whose name is empty does not count and
        // falls through.
        if (!nameToReturnForPreferedLanguage.isEmpty())
        {
            nameToReturn = nameToReturnForPreferedLanguage;
        }
        else if (!nameToReturnForEnglish.isEmpty())
        {
            nameToReturn = nameToReturnForEnglish;
        }
        else if (nameForFirstEntry != null)
        {
            nameToReturn = nameForFirstEntry;
        }
        else
        {
            nameToReturn = "";
        }

        return nameToReturn;
    }

    public boolean addName(@NonNull Name name)
    {
        // Always returns true; duplicates are not checked.
        names.add(name);
        return true;
    }

    public boolean addName(@NonNull String name, @NonNull String language)
    {
        // Returns false, leaving names unchanged, when NameFactory rejects the pair.
        Name newName = Name.NameFactory.create(name, language);
        if (newName == null)
        {
            return false;
        }
        names.add(newName);
        return true;
    }

    public boolean addName(@NonNull HashMap<String, Object> nameMap)
    {
        Name newName = Name.NameFactory.create(nameMap);
        if (newName == null)
        {
            return false;
        }
        names.add(newName);
        return true;
    }

    /**
     * All or nothing: maps are converted into a temporary list first, so one rejected map returns
     * false without adding any of the others.
     */
    public boolean addNames(@NonNull ArrayList<HashMap<String, Object>> namesList)
    {
        ArrayList<Name> newNamesList = new ArrayList<>();
        for (HashMap<String, Object> nameMap : namesList)
        {
            Name name = Name.NameFactory.create(nameMap);
            if (name == null)
            {
                return false;
            }
            newNamesList.add(name);
        }
        this.names.addAll(newNamesList);
        return true;
    }

    // project abstract methods
    public boolean getContainsAbstract()
    {
        // An abstract counts as present when it has at least one body or a non-empty presentable
        // identifier. This decides whether slide 0 is the abstract slide and adds one to the slide
        // count.
        return !(projectAbstract.getBodies().isEmpty() && projectAbstract.getPresentableIdentifier().isEmpty());
    }

    public boolean replaceAbstract(@NonNull Abstract projectAbstract)
    {
        this.projectAbstract = projectAbstract;
        return true;
    }

    public boolean replaceAbstract(@NonNull ArrayList<Body> bodies, String presentableIdentifier)
    {
        // The presentable identifier is passed to the factory unchecked; a null factory result
        // keeps the old abstract.
        Abstract newProjectAbstract = Abstract.AbstractFactory.create(bodies, presentableIdentifier);
        if (newProjectAbstract == null)
        {
            return false;
        }
        this.projectAbstract = newProjectAbstract;
        return true;
    }

    public boolean replaceAbstract(@NonNull HashMap<String, Object> abstractMap)
    {
        // Unlike internalParseAbstract, a rejected map here does not fall back to an empty
        // abstract; it returns false and keeps the old one.
        Abstract newProjectAbstract = Abstract.AbstractFactory.create(abstractMap, true);
        if (newProjectAbstract == null)
        {
            return false;
        }
        this.projectAbstract = newProjectAbstract;
        return true;
    }

    // sewables methods
    @Nullable
    private Sewable getSewable(String identifier)
    {
        // Matches identifiers ignoring case and returns the first hit, or null when none matches;
        // getStep passes that null on for steps with no matching sewable.
        for (Sewable sewable : sewables)
        {
            if (sewable.getIdentifier().equalsIgnoreCase(identifier))
            {
                return sewable;
            }
        }
        return null;
    }

    public boolean addSewable(@NonNull Sewable sewable)
    {
        // Always returns true; no check is made for an identifier that is already in use, and
        // getSewable would return the earlier entry.
        sewables.add(sewable);
        return true;
    }

    public boolean addSewable(@NonNull String identifier, @NonNull ProjectConstants.SewableLoadType loadType,
                              @NonNull ArrayList<SewableFile> sewableFiles, @NonNull ArrayList<IconFile> iconFiles)
    {
        Sewable sewable = Sewable.SewableFactory.create(identifier, loadType, sewableFiles, iconFiles);
        if (sewable == null)
        {
            return false;
        }
        sewables.add(sewable);
        return true;
    }

    public boolean addSewable(@NonNull HashMap<String, Object> sewableMap)
    {
        Sewable sewable = Sewable.SewableFactory.create(sewableMap, true);
        if (sewable == null)
        {
            return false;
        }
        sewables.add(sewable);
        return true;
    }

    /**
     * All or nothing, like addNames: the first rejected map returns false and nothing is added.
     */
    public boolean addSewables(@NonNull ArrayList<HashMap<String, Object>> sewablesList)
    {
        ArrayList<Sewable> newSewablesList = new ArrayList<>();
        for (HashMap<String, Object> sewableMap : sewablesList)
        {
            Sewable sewable = Sewable.SewableFactory.create(sewableMap, true);
            if (sewable == null)
            {
                return false;
            }
            newSewablesList.add(sewable);
        }
        sewables.addAll(newSewablesList);
        return true;
    }

    // presentables methods
    @Nullable
    private Presentable getPresentable(@NonNull String presentableIdentifier)
    {
        // Case-insensitive lookup shared by the abstract, material and step slides and by the
        // material link builder; returns the first match or null.
        for (Presentable presentable : presentables)
        {
            if (presentable.getIdentifier().equalsIgnoreCase(presentableIdentifier))
            {
                return presentable;
            }
        }
        return null;
    }

    public boolean addPresentable(@NonNull Presentable presentable)
    {
        presentables.add(presentable);
        return true;
    }

    public boolean addPresentable(@NonNull String identifier, @NonNull ProjectConstants.PresentableType presentableType,
                                  @NonNull ArrayList<PresentableFile> presentableFiles, @NonNull ArrayList<IconFile> iconFiles)
    {
        Presentable presentable = Presentable.PresentableFactory.create(identifier, presentableType, presentableFiles, iconFiles);
        if (presentable == null)
        {
            return false;
        }
        presentables.add(presentable);
        return true;
    }

    public boolean addPresentable(@NonNull HashMap<String, Object> presentableMap)
    {
        Presentable presentable = Presentable.PresentableFactory.create(presentableMap, true);
        if (presentable == null)
        {
            return false;
        }
        presentables.add(presentable);
        return true;
    }

    /**
     * All or nothing: the first rejected map returns false and nothing is added.
     */
    public boolean addPresentables(@NonNull ArrayList<HashMap<String, Object>> presentablesList)
    {
        ArrayList<Presentable> newPresentablesList = new ArrayList<>();
        for (HashMap<String, Object> presentableMap : presentablesList)
        {
            Presentable presentable = Presentable.PresentableFactory.create(presentableMap, true);
            if (presentable == null)
            {
                return false;
            }
            newPresentablesList.add(presentable);
        }
        presentables.addAll(newPresentablesList);
        return true;
    }

    // list of materials methods
    public SpannableStringBuilder getMaterialList(@NonNull String preferedLanguage, @NonNull String preferedFabric,
                                                  StepCallback stepCallback)
    {
        // Returns an empty builder when no material list fits the fabric, so callers get an empty
        // body rather than null.
        ListMaterial listMaterial = internalGetListMaterial(preferedLanguage, preferedFabric);
        return listMaterial == null ? new SpannableStringBuilder() :
                internalCreateMaterialList(listMaterial, preferedLanguage, preferedFabric, stepCallback);
    }

    public boolean getContainsListOfMaterials()
    {
        // Only checks that some material list exists; a list for the requested fabric can still be
        // missing, which getMaterialList and getStep both handle.
        return !materials.isEmpty();
    }

    @NonNull
    private SpannableStringBuilder internalCreateMaterialList(@NonNull ListMaterial listMaterial,
                                                              @NonNull String preferedLanguage,
                                                              @NonNull String preferedFabric,
                                                              StepCallback stepCallback)
    {
        // Builds one bulleted line per material, each turned into clickable text through
        // makeListItemClickable.
        SpannableStringBuilder outputSpannableStringBuilder = new SpannableStringBuilder();
        SpannableStringBuilder singleItemSpannableStringBuilder;

        String htmlMaterialText;
        for (Material material : listMaterial.getMaterials())
        {
            Presentable presentable = getPresentable(material.getPresentableIdentifier());
            // Only a presentable of type Url gets an href, taken from its source for the chosen
            // language and fabric; a missing presentable or any other type yields a bare anchor
            // with no link. A material "Zipper" linked to a Url presentable becomes <a
            // href="source">Zipper</a>.
            htmlMaterialText = presentable == null ? "".concat("<a>") :
                    (presentable.getType() == ProjectConstants.PresentableType.Url) ?
                    "".concat("<a href=\"" + presentable.getPresentableFileSource(preferedLanguage, preferedFabric) + "\">") :
                    "".concat("<a>");
            htmlMaterialText = htmlMaterialText.concat(material.getValue()).concat("</a>");
            singleItemSpannableStringBuilder = makeListItemClickable(htmlMaterialText, stepCallback);
            // Each item is prefixed with a bullet and a space and ends with a newline, so the last
            // line also ends in a newline.
            outputSpannableStringBuilder = outputSpannableStringBuilder.append("\u2022 ")
                    .append(singleItemSpannableStringBuilder).append("\n");
        }
        return outputSpannableStringBuilder;
    }

    private SpannableStringBuilder makeListItemClickable(String htmlText, StepCallback stepCallback)
    {
        // Parses the anchor markup with ProjectHTMLParser, then finds every URLSpan across the
        // whole parsed text and hands each one to GlobalMethods.createClickableText with a
        // callback.
        ProjectHTMLParser projectHTMLParser = new ProjectHTMLParser();
        CharSequence sequence = projectHTMLParser.parseHTML(htmlText);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = spannableStringBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls)
        {
            // The anonymous callback captures stepCallback, which the language requires to be
            // effectively final; it passes the clicked link path on to the viewer.
            GlobalMethods.createClickableText(spannableStringBuilder, span, new HTMLCallback() {
                @Override
                public void onClick(String linkPath)
                {
                    // A null callback is allowed; clicks are then ignored instead of raising an
                    // exception.
                    if (stepCallback == null)
                    {
                        return;
                    }
                    stepCallback.onClickMaterialListItem(linkPath);
                }
            });
        }
        return spannableStringBuilder;
    }

    @Nullable
    private ListMaterial internalGetListMaterial(@NonNull String preferedLanguage,
                                                               @NonNull String preferedFabric)
    {
        // Same ranking as getName, but only among lists whose fabric equals the preferred fabric
        // (ignoring case) or is empty.
        ListMaterial listMaterialWithPreferedLanguage = null;
        ListMaterial listMaterialWithEnglish = null;
        ListMaterial listMaterialForFirstEntry = null;
        for (ListMaterial listMaterial : materials)
        {
            // Lists for other fabrics are skipped entirely, so none of the three candidates can
            // come from them.
            if (listMaterial.getFabric().equalsIgnoreCase(preferedFabric) || listMaterial.getFabric().isEmpty())
            {
                if (listMaterialForFirstEntry == null)
                {
                    listMaterialForFirstEntry = listMaterial;
                }

                if (listMaterial.getLanguage().equalsIgnoreCase("en"))
                {
                    listMaterialWithEnglish = listMaterial;
                }

                // As in getName, an empty language matches any preference, and a later match
                // replaces an earlier one.
                if (listMaterial.getLanguage().equalsIgnoreCase(preferedLanguage) || listMaterial.getLanguage().isEmpty())
                {
                    listMaterialWithPreferedLanguage = listMaterial;
                }
            }
        }

        // Null means no list passed the fabric filter. With lists ("", "en") and ("denim", "de"),
        // asking for fabric "cotton" and language "de" returns the first list through the English
        // fallback; asking for "denim" and "de" returns the second.
        ListMaterial listMaterialToReturn = null;
        if (listMaterialWithPreferedLanguage != null)
        {
            listMaterialToReturn = listMaterialWithPreferedLanguage;
        }
        else if (listMaterialWithEnglish != null)
        {
            listMaterialToReturn = listMaterialWithEnglish;
        }
        else if (listMaterialForFirstEntry != null)
        {
            listMaterialToReturn = listMaterialForFirstEntry;
        }

        return listMaterialToReturn;
    }

    public boolean addMaterial(@NonNull ListMaterial listMaterial)
    {
        // Always returns true; the list is added with no check on fabric or language.
        materials.add(listMaterial);
        return true;
    }

    public boolean addMaterial(@NonNull String presentableIdentifier, @NonNull ArrayList<Material> materials,
                               @NonNull String fabric, @NonNull String language)
    {
        // Returns false without changing the materials when ListMaterialFactory rejects the
        // values.
        ListMaterial listMaterial = ListMaterial.ListMaterialFactory.create(presentableIdentifier, materials,
                fabric, language);
        if (listMaterial == null)
        {
            return false;
        }
        this.materials.add(listMaterial);
        return true;
    }

    public boolean addMaterial(@NonNull HashMap<String, Object> listMaterialMap)
    {
        ListMaterial listMaterial = ListMaterial.ListMaterialFactory.create(listMaterialMap, true);
        if (listMaterial == null)
        {
            return false;
        }
        this.materials.add(listMaterial);
        return true;
    }

    /**
     * All or nothing, like the other plural add methods.
     */
    public boolean addMaterials(@NonNull ArrayList<HashMap<String, Object>> materialsList)
    {
        ArrayList<ListMaterial> newMaterialsList = new ArrayList<>();
        for (HashMap<String, Object> listMaterialMap : materialsList)
        {
            ListMaterial listMaterial = ListMaterial.ListMaterialFactory.create(listMaterialMap, true);
            if (listMaterial == null)
            {
                return false;
            }
            newMaterialsList.add(listMaterial);
        }
        materials.addAll(newMaterialsList);
        return true;
    }

    // project iconFiles methods
    @NonNull
    public String getProjectIconFileSource(@NonNull String preferedLanguage, @NonNull String preferedFabric)
    {
        // Picks the icon source with the same fabric filter and language ranking as
        // internalGetListMaterial, but works on strings: an empty source on a matching entry
        // counts as not found and falls through to the next choice.
        String iconFileSourceToReturnForPreferedLanguage = "";
        String iconFileSourceToReturnForEnglish = "";
        String iconFileSourceForFirstEntry = null;
        for (IconFile iconFile : iconFiles)
        {
            if (iconFile.getFabric().equalsIgnoreCase(preferedFabric) || iconFile.getFabric().isEmpty())
            {
                if (iconFileSourceForFirstEntry == null)
                {
                    iconFileSourceForFirstEntry = iconFile.getSource();
                }

                if (iconFile.getLanguage().equalsIgnoreCase("en"))
                {
                    iconFileSourceToReturnForEnglish = iconFile.getSource();
                }

                if (iconFile.getLanguage().equalsIgnoreCase(preferedLanguage) || iconFile.getLanguage().isEmpty())
                {
                    iconFileSourceToReturnForPreferedLanguage = iconFile.getSource();
                }
            }
        }

        String iconFileSourceToReturn;
        if (!iconFileSourceToReturnForPreferedLanguage.isEmpty())
        {
            iconFileSourceToReturn = iconFileSourceToReturnForPreferedLanguage;
        }
        else if (!iconFileSourceToReturnForEnglish.isEmpty())
        {
            iconFileSourceToReturn = iconFileSourceToReturnForEnglish;
        }
        else if (iconFileSourceForFirstEntry != null)
        {
            // The first fabric-matching entry is used even when its source is empty, so an empty
            // string can come back here too.
            iconFileSourceToReturn = iconFileSourceForFirstEntry;
        }
        else
        {
            // Returned when no icon file passes the fabric filter.
            iconFileSourceToReturn = "";
        }

        return iconFileSourceToReturn;
    }

    public boolean addIconFile(@NonNull IconFile iconFile)
    {
        iconFiles.add(iconFile);
        return true;
    }

    public boolean addIconFile(@NonNull String source, @NonNull String language, @NonNull String fabric)
    {
        IconFile iconFile = IconFile.IconFileFactory.create(source, language, fabric);
        if (iconFile == null)
        {
            return false;
        }
        iconFiles.add(iconFile);
        return true;
    }

    public boolean addIconFile(@NonNull HashMap<String, Object> iconFileMap)
    {
        IconFile iconFile = IconFile.IconFileFactory.create(iconFileMap);
        if (iconFile == null)
        {
            return false;
        }
        iconFiles.add(iconFile);
        return true;
    }

    /**
     * All or nothing: the first rejected map returns false and no icon file is added.
     */
    public boolean addIconFiles(@NonNull ArrayList<HashMap<String, Object>> iconFilesList)
    {
        ArrayList<IconFile>  newIconFilesList = new ArrayList<>();
        for (HashMap<String, Object> iconFileMap : iconFilesList)
        {
            IconFile iconFile = IconFile.IconFileFactory.create(iconFileMap);
            if (iconFile == null)
            {
                return false;
            }
            newIconFilesList.add(iconFile);
        }
        iconFiles.addAll(newIconFilesList);
        return true;
    }

    // allowed fabrics methods
    public boolean addAllowedFabric(@NonNull String allowedFabric)
    {
        // Empty strings are refused because getContainsFabric treats an empty list as "any
        // fabric"; duplicates are not checked and are added again.
        if (allowedFabric.isEmpty())
        {
            return false;
        }
        allowedFabrics.add(allowedFabric);
        return true;
    }

    // project machineRequirementConditions methods
    public boolean addMachineRequirementCondition(@NonNull MachineRequirementCondition machineRequirementCondition)
    {
        // Always returns true; conditions are stored without checking them against one another.
        machineRequirementConditions.add(machineRequirementCondition);
        return true;
    }

    public boolean addMachineRequirementCondition(@NonNull String attributeString, @NonNull String comparisonOperatorString,
                                                  @NonNull String value)
    {
        MachineRequirementCondition machineRequirementCondition =
                MachineRequirementCondition.MachineRequirementConditionFactory.create(attributeString,
                        comparisonOperatorString, value);
        if (machineRequirementCondition == null)
        {
            return false;
        }
        machineRequirementConditions.add(machineRequirementCondition);
        return true;
    }

    public boolean addMachineRequirementCondition(@NonNull HashMap<String, Object> machineRequirementConditionMap)
    {
        MachineRequirementCondition machineRequirementCondition =
                MachineRequirementCondition.MachineRequirementConditionFactory.create(machineRequirementConditionMap);
        if (machineRequirementCondition == null)
        {
            return false;
        }
        machineRequirementConditions.add(machineRequirementCondition);
        return true;
    }

    /**
     * All or nothing: the first rejected map returns false and no condition is added.
     */
    public boolean addMachineRequirementConditions(@NonNull ArrayList<HashMap<String, Object>> machineRequirementConditionsList)
    {
        ArrayList<MachineRequirementCondition> newMachineRequirementConditionsList = new ArrayList<>();
        for (HashMap<String, Object> machineRequirementConditionMap : machineRequirementConditionsList)
        {
            MachineRequirementCondition machineRequirementCondition =
                    MachineRequirementCondition.MachineRequirementConditionFactory.create(machineRequirementConditionMap);
            if (machineRequirementCondition == null)
            {
                return false;
            }
            newMachineRequirementConditionsList.add(machineRequirementCondition);
        }
        machineRequirementConditions.addAll(newMachineRequirementConditionsList);
        return true;
    }

    public boolean replaceMachineRequirementListOperator(@NonNull ProjectConstants.ListOperator machineRequirementListOperator)
    {
        this.machineRequirementListOperator = machineRequirementListOperator;
        return true;
    }

    public boolean replaceMachineRequirementListOperator(@NonNull String machineRequirementListOperatorString)
    {
        // Compares with equals, so the string must match the constant's toString exactly,
        // including case; the parser used for file maps ignores case. With no match it returns
        // false and keeps the current operator.
        for (ProjectConstants.ListOperator listOperator : ProjectConstants.ListOperator.values())
        {
            if (listOperator.toString().equals(machineRequirementListOperatorString))
            {
                machineRequirementListOperator = listOperator;
                return true;
            }
        }
        return false;
    }

    // notes methods
    @NonNull
    public String getNote(@NonNull String preferedLanguage)
    {
        // Same preferred-language, English, first-entry ranking as getName, applied to note texts;
        // empty texts fall through.
        String noteToReturnForPreferedLanguage = "";
        String noteToReturnForEnglish = "";
        String noteForFirstEntry = null;
        for (Note note : notes)
        {
            if (noteForFirstEntry == null)
            {
                noteForFirstEntry = note.getText();
            }

            if (note.getLanguage().equalsIgnoreCase("en"))
            {
                noteToReturnForEnglish = note.getText();
            }

            if (note.getLanguage().equalsIgnoreCase(preferedLanguage) || note.getLanguage().isEmpty())
            {
                noteToReturnForPreferedLanguage = note.getText();
            }
        }

        String noteToReturn;
        if (!noteToReturnForPreferedLanguage.isEmpty())
        {
            noteToReturn = noteToReturnForPreferedLanguage;
        }
        else if (!noteToReturnForEnglish.isEmpty())
        {
            noteToReturn = noteToReturnForEnglish;
        }
        else if (noteForFirstEntry != null)
        {
            noteToReturn = noteForFirstEntry;
        }
        else
        {
            noteToReturn = "";
        }

        return noteToReturn;
    }

    public boolean addNote(@NonNull Note note)
    {
        notes.add(note);
        return true;
    }

    public boolean addNote(@NonNull String language, @NonNull String text)
    {
        Note note = Note.NoteFactory.create(language, text);
        if (note == null)
        {
            return false;
        }
        notes.add(note);
        return true;
    }

    public boolean addNote(@NonNull HashMap<String, Object> noteMap)
    {
        Note note = Note.NoteFactory.create(noteMap);
        if (note == null)
        {
            return false;
        }
        notes.add(note);
        return true;
    }

    /**
     * All or nothing: the first rejected map returns false and no note is added.
     */
    public boolean addNotes(@NonNull ArrayList<HashMap<String, Object>> notesList)
    {
        ArrayList<Note> newNotesList = new ArrayList<>();
        for (HashMap<String, Object> noteMap : notesList)
        {
            Note note = Note.NoteFactory.create(noteMap);
            if (note == null)
            {
                return false;
            }
            newNotesList.add(note);
        }
        notes.addAll(newNotesList);
        return true;
    }

    // steps methods
    public Integer getNumberOfStepSlides()
    {
        // Counts the steps plus one slide for a present abstract and one for a present material
        // list. With an abstract, materials and 3 steps the count is 5; with only steps it equals
        // the step count.
        return Integer.valueOf(steps.size()) + (getContainsAbstract() ? 1 : 0) + (getContainsListOfMaterials() ? 1 : 0);
    }

    public StepGUIModel getStep(Context context, @NonNull Integer slide, @NonNull String preferedLanguage,
                                @NonNull String prederedFabric, StepCallback stepCallback)
    {
        String heading;
        CharSequence body;
        Presentable presentable;
        Sewable sewable;
        Integer animationStartSecond;
        Integer animationStopSecond;

        // Slide order is abstract (if present), materials (if present), then steps; cases 0 and 1
        // decide which optional slide occupies them, and higher slides subtract the optional
        // slides to get a step index.
        switch (slide)
        {
            case 0:
            {
                if (getContainsAbstract())
                {
                    heading = getName(preferedLanguage);
                    body = projectAbstract.getBodyText(preferedLanguage, prederedFabric);
                    presentable = getPresentable(projectAbstract.getPresentableIdentifier());
                    sewable = null;
                    // Non-step slides carry -1 for both animation seconds and a null sewable.
                    animationStartSecond = -1;
                    animationStopSecond = -1;
                }
                else if (getContainsListOfMaterials())
                {
                    // Materials take slide 0 only when there is no abstract; the heading comes
                    // from the app's string resources, so a Context is needed here.
                    heading = context.getString(R.string.project_viewer_list_of_materials_text);
                    body = getMaterialList(preferedLanguage, prederedFabric, stepCallback);
                    ListMaterial listMaterial = internalGetListMaterial(preferedLanguage, prederedFabric);
                    if (listMaterial == null)
                    {
                        presentable = null;
                    }
                    else
                    {
                        // The material list's presentable is looked up by identifier and may be
                        // null if no presentable matches.
                        presentable = getPresentable(listMaterial.getPresentableIdentifier());
                    }
                    sewable = null;
                    animationStartSecond = -1;
                    animationStopSecond = -1;
                }
                else
                {
                    // With neither an abstract nor materials, slide 0 is the first step, so slide
                    // and step index coincide.
                    heading = steps.get(slide).getHeadingText(preferedLanguage, prederedFabric);
                    body = steps.get(slide).getBodyText(preferedLanguage, prederedFabric);
                    presentable = getPresentable(steps.get(slide).getPresentableIdentifier());
                    sewable = getSewable(steps.get(slide).getSewableIdentifier());
                    animationStartSecond = steps.get(slide).getAnimationStartSecond();
                    animationStopSecond = steps.get(slide).getAnimationStopSecond();
                }
                break;
            }
            case 1:
            {
                // Slide 1 is the materials slide only when both optional slides exist; if only one
                // exists, slide 1 is step 0.
                if (getContainsAbstract() && getContainsListOfMaterials())
                {
                    heading = context.getString(R.string.project_viewer_list_of_materials_text);
                    body = getMaterialList(preferedLanguage, prederedFabric, stepCallback);
                    ListMaterial listMaterial = internalGetListMaterial(preferedLanguage, prederedFabric);
                    if (listMaterial == null)
                    {
                        presentable = null;
                    }
                    else
                    {
                        presentable = getPresentable(listMaterial.getPresentableIdentifier());
                    }
                    sewable = null;
                    animationStartSecond = -1;
                    animationStopSecond = -1;
                }
                else
                {
                    // Subtracts one per optional slide present. Only an abstract: slide 1 maps to
                    // step 0. Neither: slide 1 maps to step 1.
                    Integer slideTemp = slide;
                    if (getContainsAbstract())
                    {
                        slideTemp--;
                    }
                    if (getContainsListOfMaterials())
                    {
                        slideTemp--;
                    }

                    heading = steps.get(slideTemp).getHeadingText(preferedLanguage, prederedFabric);
                    body = steps.get(slideTemp).getBodyText(preferedLanguage, prederedFabric);
                    presentable = getPresentable(steps.get(slideTemp).getPresentableIdentifier());
                    sewable = getSewable(steps.get(slideTemp).getSewableIdentifier());
                    animationStartSecond = steps.get(slideTemp).getAnimationStartSecond();
                    animationStopSecond = steps.get(slideTemp).getAnimationStopSecond();
                }
                break;
            }
            default:
            {
                // With an abstract, materials and 3 steps, slide 2 maps to step 0 and slide 4 to
                // step 2.
                Integer slideTemp = slide;
                if (getContainsAbstract())
                {
                    slideTemp--;
                }
                if (getContainsListOfMaterials())
                {
                    slideTemp--;
                }
                // Slides past the last step give an empty model instead of an exception; in the
                // example above, slide 5 maps to index 3, which is beyond step 2.
                if (slideTemp > steps.size() - 1)
                {
                    heading = "";
                    body = "";
                    presentable = null;
                    sewable = null;
                    animationStartSecond = -1;
                    animationStopSecond = -1;
                }
                else
                {
                    heading = steps.get(slideTemp).getHeadingText(preferedLanguage, prederedFabric);
                    body = steps.get(slideTemp).getBodyText(preferedLanguage, prederedFabric);
                    presentable = getPresentable(steps.get(slideTemp).getPresentableIdentifier());
                    sewable = getSewable(steps.get(slideTemp).getSewableIdentifier());
                    animationStartSecond = steps.get(slideTemp).getAnimationStartSecond();
                    animationStopSecond = steps.get(slideTemp).getAnimationStopSecond();
                }
                break;
            }
        }

        // Every branch assigns all six locals, which the language requires before they are used
        // here.
        StepGUIModel stepGUIModel =
                new StepGUIModel(heading, body, presentable, sewable, animationStartSecond, animationStopSecond);

        return stepGUIModel;
    }

    public boolean addStep(@NonNull Step step)
    {
        // Always returns true; steps are shown in the order they are added.
        steps.add(step);
        return true;
    }

    public boolean addStep(@NonNull ArrayList<Heading> headings, @NonNull ArrayList<Body> bodies,
                           @NonNull String presentableIdentifier, @NonNull String sewableIdentifier,
                           @NonNull Integer animationStartSecond, @NonNull Integer animationEndSecond)
    {
        // The factory decides whether the values form a valid step; a null result leaves the steps
        // unchanged and returns false.
        Step step = Step.StepFactory.create(headings, bodies, presentableIdentifier, sewableIdentifier,
                animationStartSecond, animationEndSecond);
        if (step == null)
        {
            return false;
        }
        steps.add(step);
        return true;
    }

    public boolean addStep(@NonNull HashMap<String, Object> stepMap)
    {
        Step step = Step.StepFactory.create(stepMap, true);
        if (step == null)
        {
            return false;
        }
        steps.add(step);
        return true;
    }

    /**
     * All or nothing: the first rejected map returns false and no step is added.
     */
    public boolean addSteps(@NonNull ArrayList<HashMap<String, Object>> stepsList)
    {
        ArrayList<Step> newStepsList = new ArrayList<>();
        for (HashMap<String, Object> stepMap : stepsList)
        {
            Step step = Step.StepFactory.create(stepMap, true);
            if (step == null)
            {
                return false;
            }
            newStepsList.add(step);
        }
        steps.addAll(newStepsList);
        return true;
    }

    // groups methods
    public boolean addGroup(@NonNull Group group)
    {
        groups.add(group);
        return true;
    }

    public boolean addGroup(@NonNull String identifier, @NonNull String sortName, @NonNull Integer revisionNumber,
                            @NonNull ArrayList<Name> names, @NonNull Creator creator,
                            @NonNull ArrayList<IconFile> iconFiles, @NonNull ArrayList<Note> notes,
                            @NonNull ArrayList<Body> bodies, @NonNull ArrayList<Group> groups, @NonNull ArrayList<String> allowedFabrics)
    {
        // Nested groups and their allowed fabrics are passed straight to GroupFactory; this
        // project's own allowedFabrics is untouched.
        Group group = Group.GroupFactory.create(identifier, sortName, revisionNumber, names, creator, iconFiles, notes, bodies,
                groups, allowedFabrics);
        if (group == null)
        {
            return false;
        }
        this.groups.add(group);
        return true;
    }

    public boolean addGroup(@NonNull HashMap<String, Object> groupMap)
    {
        Group group = Group.GroupFactory.create(groupMap, true);
        if (group == null)
        {
            return false;
        }
        groups.add(group);
        return true;
    }

    /**
     * All or nothing: the first rejected map returns false and no group is added.
     */
    public boolean addGroups(@NonNull ArrayList<HashMap<String, Object>> groupsList)
    {
        ArrayList<Group> newGroupsList = new ArrayList<>();
        for (HashMap<String, Object> groupMap : groupsList)
        {
            Group group = Group.GroupFactory.create(groupMap, true);
            if (group == null)
            {
                return false;
            }
            newGroupsList.add(group);
        }
        groups.addAll(newGroupsList);
        return true;
    }

    // private methods
    private Creator internalParseCreator(@NonNull HashMap<String, Object> creatorMap)
    {
        // Falls back to the default creator so the creator field is never null after parsing.
        Creator creator = Creator.CreatorFactory.create(creatorMap);
        if (creator == null)
        {
            return Creator.CreatorFactory.create();
        }
        return creator;
    }

    private Abstract internalParseAbstract(@NonNull HashMap<String, Object> projectAbstractMap)
    {
        // Falls back to the empty abstract, which getContainsAbstract reports as absent, so slide
        // 0 then moves on to materials or steps.
        Abstract projectAbstract = Abstract.AbstractFactory.create(projectAbstractMap, true);
        if (projectAbstract == null)
        {
            return Abstract.AbstractFactory.create();
        }
        return projectAbstract;
    }

    /**
     * Lenient: rejected name maps are skipped, so the result may hold fewer entries than the
     * input, down to none.
     */
    private ArrayList<Name> internalParseNames(@NonNull ArrayList<HashMap<String, Object>> namesList)
    {
        Name name;
        ArrayList<Name> outputNamesList = new ArrayList<>();
        for (HashMap<String, Object> nameMap : namesList)
        {
            name = Name.NameFactory.create(nameMap);
            if (name == null)
            {
                continue;
            }
            outputNamesList.add(name);
        }
        return outputNamesList;
    }

    /**
     * Same skip-on-failure rule as internalParseNames; the resulting order follows the input list.
     */
    private ArrayList<Sewable> internalParseSewables(@NonNull ArrayList<HashMap<String, Object>> sewablesList)
    {
        Sewable sewable;
        ArrayList<Sewable> outputSewablesList = new ArrayList<>();
        for (HashMap<String, Object> sewableMap : sewablesList)
        {
            sewable = Sewable.SewableFactory.create(sewableMap, true);
            if (sewable == null)
            {
                continue;
            }
            outputSewablesList.add(sewable);
        }
        return outputSewablesList;
    }

    private ArrayList<Presentable> internalParsePresentables(@NonNull ArrayList<HashMap<String, Object>> presentablesList)
    {
        Presentable presentable;
        ArrayList<Presentable> outputPresentablesList = new ArrayList<>();
        for (HashMap<String, Object> presentableMap : presentablesList)
        {
            presentable = Presentable.PresentableFactory.create(presentableMap, true);
            if (presentable == null)
            {
                continue;
            }
            outputPresentablesList.add(presentable);
        }
        return outputPresentablesList;
    }

    /**
     * Rejected material maps are dropped, which can leave the project without materials and so
     * without a materials slide.
     */
    private ArrayList<ListMaterial> internalParseMaterials(@NonNull ArrayList<HashMap<String, Object>> materialsList)
    {
        ListMaterial listMaterial;
        ArrayList<ListMaterial> materialsListToReturn = new ArrayList<>();
        for (HashMap<String, Object> listMaterialMap : materialsList)
        {
            listMaterial = ListMaterial.ListMaterialFactory.create(listMaterialMap, true);
            if (listMaterial == null)
            {
                continue;
            }
            materialsListToReturn.add(listMaterial);
        }
        return materialsListToReturn;
    }

    private ArrayList<IconFile> internalParseIconFiles(@NonNull ArrayList<HashMap<String, Object>> iconFilesList)
    {
        IconFile iconFile;
        ArrayList<IconFile> iconFilesListToReturn = new ArrayList<>();
        for (HashMap<String, Object> iconFileMap : iconFilesList)
        {
            iconFile = IconFile.IconFileFactory.create(iconFileMap);
            if (iconFile == null)
            {
                continue;
            }
            iconFilesListToReturn.add(iconFile);
        }
        return iconFilesListToReturn;
    }

    /**
     * Reads the operator string under the ListOperator key of the machine requirements map; a
     * missing value, a non-string value or an unknown name all give And.
     */
    private ProjectConstants.ListOperator internalParseMachineRequirementListOperator(
            @NonNull HashMap<String, Object> machineRequirementsMap)
    {
        String machineRequirementListOperatorString;
        try
        {
            machineRequirementListOperatorString =
                    (String)machineRequirementsMap.get(
                            ProjectConstants.MachineRequirementsAttribute.ListOperator.toString());
            if (machineRequirementListOperatorString == null)
            {
                return ProjectConstants.ListOperator.And;
            }
        }
        catch (ClassCastException exception)
        {
            return ProjectConstants.ListOperator.And;
        }

        ProjectConstants.ListOperator listOperator;
        for (ProjectConstants.ListOperator tempListOperator : ProjectConstants.ListOperator.values())
        {
            // Ignores case, so "or" and "OR" both match a constant whose toString is "Or".
            if (tempListOperator.toString().equalsIgnoreCase(machineRequirementListOperatorString))
            {
                listOperator = tempListOperator;
                return listOperator;
            }
        }

        return ProjectConstants.ListOperator.And;
    }

    private ArrayList<MachineRequirementCondition> internalParseMachineRequirementConditions(
            @NonNull HashMap<String, Object> machineRequirementsMap)
    {
        ArrayList<HashMap<String, Object>> machineRequirementConditionsList;
        try
        {
            // The conditions list is read under its own key; a missing or wrongly typed list
            // yields an empty list rather than null.
            machineRequirementConditionsList = (ArrayList<HashMap<String, Object>>)machineRequirementsMap.get(
                    ProjectConstants.MachineRequirementsAttribute.Conditions.toString());
            if (machineRequirementConditionsList == null)
            {
                return new ArrayList<>();
            }
        }
        catch (ClassCastException exception)
        {
            return new ArrayList<>();
        }

        MachineRequirementCondition machineRequirementCondition;
        ArrayList<MachineRequirementCondition> machineRequirementConditionsListToReturn = new ArrayList<>();
        for (HashMap<String, Object> machineRequirementConditionMap : machineRequirementConditionsList)
        {
            machineRequirementCondition =
                    MachineRequirementCondition.MachineRequirementConditionFactory.create(machineRequirementConditionMap);
            if (machineRequirementCondition == null)
            {
                // Rejected condition maps are skipped, so the returned list may be shorter than
                // the input.
                continue;
            }
            machineRequirementConditionsListToReturn.add(machineRequirementCondition);
        }
        return machineRequirementConditionsListToReturn;
    }

    private ArrayList<Note> internalParseNotes(@NonNull ArrayList<HashMap<String, Object>> notesList)
    {
        ArrayList<Note> notesListToReturn = new ArrayList<>();
        Note note;
        for (HashMap<String, Object> noteMap : notesList)
        {
            note = Note.NoteFactory.create(noteMap);
            if (note == null)
            {
                continue;
            }
            notesListToReturn.add(note);
        }
        return notesListToReturn;
    }

    /**
     * Rejected step maps are dropped, which lowers the slide count and shifts later steps to lower
     * slide indexes.
     */
    private ArrayList<Step> internalParseSteps(@NonNull ArrayList<HashMap<String, Object>> stepsList)
    {
        Step step;
        ArrayList<Step> stepsListToReturn = new ArrayList<>();
        for (HashMap<String, Object> stepMap : stepsList)
        {
            step = Step.StepFactory.create(stepMap, true);
            if (step == null)
            {
                continue;
            }
            stepsListToReturn.add(step);
        }
        return stepsListToReturn;
    }

    private ArrayList<Group> internalParseGroups(@NonNull ArrayList<HashMap<String, Object>> groupsList)
    {
        Group group;
        ArrayList<Group> groupsListToReturn = new ArrayList<>();
        for (HashMap<String, Object> groupMap : groupsList)
        {
            group = Group.GroupFactory.create(groupMap, true);
            if (group == null)
            {
                continue;
            }
            groupsListToReturn.add(group);
        }
        return groupsListToReturn;
    }

    /**
     * The acceptance test used by every factory create: identifier and sortName non-null and
     * non-empty, revisionNumber non-null, and names non-null with at least one entry. Other fields
     * are not checked.
     */
    private boolean isInitializedValuesValid()
    {
        // A constructor that returned early leaves identifier null, so the project is rejected
        // here.
        if (identifier == null)
        {
            return false;
        }
        if (identifier.isEmpty())
        {
            return false;
        }
        if (sortName == null)
        {
            return false;
        }
        if (sortName.isEmpty())
        {
            return false;
        }
        // Any Integer passes, including zero or a negative number.
        if (revisionNumber == null)
        {
            return false;
        }
        if (names == null)
        {
            return false;
        }
        // An empty names list is rejected because getName would have nothing to choose from.
        if (names.isEmpty())
        {
            return false;
        }
        return true;
    }

    // cloud methods
    public String getFileId()
    {
        return fileId;
    }

    /**
     * Set after construction, when the project is tied to a cloud file; no constructor assigns it.
     */
    public void setFileId(String fileId)
    {
        this.fileId = fileId;
    }

    public String getFilePathOnCloud()
    {
        return filePathOnCloud;
    }

    public void setFilePathOnCloud(String filePathOnCloud)
    {
        this.filePathOnCloud = filePathOnCloud;
    }
}
