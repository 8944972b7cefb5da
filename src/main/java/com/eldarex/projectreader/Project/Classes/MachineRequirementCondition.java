package com.eldarex.projectreader.Project.Classes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;

import java.io.Serializable;
import java.util.HashMap;

/**
 * MachineRequirementCondition class holding a property, a comparison and a value
 */
public class MachineRequirementCondition implements Serializable
{
    //Private fields
    private String property;
    private String comparison;
    private String value;

    /**
     * Static factory that returns null for invalid instances
     */
    static class MachineRequirementConditionFactory
    {
        /**
         * Returns null if any of property, comparison or value is empty.
         */
        @Nullable
        public static MachineRequirementCondition create(@NonNull String property, @NonNull String comparison, @NonNull String value)
        {
            MachineRequirementCondition machine = new MachineRequirementCondition(property, comparison, value);
            if(!machine.isInitializedValuesValid())
                return null;
            return machine;
        }

        /**
         * Returns null unless all three keys hold non-empty strings.
         */
        @Nullable
        public static MachineRequirementCondition create(@NonNull HashMap<String, Object> machine)
        {
            MachineRequirementCondition obj = new MachineRequirementCondition(machine);
            if(!obj.isInitializedValuesValid())
                return null;
            return obj;
        }
    }

    /**
     * Primary constructor used with constructor factory
     * @param property Condition property
     * @param comparison Comparison type
     * @param value Value
     */
    private MachineRequirementCondition(@NonNull String property, @NonNull String comparison, @NonNull String value)
    {
        this.property = property;
        this.comparison = comparison;
        this.value = value;
    }
    /**
     * Secondary constructor using a hash map dictionary, to be used with the XML parser extensions
     */
    private MachineRequirementCondition(@NonNull HashMap<String, Object> machine)
    {
        // All three values are required. A missing or non-string value returns early before any
        // field is set, so the instance stays all-null and the factory rejects it.
        @NonNull
        String propertyT;
        try
        {
            propertyT = (String) machine.get(ProjectConstants.ConditionAttribute.Property.toString());
            if(propertyT == null)
                return;
        }
        catch (ClassCastException e) {return;}

        @NonNull
        String comparisonT;
        try
        {
            comparisonT = (String) machine.get(ProjectConstants.ConditionAttribute.Comparison.toString());
            if(comparisonT == null)
                return;
        }
        catch (ClassCastException e) {return;}

        @NonNull
        String valueT;
        try
        {
            valueT = (String) machine.get(ProjectConstants.ConditionAttribute.Value.toString());
            if(valueT == null)
                return;
        }
        catch (ClassCastException e) {return;}

        // Fields are assigned together only here. Empty strings still get this far and are
        // rejected later by isInitializedValuesValid.
        this.property = propertyT;
        this.comparison = comparisonT;
        this.value = valueT;
    }

    /**
     * Get condition property
     * @return Condition property
     */
    public String getProperty()
    {
        return property;
    }
    /**
     * Get condition comparison type
     * @return Condition comparison type
     */
    public String getComparison()
    {
        return comparison;
    }
    /**
     * Get condition value
     * @return Condition value
     */
    public String getValue()
    {
        return value;
    }

    /**
     * Runs a sanity check on essential instance variables
     * Property, comparison and value is non-null and non-empty
     * @return True if instance is valid, otherwise false
     */
    private boolean isInitializedValuesValid()
    {
        // The content of the strings is not checked; any non-empty text is accepted for each of
        // the three.
        if(property == null)
            return false;
        if(property.isEmpty())
            return false;

        if(comparison == null)
            return false;
        if(comparison.isEmpty())
            return false;

        if(value == null)
            return false;
        return !value.isEmpty();
    }
}
