/*
 * Turns a machine-requirements XML element into a map with a list operator and a flat list of
 * condition maps. Each condition map carries property, comparison and value strings when present.
 * parseXMLElement checks the root tag, then makes two separate passes over the element's direct
 * children. The first pass finds the operator on a list-conditions child; the second gathers
 * conditions from list-conditions children and from bare condition children. Each helper returns
 * null instead of an empty result, and only non-null results are added, so any missing part just
 * leaves its key out of the map.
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

public class XMLProjectMachineRequirementsDataParser {
    private final String TAG = "XMLMachineReqParser";

    public XMLProjectMachineRequirementsDataParser() {

    }

    /**
     * Returns null when rootElement is not a machine-requirements element (tags are compared
     * ignoring case), and also when neither an operator nor any condition was found. Otherwise the
     * map has one or both keys. For example, an element whose only child is a list-conditions
     * element with an operator attribute and no conditions yields a map holding just the operator.
     */
    @Nullable
    public HashMap<String, Object> parseXMLElement (@NonNull XMLContent rootElement) {
        Log.i(TAG, "Started parsing given machine requirement element");

        HashMap<String, Object> machineRequirementsHashMap = new HashMap<>();

        XMLElement machineRequirementsXMLElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.MachineRequirements.toString(), rootElement);

        if (machineRequirementsXMLElement == null) {
            Log.e(TAG, "Given parameter element is not a machine requirement element");
            return null;
        }

        // The machine requirement element was found
        Log.i(TAG, "Found machine requirement element");

        // Parsing machine requirement list operator
        Log.i(TAG, "Started parsing machine requirement element for machine requirement list operator");
        String machineRequirementListOperator = parseMachineRequirementListOperator(machineRequirementsXMLElement);

        if (machineRequirementListOperator != null) {
            machineRequirementsHashMap.put(ProjectConstants.MachineRequirementsAttribute.ListOperator.toString(), machineRequirementListOperator);
        }
        Log.i(TAG, "Finished parsing machine requirement element for machine requirement list operator");

        // Parsing machine requirement conditions
        Log.i(TAG, "Started parsing machine requirement element for machine requirement conditions");
        // Conditions are parsed independently of the operator, so the map can hold conditions
        // without an operator, or the reverse.
        ArrayList<HashMap<String, Object>> machineRequirementConditions = parseMachineRequirementConditions(machineRequirementsXMLElement);

        if (machineRequirementConditions != null) {
            machineRequirementsHashMap.put(ProjectConstants.MachineRequirementsAttribute.Conditions.toString(), machineRequirementConditions);
        }
        Log.i(TAG, "Finished parsing machine requirement element for machine requirement conditions");

        Log.i(TAG, "Finished parsing given machine requirement element");

        if (machineRequirementsHashMap.isEmpty()) {
            Log.w(TAG, "Parser found no machine requirement data");
            return null;
        }

        return machineRequirementsHashMap;
    }

    /**
     * Scans direct children in order and returns the operator attribute of the first
     * list-conditions child that has one. List-conditions children without the attribute are
     * passed over, so with two lists where only the second has an operator, the second one's value
     * is returned. Children that are not list-conditions elements, such as text content, are
     * skipped through the null from returnXMLElement.
     */
    @Nullable
    public String parseMachineRequirementListOperator(@NonNull XMLElement machineRequirementXMLElement) {

        for (XMLContent element : machineRequirementXMLElement.getElementChildren()) {
            XMLElement listConditionsXMLElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.ListConditions.toString(), element);

            if (listConditionsXMLElement == null) {
                continue;
            }

            XMLAttribute listOperatorXMLAttribute = listConditionsXMLElement.getElementAttributes().get(ProjectConstants.SerializedProjectAttribute.ListOperator.toString());

            if (listOperatorXMLAttribute == null) {
                continue;
            }

            Log.i(TAG, "Found machine requirement list operator");
            return listOperatorXMLAttribute.getValue();
        }

        Log.i(TAG, "Warning: Did not find a machine requirement list operator in machine requirement element");
        return null;
    }

    /**
     * Collects conditions into one list. A list-conditions child contributes its own condition
     * children, a bare condition child contributes itself, and other children are ignored. With
     * lists of two and three conditions plus one bare condition, the result has six entries in
     * document order. Returns null rather than an empty list.
     */
    @Nullable
    public ArrayList<HashMap<String, Object>> parseMachineRequirementConditions(@NonNull XMLElement machineRequirementXMLElement) {
        ArrayList<HashMap<String, Object>> machineRequirementConditions = new ArrayList<>();

        for (XMLContent element : machineRequirementXMLElement.getElementChildren()) {
            XMLElement listConditionsXMLElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.ListConditions.toString(), element);
            // Because of the else-if, a child that matches the list tag is never also parsed as a
            // single condition.
            XMLElement conditionXMLElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.Condition.toString(), element);

            if (listConditionsXMLElement != null) {
                // List
                for (XMLContent listElement : listConditionsXMLElement.getElementChildren()) {
                    // Only direct condition children of the list are read; any list-conditions
                    // element nested inside the list is not descended into.
                    XMLElement listConditionXMLElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.Condition.toString(), listElement);

                    if (listConditionXMLElement == null) {
                        continue;
                    }

                    HashMap<String, Object> parsedCondition = parseMachineRequirementCondition(listConditionXMLElement);

                    // A condition without any of its three attributes yields null and is dropped
                    // rather than added as an empty map.
                    if (parsedCondition == null) {
                        continue;
                    }

                    machineRequirementConditions.add(parsedCondition);
                }
            } else if (conditionXMLElement != null) {
                // Condition
                HashMap<String, Object> parsedCondition = parseMachineRequirementCondition(conditionXMLElement);

                if (parsedCondition == null) {
                    continue;
                }

                machineRequirementConditions.add(parsedCondition);
            }
        }

        if (machineRequirementConditions.isEmpty()) {
            Log.w(TAG, "Did not find any conditions in machine requirement element");
            return null;
        }

        return machineRequirementConditions;
    }

    /**
     * Copies the property, comparison and value attributes of one condition element into a map,
     * skipping any that are missing, and returns null when none is present. Property and value are
     * keyed by the condition-attribute names, while comparison is keyed by the serialized
     * attribute name, so readers of the map must look it up that way.
     */
    @Nullable
    private HashMap<String, Object> parseMachineRequirementCondition (@NonNull XMLElement conditionXMLElement) {
        HashMap<String, Object> machineRequirementCondition = new HashMap<>();

        XMLAttribute propertyAttribute = conditionXMLElement.getElementAttributes().get(ProjectConstants.SerializedProjectAttribute.Property.toString());
        if (propertyAttribute != null) {
            machineRequirementCondition.put(ProjectConstants.ConditionAttribute.Property.toString(), propertyAttribute.getValue());
        }

        XMLAttribute comparisonAttribute = conditionXMLElement.getElementAttributes().get(ProjectConstants.SerializedProjectAttribute.Comparison.toString());
        if (comparisonAttribute != null) {
            machineRequirementCondition.put(ProjectConstants.SerializedProjectAttribute.Comparison.toString(), comparisonAttribute.getValue());
        }

        XMLAttribute valueAttribute = conditionXMLElement.getElementAttributes().get(ProjectConstants.SerializedProjectAttribute.Value.toString());
        if (valueAttribute != null) {
            machineRequirementCondition.put(ProjectConstants.ConditionAttribute.Value.toString(), valueAttribute.getValue());
        }

        if (machineRequirementCondition.isEmpty()) {
            Log.w(TAG, "Did not find any condition data in condition element");
            return null;
        }

        return machineRequirementCondition;
    }
}
