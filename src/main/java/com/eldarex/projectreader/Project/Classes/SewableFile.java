package com.eldarex.projectreader.Project.Classes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;

import java.io.Serializable;
import java.util.HashMap;

/*
  Models a SewableFile element originating from XML
  Can be considered a storage variable (depending on source and fit)

 */
public class SewableFile implements Serializable
{
    /**
     * Required and must be non-empty; otherwise the factory returns null.
     */
    private String source;
    /**
     * Empty means the file fits any fabric. It is never null once built through the map
     * constructor.
     */
    private String fabric;

    /**
     * Private quick constructor for the Factory
     * This constructor will quick-write the values, use internally and with care, validation might be needed externally
     * @param source The Source file (typically in /res/raw, leave out extension)
     * @param fabric The fabric in which this SewableFile fits (leave empty for any fabric)
     */
    private SewableFile(@NonNull String source, @NonNull String fabric)
    {
        this.source = source;
        this.fabric = fabric;
    }

    /**
     * Internal quick-write constructor, will not go into Factory validation
     * Only used by the Factory to create new SewableFiles
     * @param data Parsed XML data that will be writting to the Model
     */
    private SewableFile(@NonNull HashMap<String, Object> data)
    {
        String source;
        // A missing or non-string source returns early with both fields null, which validation
        // rejects.
        try{ source = (String) data.get(ProjectConstants.SewableFileAttribute.Source.toString());  }
        catch(ClassCastException e) { return; }

        if(source == null)
            return;

        String fabric;
        // Fabric is optional: a missing or non-string value becomes "", the any-fabric value, so
        // callers can compare it without a null check.
        try{ fabric = (String) data.get(ProjectConstants.SewableFileAttribute.Fabric.toString()); if(fabric == null) fabric = ""; }
        catch(ClassCastException e) { fabric = ""; }

        // All is good
        this.source = source;
        this.fabric = fabric;
    }

    @SuppressWarnings({"unused"})
    public String getSource() { return source; }

    @SuppressWarnings({"unused"})
    public String getFabric() { return fabric; }

    /*
        Validates internal variables to ensure data integrity
     */
    private boolean isInitializedValuesValid()
    {
        // Fabric is not checked; any string, including "", is accepted.
        if(source == null)
            return false;

        return !source.isEmpty();
    }

    /**
     * The SewableFileFactory creates SewableFile objects. Mostly used during parsing to handle data verification. This is the preferred way to initialize a SewableFile.
     */
    static class SewableFileFactory
    {
        /**
         * Creates a SewableFile object given the proper parameters, all parameters must be given. If data published is invalid, null will be returned.
         * The "softValidator" isn't used by this method as initial data should be given
         * @param source The Source file (typically in /res/raw, leave out extension)
         * @param fabric The fabric in which this SewableFile fits (leave empty for any fabric)
         * @return SewableFile object with cached parsed data that can directly be used to display
         */
        @SuppressWarnings("unused")
        @Nullable
        static public SewableFile create(@NonNull String source, @NonNull String fabric)
        {
            // The constructors are private, so these factory methods are the only way to get a
            // SewableFile from outside the class. They return null rather than an invalid object.
            SewableFile sewableFileObject = new SewableFile(source, fabric);

            // Return null if our values aren't right
            if(!sewableFileObject.isInitializedValuesValid())
                return null;

            return sewableFileObject;
        }

        /**
         * Creates a SewableFile object, given the data from the XML directly. If data published is invalid, null will be returned.
         * @param data Key --> Value pair map of the parsed raw XML
         * @return SewableFile object with cached parsed data that can directly be used to display
         */
        @Nullable
        static public SewableFile create(@NonNull HashMap<String, Object> data)
        {
            SewableFile sewableFileObject = new SewableFile(data);

            // Return null if our values aren't right
            if(!sewableFileObject.isInitializedValuesValid())
                return null;

            return sewableFileObject;
        }
    }
}
