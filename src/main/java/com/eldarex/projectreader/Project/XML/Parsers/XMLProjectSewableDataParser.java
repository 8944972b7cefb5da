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

/**
 * This class is used for parsing sewable elements in a serialized project
 */
public class XMLProjectSewableDataParser
{
    /**
     * Log tag shared by every message from this parser, so changing it changes how these log lines
     * are filtered.
     */
    private final String TAG = "XMLSewableParser";

    /** Project References */
    private XMLProjectIconFileDataParser xmlProjectIconFileDataParser;



    /** Constructor */
    public XMLProjectSewableDataParser()
    {
        // Each sewable parser owns one icon file parser and reuses it for every icon file child.
        this.xmlProjectIconFileDataParser = new XMLProjectIconFileDataParser();
    }



    /**
     * Used for parsing information from a given element
     */
    @Nullable
    public ArrayList<HashMap<String, Object>> parseListXMLElement(@NonNull XMLContent element)
    {
        // This method never returns an empty list. Null means either that the list element is
        // missing or that no child yielded data.
        ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

        // Locate the listSewables element from the given XMLContent param
        XMLElement listElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.ListSewables.toString(), element);
        if (listElement == null)
        {
            return null;
        }

        // listSewables has children so take them one by one
        for (XMLContent xmlContent : listElement.getElementChildren())
        {
            // Children that fail to parse are dropped, and the kept entries stay in document
            // order.
            HashMap<String, Object> elementData = this.parseXMLElement(xmlContent);
            if (elementData == null) { continue; }

            // Add parsed sewable onto listdata
            listData.add(elementData);
        }

        if (listData.isEmpty())
        {
            return null;
        }

        return listData;
    }

    /**
     * This method is used for parsing a given xml element for sewable data
     */
    @Nullable
    public HashMap<String, Object> parseXMLElement(@NonNull XMLContent element)
    {
        // Used when parsing the element
        Log.i(TAG, "Started parsing given sewable element");

        // Pointer for the element
        XMLElement sewableElement;

        // Variable for holding the final parsed data
        HashMap<String, Object> parsedData = new HashMap<>();

        // Try and cast the given element
        sewableElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectAttribute.Sewable.toString(), element);

        // Check if cast was successful
        if (sewableElement == null)
        {
            Log.e(TAG, "Given parameter element is not a sewable element");
            return null;
        }
        Log.i(TAG, "Found sewable element");

        // Log
        Log.i(TAG, "Started parsing sewable element for sewable identifier");

        // Parse the sewable element for a sewable identifier
        String sewableIdentifier = this.parseSewableIdentifier(sewableElement);
        if (sewableIdentifier != null)
        {
            // Identifier and load type are optional. Either one may be absent from the map while
            // the sewable is still returned.
            parsedData.put(ProjectConstants.SewableAttribute.Identifier.toString(), sewableIdentifier);
        }


        // Log
        Log.i(TAG, "Finished parsing sewable element for sewable identifier");

        // Log
        Log.i(TAG, "Started parsing sewable element for sewable load type");

        String sewableLoadType = this.parseSewableLoadType(sewableElement);
        if (sewableLoadType != null)
        {
            parsedData.put(ProjectConstants.SewableAttribute.LoadType.toString(), sewableLoadType);
        }

        // Log
        Log.i(TAG, "Finished parsing sewable element for sewable load type");

        // Iterate through all of the element children
        ArrayList<HashMap<String, Object>> iconFiles = new ArrayList<>();
        // Both tag lookups run for every child. Children matching neither tag are ignored.
        ArrayList<HashMap<String, Object>> sewableFiles = new ArrayList<>();
        for (XMLContent xmlContent : sewableElement.getElementChildren())
        {
            XMLElement iconFileElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.IconFile.toString(), xmlContent);

            XMLElement sewableFileElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.SewableFile.toString(), xmlContent);

            // Icon file is tested first, and the continue keeps a matching child from also being
            // parsed as a sewable file.
            if (iconFileElement != null)
            {
                HashMap<String, Object> elementData = this.parseSewableIconFile(iconFileElement);

                // An icon file that yields no data is dropped without logging.
                if (elementData == null) { continue; }

                iconFiles.add(elementData);

                continue;
            }

            if (sewableFileElement != null)
            {
                HashMap<String, Object> elementData = this.parseSewableFile(sewableFileElement);

                if (elementData == null) { continue; }

                // Store the parsed sewable file data inside the array
                sewableFiles.add(elementData);
            }
        }

        // Store icon file data
        if (!iconFiles.isEmpty()) { parsedData.put(ProjectConstants.SewableAttribute.IconFiles.toString(), iconFiles); }

        // Store sewable file data
        if (!sewableFiles.isEmpty()) { parsedData.put(ProjectConstants.SewableAttribute.SewableFiles.toString(), sewableFiles); }

        Log.i(TAG, "Finished parsing given sewable element");

        // Null only when no identifier, no load type and no usable file were found. Empty file
        // lists were never stored.
        if (parsedData.isEmpty())
        {
            Log.w(TAG, "Parser found no sewable data");
            return null;
        }

        return parsedData;
    }

    /**
     * Used for parsing the sewable identifier
     */
    @Nullable
    public String parseSewableIdentifier(@NonNull XMLElement element)
    {
        // Try and extract a sewable identifier
        XMLAttribute attribute = element.getElementAttributes().get(ProjectConstants.SerializedProjectAttribute.XMLId.toString());

        // Check if the element attribute was valid
        if (attribute == null)
        {
            Log.w(TAG, "Did not find a sewable identifier in sewable element");
            return null;
        } else { Log.i(TAG, "Found sewable identifier"); }

        // The attribute value is returned as stored, with no trimming or format check.
        return attribute.getValue();
    }

    /**
     * Used for parsing the sewable load type
     */
    @Nullable
    public String parseSewableLoadType(@NonNull XMLElement element)
    {
        // Try and extract a sewable load type
        XMLAttribute attribute = element.getElementAttributes().get(ProjectConstants.SerializedProjectAttribute.LoadType.toString());

        // Check if the element attribute was valid
        if (attribute == null)
        {
            Log.w(TAG, "Did not find a sewable load type in sewable element");
            return null;
        } else { Log.i(TAG, "Found sewable load type"); }

        return attribute.getValue();
    }

    /**
     * Method used for parsing sewable icon file
     */
    @Nullable
    public HashMap<String, Object> parseSewableIconFile(@NonNull XMLElement element)
    {
        // The icon file parser's result is passed through unchanged, null included.
        HashMap<String, Object> receivedData = this.xmlProjectIconFileDataParser.parseXMLElement(element);

        if (receivedData == null)
        {
            return null;
        }

        return receivedData;
    }

    /**
     * Method used for parsing sewable file
     */
    @Nullable
    public HashMap<String, Object> parseSewableFile(@NonNull XMLElement element)
    {
        // Variable to hold responding data
        HashMap<String, Object> returnData;

        // Attempt to extract a sewable file element
        XMLElement sewableFileElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.SewableFile.toString(), element);

        // Check if element was valid
        if (sewableFileElement == null)
        {
            return null;
        }

        // The tag is checked again here so a direct call with any element is handled.
        returnData = new HashMap<>();

        // Attempt to extract a source
        XMLAttribute source = sewableFileElement.getElementAttributes().get(ProjectConstants.SerializedProjectAttribute.Source.toString());

        // Only source and fabric are read for a sewable file. Each one is optional.
        if (source != null) {returnData.put(ProjectConstants.SewableFileAttribute.Source.toString(), source.getValue());}

        // Attempt to extract a fabric
        XMLAttribute fabric = sewableFileElement.getElementAttributes().get(ProjectConstants.SerializedProjectAttribute.Fabric.toString());

        if (fabric != null) {returnData.put(ProjectConstants.SewableFileAttribute.Fabric.toString(), fabric.getValue());}

        // A sewable file with neither attribute yields null and is left out of the list.
        if (returnData.isEmpty())
        {
            return null;
        }

        return returnData;
    }
}
