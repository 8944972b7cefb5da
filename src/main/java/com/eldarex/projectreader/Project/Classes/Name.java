package com.eldarex.projectreader.Project.Classes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Name class containing project names in various languages
 */
public class Name implements Serializable
{
    //Private fields
    private String name;
    private String language;

    /**
     * Static factory that returns null for invalid instances
     */
    static class NameFactory
    {
        /**
         * Returns null when the name or language is empty.
         */
        @Nullable
        public static Name create(@NonNull String name, @NonNull String language)
        {
            Name instance = new Name(name, language);
            if(!instance.isInitializedValuesValid())
                return null;
            return instance;
        }

        @Nullable
        public static Name create(@NonNull HashMap<String, Object> name)
        {
            Name instance = new Name(name);
            if(!instance.isInitializedValuesValid())
                return null;
            return instance;
        }
    }

    /**
     * Primary constructor used with constructor factory
     * @param name Name attribute
     * @param language Language attribute
     */
    private Name(@NonNull String name, @NonNull String language)
    {
        // Newlines become spaces, so "Summer\nDress" is stored as "Summer Dress". Validation runs
        // on the replaced text.
        String nameT = name.replace("\n", " ");
        this.name = nameT;
        this.language = language;

        // "no" is stored as "nb", the same rewrite as in ListMaterial, Note and PresentableFile,
        // so language comparisons see one code.
        if(this.language.equals("no"))
            this.language = "nb";
    }
    /**
     * Secondary constructor using a hash map dictionary, to be used with the XML parser extensions
     * @param name Hash map dictionary
     */
    private Name(@NonNull HashMap<String, Object> name)
    {
        @NonNull
        String nameT;
        try
        {
            // Name and language are both required. Either one missing or non-string returns early
            // with all fields null.
            nameT = (String) name.get(ProjectConstants.NameAttribute.Text.toString());
            if(nameT == null)
                return;
        }
        catch (ClassCastException e) {return;}

        @NonNull
        String languageT;
        try
        {
            languageT = (String) name.get(ProjectConstants.NameAttribute.Language.toString());
            if(languageT == null)
                return;
        }
        catch (ClassCastException e) {return;}

        nameT = nameT.replace("\n", " ");
        this.name = nameT;
        this.language = languageT;

        if(this.language.equals("no"))
            this.language = "nb";
    }

    /**
     * Gets name attribute from instance
     * @return Name string
     */
    public String getName()
    {
        return name;
    }
    /**
     * Gets language attribute from instance
     * @return Language string
     */
    public String getLanguage()
    {
        return language;
    }

    /**
     * Runs a sanity check on essential instance variables
     * Name and language non-null and non-empty
     * @return True if instance is valid, otherwise false
     */
    private boolean isInitializedValuesValid()
    {
        if(name == null)
            return false;
        if(name.isEmpty())
            return false;

        if(language == null)
            return false;
        return !language.isEmpty();
    }
}
