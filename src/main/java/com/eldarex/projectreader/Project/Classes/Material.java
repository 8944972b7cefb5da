package com.eldarex.projectreader.Project.Classes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Material class containing enhanced material information
 */
public class Material implements Serializable
{
    //Private fields
    private String value;
    private String presentableIdentifier;

    /**
     * Static factory that returns null for invalid instances
     */
    static class MaterialFactory
    {
        /**
         * Returns null when the text is empty. A text of only newlines becomes spaces and is
         * accepted.
         */
        @Nullable
        public static Material create(@NonNull String text, @NonNull String presentableIdentifier)
        {
            Material material = new Material(text, presentableIdentifier);
            if(!material.isInitializedValuesValid())
                return null;
            return material;
        }

        @Nullable
        public static Material create(@NonNull HashMap<String, Object> material)
        {
            Material mat = new Material(material);
            if(!mat.isInitializedValuesValid())
                return null;
            return mat;
        }
    }

    /**
     * Primary constructor used with constructor factory
     * @param text Enhanced material string
     * @param presentableIdentifier Presentable identifier attribute
     */
    private Material(@NonNull String text, @NonNull String presentableIdentifier)
    {
        // Only "\n" is replaced, so "a\nb" becomes "a b". A "\r" from "\r\n" line endings is kept.
        String textT = text.replace("\n", " ");
        value = textT;

        this.presentableIdentifier = presentableIdentifier;
    }
    /**
     * Secondary constructor using a hash map dictionary, to be used with the XML parser extensions
     * @param material Hash map dictionary
     */
    private Material(@NonNull HashMap<String, Object> material)
    {
        @NonNull
        String valueT;
        try
        {
            // Text is required. A missing or non-string value returns early with value null, and
            // the factory rejects the instance.
            valueT = (String) material.get(ProjectConstants.MaterialFileAttribute.Text.toString());
            if(valueT == null)
                return;
        }
        catch (ClassCastException e) {return;}

        @NonNull
        String presentableIdentifierT;
        try
        {
            // The presentable identifier is optional and falls back to "".
            presentableIdentifierT = (String) material.get(ProjectConstants.MaterialFileAttribute.PresentableIdentifier.toString());
            if(presentableIdentifierT == null)
                presentableIdentifierT = "";
        }
        catch (ClassCastException e) {presentableIdentifierT = "";}

        valueT = valueT.replace("\n", " ");
        this.value = valueT;
        this.presentableIdentifier = presentableIdentifierT;
    }

    /**
     * Gets enhanced material text
     * @return Enhanced material text
     */
    public String getValue()
    {
        return value;
    }

    /**
     * Get presentable identifier
     * @return Presentable identifier
     */
    public String getPresentableIdentifier()
    {
        return presentableIdentifier;
    }

    /**
     * Runs a sanity check on essential instance variables
     * @return True if instance is valid, otherwise false
     */
    private boolean isInitializedValuesValid()
    {
        // Only value is checked; the presentable identifier may be "".
        if(value == null)
            return false;
        return !value.isEmpty();
    }
}
