package com.eldarex.projectreader.Project.Classes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;
import com.eldarex.projectreader.Project.XML.Validators.XMLProjectPresentableDataValidator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Presentable class containing resources for the major parts of the project
 */
public class Presentable implements Serializable
{
    //Private fields
    private String identifier;
    private ProjectConstants.PresentableType type;
    private ArrayList<PresentableFile> presentableFiles;
    private ArrayList<IconFile> iconFiles;

    /**
     * Static factory that returns null for invalid instances
     */
    static class PresentableFactory
    {
        /**
         * Returns null when the identifier or presentableFiles is empty. Icon files may be empty.
         */
        @Nullable
        public static Presentable create(@NonNull String identifier, @NonNull ProjectConstants.PresentableType type,
                                         @NonNull ArrayList<PresentableFile> presentableFiles,
                                         @NonNull ArrayList<IconFile> iconFiles)
        {
            Presentable presentable = new Presentable(identifier, type, presentableFiles, iconFiles);
            if(!presentable.isInitializedValuesValid())
                return null;
            return presentable;
        }

        /**
         * Returns null without an identifier, a recognised type, or at least one parseable
         * presentable file.
         */
        @Nullable
        public static Presentable create(@NonNull HashMap<String, Object> presentable, boolean validatedBeforeCalled)
        {
            Presentable instance = new Presentable(presentable, validatedBeforeCalled);
            if(!instance.isInitializedValuesValid())
                return null;
            return instance;
        }
    }

    /**
     * Primary constructor used with constructor factory
     * @param identifier Presentable identifier
     * @param type Presentable type
     * @param presentableFiles Presentable file collection
     * @param iconFiles Icon file collection
     */
    private Presentable(@NonNull String identifier, @NonNull ProjectConstants.PresentableType type,
                @NonNull ArrayList<PresentableFile> presentableFiles,
                @NonNull ArrayList<IconFile> iconFiles)
    {
        this.identifier = identifier;
        this.type = type;
        // Both lists are stored by reference, so the add methods also change the caller's lists.
        this.presentableFiles = presentableFiles;
        this.iconFiles = iconFiles;
    }
    /**
     * Constructor with hash map dictionary, similar to the one used by the
     * XML parser extensions
     */
    private Presentable(@NonNull HashMap<String, Object> presentable, boolean validatedBeforeCalled)
    {
        //Pre calling validation check
        if(validatedBeforeCalled)
        {
            // When the flag is true, the map is replaced by the validator's result. A failure
            // returns early with all fields null, so the factory yields null.
            Pair<Boolean, HashMap<String, Object>> validation =
                    new XMLProjectPresentableDataValidator().softValidate(presentable);
            if(!validation.first)
                return;
            if(validation.second == null)
                return;
            presentable = validation.second;
        }

        //Soft null-checks and parsing
        @NonNull
        String identifierT;
        try
        {
            identifierT = (String) presentable.get(ProjectConstants.PresentableAttribute.Identifier.toString());
            if(identifierT == null)
                return;
        }
        catch (ClassCastException e) {return;}

        @NonNull
        String ptypeS;
        try
        {
            // Type is required as a string and is matched to the enum below.
            ptypeS = (String) presentable.get(ProjectConstants.PresentableAttribute.PresentableType.toString());
            if(ptypeS == null)
                return;
        }
        catch (ClassCastException e) {return;}
        // The string must equal a PresentableType's toString exactly, including case. No match
        // leaves type null, and the factory rejects the instance.
        ProjectConstants.PresentableType typeT = null;
        for(ProjectConstants.PresentableType pt: ProjectConstants.PresentableType.values())
        {
            if(pt.toString().equals(ptypeS))
            {
                typeT = pt;
                break;
            }
        }

        @NonNull
        ArrayList<HashMap<String, Object>> presentableT;
        try
        {
            // Presentable files are required. The cast checks only the ArrayList type, not its
            // elements.
            Object tempPres = presentable.get(ProjectConstants.PresentableAttribute.PresentableFiles.toString());
            presentableT = (ArrayList<HashMap<String, Object>>) tempPres;
            if(presentableT == null)
                return;
        }
        catch (ClassCastException e) {return;}

        @NonNull
        ArrayList<HashMap<String, Object>> iconT;
        try
        {
            // Icon files are optional and fall back to an empty list when missing or not a list.
            Object tempIcon = presentable.get(ProjectConstants.PresentableAttribute.IconFiles.toString());
            iconT = (ArrayList<HashMap<String, Object>>) tempIcon;
            if(iconT == null)
                iconT = new ArrayList<>();
        }
        catch (ClassCastException e) {iconT = new ArrayList<>();}

        //Set resolved attributes
        this.identifier = identifierT;
        this.type = typeT;
        // Entries failing PresentableFile validation are dropped. If none remain, the factory
        // returns null.
        this.presentableFiles = internalParsePresentableFiles(presentableT);
        this.iconFiles = internalParseIconFiles(iconT);
    }

    /**
     * Gets the identifier attribute
     * @return Identifier string
     */
    public String getIdentifier()
    {
        return identifier;
    }
    /**
     * Gets the type attribute
     * @return Presentable type enum
     */
    public ProjectConstants.PresentableType getType()
    {
        return type;
    }
    /**
     * Gets the presentable file objects
     * @return Presentable file objects
     */
    public ArrayList<PresentableFile> getPresentableFiles()
    {
        return presentableFiles;
    }

    /**
     * Gets a source from the presentable files according to the current language and fabric
     * This will be the one most fitting to search terms
     * @param language Current language to match available presentables
     * @param fabric Current fabric to match available presentables
     * @return Best matching presentable file source, or empty string
     */
    @NonNull
    public String getPresentableFileSource(@NonNull String language, @NonNull String fabric)
    {
        //Main loop to check for matching content
        String source = "";
        // Fallback order: the last file matching the language (or having no language), then the
        // last English file, then the first file matching the fabric, else "".
        String engSource = "";
        String firstSource = null;
        for(PresentableFile pres : presentableFiles)
        {
            // An empty file fabric matches any requested fabric. Other fabrics must match,
            // ignoring case.
            if(!pres.getFabric().equalsIgnoreCase(fabric))
            {if(!pres.getFabric().isEmpty())continue;};

            if(firstSource == null)
                firstSource = pres.getSource();

            // English is recorded before the language filter, so an English file serves as
            // fallback even when another language is requested.
            if(pres.getLanguage().equalsIgnoreCase("en"))
                engSource = pres.getSource();

            // An empty file language matches any request. File languages were stored with "no"
            // rewritten to "nb", so a request for "no" matches none of them.
            if(!pres.getLanguage().equalsIgnoreCase(language))
            {if(!pres.getLanguage().isEmpty()) continue;} //If not empty or not current language

            // This is overwritten on each match, so the last match wins. Example: files (x, "",
            // "de") and (y, "", "en") with language "fr" give no match, and the English fallback
            // returns "y".
            source = pres.getSource();
        }

        //Match presentable if any exist
        if(source.isEmpty())
        {
            if(!engSource.isEmpty())
                source = engSource;
            else if(firstSource != null)
                source = firstSource;
            else
                source = "";
        }

        return source;
    }
    /**
     * Gets all sources from all matching presentable files according to the current language and fabric
     * This one will be the most fitting to search terms
     * @param language Current language
     * @param fabric Current fabric
     * @return Sources of presentable files (only matching files)
     */
    @NonNull
    public ArrayList<String> getPresentableFileSources(@NonNull String language, @NonNull String fabric)
    {
        // Returns all sources matching the language, else all English sources, else a one-element
        // list with the first fabric match, else an empty list.
        ArrayList<String> allSources = new ArrayList<>();
        ArrayList<String> englishSources = new ArrayList<>();
        ArrayList<String> languageSources = new ArrayList<>();

        for(PresentableFile pres : presentableFiles)
        {
            if(!pres.getFabric().equalsIgnoreCase(fabric))
            {if(!pres.getFabric().isEmpty()) continue;}
            // Keeps only the first fabric match, used as the last fallback.
            if(allSources.size() < 1)
                allSources.add(pres.getSource());
            if(pres.getLanguage().equalsIgnoreCase("en"))
                englishSources.add(pres.getSource());

            // Same language rule as getPresentableFileSource: an empty file language matches any
            // request.
            if(!pres.getLanguage().equalsIgnoreCase(language))
            {if(!pres.getLanguage().isEmpty())continue;}
            languageSources.add(pres.getSource());
        }

        if(!languageSources.isEmpty())
            allSources = languageSources;
        else if(!englishSources.isEmpty())
            allSources = englishSources;
        else if(allSources.isEmpty())
            allSources = new ArrayList<>();
        return allSources;
    }

    /**
     * Adds a new presentable file to instance
     * @param presentableFile New presentable file
     * @return True if added, otherwise false
     */
    public boolean addPresentableFile(@NonNull PresentableFile presentableFile)
    {
        presentableFiles.add(presentableFile);
        return true;
    }
    /**
     * Adds a new presentable file to instance, by creating it from attributes
     * @param source Source attribute of presentable file
     * @param fabric Fabric attribute of presentable file
     * @param language Language attribute of presentable file
     * @return True if added, otherwise false
     */
    public boolean addPresentableFile(@NonNull String source, @NonNull String fabric, @NonNull String language)
    {
        PresentableFile file = PresentableFile.PresentableFileFactory.create(source, fabric, language);
        if(file == null)
            return false;
        presentableFiles.add(file);
        return true;
    }
    /**
     * Adds a new presentable file to instance, by creating it from hash map dictionary
     * @param presentable Hash map dictionary
     * @return True if added, otherwise false
     */
    public boolean addPresentableFile(@NonNull HashMap<String, Object> presentable)
    {
        PresentableFile file = PresentableFile.PresentableFileFactory.create(presentable);
        if(file == null)
            return false;
        presentableFiles.add(file);
        return true;
    }
    /**
     * Adds a list of new presentable files to instance, by creating them from a list of hash maps
     * @param presentables List of hash map dictionaries
     * @return True if all were added, otherwise false
     */
    public boolean addPresentableFiles(@NonNull ArrayList<HashMap<String, Object>> presentables)
    {
        // All-or-nothing: one invalid map returns false with nothing added.
        ArrayList<PresentableFile> instances = new ArrayList<>();
        for(HashMap<String, Object> pre : presentables)
        {
            PresentableFile file = PresentableFile.PresentableFileFactory.create(pre);
            if(file == null)
                return false;
            instances.add(file);
        }

        presentableFiles.addAll(instances);
        return true;
    }

    /**
     * Gets the icon source best matching the current language and fabric
     * @param language Current language
     * @param fabric Current fabric
     * @return Best matching icon file source, or empty string
     */
    @NonNull
    public String getIconFileSource(String language, String fabric)
    {
        //Main loop to check for matching content
        String source = "";
        // Same selection rules as getPresentableFileSource, applied to icon files. A null fabric
        // or language here fails equalsIgnoreCase, so only entries with an empty fabric or
        // language pass.
        String engSource = "";
        String firstSource = null;
        for(IconFile pres : iconFiles)
        {
            if(!pres.getFabric().equalsIgnoreCase(fabric))
            {if(!pres.getFabric().isEmpty())continue;};

            if(firstSource == null)
                firstSource = pres.getSource();

            if(pres.getLanguage().equalsIgnoreCase("en"))
                engSource = pres.getSource();

            if(!pres.getLanguage().equalsIgnoreCase(language))
            {if(!pres.getLanguage().isEmpty()) continue;} //If not empty or not current language

            source = pres.getSource();
        }

        //Match presentable if any exist
        if(source.isEmpty())
        {
            if(!engSource.isEmpty())
                source = engSource;
            else if(firstSource != null)
                source = firstSource;
            else
                source = "";
        }

        return source;
    }

    /**
     * Adds a new icon file to instance
     * @param iconFile Icon file object
     * @return True if added, otherwise false
     */
    public boolean addIconFile(@NonNull IconFile iconFile)
    {
        iconFiles.add(iconFile);
        return true;
    }
    /**
     * Adds a new icon file to instance, by creating it from attributes
     * @param source Source attribute of icon file
     * @param fabric Fabric attribute of icon file
     * @param language Language attribute of icon file
     * @return True if added, otherwise false
     */
    public boolean addIconFile(@NonNull String source, @NonNull String fabric, @NonNull String language)
    {
        IconFile file = IconFile.IconFileFactory.create(source, fabric, language);
        if(file == null)
            return false;
        iconFiles.add(file);
        return true;
    }
    /**
     * Adds a new icon file to instance, by creating it from hash map dictionary
     * @param icon Hash map dictionary
     * @return True if added, otherwise false
     */
    public boolean addIconFile(@NonNull HashMap<String, Object> icon)
    {
        IconFile file = IconFile.IconFileFactory.create(icon);
        if(file == null)
            return false;
        iconFiles.add(file);
        return true;
    }
    /**
     * Adds a list of new icon files to instance, by creating them from a list of hash maps
     * @param icons List of hash map dictionary
     * @return True if all were added, otherwise false
     */
    public boolean addIconFiles(@NonNull ArrayList<HashMap<String, Object>> icons)
    {
        ArrayList<IconFile> instances = new ArrayList<>();
        for(HashMap<String, Object> icon : icons)
        {
            IconFile file = IconFile.IconFileFactory.create(icon);
            if(file == null)
                return false;
            instances.add(file);
        }

        iconFiles.addAll(instances);
        return true;
    }

    //Internal parser functions
    /**
     * Parse and check presentable files from XML to objects
     * @param presentables Raw presentable files as hash maps from XML parser
     * @return Parsed objects
     */
    private ArrayList<PresentableFile> internalParsePresentableFiles(@NonNull ArrayList<HashMap<String, Object>> presentables)
    {
        // Invalid entries are skipped here, unlike addPresentableFiles, which rejects the whole
        // list.
        ArrayList<PresentableFile> instances = new ArrayList<>();
        for(HashMap<String, Object> pre : presentables)
        {
            PresentableFile file = PresentableFile.PresentableFileFactory.create(pre);
            if(file == null)
                continue;
            instances.add(file);
        }
        return instances;
    }
    /**
     * Parse and check icon files from XML to objects
     * @param icons Raw icon files as hash maps from XML parser
     * @return Parsed objects
     */
    private ArrayList<IconFile> internalParseIconFiles(@NonNull ArrayList<HashMap<String, Object>> icons)
    {
        ArrayList<IconFile> instances = new ArrayList<>();
        for(HashMap<String, Object> pre : icons)
        {
            IconFile file = IconFile.IconFileFactory.create(pre);
            if(file == null)
                continue;
            instances.add(file);
        }
        return instances;
    }

    /**
     * Check if instance attributes are valid:
     * Identifier is non-null and non-empty
     * Type is non-null
     * Presentable files is non-null and non-empty
     * @return True if attributes are valid, otherwise false
     */
    private boolean isInitializedValuesValid()
    {
        // Icon files are not checked and may be empty or hold any entries.
        if(identifier == null)
            return false;
        if(identifier.isEmpty())
            return false;

        if(type == null)
            return false;

        if(presentableFiles == null)
            return false;
        return !presentableFiles.isEmpty();
    }
}
