package com.eldarex.projectreader.Project.Classes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Note class containing additional information included in the project
 */
public class Note implements Serializable
{
    //Private fields
    private String text;
    private String language;

    /**
     * Static factory that returns null for invalid instances
     */
    static class NoteFactory
    {
        /**
         * Returns null when the text or language is empty.
         */
        @Nullable
        public static Note create(@NonNull String text, @NonNull String language)
        {
            Note note = new Note(text, language);
            if(!note.isInitializedValuesValid())
                return  null;
            return note;
        }

        @Nullable
        public static Note create(@NonNull HashMap<String, Object> note)
        {
            Note n = new Note(note);
            if(!n.isInitializedValuesValid())
                return null;
            return n;
        }
    }

    /**
     * Primary constructor used with constructor factory
     * @param text Text attribute
     * @param language Language attribute
     */
    private Note(@NonNull String text, @NonNull String language)
    {
        // Text is stored unchanged; unlike Name and Material, newlines are kept.
        this.text = text;
        this.language = language;

        // "no" is stored as "nb", matching the other classes here.
        if(this.language.equals("no"))
            this.language = "nb";
    }
    /**
     * Secondary constructor using a hash map dictionary, to be used with the XML parser extensions
     */
    private Note(@NonNull HashMap<String, Object> note)
    {
        @NonNull
        String text;
        try
        {
            // Text and language are both required. A missing or non-string value returns early,
            // leaving the fields null for the factory to reject.
            text = (String) note.get(ProjectConstants.NoteAttribute.Text.toString());
            if(text == null)
                return;
        }
        catch(ClassCastException e) {return;}

        @NonNull
        String lang;
        try
        {
            lang = (String) note.get(ProjectConstants.NoteAttribute.Language.toString());
            if(lang == null)
                return;
        }
        catch(ClassCastException e) {return;}

        this.text = text;
        this.language = lang;

        if(this.language.equals("no"))
            this.language = "nb";
    }

    /**
     * Gets text attribute
     * @return Note text
     */
    public String getText()
    {
        return text;
    }
    /**
     * Gets language attribute
     * @return Language string
     */
    public String getLanguage()
    {
        return language;
    }

    /**
     * Runs a sanity check on essential instance variables
     * Text and language non-null and non-empty
     * @return True if instance is valid, otherwise false
     */
    private boolean isInitializedValuesValid()
    {
        if(text == null)
            return false;
        if(text.isEmpty())
            return false;

        if(language == null)
            return false;
        return !language.isEmpty();
    }
}
