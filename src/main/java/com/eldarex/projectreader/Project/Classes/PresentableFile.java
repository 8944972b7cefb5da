package com.eldarex.projectreader.Project.Classes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Presentable file object, representing a single resource
 */
public class PresentableFile implements Serializable
{
    //Private fields
    private String source;
    private String fabric;
    private String language;

    /**
     * Primary constructor used with constructor factory
     * @param source Source attribute
     * @param fabric Fabric attribute
     * @param language Language attribute
     */
    private PresentableFile(@NonNull String source, @NonNull String fabric, @NonNull String language)
    {
        this.source = source;
        this.fabric = fabric;
        this.language = language;

        // "no" is stored as "nb", so Presentable's language matching must be asked for "nb".
        if(this.language.equals("no"))
            this.language = "nb";
    }
    /**
     * Secondary constructor using a hash map dictionary, to be used with the XML parser extensions
     */
    private PresentableFile(@NonNull HashMap<String, Object> presentableFile)
    {
        @NonNull
        String sourceT;
        try
        {
            // Source is the only required attribute. A missing or non-string value leaves every
            // field null, and the factory returns null.
            sourceT = (String) presentableFile.get(ProjectConstants.PresentableFileAttribute.Source.toString());
            if(sourceT == null)
                return;
        }
        catch (ClassCastException e) {return;}

        @NonNull
        String fabricT;
        try
        {
            // Fabric is optional and defaults to "". In Presentable's selection, an empty fabric
            // matches any requested fabric.
            fabricT = (String) presentableFile.get(ProjectConstants.PresentableFileAttribute.Fabric.toString());
            if(fabricT == null)
                fabricT = "";
        }
        catch (ClassCastException e) {fabricT = "";}

        @NonNull
        String languageT;
        try
        {
            // Language is optional and defaults to "". An empty language matches any requested
            // language in Presentable's selection.
            languageT = (String) presentableFile.get(ProjectConstants.PresentableFileAttribute.Language.toString());
            if(languageT == null)
                languageT = "";
        }
        catch (ClassCastException e) {languageT = "";}

        //Set resolved attributes
        this.source = sourceT;
        this.fabric = fabricT;
        this.language = languageT;

        if(this.language.equals("no"))
            this.language = "nb";
    }

    /**
     * Static factory that returns null for invalid instances
     */
    static class PresentableFileFactory
    {
        /**
         * Returns null only when the source is empty; fabric and language may be "".
         */
        @Nullable
        public static PresentableFile create(@NonNull String source, @NonNull String fabric, @NonNull String language)
        {
            PresentableFile presFile = new PresentableFile(source, fabric, language);
            if(!presFile.isInitializedValuesValid())
                return null;
            return presFile;
        }

        @Nullable
        public static PresentableFile create(@NonNull HashMap<String, Object> presentableFile)
        {
            PresentableFile file = new PresentableFile(presentableFile);
            if(!file.isInitializedValuesValid())
                return null;
            return file;
        }
    }

    /**
     * Gets the source attribute
     * @return Source string
     */
    public String getSource()
    {
        return source;
    }
    /**
     * Gets the fabric attribute
     * @return Fabric string
     */
    public String getFabric()
    {
        return fabric;
    }
    /**
     * Gets the language attribute
     * @return Language string
     */
    public String getLanguage()
    {
        return language;
    }

    /**
     * Check if instance attributes are valid:
     * Source is non-null and non-empty
     * @return True if attributes are valid, otherwise false
     */
    private boolean isInitializedValuesValid()
    {
        if(source == null)
            return false;
        return !source.isEmpty();
    }
}
