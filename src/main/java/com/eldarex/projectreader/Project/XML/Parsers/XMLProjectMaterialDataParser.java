/*
 * Converts list-materials XML elements into maps holding the list's language, fabric and
 * presentable identifier, plus a list of material maps. Each material map has an optional
 * presentable identifier and the material's inner text. parseListXMLElement runs parseXMLElement
 * over a list of candidates and keeps the non-null results. parseXMLElement checks the tag, reads
 * the three attributes through their helpers and walks the direct children for material elements.
 * Missing attributes or materials leave their keys out, and empty results come back as null.
 */
package com.eldarex.projectreader.Project.XML.Parsers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;
import com.eldarex.projectreader.XML.Classes.XMLAttribute;
import com.eldarex.projectreader.XML.Classes.XMLContent;
import com.eldarex.projectreader.XML.Classes.XMLElement;

import java.util.ArrayList;
import java.util.HashMap;

public class XMLProjectMaterialDataParser {
    private final String TAG = "XMLMaterialParser";

    public XMLProjectMaterialDataParser() {

    }

    /**
     * Each entry that is not a list-materials element, or that yields no data, is dropped; with
     * three entries of which one is a text node, the result holds two maps. Returns null when
     * nothing is kept, including for an empty input list.
     */
    @Nullable
    public ArrayList<HashMap<String, Object>> parseListXMLElement (@NonNull ArrayList<XMLContent> listMaterialsList) {
        ArrayList<HashMap<String, Object>> listMaterialContainer = new ArrayList<>();

        for (XMLContent listMaterial : listMaterialsList) {
            HashMap<String, Object> listMaterialHashMap = parseXMLElement(listMaterial);

            // parseXMLElement logs an error for each entry that is not a list-materials element,
            // so mixed content writes error lines to the log without stopping the loop.
            if (listMaterialHashMap == null) {
                continue;
            }

            listMaterialContainer.add(listMaterialHashMap);
        }

        if (listMaterialContainer.isEmpty()) {
            return null;
        } else {
            return listMaterialContainer;
        }
    }

    /**
     * Returns null when rootElement is not a list-materials element, compared ignoring case. A
     * list-materials element with no attributes but one material child still returns a map,
     * holding only the materials list.
     */
    @Nullable
    public HashMap<String, Object> parseXMLElement (@NonNull XMLContent rootElement) {
        Log.i(TAG, "Started parsing given list material element");

        HashMap<String, Object> listMaterialHashMap = new HashMap<>();

        XMLElement listMaterialXMLElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.ListMaterials.toString(), rootElement);

        if (listMaterialXMLElement == null) {
            Log.e(TAG, "Given parameter element is not a list material element");
            return null;
        }

        // The list material element was found
        Log.i(TAG, "Found list material element");

        // Parsing language
        Log.i(TAG, "Started parsing list material element for language");
        String listMaterialLanguage = parseListMaterialLanguage(listMaterialXMLElement);

        if (listMaterialLanguage != null) {
            listMaterialHashMap.put(ProjectConstants.MaterialAttribute.Language.toString(), listMaterialLanguage);
        }
        Log.i(TAG, "Finished parsing list material element for language");


        // Parsing fabric
        Log.i(TAG, "Started parsing list material element for fabric");
        String listMaterialFabric = parseListMaterialFabric(listMaterialXMLElement);

        if (listMaterialFabric != null) {
            listMaterialHashMap.put(ProjectConstants.MaterialAttribute.Fabric.toString(), listMaterialFabric);
        }
        Log.i(TAG, "Finished parsing list material element for fabric");

        // Parsing presentable identifier
        Log.i(TAG, "Started parsing list material element for presentable identifier");
        String listMaterialPresentableIdentifier = parseListMaterialPresentableIdentifier(listMaterialXMLElement);

        if (listMaterialPresentableIdentifier != null) {
            listMaterialHashMap.put(ProjectConstants.MaterialAttribute.PresentableIdentifier.toString(), listMaterialPresentableIdentifier);
        }
        Log.i(TAG, "Finished parsing list material element for presentable identifier");

        ArrayList<HashMap<String, Object>> listMaterialMaterials = new ArrayList<>();
        // Only direct children are inspected. Non-material children are skipped, and the materials
        // key is set only when at least one material was parsed.
        for (XMLContent materialContent : listMaterialXMLElement.getElementChildren()) {
            XMLElement materialElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.Material.toString(), materialContent);

            if (materialElement != null) {
                HashMap<String, Object> materialHashMap = parseMaterial(materialElement);

                if (materialHashMap == null) {
                    continue;
                }

                listMaterialMaterials.add(materialHashMap);
            }
        }

        if (!listMaterialMaterials.isEmpty()) {
            listMaterialHashMap.put(ProjectConstants.MaterialAttribute.Materials.toString(), listMaterialMaterials);
        }

        Log.i(TAG, "Finished parsing given list material element");

        if (listMaterialHashMap.isEmpty()) {
            Log.w(TAG, "Parser found no list material data");
            return null;
        }

        return listMaterialHashMap;
    }

    /**
     * Each of the three attribute helpers below returns the raw attribute value, or logs a warning
     * and returns null when the attribute is absent.
     */
    @Nullable
    public String parseListMaterialLanguage (@NonNull XMLElement listMaterialXMLElement) {
        XMLAttribute listMaterialLanguageAttribute = listMaterialXMLElement.getElementAttributes().get(ProjectConstants.SerializedProjectAttribute.XMLLanguage.toString());

        if (listMaterialLanguageAttribute == null) {
            Log.w(TAG, "Did not find a language in list material element");
            return null;
        } else {
            Log.i(TAG, "Found list material language");
            return listMaterialLanguageAttribute.getValue();
        }
    }

    @Nullable
    public String parseListMaterialFabric(@NonNull XMLElement listMaterialXMLElement) {
        XMLAttribute listMaterialFabricAttribute = listMaterialXMLElement.getElementAttributes().get(ProjectConstants.SerializedProjectAttribute.Fabric.toString());

        if (listMaterialFabricAttribute == null) {
            Log.w(TAG, "Did not find a fabric in list material element");
            return null;
        } else {
            Log.i(TAG, "Found list material fabric");
            return listMaterialFabricAttribute.getValue();
        }
    }

    @Nullable
    public String parseListMaterialPresentableIdentifier (@NonNull XMLElement listMaterialXMLElement) {
        XMLAttribute listMaterialPresentableIdentifierAttribute = listMaterialXMLElement.getElementAttributes().get(ProjectConstants.SerializedProjectAttribute.Presentable.toString());

        if (listMaterialPresentableIdentifierAttribute == null) {
            Log.w(TAG, "Did not find a presentable in list material element");
            return null;
        } else {
            Log.i(TAG, "Found list material presentable");
            return listMaterialPresentableIdentifierAttribute.getValue();
        }
    }

    /**
     * Checks the tag again so it can be called on any element; when called from parseXMLElement
     * the child has already passed that check, so it does not return null there. The text entry is
     * always stored, so a material with no presentable attribute still gives a one-entry map.
     */
    @Nullable
    public HashMap<String, Object> parseMaterial(@NonNull XMLElement materialParentXMLElement) {
        XMLElement materialXMLElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.Material.toString(), materialParentXMLElement);

        if (materialXMLElement == null) {
            return null;
        }

        HashMap<String, Object> materialHashMap = new HashMap<>();

        // Parsing presentable identifier
        XMLAttribute materialPresentableAttribute = materialXMLElement.getElementAttributes().get(ProjectConstants.SerializedProjectAttribute.Presentable.toString());

        if (materialPresentableAttribute != null) {
            materialHashMap.put(ProjectConstants.MaterialFileAttribute.PresentableIdentifier.toString(), materialPresentableAttribute.getValue());
        }

        // Parsing text data
        materialHashMap.put(ProjectConstants.MaterialFileAttribute.Text.toString(), materialXMLElement.getInnerText());

        return materialHashMap;
    }
}
