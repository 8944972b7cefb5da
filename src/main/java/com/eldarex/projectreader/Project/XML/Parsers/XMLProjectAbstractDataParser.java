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
 * Turns an abstract element into a map with an optional presentable identifier and an optional
 * list of body maps. Body parsing is handed to XMLProjectBodyDataParser.
 */
public class XMLProjectAbstractDataParser {

        // Global debug tag.
        private final String TAG = "XMLAbstractParser";

        // Nested body project data parser.
        private XMLProjectBodyDataParser xmlProjectBodyDataParser = new XMLProjectBodyDataParser();

        /**
         * This method parses the given XMLContent and returns the parsed attributes and bodies from the XMLContent element.
         *
         * @param  xmlContent the XMLContent to parse the abstract out of.
         * @return HashMap with the parsed values.
         */
        @Nullable
        public HashMap<String, Object> parseXMLElement(@NonNull XMLContent xmlContent) {
            Log.i(TAG, "Started parsing given abstract element");

            // Temporary object to hold parsed information.
            HashMap<String, Object> model = new HashMap<>();

            // Check if the fetched xml element is a abstract element and if it is used in this context of the abstract parsing methods.
            XMLElement element = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.Abstract.toString(), xmlContent);
            // Null here means the content is not an abstract element. Callers cannot tell this
            // apart from an abstract with no data, which also returns null.
            if (element == null) {
                Log.e(TAG, "Given parameter element is not a abstract element");
                return null;
            }
            Log.i(TAG, "Found abstract element");

            // Parse abstract presentable.
            Log.i(TAG, "Started parsing abstract element for presentable identifier");
            String presentable = parseAbstractPresentableIdentifier(element);
            if (presentable != null) {
                model.put(ProjectConstants.AbstractAttribute.PresentableIdentifier.toString(), presentable);
            }
            Log.i(TAG, "Finished parsing abstract element for presentable identifier");

            // Parse all bodies that remain in the abstract element. Store results in sequential array.
            ArrayList<HashMap<String, Object>> bodies = new ArrayList<>();
            // Only direct children are checked. Children that are not body elements, and bodies
            // that yield no data, are skipped without a log entry. Bodies keep document order.
            for (XMLContent content: element.getElementChildren()){

                // Check if element is a body element, otherwise skip this element and continue with next element.
                XMLElement abstractBodyElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.Body.toString(), content);
                if (abstractBodyElement == null){
                    continue;
                }

                // Parse body.
                HashMap<String, Object> body = parseAbstractBody(abstractBodyElement);
                if (body == null){
                    continue;
                }

                bodies.add(body);
            }
            // An empty body list is left out, so the Bodies key is either absent or holds at least
            // one map.
            if (!bodies.isEmpty()) {
                model.put(ProjectConstants.AbstractAttribute.Bodies.toString(), bodies);
            }

            Log.i(TAG, "Finished parsing given abstract data");

            // Return model when model holds data.
            if (model.isEmpty()){
                Log.w(TAG, "Parser found no abstract data");
                return null;
            }
            else {
                return model;
            }
        }

        /**
         * This method parses an abstract presentable attribute.
         *
         * @param  element the XMLElement to parse an abstract presentable out of.
         * @return String value of parsed abstract presentable.
         */
        @Nullable
        public String parseAbstractPresentableIdentifier(@NonNull XMLElement element) {
            // Get all element attributes.
            HashMap<String, XMLAttribute> attributes = element.getElementAttributes();

            // Get abstract presentable attribute.
            XMLAttribute presentableAttribute = attributes.get(ProjectConstants.SerializedProjectAttribute.Presentable.toString());
            // A missing attribute is not an error; the abstract is still returned if it has
            // bodies.
            if (presentableAttribute == null) {
                Log.w(TAG, "Did not find a abstract presentable in abstract element");
                return null;
            }
            Log.i(TAG, "Found abstract presentable");

            return presentableAttribute.getValue();
        }

        /**
         * This method parses a abstract body element.
         *
         * @param  element the XMLElement to parse a abstract body from.
         * @return HashMap with the parsed body values.
         */
        @Nullable
        public HashMap<String, Object> parseAbstractBody(@NonNull XMLElement element) {
            // Parse abstract body.
            HashMap<String, Object> body = xmlProjectBodyDataParser.parseXMLElement(element);
            if (body == null) {
                return null;
            }

            return body;
        }
}
