package com.eldarex.projectreader.XML.Classes;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An element of a parsed document: its name without namespace prefix, its attributes keyed by
 * qualified name, and its content (text and child elements) in document order.
 */
public class XMLElement extends XMLContent {

    private final String elementName;
    private final HashMap<String, XMLAttribute> elementAttributes;
    private final ArrayList<XMLContent> elementChildren;

    /**
     * Constructor
     * @param elementName The element name without namespace prefix, e.g. "project" for "vsm:project"
     * @param elementAttributes The attributes keyed by qualified name, e.g. "xml:lang"
     */
    public XMLElement(String elementName, HashMap<String, XMLAttribute> elementAttributes) {
        super("");
        this.elementName = elementName;
        this.elementAttributes = elementAttributes;
        this.elementChildren = new ArrayList<>();
    }

    public String getElementName() {
        return elementName;
    }

    public HashMap<String, XMLAttribute> getElementAttributes() {
        return elementAttributes;
    }

    /**
     * The live list of content, so the parser appends to it while reading. Whitespace between
     * child elements is kept as text content too.
     */
    public ArrayList<XMLContent> getElementChildren() {
        return elementChildren;
    }

    /**
     * Returns the character data of all descendants
     * @return Returns the text joined in document order, not trimmed
     */
    @Override
    public String getInnerText() {
        StringBuilder innerText = new StringBuilder();
        for (XMLContent child : elementChildren) {
            innerText.append(child.getInnerText());
        }
        return innerText.toString();
    }

    /**
     * Returns the element written back as markup, its own tag included, so child elements such as
     * b or br inside a body survive as HTML tags.
     * @return Returns the serialized element
     */
    @Override
    public String toSerializedString() {
        StringBuilder serialized = new StringBuilder("<").append(elementName);
        for (XMLAttribute attribute : elementAttributes.values()) {
            serialized.append(' ').append(attribute.getName()).append("=\"").append(escape(attribute.getValue())).append('"');
        }
        if (elementChildren.isEmpty()) {
            return serialized.append("/>").toString();
        }
        serialized.append('>');
        for (XMLContent child : elementChildren) {
            serialized.append(child.toSerializedString());
        }
        return serialized.append("</").append(elementName).append('>').toString();
    }
}
