package com.eldarex.projectreader.Project.XML.Parsers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants.HeadingAttribute;
import com.eldarex.projectreader.XML.Classes.XMLAttribute;
import com.eldarex.projectreader.XML.Classes.XMLContent;
import com.eldarex.projectreader.XML.Classes.XMLElement;

import java.util.HashMap;

import static com.eldarex.projectreader.Project.Helpers.ProjectConstants.SerializedProjectAttribute.Fabric;
import static com.eldarex.projectreader.Project.Helpers.ProjectConstants.SerializedProjectAttribute.XMLLanguage;
import static com.eldarex.projectreader.Project.Helpers.ProjectConstants.SerializedProjectElementTag.Heading;

/**
 * Turns a heading element into a map with optional Language and Fabric entries and an
 * always-present Text entry.
 */
public class XMLProjectHeadingDataParser {

    /* VARIABLES */
    private final String TAG = "XMLHeadingParser"; // Log tag


    /* CONSTRUCTORS */
    public XMLProjectHeadingDataParser() {
    }


    /* GENERAL METHODS */
    /**
     * Parses the given XMLContent object for all heading data
     * @param root XMLContent object which must contain at least one heading element
     * @return (OPTIONAL) Attributes and inner text data of the parsed heading element, or null if no data is parsed
     */
    @Nullable
    public HashMap<String, Object> parseXMLElement(@NonNull XMLContent root) {
        Log.i(TAG, "Started parsing given heading element");

        HashMap<String, Object> resultsMap = new HashMap<>();
        String tag = "";

        tag = Heading.toString();
        XMLElement headingElement = XMLProjectParserUtils.returnXMLElement(tag, root);
        if (headingElement == null) {
            Log.e(TAG, "Given parameter element is not a heading element");
            return null;
        }
        Log.i(TAG, "Found heading element");

        // Parse heading language
        Log.i(TAG, "Started parsing heading element for language");
        // The language is read from the XMLLanguage attribute but stored under
        // HeadingAttribute.Language, since input names and output keys come from different enums.
        String headingLanguage = parseHeadingLanguage(headingElement);
        if (headingLanguage != null) {
            tag = HeadingAttribute.Language.toString();
            resultsMap.put(tag, headingLanguage);
        }
        Log.i(TAG, "Finished parsing heading element for language");

        // Parse heading fabric
        Log.i(TAG, "Started parsing heading element for fabric");
        String headingFabric = parseHeadingFabric(headingElement);
        if (headingFabric != null) {
            tag = HeadingAttribute.Fabric.toString();
            resultsMap.put(tag, headingFabric);
        }
        Log.i(TAG, "Finished parsing heading element for fabric");

        // Parse heading info
        Log.i(TAG, "Started parsing heading element for text data");
        // Text is stored unconditionally, and the key may map to null because HashMap allows null
        // values. Since this key is always put, the map is never empty once a heading element is
        // found. A null return therefore means only that root was not a heading.
        String text = parseHeadingText(headingElement);
        tag = HeadingAttribute.Text.toString();
        resultsMap.put(tag, text);
        Log.i(TAG, "Finished parsing heading element for text data");

        Log.i(TAG, "Finished parsing heading element");

        // If the map has data
        if (!resultsMap.isEmpty()) {
            return resultsMap;
        }

        Log.w(TAG, "Parser found no heading data");
        return null;
    }


    /* DETAILED METHODS */
    @Nullable
    public String parseHeadingLanguage(@NonNull XMLElement element) {
        XMLAttribute attr = element.getElementAttributes().get(XMLLanguage.toString());

        if (attr == null) {
            Log.w(TAG, "Did not find a heading language in heading element");
            return null;
        }

        Log.i(TAG, "Found heading language");
        return attr.getValue();
    }

    @Nullable
    public String parseHeadingFabric(@NonNull XMLElement element) {
        XMLAttribute attr = element.getElementAttributes().get(Fabric.toString());

        if (attr == null) {
            Log.w(TAG, "Did not find a heading fabric in heading element");
            return null;
        }

        Log.i(TAG, "Found heading fabric");
        return attr.getValue();
    }

    /**
     * Parses the given XMLElement for inner text from the element
     * @param element XMLElement from which to parse inner text
     * @return Inner text of the given XMLElement
     */
    public String parseHeadingText(@NonNull XMLElement element) {
        // Returns the inner text as the element holds it, with no trimming or checks.
        String text = element.getInnerText();
        return text;
    }
}
