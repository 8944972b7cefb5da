/*
 * Checks a map of parsed icon file attributes, keyed by the toString of
 * ProjectConstants.IconFileAttribute values, in two modes. hardValidate rejects the whole element
 * at the first bad attribute. softValidate rejects the element only when the required source is
 * bad; otherwise it removes an empty language or fabric and returns the same map, now edited. Both
 * modes run validateRequired first and then the language and fabric checks. Each check reads one
 * key, treats a missing value as acceptable and an empty string as invalid. The class keeps no
 * state besides its log tag, so one instance can check any number of maps.
 */
package com.eldarex.projectreader.Project.XML.Validators;

import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Pair;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;

import java.util.HashMap;

public class XMLProjectIconFileDataValidator {

    /**
     * Log tag used by every message this validator writes.
     */
    private final String TAG = "XMLIconFileValidator";

    /**
     * Returns true only if source, language and fabric all pass. It stops at the first failure, so
     * the later checks and their log lines never run. Example: {Source:"a.png", Language:""}
     * passes the source step and then fails at the language step.
     */
    public boolean hardValidate(@NonNull HashMap<String, Object> parsedIconFileData){
        Log.i(TAG, "Started hard validation of icon file element");

        //Validate required
        //---------------------------------------------------------------------
        if(!validateRequired(parsedIconFileData)){
            Log.e(TAG, "Failed on validating required data");
            return false;
        }

        //Language can be null
        //---------------------------------------------------------------------
        Log.i(TAG, "Validating icon file language");
        if(!validateIconFileLanguage(parsedIconFileData)){
            Log.e(TAG, "Failed on validating icon file language");
            return false;
        }
        Log.i(TAG, "Passed validating icon file language");

        //Fabric can be null
        //---------------------------------------------------------------------
        Log.i(TAG, "Validating icon file fabric");
        if(!validateIconFileFabric(parsedIconFileData)){
            Log.e(TAG, "Failed on validating icon file fabric");
            return false;
        }
        Log.i(TAG, "Passed validating icon file fabric");

        Log.i(TAG, "Passed hard validation of icon file element");
        return true;
    }

    /**
     * Returns (true, map) with the caller's own map edited in place, or (false, null) when the
     * source is missing or empty. Example: {Source:"a.png", Fabric:""} gives (true,
     * {Source:"a.png"}), because the empty fabric key is removed rather than failing the element.
     */
    public Pair<Boolean, HashMap<String, Object>> softValidate(@NonNull HashMap<String, Object> parsedIconFileData){
        Log.i(TAG, "Started soft validation of icon file element");

        //Validate required
        //---------------------------------------------------------------------
        if(!validateRequired(parsedIconFileData)){
            Log.e(TAG, "Failed on validating required data");
            return new Pair<>(false, null);
        }

        //Language can be null or empty
        //---------------------------------------------------------------------
        Log.i(TAG, "Validating icon file language");
        // Only an empty String makes this check fail, so only that case removes the key; an absent
        // key stays absent.
        if(!validateIconFileLanguage(parsedIconFileData)){
            Log.w(TAG, "Icon file language attribute is not valid, removing attribute..");
            parsedIconFileData.remove(ProjectConstants.IconFileAttribute.Language.toString());
        }
        Log.i(TAG, "Passed validating icon file language");

        //Fabric can be null or empty
        //---------------------------------------------------------------------
        Log.i(TAG, "Validating icon file fabric");
        // As with language, the fabric key is removed only when it holds an empty String; the
        // element is still accepted.
        if(!validateIconFileFabric(parsedIconFileData)){
            Log.w(TAG, "Icon file fabric attribute is not valid, removing attribute..");
            parsedIconFileData.remove(ProjectConstants.IconFileAttribute.Fabric.toString());
        }
        Log.i(TAG, "Passed validating icon file fabric");

        Log.i(TAG, "Passed soft validation of icon file element");
        return new Pair<>(true, parsedIconFileData);
    }

    //-------------------------------------------------------------------------
    //                              Validate single
    //-------------------------------------------------------------------------

    public boolean validateIconFileSource(@NonNull HashMap<String, Object> iconFileData){
        // A value that is not a String makes the cast throw ClassCastException. The empty catch
        // leaves value null, so such a value is reported as a missing source and fails.
        String value = null;
        try{
            value = (String) iconFileData.get(ProjectConstants.IconFileAttribute.Source.toString());
        }catch(ClassCastException e){}
        if(value == null){
            Log.w(TAG, "Did not find a icon file source");
            return false;
        }
        if(value.isEmpty()){
            Log.w(TAG, "Icon file source is empty");
            return false;
        }
        return true;
    }

    /**
     * Optional attribute: an absent key or a non-String value leaves value null and returns true.
     * Only an empty String returns false.
     */
    public boolean validateIconFileLanguage(@NonNull HashMap<String, Object> iconFileData){
        String value = null;
        try{
            value = (String) iconFileData.get(ProjectConstants.IconFileAttribute.Language.toString());
        }catch(ClassCastException e){}
        if(value == null){
            Log.w(TAG, "Did not find a icon file language");
            return true;
        }
        if(value.isEmpty()){
            Log.w(TAG, "Icon file language is empty");
            return false;
        }
        return true;
    }

    /**
     * Same rule as the language check, applied to the fabric key: null passes, empty fails.
     */
    public boolean validateIconFileFabric(@NonNull HashMap<String, Object> iconFileData){
        String value = null;
        try{
            value = (String) iconFileData.get(ProjectConstants.IconFileAttribute.Fabric.toString());
        }catch(ClassCastException e){}
        if(value == null){
            Log.w(TAG, "Did not find a icon file fabric");
            return true;
        }
        if(value.isEmpty()){
            Log.w(TAG, "Icon file fabric is empty");
            return false;
        }
        return true;
    }

    //-------------------------------------------------------------------------
    //                              Validate all
    //-------------------------------------------------------------------------

    public boolean validateRequired(@NonNull HashMap<String, Object> parsedIconFileData){
        //Source
        //---------------------------------------------------------------------
        Log.i(TAG, "Validating icon file source");
        // Source is the only attribute checked as required, and both hardValidate and softValidate
        // rely on this single definition.
        if(!validateIconFileSource(parsedIconFileData)){
            Log.e(TAG, "Failed on validating icon file source");
            return false;
        }
        Log.i(TAG, "Passed validating icon file source");

        return true;
    }

}
