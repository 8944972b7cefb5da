/*
 * Reads one icon file element into a map of up to three string attributes, source, fabric and
 * language, keyed by IconFileAttribute names. parseXMLElement first confirms the tag, then calls
 * one helper per attribute and stores only the values that were found, returning null when root is
 * not an icon file element or carries none of the three. The group parser calls it once per icon
 * file child and collects the returned maps into a list.
 */
package com.eldarex.projectreader.Project.XML.Parsers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants.IconFileAttribute;
import com.eldarex.projectreader.Project.Helpers.ProjectConstants.SerializedProjectAttribute;
import com.eldarex.projectreader.XML.Classes.XMLAttribute;
import com.eldarex.projectreader.XML.Classes.XMLContent;
import com.eldarex.projectreader.XML.Classes.XMLElement;

import java.util.HashMap;

import static com.eldarex.projectreader.Project.Helpers.ProjectConstants.SerializedProjectElementTag.IconFile;

/**
 * Holds no state beyond the log tag, so one instance can read any number of icon file elements in
 * turn.
 */
public class XMLProjectIconFileDataParser {

    /* VARIABLES */
    private final String TAG = "XMLIconFileParser"; // Log tag


    /* CONSTRUCTORS */
    public XMLProjectIconFileDataParser() {
    }


    /* GENERAL METHODS */
    /**
     * Parses the given XMLContent object for all data of the icon file element
     * @param root XMLContent object which must contain at least one icon file element
     * @return (OPTIONAL) Attributes data of the parsed icon file element, or null if no data is parsed
     */
    @Nullable
    public HashMap<String, Object> parseXMLElement(@NonNull XMLContent root) {
        Log.i(TAG, "Started parsing given icon file element");

        HashMap<String, Object> resultsMap = new HashMap<>();
        String tag = "";

        tag = IconFile.toString();
        // root must match the icon file tag itself; any other element returns null before any
        // attribute is read.
        XMLElement iconFileElement = XMLProjectParserUtils.returnXMLElement(tag, root);
        if (iconFileElement == null) {
            Log.e(TAG, "Given parameter element is not a icon file element");
            return null;
        }
        Log.i(TAG, "Found icon file element");

        // Parse icon file source
        Log.i(TAG, "Started parsing icon file element for source");
        // The three lookups are independent, so a missing source does not stop fabric or language
        // being read. Example: an element with only a language attribute yields a one-entry map
        // under the Language key.
        String iconFileSource = parseIconFileSource(iconFileElement);
        if (iconFileSource != null) {
            tag = IconFileAttribute.Source.toString();
            resultsMap.put(tag, iconFileSource);
        }
        Log.i(TAG, "Finished parsing icon file element for source");

        // Parse icon file fabric
        Log.i(TAG, "Started parsing icon file element for fabric");
        String iconFileFabric = parseIconFileFabric(iconFileElement);
        if (iconFileFabric != null) {
            tag = IconFileAttribute.Fabric.toString();
            resultsMap.put(tag, iconFileFabric);
        }
        Log.i(TAG, "Finished parsing icon file element for fabric");

        // Parse icon file language
        Log.i(TAG, "Started parsing icon file element for language");
        String iconFileLanguage = parseIconFileLanguage(iconFileElement);
        if (iconFileLanguage != null) {
            tag = IconFileAttribute.Language.toString();
            resultsMap.put(tag, iconFileLanguage);
        }
        Log.i(TAG, "Finished parsing icon file element for language");

        Log.i(TAG, "Finished parsing icon file element");

        // If the map has data
        if (!resultsMap.isEmpty()) {
            // Null rather than an empty map signals no data, so the group parser adds no icon file
            // entry for this element.
            return resultsMap;
        }

        Log.w(TAG, "Parser found no icon file data");
        return null;
    }


    /* DETAILED METHODS */
    @Nullable
    public String parseIconFileSource(@NonNull XMLElement element) {
        // Attributes are read under SerializedProjectAttribute names and stored by parseXMLElement
        // under IconFileAttribute names; the value string is returned as read.
        XMLAttribute attr = element.getElementAttributes().get(SerializedProjectAttribute.Source.toString());
        if (attr == null) {
            Log.w(TAG, "Did not find a icon file source in icon file element");
            return null;
        }
        Log.i(TAG, "Found icon file source");
        return attr.getValue();
    }

    @Nullable
    public String parseIconFileFabric(@NonNull XMLElement element) {
        XMLAttribute attr = element.getElementAttributes().get(SerializedProjectAttribute.Fabric.toString());
        if (attr == null) {
            Log.w(TAG, "Did not find a icon file fabric in icon file element");
            return null;
        }
        Log.i(TAG, "Found icon file fabric");
        return attr.getValue();
    }

    @Nullable
    public String parseIconFileLanguage(@NonNull XMLElement element) {
        // Language is read from the XMLLanguage attribute name, the same one the heading parser
        // reads for its language.
        XMLAttribute attr = element.getElementAttributes().get(SerializedProjectAttribute.XMLLanguage.toString());
        if (attr == null) {
            Log.w(TAG, "Did not find a icon file language in icon file element");
            return null;
        }
        Log.i(TAG, "Found icon file language");
        return attr.getValue();
    }
}
