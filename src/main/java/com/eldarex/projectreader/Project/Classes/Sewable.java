package com.eldarex.projectreader.Project.Classes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;
import com.eldarex.projectreader.Project.XML.Validators.XMLProjectSewableDataValidator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/*
  Models a Sewable element originating from XML
  This includes information about loading, and stored files

 */
public class Sewable implements Serializable
{
    /**
     * Stays null when the map constructor returns early, and isInitializedValuesValid then rejects
     * the object. It must also be non-empty to be valid.
     */
    private String identifier;
    /**
     * Set from an exact, case-sensitive match on the enum's toString; text that matches no
     * constant falls back to CurrentEditorInsert.
     */
    private ProjectConstants.SewableLoadType loadType;

    /**
     * Must hold at least one file for the Sewable to be valid. Lists passed to the quick
     * constructor are stored as given, so later changes by the caller show up here.
     */
    private ArrayList<SewableFile> sewableFiles;
    /**
     * May be empty; validation never looks at it.
     */
    private ArrayList<IconFile> iconFiles;

    /**
     * Quick constructor, also used by the Factory
     * This constructor will quick-write the values, use with care, validation might be needed externally
     * @param identifier Identifier for this Sewable, will be used for editor identification
     * @param loadType Where this sewable should be loaded in the equipment
     * @param sewableFiles The sewable files to load as this element
     * @param iconFiles The icon files associated with this sewable element for displaying to the user
     */
    public Sewable(@NonNull String identifier, @NonNull ProjectConstants.SewableLoadType loadType, @NonNull ArrayList<SewableFile> sewableFiles, @NonNull ArrayList<IconFile> iconFiles)
    {
        this.identifier = identifier;
        this.loadType = loadType;
        this.sewableFiles = sewableFiles;
        this.iconFiles = iconFiles;
    }

    /**
     * Quick-write constructor, will not go into Factory validation
     * @param data Parsed XML data that will be written to the Model
     * @param failSafe The Factory passes validated data, it is up to the Factory to enable validation against the "softValidator"
     */
    public Sewable(@NonNull HashMap<String, Object> data, boolean failSafe)
    {
        // If failSafe is set, we use the provided validator to ensure there are no missing or invalid values to be written
        if(failSafe)
        {
            // Validate the values passed, invalid data will be ignored and all values will be defaulted
            Pair validation = (new XMLProjectSewableDataValidator()).softValidate(data);

            // Something went wrong while validating, used for invalid root, ignore and default data
            if(!(Boolean) validation.first) { return; }

            // Null is returned if nothing could be parsed
            if(validation.second == null) { return; }

            // Everything good, override our passed data
            data = (HashMap<String, Object>) validation.second;
        }

        // Each early return below leaves every field null, so a Sewable built this way fails
        // isInitializedValuesValid and the factory returns null.
        String identifier;
        try{ identifier = (String) data.get(ProjectConstants.SewableAttribute.Identifier.toString());  }
        catch(ClassCastException e) { return; }

        if(identifier == null)
            return;

        String loadType;
        try{ loadType = (String) data.get(ProjectConstants.SewableAttribute.LoadType.toString());  }
        catch(ClassCastException e) { return; }

        if(loadType == null)
            return;

        ArrayList<HashMap<String, Object>> sewableFiles;
        // Because of type erasure this cast checks only that the value is an ArrayList, not what
        // it holds, so entries that are not maps are not caught here.
        try{ sewableFiles = (ArrayList<HashMap<String, Object>>) data.get(ProjectConstants.SewableAttribute.SewableFiles.toString());  }
        catch(ClassCastException e) { return; }

        if(sewableFiles == null)
            return;

        ArrayList<HashMap<String, Object>> iconFiles;
        // Icon files are optional: a missing key or a value of the wrong type becomes an empty
        // list instead of aborting.
        try{ iconFiles = (ArrayList<HashMap<String, Object>>) data.get(ProjectConstants.SewableAttribute.IconFiles.toString()); if(iconFiles == null) iconFiles = new ArrayList<>(); }
        catch(ClassCastException e) { iconFiles = new ArrayList<>(); }

        // All is good, write to our internal variables
        this.identifier = identifier;

        // this.loadType is still null here, so the check after the loop can tell that no constant
        // matched. Text differing from a constant only in case does not match and gets the
        // default.
        for (ProjectConstants.SewableLoadType type : ProjectConstants.SewableLoadType.values())
        {
            if(type.toString().equals(loadType))
            {
                this.loadType = type;
                break;
            }
        }

        // If loadType could not be parse, default
        if(this.loadType == null)
            this.loadType = ProjectConstants.SewableLoadType.CurrentEditorInsert;

        // Entries the factory rejects are dropped, not fatal; if every sewable file is dropped the
        // list is empty and validation fails.
        this.sewableFiles = internalParseSewableFiles(sewableFiles);
        this.iconFiles = internalParseIconFiles(iconFiles);
    }

    @SuppressWarnings({"unused"})
    // Return this object's identifier
    public String getIdentifier() { return identifier; }

    @SuppressWarnings({"unused"})
    // Return the load type
    public ProjectConstants.SewableLoadType getLoadType() { return loadType; }

    @SuppressWarnings({"unused"})
    // Return the full array of SewableFiles associated to this object
    public ArrayList<SewableFile> getSewableFiles() { return sewableFiles; }

    @SuppressWarnings({"unused"})
    // Return the full array of IconFiles associated to this object
    public ArrayList<IconFile> getIconFiles() { return iconFiles; }

    /**
     * Will find the first fitting SewableFile for the given fabric and return it
     * If no fitting SewableFile can be found, an empty string is returned
     * @param fabric The fabric in which the SewableFile must fit (leave empty for any fabric)
     * @return The source name for the found SewableFile, or an empty string if there is none found
     */
    @SuppressWarnings({"WeakerAccess"})
    @NonNull
    public String getSewableFileSource(@NonNull String fabric)
    {
        // Returns the first file in list order whose fabric equals the argument ignoring case, or
        // whose fabric is empty (fits any fabric). An any-fabric file placed first therefore wins
        // over a specific one: files ("a",""), ("b","cotton") with fabric "cotton" return "a". An
        // empty argument matches only any-fabric files.
        for (SewableFile sewableFile : sewableFiles)
        {
            if(!sewableFile.getFabric().equalsIgnoreCase(fabric) && !sewableFile.getFabric().isEmpty()) { continue; }

            return sewableFile.getSource();
        }

        return "";
    }

    /**
     * Adds the provided SewableFile to the Sewable
     * @param sewableFile The SewableFile to add
     * @return True if it was added, false if it failed (should never fail)
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public boolean addSewableFile(@NonNull SewableFile sewableFile)
    {
        // No validation or duplicate check; the same object can be added more than once.
        sewableFiles.add(sewableFile);
        return true;
    }

    /**
     * Creates a new SewableFile based on the provided paramaters and attempts to add it
     * @param source The Source file (typically in /res/raw, leave out extension)
     * @param fabric The fabric in which this SewableFile fits (leave empty for any fabric)
     * @return True if it was added, false if it failed (typically caused by invalid source)
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public boolean addSewableFile(@NonNull String source, @NonNull String fabric)
    {
        // False when the factory rejects the values, for example an empty source.
        SewableFile sewableFile = SewableFile.SewableFileFactory.create(source, fabric);
        if(sewableFile == null)
            return false;

        sewableFiles.add(sewableFile);
        return true;
    }

    /**
     * Creates a new SewableFile based on the provided data and attempts to add it
     * @param sewableFile The data that needs to be parsed into a SewableFile
     * @return True if it was added, false if it failed
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public boolean addSewableFile(@NonNull HashMap<String, Object> sewableFile)
    {
        SewableFile file = SewableFile.SewableFileFactory.create(sewableFile);
        if(file == null)
            return false;

        sewableFiles.add(file);
        return true;
    }

    /**
     * Provided a list of untranslated SewableFiles, it will attempt to parse these into SewableFile objects and add them all to the Sewable
     * @param sewableFiles The ArrayList of data that needs to be parsed into SewableFiles
     * @return True if all have been parsed correctly and added, false if one or more fail
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public boolean addSewableFiles(@NonNull ArrayList<HashMap<String, Object>> sewableFiles)
    {
        // All or nothing: parsed files are collected first and appended only if every entry
        // parses, so a failure leaves the list unchanged.
        ArrayList<SewableFile> toAddSewableFiles = new ArrayList<>();
        for (HashMap<String, Object> sewableFile : sewableFiles)
        {
            SewableFile file = SewableFile.SewableFileFactory.create(sewableFile);
            if(file == null)
                return false;

            toAddSewableFiles.add(file);
        }

        this.sewableFiles.addAll(toAddSewableFiles);
        return true;
    }

    /**
     * Will find the first fitting IconFile for the given fabric and return it
     * If no fitting IconFile can be found, an empty string is returned
     * Will attempt to find a fit with the following order: "Given fabric, any fabric, given language, english, any language".
     * If none of those are found, it will return an empty string
     * @param language The language the IconFile should be in
     * @param fabric The fabric in which the IconFile must fit (leave empty for any fabric)
     * @return The source name for the found IconFile, or an empty string if there is none found
     */
    @SuppressWarnings({"WeakerAccess"})
    @NonNull
    public String getIconFileSource(@NonNull String language, @NonNull String fabric)
    {
        // Stays "" when no entry fits both the fabric and the language.
        String foundIconFile = "";
        int foundRank = -1;

        // Holds the last fabric-fitting "en" entry. It is recorded before the language filter, so
        // it is kept whatever language was asked for.
        String alternativeEnglishIconFile = "";

        // This is used to capture any iconfile, in the case that NONE of the above match, but the user is still outside the given fabric/lanuage
        String alternativeAnyLanguage = null;
        // Unlike getSewableFileSource, the loop runs to the end, so among entries fitting both
        // fabric and language (an empty language fits any) the most specific wins: given fabric
        // first, then given language. Ties go to the last such entry.
        for (IconFile iconFile : iconFiles)
        {
            if(!iconFile.getFabric().equalsIgnoreCase(fabric) && !iconFile.getFabric().isEmpty()) { continue; }

            // Taken before the language check so it records the first fabric-fitting entry of any
            // language.
            if(alternativeAnyLanguage == null)
                alternativeAnyLanguage = iconFile.getSource();

            // Compare language to english, we use this as a 'final resort', should no other translations be available
            if(iconFile.getLanguage().equalsIgnoreCase("en"))
                alternativeEnglishIconFile = iconFile.getSource();

            if(!iconFile.getLanguage().equalsIgnoreCase(language) && !iconFile.getLanguage().isEmpty()) { continue; }

            int rank = (iconFile.getFabric().isEmpty() ? 0 : 2) + (iconFile.getLanguage().isEmpty() ? 0 : 1);
            if(rank < foundRank) { continue; }

            foundRank = rank;
            foundIconFile = iconFile.getSource();
        }

        // Fallbacks apply only without a direct match. Example: icons ("","en","e"),
        // ("","nl","n"); language "nl" gives "n", language "de" gives "e". With no fabric-fitting
        // icon at all, "" is returned.
        if(foundIconFile.isEmpty())
        {
            // No file was found, or no file was found for the language
            if(!alternativeEnglishIconFile.isEmpty())
                return alternativeEnglishIconFile;

            // No file was found, no english file was found, use whatever is available
            if(alternativeAnyLanguage != null)
                return alternativeAnyLanguage;
        }

        return foundIconFile;
    }

    /**
     * Adds the provided IconFile to the Sewable
     * @param iconFile The IconFile to add
     * @return True if it was added, false if it failed (should never fail)
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public boolean addIconFile(@NonNull IconFile iconFile)
    {
        iconFiles.add(iconFile);
        return true;
    }

    /**
     * Creates a new IconFile based on the provided paramaters and attempts to add it
     * @param fabric The fabric in which this IconFile fits (leave empty for any fabric)
     * @param language The language for this IconFilw (leave empty for any language)
     * @param source The Source file (typically in /res/raw, leave out extension)
     * @return True if it was added, false if it failed (typically caused by invalid source)
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public boolean addIconFile(@NonNull String fabric, @NonNull String language, @NonNull String source)
    {
        IconFile iconFile = IconFile.IconFileFactory.create(fabric, language, source);
        if(iconFile == null)
            return false;

        this.iconFiles.add(iconFile);
        return true;
    }

    /**
     * Creates a new IconFile based on the provided data and attempts to add it
     * @param iconFile The data that needs to be parsed into a IconFile
     * @return True if it was added, false if it failed
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public boolean addIconFile(@NonNull HashMap<String, Object> iconFile)
    {
        IconFile file = IconFile.IconFileFactory.create(iconFile);
        if(file == null)
            return false;

        this.iconFiles.add(file);
        return true;
    }

    /**
     * Provided a list of untranslated IconFiles, it will attempt to parse these into IconFile objects and add them all to the Sewable
     * @param iconFiles The ArrayList of data that needs to be parsed into IconFiles
     * @return True if all have been parsed correctly and added, false if one or more fail
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public boolean addIconFiles(@NonNull ArrayList<HashMap<String, Object>> iconFiles)
    {
        ArrayList<IconFile> toAddIconFiles = new ArrayList<>();
        for (HashMap<String, Object> iconFile : iconFiles)
        {
            IconFile file = IconFile.IconFileFactory.create(iconFile);
            if(file == null)
                return false;

            toAddIconFiles.add(file);
        }

        this.iconFiles.addAll(toAddIconFiles);
        return true;
    }

    /**
     * Lenient counterpart to addSewableFiles: invalid entries are skipped instead of failing the
     * whole list.
     */
    private ArrayList<SewableFile> internalParseSewableFiles(@NonNull ArrayList<HashMap<String, Object>> sewableFilesData)
    {
        ArrayList<SewableFile> resultSewableFiles = new ArrayList<>();

        for (HashMap<String, Object> sewableFileData : sewableFilesData)
        {
            SewableFile sewableFile = SewableFile.SewableFileFactory.create(sewableFileData);
            if(sewableFile == null)
                continue;

            resultSewableFiles.add(sewableFile);
        }

        return resultSewableFiles;
    }

    /**
     * Same lenient parsing for icon files.
     */
    private ArrayList<IconFile> internalParseIconFiles(@NonNull ArrayList<HashMap<String, Object>> iconFilesData)
    {
        ArrayList<IconFile> resultIconFiles = new ArrayList<>();

        for (HashMap<String, Object> iconFileData : iconFilesData)
        {
            IconFile iconFile = IconFile.IconFileFactory.create(iconFileData);
            if(iconFile == null)
                continue;

            resultIconFiles.add(iconFile);
        }

        return resultIconFiles;
    }

    /*
        Validates internal variables to ensure data integrity
     */
    public boolean isInitializedValuesValid()
    {
        // Only identifier, loadType and sewableFiles are checked; icon files may be empty.
        if(identifier == null)
            return false;
        if(identifier.isEmpty())
            return false;
        if(loadType == null)
            return false;

        // SewableFiles mustn't be null and must contain at least one element
        if(sewableFiles == null)
            return false;

        return !sewableFiles.isEmpty();
    }

    /**
     * The SewableFactory creates Sewable objects. Mostly used during parsing to handle data verification. This is the preferred way to initialize a Sewable.
     */
    static class SewableFactory
    {
        /**
         * Creates a Sewable object given the proper parameters, all parameters must be given. If data published is invalid, null will be returned.
         * The "softValidator" isn't used by this method as initial data should be given
         * @param identifier The identifier for this sewable
         * @param loadType Type of LoadType this sewable can load into (EquipmentItem elements for example)
         * @param sewableFiles The array of SewableFile objects containing source and potential fabric data
         * @param iconFiles The array of IconFile objects containing source and language and potential fabric data (Can be empty for no IconFiles)
         * @return A valid Sewable object with cached values, or null if invalid data is passed
         */
        @SuppressWarnings("unused")
        @Nullable
        static public Sewable create(@NonNull String identifier, @NonNull ProjectConstants.SewableLoadType loadType, @NonNull ArrayList<SewableFile> sewableFiles, @NonNull ArrayList<IconFile> iconFiles)
        {
            // The lists are kept by reference, not copied.
            Sewable sewableObject = new Sewable(identifier, loadType, sewableFiles, iconFiles);

            // Return null if our values aren't right
            if(!sewableObject.isInitializedValuesValid())
                return null;

            return sewableObject;
        }

        /**
         * Creates a Sewable object given the parsed data via XML. If data published is invalid, null will be returned.
         * @param data Data directly taken from Key --> Value pairing map. Typically taken from the XML sewable element content
         * @param softValidate Whether the passed data will be validated using the "softValidator", typically enabled
         * @return A valid Sewable object with cached values, or null if invalid data is passed
         */
        @Nullable
        static public Sewable create(@NonNull HashMap<String, Object> data, boolean softValidate)
        {
            // softValidate is passed on as failSafe; with it on, data is replaced by the
            // validator's result before any field is read.
            Sewable sewableObject = new Sewable(data, softValidate);

            // Return null if our values aren't right
            if(!sewableObject.isInitializedValuesValid())
                return null;

            return sewableObject;
        }
    }
}
