/*
 * Reads a name XML element into a map with its language attribute, when present, and its inner
 * text. parseXMLElement checks the tag, then fills the map through parseNameLanguage and
 * parseNameText.
 */
package com.eldarex.projectreader.Project.XML.Parsers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;
import com.eldarex.projectreader.XML.Classes.XMLAttribute;
import com.eldarex.projectreader.XML.Classes.XMLContent;
import com.eldarex.projectreader.XML.Classes.XMLElement;

import java.util.HashMap;

public class XMLProjectNameDataParser {
    private final String TAG = "XMLNameParser";

    public XMLProjectNameDataParser() {

    }

    /**
     * Returns null when rootElement is not a name element, compared ignoring case. The text entry
     * is put without a check, so any name element yields a map even without a language. The text
     * value is stored exactly as getInnerText returns it.
     */
    @Nullable
    public HashMap<String, Object> parseXMLElement(@NonNull XMLContent rootElement) {
        Log.i(TAG, "Started parsing given name element");

        HashMap<String, Object> nameHashMap = new HashMap<>();

        XMLElement nameXMLElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.Name.toString(), rootElement);

        if (nameXMLElement == null) {
            Log.e(TAG, "Given parameter element is not a name element");
            return null;
        }

        // The name element was found
        Log.i(TAG, "Found name element");

        // Parsing language
        Log.i(TAG, "Started parsing name element for name language");
        String nameLanguage = parseNameLanguage(nameXMLElement);

        if (nameLanguage != null) {
            nameHashMap.put(ProjectConstants.NameAttribute.Language.toString(), nameLanguage);
        }
        Log.i(TAG, "Finished parsing name element for name language");

        // Parsing text data
        Log.i(TAG, "Started parsing name element for name text");
        nameHashMap.put(ProjectConstants.NameAttribute.Text.toString(), parseNameText(nameXMLElement));
        Log.i(TAG, "Finished parsing name element for name text");

        Log.i(TAG, "Finished parsing given name element");

        if (nameHashMap.isEmpty()) {
            Log.w(TAG, "Parser found no name data");
            return null;
        }

        return nameHashMap;
    }

    /**
     * Returns the value of the attribute named by XMLLanguage, or logs a warning and returns null
     * when the element has none.
     */
    @Nullable
    public String parseNameLanguage (@NonNull XMLElement nameXMLElement) {
        XMLAttribute nameLanguageAttribute = nameXMLElement.getElementAttributes().get(ProjectConstants.SerializedProjectAttribute.XMLLanguage.toString());

        if (nameLanguageAttribute == null) {
            Log.w(TAG, "Did not find a name language in name element");
            return null;
        } else {
            Log.i(TAG, "Found name language");
            return nameLanguageAttribute.getValue();
        }
    }

    /**
     * Not marked nullable and does no checking; it passes the element's inner text through
     * unchanged.
     */
    public String parseNameText(@NonNull XMLElement nameXMLElement) {
        return nameXMLElement.getInnerText();
    }
}
