package com.eldarex.projectreader.Project.XML.Parsers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;
import com.eldarex.projectreader.XML.Classes.XMLAttribute;
import com.eldarex.projectreader.XML.Classes.XMLContent;
import com.eldarex.projectreader.XML.Classes.XMLElement;

import java.util.HashMap;

/**
 * Turns a creator element into a map with up to five optional string entries: software, email,
 * name, webpage and user id.
 */
public class XMLProjectCreatorDataParser {

    // Global debug tag.
    private final String TAG = "XMLCreatorParser";

    /**
     * This method parses the given XMLContent and returns the parsed attributes from the XMLContent element.
     *
     * @param  xmlContent the XMLContent to parse the creator information out of.
     * @return HashMap with the parsed values.
     */
    @Nullable
    public HashMap<String, Object> parseXMLElement(@NonNull XMLContent xmlContent) {
        Log.i(TAG, "Started parsing given creator element");

        // Temporary object to hold parsed information.
        HashMap<String, Object> model = new HashMap<>();

        // Check if the fetched xml element is a creator element and if it is used in this context of the creator parsing methods.
        XMLElement element = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.Creator.toString(), xmlContent);
        // Null here means the content is not a creator element.
        if (element == null) {
            Log.e(TAG, "Given parameter element is not a creator element");
            return null;
        }
        Log.i(TAG, "Found creator element");

        // Parse creator software attribute.
        Log.i(TAG, "Started parsing creator element for software");
        // Each attribute is read on its own. A missing one only leaves its key out of the map, and
        // the order of these steps does not change the result.
        String software = parseCreatorSoftware(element);
        if (software != null) {
            model.put(ProjectConstants.CreatorAttribute.Software.toString(), software);
        }
        Log.i(TAG, "Finished parsing creator element for creator software");

        // Parse creator email attribute.
        Log.i(TAG, "Started parsing creator element for creator email");
        String email = parseCreatorEmail(element);
        if (email != null) {
            model.put(ProjectConstants.CreatorAttribute.Email.toString(), email);
        }
        Log.i(TAG, "Finished parsing creator element for creator email");

        // Parse creator name attribute.
        Log.i(TAG, "Started parsing creator element for creator name");
        String name = parseCreatorName(element);
        if (name != null) {
            model.put(ProjectConstants.CreatorAttribute.Name.toString(), name);
        }
        Log.i(TAG, "Finished parsing creator element for creator name");

        // Parse creator webpage attribute.
        Log.i(TAG, "Started parsing creator element for creator webpage");
        String webpage = parseCreatorWebpage(element);
        if (webpage != null) {
            model.put(ProjectConstants.CreatorAttribute.Webpage.toString(), webpage);
        }
        Log.i(TAG, "Finished parsing creator element for creator webpage");

        // Parse creator userId attribute.
        Log.i(TAG, "Started parsing creator element for creator userId");
        String userId = parseCreatorUserId(element);
        if (userId != null) {
            model.put(ProjectConstants.CreatorAttribute.UserId.toString(), userId);
        }
        Log.i(TAG, "Finished parsing creator element for creator userId");

        Log.i(TAG, "Finished parsing given creator element");

        // Return model when model holds data.
        if (model.isEmpty()){
            Log.w(TAG, "Parser found no creator data");
            return null;
        }
        else {
            return model;
        }
    }

    /**
     * This method parses a creator software attribute.
     *
     * @param  element the XMElement to parse a creator software out of.
     * @return String value of parsed creator software.
     */
    @Nullable
    public String parseCreatorSoftware(@NonNull XMLElement element) {
        // Get all element attributes.
        HashMap<String, XMLAttribute> attributes = element.getElementAttributes();

        // Get creator software attribute.
        XMLAttribute softwareAttribute = attributes.get(ProjectConstants.SerializedProjectAttribute.Software.toString());
        // A missing attribute is not an error, so only a warning is logged and the other
        // attributes are still parsed.
        if (softwareAttribute == null) {
            Log.w(TAG, "Did not find a creator software in creator element");
            return null;
        }
        Log.i(TAG, "Found creator software");

        // The value is returned as stored in the attribute, without trimming or checking.
        return softwareAttribute.getValue();
    }

    /**
     * This method parses a creator emaill attribute.
     *
     * @param  element the XMLElement to parse a creator email out of.
     * @return String value of parsed creator email.
     */
    @Nullable
    public String parseCreatorEmail(@NonNull XMLElement element) {
        // Get all element attributes.
        HashMap<String, XMLAttribute> attributes = element.getElementAttributes();

        // Get creator email attribute.
        XMLAttribute emailAttribute = attributes.get(ProjectConstants.SerializedProjectAttribute.Email.toString());
        // A missing email is logged as a warning and leaves the Email key out of the model.
        if (emailAttribute == null) {
            Log.w(TAG, "Did not find a creator email in creator element");
            return null;
        }
        Log.i(TAG, "Found creator email");

        // The address is returned as given; its form is not checked.
        return emailAttribute.getValue();
    }

    /**
     * This method parses a creator name attribute.
     *
     * @param  element the XMElement to parse a creator name out of.
     * @return String value of parsed creator name.
     */
    @Nullable
    public String parseCreatorName(@NonNull XMLElement element) {
        // Get all element attributes.
        HashMap<String, XMLAttribute> attributes = element.getElementAttributes();

        // Get creator name attribute.
        XMLAttribute nameAttribute = attributes.get(ProjectConstants.SerializedProjectAttribute.Name.toString());
        // A missing name leaves the Name key out; the other creator entries are unaffected.
        if (nameAttribute == null) {
            Log.w(TAG, "Did not find a creator name in creator element");
            return null;
        }
        Log.i(TAG, "Found creator name");

        return nameAttribute.getValue();
    }

    /**
     * This method parses a creator webpage attribute.
     *
     * @param  element the XMElement to parse a creator webpage out of.
     * @return String value of parsed creator webpage.
     */
    @Nullable
    public String parseCreatorWebpage(@NonNull XMLElement element) {
        // Get all element attributes.
        HashMap<String, XMLAttribute> attributes = element.getElementAttributes();

        // Get creator webpage attribute.
        XMLAttribute webpageAttribute = attributes.get(ProjectConstants.SerializedProjectAttribute.Webpage.toString());
        // A missing webpage leaves the Webpage key out of the model.
        if (webpageAttribute == null) {
            Log.w(TAG, "Did not find a creator webpage in creator element");
            return null;
        }
        Log.i(TAG, "Found creator webpage");

        // The webpage value is not checked to be a well-formed address.
        return webpageAttribute.getValue();
    }

    /**
     * This method parses a creator userId attribute.
     *
     * @param  element the XMElement to parse a creator userId out of.
     * @return String value of parsed creator userId.
     */
    @Nullable
    public String parseCreatorUserId(@NonNull XMLElement element) {
        // Get all element attributes.
        HashMap<String, XMLAttribute> attributes = element.getElementAttributes();

        // Get creator userId attribute.
        XMLAttribute userIdAttribute = attributes.get(ProjectConstants.SerializedProjectAttribute.UserId.toString());
        // A missing user id leaves the UserId key out of the model.
        if (userIdAttribute == null) {
            Log.w(TAG, "Did not find a creator userId in creator element");
            return null;
        }
        Log.i(TAG, "Found creator userId");

        // The user id is kept as a String and is not parsed as a number.
        return userIdAttribute.getValue();
    }
}
