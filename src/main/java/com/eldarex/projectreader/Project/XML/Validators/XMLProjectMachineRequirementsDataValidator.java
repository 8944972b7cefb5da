/*
 * Checks a parsed machine requirement map that holds a list of condition maps and an optional list
 * operator string. hardValidate fails on a missing or empty condition list, on any invalid
 * condition, or on a bad operator. softValidate first repairs the map: it replaces the conditions
 * with only the valid entries and overwrites the operator with the result of
 * returnValidMachineRequirementListOperator. It then reruns the strict checks on the repaired map.
 * validateCondition decides what a single condition needs, and both the strict path and the
 * filtering path call it. The soft path edits the caller's map and returns that same map.
 */
package com.eldarex.projectreader.Project.XML.Validators;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;

import java.util.ArrayList;
import java.util.HashMap;

public class XMLProjectMachineRequirementsDataValidator {

    /**
     * Log tag used by every message this validator writes.
     */
    private final String TAG = "XMLMachineReqValidator";

    /**
     * Conditions are checked before the operator because the operator rule depends on how many
     * conditions exist. The method returns false at the first failing step.
     */
    public boolean hardValidate(@NonNull HashMap<String, Object> parsedMachineReqData){
        Log.i(TAG, "Started hard validation of machine requirement");

        //Conditions must be valid
        //---------------------------------------------------------------------
        Log.i(TAG, "Validating machine requirement conditions");
        // Strict check: one invalid condition fails the whole requirement here, whereas
        // softValidate drops it instead.
        if(!validateMachineRequirementConditions(parsedMachineReqData)){
            Log.e(TAG, "Failed on validating machine requirement conditions");
            return false;
        }
        Log.i(TAG, "Passed validating machine requirement conditions");

        //List operator can be null if only one condition is present
        //---------------------------------------------------------------------
        Log.i(TAG, "Validating machine requirement list operator");
        // Checks the operator against the condition count: with no operator, more than one
        // condition fails.
        if(!validateMachineRequirementListOperator(parsedMachineReqData)){
            Log.e(TAG, "Failed on validating machine requirement list operator");
            return false;
        }
        Log.i(TAG, "Passed validating machine requirement list operator");

        Log.i(TAG, "Passed hard validation of machine requirement");
        return true;
    }

    /**
     * Repair, then verify: each section rewrites its key and then runs the matching strict check
     * on the result. Example: conditions [valid, invalid] with no operator become [valid] with the
     * And operator, and the result is (true, map). On failure the result is (false, null).
     */
    public Pair<Boolean, HashMap<String,Object>> softValidate(@NonNull HashMap<String, Object> parsedMachineReqData){
        Log.i(TAG, "Started soft validation of machine requirement");

        //Conditions must be valid
        //---------------------------------------------------------------------
        Log.i(TAG, "Validating machine requirement conditions");
        ArrayList<HashMap<String,Object>> conditions = returnValidMachineRequirementConditions(parsedMachineReqData);
        // A null result means the key held no ArrayList, so the key is removed and the check below
        // fails. An empty filtered list is stored as is and also fails that check, because at
        // least one valid condition is required.
        if(conditions != null){
            parsedMachineReqData.put(ProjectConstants.MachineRequirementsAttribute.Conditions.toString(), conditions);
        }else{
            parsedMachineReqData.remove(ProjectConstants.MachineRequirementsAttribute.Conditions.toString());
        }
        // Guarantees that at least one condition survived filtering. Otherwise the whole
        // requirement is rejected.
        if(!validateMachineRequirementConditions(parsedMachineReqData)){
            Log.e(TAG, "Failed validating machine requirements conditions");
            return new Pair<>(false, null);
        }
        Log.i(TAG, "Passed validating machine requirement conditions");


        //List operator can be null, empty or unknown, it is replaced by the default
        //---------------------------------------------------------------------
        Log.i(TAG, "Validating machine requirement list operator");
        // The operator key is always written, and the helper returns And's string in every branch.
        // After this line the key therefore holds And's value, whatever was parsed.
        parsedMachineReqData.put(ProjectConstants.MachineRequirementsAttribute.ListOperator.toString(), returnValidMachineRequirementListOperator(parsedMachineReqData));
        // Runs the same operator check as hardValidate, now on the value written just above.
        if(!validateMachineRequirementListOperator(parsedMachineReqData)){
            Log.e(TAG, "Failed validating machine requirements list operator");
            return new Pair<>(false, null);
        }
        Log.i(TAG, "Passed validating machine requirement list operator");

        Log.i(TAG, "Passed soft validation of machine requirement");
        return new Pair<>(true, parsedMachineReqData);
    }

    //-------------------------------------------------------------------------
    //                              Validate single
    //-------------------------------------------------------------------------

    public boolean validateCondition(@NonNull HashMap<String, Object> condition){

        //Property must be valid
        //---------------------------------------------------------------------

        String prop = null;
        // Property, comparison and value must each be a non-empty String. Unlike the optional
        // checks elsewhere, a non-String value fails at once through the catch.
        try{
            prop = (String) condition.get(ProjectConstants.ConditionAttribute.Property.toString());
        }catch(ClassCastException e){
            Log.w(TAG, "Could not find a condition property in machine requirement");
            return false;
        }
        if(prop == null){
            Log.w(TAG, "Could not find a condition property in machine requirement");
            return false;
        }
        if(prop.isEmpty()){
            Log.w(TAG, "Condition property in machine requirement is empty");
            return false;
        }

        //Comparison must be valid
        //---------------------------------------------------------------------

        String comp = null;
        // Comparison follows the same rule as property: a wrong type, null or empty fails the
        // condition.
        try{
            comp = (String) condition.get(ProjectConstants.ConditionAttribute.Comparison.toString());
        }catch(ClassCastException e){
            Log.w(TAG, "Could not find a condition comparison in machine requirement");
            return false;
        }
        if(comp == null){
            Log.w(TAG, "Could not find a condition comparison in machine requirement");
            return false;
        }
        if(comp.isEmpty()){
            Log.w(TAG, "Condition comparison in machine requirement is empty");
            return false;
        }

        //Value must be valid
        //---------------------------------------------------------------------

        String val = null;
        // Value is the last of the three required attributes. All three must pass before the
        // condition counts as valid.
        try{
            val = (String) condition.get(ProjectConstants.ConditionAttribute.Value.toString());
        }catch(ClassCastException e){
            Log.w(TAG, "Could not find a condition value in machine requirement");
            return false;
        }
        if(val == null){
            Log.w(TAG, "Could not find a condition value in machine requirement");
            return false;
        }
        if(val.isEmpty()){
            Log.w(TAG, "Condition value in machine requirement is empty");
            return false;
        }

        return true;
    }

    /**
     * Strict list check. The list must exist and be non-empty, and a single bad condition fails
     * the whole list. returnValidMachineRequirementConditions filters instead.
     */
    public boolean validateMachineRequirementConditions(@NonNull HashMap<String, Object> parsedMachineReqData){
        ArrayList<HashMap<String,Object>> conditions = null;
        try{
            // Because of type erasure, the cast checks only that the value is an ArrayList, not
            // the type of its elements. Any other value type is caught and treated as missing.
            conditions = (ArrayList<HashMap<String,Object>>) parsedMachineReqData.get(ProjectConstants.MachineRequirementsAttribute.Conditions.toString());
        }catch(ClassCastException e){ }
        if(conditions == null){
            Log.w(TAG, "Could not find any conditions in machine requirements");
            return false;
        }
        if(conditions.isEmpty()){
            Log.w(TAG, "Could not find any conditions in machine requirements");
            return false;
        }
        //Loop over each condition
        for(HashMap<String,Object> condition: conditions){
            if(!validateCondition(condition)){
                return false;
            }
        }
        return true;
    }

    /**
     * Without an operator, zero or one condition is accepted and two or more fail. With an
     * operator, it must be non-empty and match the toString of some ListOperator exactly. Example:
     * no operator with two conditions returns false.
     */
    public boolean validateMachineRequirementListOperator(@NonNull HashMap<String,Object> parsedMachineReqData){
        String listOperator = null;
        try{
            listOperator = (String) parsedMachineReqData.get(ProjectConstants.MachineRequirementsAttribute.ListOperator.toString());
        }catch(ClassCastException e){}
        if(listOperator == null){
            //Without a list operator at most one condition is allowed
            ArrayList<HashMap<String,Object>> conditions = null;
            try{
                conditions = (ArrayList<HashMap<String,Object>>) parsedMachineReqData.get(ProjectConstants.MachineRequirementsAttribute.Conditions.toString());
            }catch(ClassCastException e){}
            // A missing conditions list is reported by validateMachineRequirementConditions, so
            // this method does not fail on it.
            if(conditions == null){
                Log.w(TAG, "Could not find any machine requirement requirement conditions");
                return true;
            }
            if(conditions.size() > 1){
                Log.w(TAG, "Machine requirements contains more than one condition and no list operator");
                return false;
            }
            return true;
        }
        if(listOperator.isEmpty()){
            Log.w(TAG, "Machine requirements list operator is empty");
            return false;
        }
        //Check that list operator actually holds
        ProjectConstants.ListOperator[] operators = ProjectConstants.ListOperator.values();
        // Exact, case-sensitive comparison against every ListOperator value.
        // returnValidMachineRequirementListOperator, by contrast, matches And while ignoring case.
        for(ProjectConstants.ListOperator operator: operators){
            if(operator.toString().equals(listOperator)){
                return true;
            }
        }
        Log.w(TAG, "Machine requirements list operator is unknown");
        return false;
    }

    //-------------------------------------------------------------------------
    //                              Validate all and return valid data
    //-------------------------------------------------------------------------

    @Nullable
    public ArrayList<HashMap<String,Object>> returnValidMachineRequirementConditions(@NonNull HashMap<String, Object> parsedMachineReqData){
        // Returns null only when the key holds no ArrayList. Otherwise it returns a new list,
        // possibly empty, of the conditions that pass validateCondition, in their original order.
        // The list holds the same condition map objects, not copies.
        ArrayList<HashMap<String,Object>> allValidConditions = new ArrayList<>();
        ArrayList<HashMap<String,Object>> conditions = null;
        try{
            conditions = (ArrayList<HashMap<String,Object>>) parsedMachineReqData.get(ProjectConstants.MachineRequirementsAttribute.Conditions.toString());
        }catch(ClassCastException e){ }
        if(conditions == null){
            Log.w(TAG, "Could not find any conditions in machine requirements");
            return null;
        }
        else{
            //Loop over each condition
            for(HashMap<String,Object> condition: conditions){
                if(validateCondition(condition)){
                    allValidConditions.add(condition);
                }
            }
        }
        return allValidConditions;
    }

    /**
     * Always returns the toString of ListOperator.And. The null, empty, case-insensitive match and
     * unknown branches all produce that value and differ only in what they log. Example: "AND" and
     * "xyz" both yield And's string.
     */
    public String returnValidMachineRequirementListOperator(@NonNull HashMap<String,Object> parsedMachineReqData){
        String listOperator = null;
        try{
            listOperator = (String) parsedMachineReqData.get(ProjectConstants.MachineRequirementsAttribute.ListOperator.toString());
        }catch(ClassCastException e){}
        if(listOperator == null){
            Log.w(TAG, "Could not find a machine requirement list operator, returning default..");
            return ProjectConstants.ListOperator.And.toString();
        }
        if(listOperator.isEmpty()){
            Log.w(TAG, "Machine requirement list operator is empty, returning default..");
            return ProjectConstants.ListOperator.And.toString();
        }
        if(listOperator.equalsIgnoreCase(ProjectConstants.ListOperator.And.toString())){
            return ProjectConstants.ListOperator.And.toString();
        }
        else{
            Log.w(TAG, "Could not find a known list operator, returning default..");
            return ProjectConstants.ListOperator.And.toString();
        }
    }
}
