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
 * This class is used for parsing presentable elements in a serialized project
 */

public class XMLProjectPresentableDataParser
{
    /**
     * Log tag shared by every message from this parser, so changing it changes how these log lines
     * are filtered.
     */
    private final String TAG = "XMLPresentableParser";

    /** Project References */
    private XMLProjectIconFileDataParser xmlProjectIconFileDataParser;

    /** Constructor */
    public XMLProjectPresentableDataParser()
    {
        // Each presentable parser owns one icon file parser and reuses it for every icon file
        // child it meets.
        this.xmlProjectIconFileDataParser = new XMLProjectIconFileDataParser();
    }

    /**
     * Used for parsing information from a given element
     */
    @Nullable
    public ArrayList<HashMap<String, Object>> parseListXMLElement(@NonNull XMLContent element)
    {
        // This method never returns an empty list. It returns null both when the list element is
        // missing and when no child yields data, so callers cannot tell those two cases apart.
        ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

        // Locate the listPresentable element from the given XMLContent param
        XMLElement listElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.ListPresentables.toString(), element);
        if (listElement == null)
        {
            return null;
        }

        // listPresentables has children so take them one by one
        for (XMLContent xmlContent : listElement.getElementChildren())
        {
            // A child that is not a presentable, or that yields no data, comes back null and is
            // dropped. The kept entries stay in document order.
            HashMap<String, Object> elementData = this.parseXMLElement(xmlContent);
            if (elementData == null) { continue; }

            // Add parsed presentable data to listdata
            listData.add(elementData);
        }

        if (listData.isEmpty())
        {
            return null;
        }

        return listData;
    }

    /**
     * Used for parsing information from a given element
     */
    @Nullable
    public HashMap<String, Object> parseXMLElement(@NonNull XMLContent element)
    {
        // Used when parsing the element
        Log.i(TAG, "Started parsing given presentable element");

        // Pointer for the element
        XMLElement presentableElement;

        // Variable for holding the final parsed data
        HashMap<String, Object> parsedData = new HashMap<String, Object>();

        // Try and cast the given element
        presentableElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.Presentable.toString(), element);

        // Check if cast was successful
        if (presentableElement == null)
        {
            Log.e(TAG, "Given parameter element is not a presentable element");
            return null;
        }
        Log.i(TAG, "Found presentable element");

        // Log
        Log.i(TAG, "Started parsing presentable element for presentable identifier");

        // Parse the presentable element for a presentable identifier
        String presentableIdentifier = this.parsePresentableIdentifier(presentableElement);

        // Check if the identifier is valid
        if (presentableIdentifier != null)
        {
            // Identifier and type are both optional. A presentable missing either one is still
            // kept, and only that key is absent from the map.
            parsedData.put(ProjectConstants.PresentableAttribute.Identifier.toString(), presentableIdentifier);
        }

        // Log
        Log.i(TAG, "Finished parsing presentable element for presentable identifier");

        // Log
        Log.i(TAG, "Started parsing presentable element for presentable type");

        // Parse the presentable element to determine presentable type
        String presentableType = this.parsePresentableType(presentableElement);

        // Check if the presentable type is valid
        if (presentableType != null)
        {
            parsedData.put(ProjectConstants.PresentableAttribute.PresentableType.toString(), presentableType);
        }

        // Log
        Log.i(TAG, "Finished parsing presentable element for presentable type");

        // Iterate through all of the element children
        ArrayList<HashMap<String, Object>> iconFiles = new ArrayList<>();
        // Both tag lookups run for every child. Children that match neither tag are ignored
        // without logging.
        ArrayList<HashMap<String, Object>> presentableFiles = new ArrayList<>();
        // Icon file is tested first, and the continue means an element matching it is never also
        // parsed as a presentable file.
        for (XMLContent xmlContent : presentableElement.getElementChildren())
        {
            // Try casting to an icon file element
            XMLElement iconFileElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.IconFile.toString(),xmlContent);

            // Try casting to an presentable file element
            XMLElement presentableFileElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.PresentableFile.toString(),xmlContent);

            // Check if casting to an icon file was successful
            if (iconFileElement != null)
            {
                // Parse the icon file element
                HashMap<String, Object> elementData = this.parsePresentableIconFile(iconFileElement);

                // An icon file that yields no data is dropped silently and does not stop the loop.
                if (elementData == null) { continue; }

                iconFiles.add(elementData);

                continue;
            }

            // Check if casting to an presentable file was successful
            if (presentableFileElement != null)
            {
                // Parse the presentable file element
                HashMap<String, Object> elementData = this.parsePresentableFile(presentableFileElement);

                if (elementData == null) { continue; }

                presentableFiles.add(elementData);
            }
        }

        // Store icon file and presentable file data
        if (!iconFiles.isEmpty()) { parsedData.put(ProjectConstants.PresentableAttribute.IconFiles.toString(), iconFiles); }
        // Empty lists are never stored, so callers see a missing key rather than an empty list.
        // The stored values are lists of maps, while identifier and type are Strings.
        if (!presentableFiles.isEmpty()) { parsedData.put(ProjectConstants.PresentableAttribute.PresentableFiles.toString(), presentableFiles); }

        Log.i(TAG, "Finished parsing given presentable element");

        // Null only when nothing at all was found: no identifier, no type and no usable file.
        if (parsedData.isEmpty())
        {
            Log.w(TAG, "Parser found no presentable data");
            return null;
        }

        return parsedData;
    }

    /**
     * Used for parsing the presentable identifier
     */
    @Nullable
    public String parsePresentableIdentifier(@NonNull XMLElement element)
    {
        // Try and extract a presentable identifier
        XMLAttribute attribute = element.getElementAttributes().get(ProjectConstants.SerializedProjectAttribute.XMLId.toString());

        // Check if the element attribute was valid
        if (attribute == null)
        {
            Log.w(TAG, "Did not find a presentable identifier in presentable element");
            return null;
        } else { Log.i(TAG, "Found presentable identifier"); }

        // The attribute value is returned as stored, with no trimming or format check.
        return attribute.getValue();
    }

    /**
     * Used for parsing the presentable type from a given element
     */
    @Nullable
    public String parsePresentableType(@NonNull XMLElement element)
    {
        // Try and extract a presentable type
        XMLAttribute attribute = element.getElementAttributes().get(ProjectConstants.SerializedProjectAttribute.PresentableType.toString());

        // Check if the element attribute was valid
        if (attribute == null)
        {
            Log.w(TAG, "Did not find a presentable type attribute in presentable element");
            return null;
        } else { Log.i(TAG, "Found presentable type"); }

        return attribute.getValue();
    }

    /**
     * Used for parsing a presentable icon file
     */
    @Nullable
    public HashMap<String, Object> parsePresentableIconFile(@NonNull XMLElement element)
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
     * Used for parsing a presentable file
     */
    @Nullable
    public HashMap<String, Object> parsePresentableFile(@NonNull XMLElement element)
    {
        // Variable to hold responding data
        HashMap<String, Object> returnData;

        // Attempt to extract a presentable file element
        XMLElement presentableFileElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.PresentableFile.toString(), element);

        // Check if element was valid
        if (presentableFileElement == null)
        {
            return null;
        }

        // The tag is checked again here so this public method behaves the same when called
        // directly with an arbitrary element.
        returnData = new HashMap<>();

        // Attempt to extract a source
        XMLAttribute source = presentableFileElement.getElementAttributes().get(ProjectConstants.SerializedProjectAttribute.Source.toString());

        // Source, fabric and language are each optional. They are stored under
        // PresentableFileAttribute keys rather than the serialized attribute names they are read
        // from.
        if (source != null) { returnData.put(ProjectConstants.PresentableFileAttribute.Source.toString(), source.getValue()); }

        // Attempt to extract a fabric
        XMLAttribute fabric = presentableFileElement.getElementAttributes().get(ProjectConstants.SerializedProjectAttribute.Fabric.toString());

        if (fabric != null) { returnData.put(ProjectConstants.PresentableFileAttribute.Fabric.toString(), fabric.getValue()); }

        // Attempt to extract a language
        XMLAttribute language = presentableFileElement.getElementAttributes().get(ProjectConstants.SerializedProjectAttribute.XMLLanguage.toString());

        if (language != null) { returnData.put(ProjectConstants.PresentableFileAttribute.Language.toString(), language.getValue()); }

        // A presentable file with none of the three attributes yields null and is left out of the
        // list.
        if (returnData.isEmpty())
        {
            return null;
        }

        return returnData;
    }
}
