/*
 * Validates parsed list material elements. Each element is a map with a required language, a
 * required non-empty list of material maps, and optional fabric and presentable identifier
 * strings. The list overloads apply the single-element hardValidate or softValidate to every
 * element. The hard one fails if any element fails; the soft one keeps only accepted elements and
 * returns null when none are accepted. Soft validation of an element filters its materials through
 * returnValidMaterials, writes the filtered list back, reruns the strict validateMaterials and
 * drops empty optional attributes, all on the caller's map. validateRequired runs first in both
 * modes and checks only the language.
 */
package com.eldarex.projectreader.Project.XML.Validators;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;

import java.util.ArrayList;
import java.util.HashMap;

public class XMLProjectMaterialDataValidator {

    /**
     * Log tag used by every message this validator writes.
     */
    private final String TAG = "XMLMaterialValidator";

    /**
     * Stops at the first element that fails. An empty input list returns true because the loop
     * never runs.
     */
    public boolean hardValidate(@NonNull ArrayList<HashMap<String, Object>> parsedListMaterialData){
        for(HashMap<String, Object> listMaterialData: parsedListMaterialData){
            if(!hardValidate(listMaterialData)){
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a new list of the elements that softValidate accepted, and each kept element is the
     * caller's map, already edited. Example: three elements of which one lacks a language give a
     * list of two. When none survive, the method returns null rather than an empty list.
     */
    @Nullable
    public ArrayList<HashMap<String,Object>> softValidate(@NonNull ArrayList<HashMap<String, Object>> parsedListMaterialData){
        ArrayList<HashMap<String,Object>> validListMaterialData = new ArrayList<>();
        for(HashMap<String, Object> listMaterialData: parsedListMaterialData){
            Pair<Boolean, HashMap<String,Object>> validityResult = softValidate(listMaterialData);
            // The single-element softValidate pairs true with the map and false with null, so both
            // parts are checked before an element is kept.
            if(validityResult.first && validityResult.second != null){
                validListMaterialData.add(validityResult.second);
            }
        }
        if(validListMaterialData.isEmpty()){
            Log.w(TAG, "Could not find any valid list materials");
            return null;
        }
        return validListMaterialData;
    }

    /**
     * Checks the required language first, then materials, fabric and presentable identifier.
     * Returns false at the first failure.
     */
    public boolean hardValidate(@NonNull HashMap<String, Object> parsedListMaterialData){
        Log.i(TAG, "Started hard validation of list material element");

        //Validate required
        //---------------------------------------------------------------------
        if(!validateRequired(parsedListMaterialData)){
            Log.e(TAG, "Failed on validating required data");
            return false;
        }

        //At least one material is required
        //---------------------------------------------------------------------
        Log.i(TAG, "Validating list material material");
        if(!validateMaterials(parsedListMaterialData)){
            Log.e(TAG, "Failed on validating list material material");
            return false;
        }
        Log.i(TAG, "Passed validating list material material");

        //Fabric can be null
        //---------------------------------------------------------------------
        Log.i(TAG, "Validating list material fabric");
        if(!validateListMaterialFabric(parsedListMaterialData)){
            Log.e(TAG, "Failed on validating list material fabric");
            return false;
        }
        Log.i(TAG, "Passed validating list material fabric");

        //Presentable identifier can be null
        //---------------------------------------------------------------------
        Log.i(TAG, "Validating list material presentable identifier");
        if(!validateListMaterialPresentableIdentifier(parsedListMaterialData)){
            Log.e(TAG, "Failed on validating list material presentable identifier");
            return false;
        }
        Log.i(TAG, "Passed validating list material presentable identifier");

        Log.i(TAG, "Passed hard validation of list material element");
        return true;
    }

    /**
     * Returns (false, null) only when the language or the materials cannot be made valid. Empty
     * optional attributes are removed, and the result is (true, edited map).
     */
    public Pair<Boolean, HashMap<String, Object>> softValidate(@NonNull HashMap<String, Object> parsedListMaterialData){
        Log.i(TAG, "Started soft validation of list material element");

        //Validate required
        //---------------------------------------------------------------------
        if(!validateRequired(parsedListMaterialData)){
            Log.e(TAG, "Failed on validating required data");
            return new Pair<>(false, null);
        }

        //At least one valid material is required
        //---------------------------------------------------------------------
        Log.i(TAG, "Validating list material materials");
        // Filtering runs before the strict check so that bad materials are dropped rather than
        // failing the element. A null result removes the key, which makes validateMaterials fail
        // just below.
        ArrayList<HashMap<String,Object>> validMaterials = returnValidMaterials(parsedListMaterialData);
        if(validMaterials != null){
            parsedListMaterialData.put(ProjectConstants.MaterialAttribute.Materials.toString(), validMaterials);
        }else{
            parsedListMaterialData.remove(ProjectConstants.MaterialAttribute.Materials.toString());
        }
        // Confirms that at least one material survived filtering. Otherwise the element is
        // rejected.
        if(!validateMaterials(parsedListMaterialData)){
            Log.e(TAG, "Failed on validating list material materials");
            return new Pair<>(false, null);
        }
        Log.i(TAG, "Passed validating list material materials");

        //Fabric can be null or empty
        //---------------------------------------------------------------------
        Log.i(TAG, "Validating list material fabric");
        // Only an empty fabric String fails this check, so only then is the key removed; the
        // element is still accepted.
        if(!validateListMaterialFabric(parsedListMaterialData)){
            Log.w(TAG, "List material fabric attribute is not valid, removing attribute..");
            parsedListMaterialData.remove(ProjectConstants.MaterialAttribute.Fabric.toString());
        }
        Log.i(TAG, "Passed validating list material fabric");

        //Presentable identifier can be null or empty
        //---------------------------------------------------------------------
        Log.i(TAG, "Validating list material presentable identifier");
        // Same treatment as fabric: an empty presentable identifier is removed, while an absent
        // one is left as is.
        if(!validateListMaterialPresentableIdentifier(parsedListMaterialData)){
            Log.w(TAG, "List material presentable identifier attribute is not valid, removing attribute..");
            parsedListMaterialData.remove(ProjectConstants.MaterialAttribute.PresentableIdentifier.toString());
        }
        Log.i(TAG, "Passed validating list material presentable identifier");

        Log.i(TAG, "Passed soft validation of list material element");
        return new Pair<>(true, parsedListMaterialData);
    }

    //--------------------------------------------------------------------
    //                          Validators single
    //--------------------------------------------------------------------

    public boolean validateListMaterialLanguage(@NonNull HashMap<String, Object> listMaterialData){
        //Language is required
        String value = null;
        // Unlike fabric and the identifier, a missing or non-String language returns false. This
        // makes language the required attribute.
        try{
            value = (String) listMaterialData.get(ProjectConstants.MaterialAttribute.Language.toString());
        }catch(ClassCastException e){}
        if(value == null){
            Log.w(TAG, "Could not find a list material language");
            return false;
        }
        if(value.isEmpty()){
            Log.w(TAG, "List material language is empty");
            return false;
        }
        return true;
    }

    /**
     * An absent or non-String fabric leaves value null and counts as valid. Only an empty String
     * fails.
     */
    public boolean validateListMaterialFabric(@NonNull HashMap<String, Object> listMaterialData){
        String value = null;
        try{
            value = (String) listMaterialData.get(ProjectConstants.MaterialAttribute.Fabric.toString());
        }catch(ClassCastException e){}
        if(value == null){
            Log.w(TAG, "Could not find a list material fabric");
            return true;
        }
        if(value.isEmpty()){
            Log.w(TAG, "List material fabric is empty");
            return false;
        }
        return true;
    }

    /**
     * Optional, like fabric: null passes, and an empty String fails.
     */
    public boolean validateListMaterialPresentableIdentifier(@NonNull HashMap<String, Object> listMaterialData){
        String value = null;
        try{
            value = (String) listMaterialData.get(ProjectConstants.MaterialAttribute.PresentableIdentifier.toString());
        }catch(ClassCastException e){}
        if(value == null){
            Log.w(TAG, "Could not find a list material presentable identifier");
            return true;
        }
        if(value.isEmpty()){
            Log.w(TAG, "List material presentable identifier is empty");
            return false;
        }
        return true;
    }

    /**
     * Strict check. The list must hold at least one material, each with a non-empty String text
     * and a presentable identifier that is either absent or non-empty. The first bad material
     * fails the whole list. Example: [{Text:"wood"},{Text:""}] returns false.
     */
    public boolean validateMaterials(@NonNull HashMap<String, Object> listMaterialData){
        //At least one is required
        ArrayList<HashMap<String,Object>> materials = null;
        try{
            materials = (ArrayList<HashMap<String,Object>>) listMaterialData.get(ProjectConstants.MaterialAttribute.Materials.toString());
        }catch(ClassCastException e){}
        if(materials == null){
            Log.w(TAG, "Could not find any material elements");
            return false;
        }
        if(materials.isEmpty()){
            Log.w(TAG, "Could not find any materials");
            return false;
        }

        for(HashMap<String,Object> material: materials){

            String materialText = null;
            try{
                materialText = (String) material.get(ProjectConstants.MaterialFileAttribute.Text.toString());
            }catch (ClassCastException e){ }
            if(materialText == null){
                Log.i(TAG, "Could not find a material value");
                return false;
            }
            if(materialText.isEmpty()){
                Log.w(TAG, "Material value is empty");
                return false;
            }
            String materialPresentable = null;
            try{
                materialPresentable = (String) material.get(ProjectConstants.MaterialFileAttribute.PresentableIdentifier.toString());
            }catch (ClassCastException e){ }
            //Presentable can be null, but not empty
            if(materialPresentable != null && materialPresentable.isEmpty()){
                Log.w(TAG, "Material presentable is empty");
                return false;
            }
        }
        return true;
    }

    //--------------------------------------------------------------------
    //              Validators returning valid data (soft)
    //--------------------------------------------------------------------

    @Nullable
    public ArrayList<HashMap<String,Object>> returnValidMaterials(@NonNull HashMap<String, Object> listMaterialData){
        // Lenient counterpart of validateMaterials. It skips materials without usable text instead
        // of failing, and edits the kept materials in place. It returns null when the key holds no
        // ArrayList or when nothing survives. Example: [{Text:""},{Text:"wood"}] returns
        // [{Text:"wood"}].
        ArrayList<HashMap<String,Object>> validMaterials = new ArrayList<>();
        //At least one is required
        ArrayList<HashMap<String,Object>> materials = null;
        try{
            materials = (ArrayList<HashMap<String,Object>>) listMaterialData.get(ProjectConstants.MaterialAttribute.Materials.toString());
        }catch(ClassCastException e){}
        if(materials == null){
            Log.w(TAG, "Could not find any list material materials");
            return null;
        }


        for(HashMap<String,Object> material: materials){
            String materialText = null;
            try{
                materialText = (String) material.get(ProjectConstants.MaterialFileAttribute.Text.toString());
            }catch (ClassCastException e){ }
            // A missing or non-String text skips only this material; the loop goes on with the
            // next one.
            if(materialText == null){
                Log.w(TAG, "Could not find a material value, continuing..");
                continue;
            }
            if(materialText.isEmpty()){
                Log.w(TAG, "Material value is empty, continuing..");
                continue;
            }
            String materialPresentable = null;
            try{
                materialPresentable = (String) material.get(ProjectConstants.MaterialFileAttribute.PresentableIdentifier.toString());
            }catch (ClassCastException e){ }
            //Presentable can be null, an empty one is removed
            if(materialPresentable != null && materialPresentable.isEmpty()){
                Log.w(TAG, "Material presentable is empty, removing attribute..");
                material.remove(ProjectConstants.MaterialAttribute.PresentableIdentifier.toString());
            }
            // The kept material is the same map object as in the parsed list, so any removal above
            // is visible to the caller too.
            validMaterials.add(material);
        }

        if(validMaterials.isEmpty()){
            Log.w(TAG, "Could not find any valid list material materials");
            return null;
        }

        return validMaterials;
    }

    //--------------------------------------------------------------------
    //                      Validators multiple
    //--------------------------------------------------------------------

    private boolean validateRequired(@NonNull HashMap<String, Object> parsedListMaterialData){
        //Language
        //---------------------------------------------------------------------
        Log.i(TAG, "Validating list material language");
        // Language is the only attribute treated as required for a list material, and both modes
        // fail the element when it is missing or empty.
        if(!validateListMaterialLanguage(parsedListMaterialData)){
            Log.e(TAG, "Failed on validating list material language");
            return false;
        }
        Log.i(TAG, "Passed validating list material language");
        return true;
    }
}
