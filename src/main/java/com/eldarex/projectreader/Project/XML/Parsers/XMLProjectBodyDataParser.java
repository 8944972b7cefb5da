package com.eldarex.projectreader.Project.XML.Parsers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.eldarex.projectreader.Project.HTML.ProjectHTMLParser;
import com.eldarex.projectreader.Project.Helpers.ProjectConstants;
import com.eldarex.projectreader.XML.Classes.XMLAttribute;
import com.eldarex.projectreader.XML.Classes.XMLContent;
import com.eldarex.projectreader.XML.Classes.XMLElement;

import java.util.HashMap;

/**
 * Turns a body element into a map holding up to three entries: language, fabric, and the body text
 * parsed as HTML.
 */
public class XMLProjectBodyDataParser {

    // Global debug tag.
    private final String TAG = "XMLBodyParser";

    /**
     * This method parses the given XMLContent and returns the parsed attributes from the XMLContent element.
     *
     * @param  xmlContent the XMLContent to parse the body out of.
     * @return HashMap with the parsed values.
     */
    @Nullable
    public HashMap<String, Object> parseXMLElement(@NonNull XMLContent xmlContent) {
        Log.i(TAG, "Started parsing given body element");

        // Temporary object to hold parsed information.
        HashMap<String, Object> model = new HashMap<>();

        // Check if the fetched xml element is a body element and if it is used in this context of the body parsing methods.
        XMLElement element = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.Body.toString(), xmlContent);
        // Null here means the content is not a body element, which the abstract parser treats as a
        // skipped body.
        if (element == null) {
            Log.e(TAG, "Given parameter element is not a body element");
            return null;
        }
        Log.i(TAG, "Found body element");

        // Parse body language attribute.
        Log.i(TAG, "Started parsing body element for language");
        String language = parseBodyLanguage(element);
        if (language != null) {
            model.put(ProjectConstants.BodyAttribute.Language.toString(), language);
        }
        Log.i(TAG, "Finished parsing body element for language");

        // Parse body fabric data.
        Log.i(TAG, "Started parsing body element for fabric");
        String fabric = parseBodyFabric(element);
        if (fabric != null) {
            model.put(ProjectConstants.BodyAttribute.Fabric.toString(), fabric);
        }
        Log.i(TAG, "Finished parsing body element for fabric");

        // Parse body text data.
        Log.i(TAG, "Started parsing body element for text data");
        // Text is stored as a CharSequence, not a String, so readers of the Text key must cast to
        // CharSequence.
        CharSequence bodyText = parseBodyText(element);
        if (bodyText != null) {
            model.put(ProjectConstants.BodyAttribute.Text.toString(), bodyText);
        }
        Log.i(TAG, "Finished parsing body element for text data");

        Log.i(TAG, "Finished parsing body element");

        // Return model when model holds data.
        if (model.isEmpty()){
            Log.w(TAG, "Parser found no body data");
            return null;
        }
        else {
            return model;
        }
    }

    /**
     * This method parses a body language attribute.
     *
     * @param  element the XMLElement to parse a body language out of.
     * @return String value of parsed body language.
     */
    @Nullable
    public String parseBodyLanguage(@NonNull XMLElement element) {
        // Get all element attributes.
        HashMap<String, XMLAttribute> attributes = element.getElementAttributes();

        // Get body language attribute.
        XMLAttribute languageAttribute = attributes.get(ProjectConstants.SerializedProjectAttribute.XMLLanguage.toString());
        if (languageAttribute == null) {
            Log.w(TAG, "Did not find a body language in body element");
            return null;
        }
        Log.i(TAG, "Found body language");

        return languageAttribute.getValue();
    }

    /**
     * This method parses a body fabric attribute.
     *
     * @param  element the XMLElement to parse a body fabric out of.
     * @return String value of parsed body fabric.
     */
    @Nullable
    public String parseBodyFabric(@NonNull XMLElement element) {
        // Get all element attributes.
        HashMap<String, XMLAttribute> attributes = element.getElementAttributes();

        // Get body fabric attribute.
        XMLAttribute fabricAttribute = attributes.get(ProjectConstants.SerializedProjectAttribute.Fabric.toString());
        if (fabricAttribute == null) {
            Log.w(TAG, "Did not find a body fabric in body element");
            return null;
        }
        Log.i(TAG, "Found body fabric");

        return fabricAttribute.getValue();
    }

    /**
     * This method parses a body text element.
     *
     * @param  element the XMLElement to parse a body text out of.
     * @return CharSequence value of parsed body text.
     */
    @Nullable
    public CharSequence parseBodyText(@NonNull XMLElement element) {
        // Convert XMLElement to serialized string.
        String serializedString = element.toSerializedString();

        // Parse serialized string as HTML.
        ProjectHTMLParser htmlParser = new ProjectHTMLParser();
        return htmlParser.parseHTML(serializedString);
    }
}
