/*
 * Static tag-matching helpers for XML content: isXMLElement answers yes or no, and
 * returnXMLElement hands back the element, when the content is an element whose name equals the
 * given tag ignoring case.
 */
package com.eldarex.projectreader.Project.XML.Parsers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.eldarex.projectreader.XML.Classes.XMLContent;
import com.eldarex.projectreader.XML.Classes.XMLElement;

public class XMLProjectParserUtils {
    public static boolean isXMLElement(@NonNull String tagName, @NonNull XMLContent element) {
        if (!(element instanceof XMLElement)) {
            return false;
        }

        XMLElement xmlElement = (XMLElement) element;

        if (!xmlElement.getElementName().equalsIgnoreCase(tagName)) {
            return false;
        }

        return true;
    }

    /**
     * Returns the content cast to an element when it matches, or null for non-element content and
     * for other tags, so callers can test and cast in one step.
     */
    @Nullable
    public static XMLElement returnXMLElement(@NonNull String tagName, @NonNull XMLContent element) {
        if (!(element instanceof XMLElement)) {
            return null;
        }

        XMLElement xmlElement = (XMLElement) element;

        if (!xmlElement.getElementName().equalsIgnoreCase(tagName)) {
            return null;
        }

        return xmlElement;
    }
}
