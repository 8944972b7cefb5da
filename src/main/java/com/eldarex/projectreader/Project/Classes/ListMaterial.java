package com.eldarex.projectreader.Project.Classes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;
import com.eldarex.projectreader.Project.XML.Validators.XMLProjectMaterialDataValidator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * ListMaterial class with presentable lists of materials
 */
public class ListMaterial implements Serializable
{
    //Private fields
    private String language;
    private String fabric;
    private String presentableIdentifier;
    private ArrayList<Material> materials;

    /**
     * Static factory that returns null for invalid instances
     */
    static class ListMaterialFactory
    {
        /**
         * Returns null when language is empty or the material list is empty. The list is stored as
         * given, not copied.
         */
        @Nullable
        public static ListMaterial create(@NonNull String language, @NonNull ArrayList<Material> materials,
                                          @NonNull String fabric, @NonNull String presentableIdentifier)
        {
            ListMaterial lm = new ListMaterial(language, materials, fabric, presentableIdentifier);
            if(!lm.isInitializedValuesValid())
                return null;
            return lm;
        }

        /**
         * Returns null when the map lacks a string language or a materials list, or when none of
         * its materials parse.
         */
        @Nullable
        public static ListMaterial create(@NonNull HashMap<String, Object> material,
                                          boolean validatedBeforeCalled)
        {
            ListMaterial lm = new ListMaterial(material, validatedBeforeCalled);
            if(!lm.isInitializedValuesValid())
                return null;
            return lm;
        }
    }

    /**
     * Primary constructor used with constructor factory
     * @param language Language of the material list
     * @param materialGroup Collection of material objects
     * @param fabric Fabric used
     * @param presentableIdentifier Presentable title of material group
     */
    private ListMaterial(@NonNull String language, @NonNull ArrayList<Material> materialGroup,
                         @NonNull String fabric, @NonNull String presentableIdentifier)
    {
        this.language = language;
        this.fabric = fabric;
        this.presentableIdentifier = presentableIdentifier;

        // This stores the caller's list reference, so later changes on either side are seen by the
        // other, including additions made through addMaterial.
        materials = materialGroup;

        // "no" is stored as "nb", as Name, Note and PresentableFile also do, so both codes end up
        // as one stored language.
        if(this.language.equals("no"))
            this.language = "nb";
    }

    /**
     * Constructor with hash map dictionary, similar to the one used by the
     * XML parser extensions
     */
    private ListMaterial(@NonNull HashMap<String, Object> material, boolean validatedBeforeCalled)
    {
        //Pre calling validation check
        if(validatedBeforeCalled)
        {
            // When the flag is true, the map goes through the soft validator and is replaced by
            // the map it returns. A failed or null result returns early with every field still
            // null, so the factory yields null.
            Pair<Boolean, HashMap<String, Object>> validation =
                    new XMLProjectMaterialDataValidator().softValidate(material);
            if(!validation.first)
                return;
            if(validation.second == null)
                return;
            material = validation.second;
        }

        //Soft null-checks and parsing
        @NonNull
        String languageT;
        // Language is required. A missing or non-string value returns before any field is set, so
        // the instance is never left partly filled.
        try
        {
            languageT = (String) material.get(ProjectConstants.MaterialAttribute.Language.toString());
            if(languageT == null)
                return;
        }
        catch (ClassCastException e) {return;}

        @NonNull
        String fabricT;
        // Fabric is optional and falls back to "" when missing or not a string.
        try
        {
            fabricT = (String) material.get(ProjectConstants.MaterialAttribute.Fabric.toString());
            if(fabricT == null)
                fabricT = "";
        }
        catch (ClassCastException e) {fabricT = "";}

        @NonNull
        String presentableIdentifierT;
        // The presentable identifier is optional and defaults to "" like fabric.
        try
        {
            presentableIdentifierT = (String) material.get(ProjectConstants.MaterialAttribute.PresentableIdentifier.toString());
            if(presentableIdentifierT == null)
                presentableIdentifierT = "";
        }
        catch (ClassCastException e) {presentableIdentifierT = "";}

        @NonNull
        ArrayList<HashMap<String, Object>> materialsT;
        // The materials list is required. The cast checks only that the value is an ArrayList;
        // element types are not checked here.
        try
        {
            Object tempMaterials = material.get(ProjectConstants.MaterialAttribute.Materials.toString());
            materialsT = (ArrayList<HashMap<String, Object>>) tempMaterials;
            if(materialsT == null)
                return;
        }
        catch (ClassCastException e) {return;}

        //Set resolved attributes
        this.language = languageT;
        this.fabric = fabricT;
        this.presentableIdentifier = presentableIdentifierT;
        // Entries that fail Material validation are dropped. If all are dropped, the list is empty
        // and the factory returns null.
        this.materials = internalParseMaterials(materialsT);

        if(this.language.equals("no"))
            this.language = "nb";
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
     * Get language material items
     * @return Material items
     */
    public ArrayList<Material> getMaterials()
    {
        return materials;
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
     * Gets the presentable identifier attribute
     * @return Presentable identifier string
     */
    public String getPresentableIdentifier()
    {
        return presentableIdentifier;
    }

    /**
     * Adds a new material object to class
     * @param material New material object
     * @return True if objects was added, otherwise false
     */
    public boolean addMaterial(@NonNull Material material)
    {
        materials.add(material);
        return true;
    }
    /**
     * Adds a new material object by creating it from text
     * @param text Enhanced material string
     * @param presentableIdentifier Presentable identifier
     * @return True if objects was added, otherwise false
     */
    public boolean addMaterial(@NonNull String text, @NonNull String presentableIdentifier)
    {
        // Returns false, leaving the list unchanged, when Material rejects the text because it is
        // empty.
        Material material = Material.MaterialFactory.create(text, presentableIdentifier);
        if(material == null)
            return false;
        materials.add(material);
        return true;
    }
    /**
     * Adds a new material object by creating it from hash map
     * @param material Hash map dictionary
     * @return True if was objects added, otherwise false
     */
    public boolean addMaterial(@NonNull HashMap<String, Object> material)
    {
        Material instance = Material.MaterialFactory.create(material);
        if(instance == null)
            return false;
        materials.add(instance);
        return true;
    }
    /**
     * Adds a new list of material objects from a list of hash maps
     * @param materials List of hash maps
     * @return True if all instances where created and added to list, otherwise false
     */
    public boolean addMaterials(@NonNull ArrayList<HashMap<String, Object>> materials)
    {
        // This is all-or-nothing: maps are converted into a separate list first, so one invalid
        // entry returns false with nothing added.
        ArrayList<Material> instances = new ArrayList<>();
        for(HashMap<String, Object> mat : materials)
        {
            Material instance = Material.MaterialFactory.create(mat);
            if(instance == null)
                return false;
            instances.add(instance);
        }

        this.materials.addAll(instances);
        return true;
    }

    //Internal parser functions
    /**
     * Parse and validate material list
     * @param materials Raw material hash maps from XML parser
     * @return Parsed material objects
     */
    private ArrayList<Material> internalParseMaterials(@NonNull ArrayList<HashMap<String, Object>> materials)
    {
        // Unlike addMaterials, invalid entries are skipped here rather than failing the whole
        // list.
        ArrayList<Material> instances = new ArrayList<>();
        for(HashMap<String, Object> mat : materials)
        {
            Material instance = Material.MaterialFactory.create(mat);
            if(instance == null)
                continue;
            instances.add(instance);
        }
        return instances;
    }

    /**
     * Check if instance attributes are valid:
     * Language is non-null and non-empty
     * Materials is non-null and non-empty
     * @return True if attributes are valid, otherwise false
     */
    private boolean isInitializedValuesValid()
    {
        // Language and materials must both be non-empty. Fabric and presentable identifier may be
        // "".
        if(language == null)
            return false;
        if(language.isEmpty())
            return false;

        if(materials == null)
            return false;
        return !materials.isEmpty();
    }
}
